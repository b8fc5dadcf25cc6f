package android.support.v4.preference;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for the preference fragment on a support-library Fragment that this app was written
 * against, a library that no registry here serves. It inflates a preference XML with the
 * platform's android.preference classes, answers findPreference, and shows the preferences in a
 * list whose rows a user can tap (a switch flips, a plain entry calls its click listener).
 */
public class PreferenceFragment extends Fragment {
    private static final int FIRST_REQUEST_CODE = 100;

    private PreferenceScreen preferenceScreen;

    public void addPreferencesFromResource(int preferencesResId) {
        PreferenceManager manager = new PreferenceManager(requireActivity(), FIRST_REQUEST_CODE);
        preferenceScreen = manager.inflateFromResource(requireActivity(), preferencesResId, preferenceScreen);
    }

    public Preference findPreference(CharSequence key) {
        return preferenceScreen == null ? null : preferenceScreen.findPreference(key);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(requireActivity());
        list.setId(android.R.id.list);
        if (preferenceScreen != null) {
            preferenceScreen.bind(list);
        }
        return list;
    }
}
