/*
 * Starts the app by storing the application context in Utilidades and reading the push token and
 * version name into static fields that other screens read. On a fresh start it adds a
 * JsonNewGamesFragment built with feedArguments. That method is public so any games list placed in
 * the same container gets the same URL and VALUES pair.
 */
package com.fennoro.clasico;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fennoro.clasico.josemarq.games.JsonNewGamesFragment;

/**
 * Launcher screen. It hands the games list the feed's base URL and the VALUES string under
 * FRAGMENT_DATA and shows it in its container.
 */
public class MainActivity extends FragmentActivity {
    /** Argument key of the games fragments: { feed base URL, VALUES }. */
    public static final String FRAGMENT_DATA = "fragment_data";
    /** Size of the banners placed inside the game lists, until a remote setting names another. */
    public static final String ADMOB_INTERLINE_ADSIZE = "ADAPTATIVE";
    /** Push token of this device, or null when the push service gave none. */
    public static String TOKEN;
    /** The app's version name. */
    public static String VERSION2 = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Set first, before the list is added, because Utilidades.isInternetAvailable dereferences
        // this context.
        Utilidades.context = getApplicationContext();
        TOKEN = Utilidades.GetFirebaseToken();
        try {
            VERSION2 = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package falls back to the empty name the field starts with.
            VERSION2 = "";
        }

        // On recreation the fragment manager brings back the existing list, and adding one here
        // too would stack a second list in the container.
        if (savedInstanceState == null) {
            Fragment fragment = new JsonNewGamesFragment();
            fragment.setArguments(feedArguments(this));
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    /** The arguments of a games list placed in this container: FRAGMENT_DATA of the app's feed. */
    public static Bundle feedArguments(Context context) {
        Bundle args = new Bundle();
        // Index 0 is the URL and index 1 the VALUES string, and every reader of FRAGMENT_DATA
        // depends on this order.
        args.putStringArray(FRAGMENT_DATA,
                new String[]{context.getString(R.string.feed_url), context.getString(R.string.feed_values)});
        return args;
    }
}
