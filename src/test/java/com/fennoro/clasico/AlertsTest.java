/*
 * Opens the alerts screen through the Alerts item of MainActivity's menu and checks which
 * preferences it lists and how its switches drive the push topics in FirebaseMessaging's topic
 * set. It also checks that opening deletes the OneSignal tags and that the screen hides two host
 * menu items. Topics and tags are shared static state, so each test starts with both emptied.
 */
package com.fennoro.clasico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.onesignal.OneSignal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class AlertsTest {
    /**
     * Tests read and seed subscriptions directly through this set.
     */
    private final Set<String> topics = FirebaseMessaging.getInstance().topics;

    @Before
    public void clearPushState() {
        topics.clear();
        OneSignal.TAGS.keys().forEachRemaining(key -> OneSignal.TAGS.remove(key));
    }

    /** Opens the alerts screen as a user does: the Alerts item of the games list. */
    private static HolderActivity openAlerts() throws Exception {
        MainActivity main = GamesListTest.start(TestFeed.feed("14/05/24", -1, false));
        shadowOf(main).clickMenuItem(R.id.alerts);
        // The activity is built from the intent MainActivity started, so it carries the fragment
        // class that the menu item chose.
        HolderActivity holder = Robolectric.buildActivity(HolderActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AppHost.settle();
        return holder;
    }

    private static ListView list(HolderActivity holder) {
        return holder.findViewById(android.R.id.list);
    }

    /**
     * Clicks the row whose preference has this key, as a user would; a key missing from the
     * adapter, such as a removed one, fails the test.
     */
    private static void tap(HolderActivity holder, String key) {
        ListView list = list(holder);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError(key + " is not on the screen");
    }

    @Test
    public void showsTheKeptCategoriesInTheirOrder() throws Exception {
        HolderActivity holder = openAlerts();
        ListAdapter adapter = list(holder).getAdapter();

        List<String> categories = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof PreferenceCategory) {
                categories.add(((Preference) adapter.getItem(i)).getKey());
            }
        }
        // Only these three categories remain, in this order, and informacion is the last row.
        assertEquals(List.of("hrs", "individual", "individualseriedelcaribe"), categories);
        assertEquals("informacion", ((Preference) adapter.getItem(adapter.getCount() - 1)).getKey());
        SettingsAlertsFragment alerts =
                (SettingsAlertsFragment) holder.getSupportFragmentManager().findFragmentById(R.id.container);
        // findPreference returning null shows these preferences are gone from the screen, not just
        // hidden.
        for (String removed : List.of("wbcq", "individuallvbp", "individuallidom", "individuallmp", "individualPWL")) {
            assertNull(alerts.findPreference(removed));
        }
    }

    @Test
    public void openingAppliesStoredSwitchesAndTappingTogglesTheirTopics() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit, not apply, so the values are stored before the screen opens.
        prefs.edit().putBoolean("ari", true).putBoolean("hr_col", true).putBoolean("cub", true)
                .putBoolean("bos", false).commit();
        // bos starts subscribed although its switch is stored off.
        topics.add("bos");

        HolderActivity holder = openAlerts();
        // Opening subscribes the three switches stored on and unsubscribes bos.
        assertEquals(Set.of("ari", "hr_col", "cub"), topics);

        tap(holder, "ari");
        tap(holder, "hr_col");
        tap(holder, "bos");
        // Each tap flips a switch and its topic: ari and hr_col go off, bos comes on, and cub is
        // untouched.
        assertEquals(Set.of("cub", "bos"), topics);
        assertFalse(prefs.getBoolean("ari", true));
        assertTrue(prefs.getBoolean("bos", false));
    }

    @Test
    public void openingDeletesTheTagsAndInformacionShowsIdTagsAndToken() throws Exception {
        OneSignal.TAGS.put("team", "ari");

        HolderActivity holder = openAlerts();
        // The team tag put above is gone once the screen opens.
        assertEquals(0, OneSignal.TAGS.length());

        tap(holder, "informacion");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("(v1.0):", shadowOf(dialog).getTitle().toString());
        // The message joins the OneSignal user id, "No OS tags" and the Firebase token with blank
        // lines between them.
        assertEquals(OneSignal.USER_ID + "\n\nNo OS tags\n\n" + FirebaseMessaging.getInstance().getToken(),
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void hidesTheHostsWizardAndSettingsItems() throws Exception {
        Menu menu = shadowOf(openAlerts()).getOptionsMenu();

        // The host's menu still has these items; they are only made invisible.
        assertFalse(menu.findItem(R.id.wizard).isVisible());
        assertFalse(menu.findItem(R.id.settings).isVisible());
    }
}
