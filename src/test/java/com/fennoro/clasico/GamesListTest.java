/*
 * Checks MainActivity's games list end to end under Robolectric. Each test points the app at
 * TestFeed's local HTTP server and starts the activity through start. AppHost.settle lets the
 * loads finish, then the test reads the laid-out rows, header texts, view visibility, dialogs and
 * the query strings the server logged. TestFeed.body and TestFeed.queries are static and shared
 * with the server thread: start resets both, and a test swaps body between steps to decide what
 * the next load, retry or poll receives. Polling is driven by moving the main looper's clock with
 * TestFeed.wait, or with TestFeed.poll when an answer must be caught still on its way to the main
 * thread.
 */
package com.fennoro.clasico;

import static com.fennoro.clasico.TestFeed.feed;
import static com.fennoro.clasico.TestFeed.game;
import static com.fennoro.clasico.TestFeed.queries;
import static com.fennoro.clasico.TestFeed.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/**
 * Rows are read only from the RecyclerView's laid-out children, so a tall screen keeps every row
 * of these short feeds on screen and counted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class GamesListTest {
    /**
     * The feed's date, as day/month/two-digit year; the first test expects the header to show it
     * as MAY 14, 2024.
     */
    private static final String DAY = "14/05/24";

    /**
     * A null json makes every request get a 500 until a test sets TestFeed.body. Because serve
     * clears queries, queries.get(0) is always this start's first request.
     */
    static MainActivity start(String json) throws Exception {
        TestFeed.serve(json);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle();
        return activity;
    }

    private static List<String> rows(Activity activity) {
        return TestFeed.rows(activity.findViewById(R.id.recycle_view));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void loadShowsOneRowPerGameUnderTheFeedsDateAndLeague() throws Exception {
        MainActivity activity = start(feed(DAY, -1, false,
                game("Chi Cubs", 3, "Atlanta", 1, "Final"), game("Boston", 0, "Tampa Bay", 2, "Top 3rd")));

        // "Chi Cubs" is expected to show as "Cubs"; each row is its TextViews joined by spaces, in
        // layout order.
        assertEquals(List.of("Cubs 3 Atlanta 1 Final", "Boston 0 Tampa Bay 2 Top 3rd"), rows(activity));
        assertEquals("MAY 14, 2024", text(activity, R.id.titulo_tope));
        assertEquals("MLB", text(activity, R.id.liga_tope));
        // With no date picked yet, the first request sends fecha empty, and fav is empty as well.
        assertEquals("liga=mlb&fav=&fecha=", queries.get(0));
    }

    @Test
    public void headerShowsCabeceraWhenTheFeedGivesOne() throws Exception {
        // feed always writes an empty cabecera, so replacing that exact text is how this test sets
        // one.
        MainActivity activity = start(feed(DAY, -1, false, game("Houston", 6, "Oakland", 4, "Final"))
                .replace("\"cabecera\":\"\"", "\"cabecera\":\"Opening Day\""));

        assertEquals("Opening Day", text(activity, R.id.titulo_tope));
    }

    @Test
    public void emptyFeedShowsTheEmptyView() throws Exception {
        MainActivity activity = start(feed(DAY, -1, false));

        assertTrue(shown(activity, R.id.empty_view));
        assertTrue(shown(activity, R.id.lottie_pic_empty));
        assertTrue(shown(activity, R.id.empty_view_text));
        assertFalse(shown(activity, R.id.lottie_no_internet));
        assertFalse(shown(activity, R.id.retry_button));
        assertFalse(shown(activity, R.id.swipeContainer));
        // With no games the header stays empty, even though the feed carries a date.
        assertEquals("", text(activity, R.id.titulo_tope));
    }

    /**
     * Shared expectations for a load that got no data: the latest AlertDialog is up with the
     * connection texts, and the empty view shows the no-internet animation and the retry button
     * while the list is hidden.
     */
    private static void assertOffline(Activity activity) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(activity.getString(R.string.dialog_connection_title), shadowOf(alert).getTitle().toString());
        assertEquals(activity.getString(R.string.dialog_connection_description_new),
                shadowOf(alert).getMessage().toString());
        assertTrue(shown(activity, R.id.empty_view));
        assertTrue(shown(activity, R.id.lottie_no_internet));
        assertTrue(shown(activity, R.id.retry_button));
        assertFalse(shown(activity, R.id.lottie_pic_empty));
        assertFalse(shown(activity, R.id.swipeContainer));
    }

    /**
     * DatePickerDialog months count from zero, so (2024, 4, 15) is 15 May 2024, which the app is
     * expected to send as fecha=2024-05-15. Clicking the positive button starts a load, and settle
     * waits for it.
     */
    private static void pickDate(MainActivity activity, int year, int month, int day) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
    }

    @Test
    public void failedFetchOrNoNetworkShowsTheConnectionAlertAndRetry() throws Exception {
        // With a null body the server answers this first load with a 500.
        assertOffline(start(null));

        // An empty answer hid the retry button; a later load that fails shows it again.
        MainActivity emptied = start(feed(DAY, -1, true));
        // The load that picking a date starts now gets a 500.
        TestFeed.body = null;
        pickDate(emptied, 2024, 4, 15);
        assertOffline(emptied);

        // An extra, unstarted activity serves only to reach the application's ConnectivityManager.
        // Its shadow then reports no active network for the next start, even though the server
        // would answer with a game.
        ConnectivityManager network = (ConnectivityManager) Robolectric.buildActivity(MainActivity.class).get()
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        assertOffline(start(feed(DAY, -1, false, game("Houston", 6, "Oakland", 4, "Final"))));
    }

    @Test
    public void retryAndPullToRefreshLoadTheFeedAgain() throws Exception {
        // The first load fails, so the retry button is on screen to click.
        MainActivity activity = start(null);

        TestFeed.body = feed(DAY, -1, false, game("Houston", 6, "Oakland", 4, "Final"));
        activity.findViewById(R.id.retry_button).performClick();
        AppHost.settle();
        assertEquals(List.of("Houston 6 Oakland 4 Final"), rows(activity));

        TestFeed.body = feed(DAY, -1, false,
                game("Houston", 6, "Oakland", 4, "Final"), game("Seattle", 7, "Texas", 2, "Final"));
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeContainer);
        // SwipeRefreshLayout keeps the listener from setOnRefreshListener in its private mListener
        // field; calling onRefresh on it stands in for a pull gesture. If the library renames that
        // field, getDeclaredField throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        AppHost.settle();
        assertEquals(List.of("Houston 6 Oakland 4 Final", "Seattle 7 Texas 2 Final"), rows(activity));
    }

    @Test
    public void pollingUpdatesRowsInPlaceOrReloadsWhenTheCountChanges() throws Exception {
        // live 1 turns polling on at a 10-second delay, as the next steps show.
        MainActivity activity = start(feed(DAY, 1, false,
                game("Boston", 0, "Tampa Bay", 0, "Top 1st"), game("Detroit", 1, "Miami", 1, "Bot 2nd")));

        TestFeed.body = feed(DAY, 1, false,
                game("Boston", 2, "Tampa Bay", 0, "Top 2nd"), game("Detroit", 1, "Miami", 1, "Bot 2nd"));
        // Ten seconds bring one poll, so there are two requests, and the same two rows now show
        // the new score and inning.
        TestFeed.wait(Duration.ofSeconds(10));
        assertEquals(List.of("Boston 2 Tampa Bay 0 Top 2nd", "Detroit 1 Miami 1 Bot 2nd"), rows(activity));
        assertEquals(2, queries.size());

        TestFeed.body = feed(DAY, 1, false, game("Boston", 2, "Tampa Bay", 0, "Top 2nd"),
                game("Detroit", 1, "Miami", 1, "Bot 2nd"), game("Texas", 0, "Seattle", 0, "Top 1st"));
        // The shown list changes only when the answer is back on the main thread.
        TestFeed.poll(Duration.ofSeconds(10));
        // poll held the third answer back until it returned, so fetched catches that answer posted
        // but not yet run, and the adapter still has the old two games.
        assertEquals(2, TestFeed.fetched(activity.findViewById(R.id.recycle_view)));
        AppHost.settle();
        assertEquals(3, rows(activity).size());
        // Four requests: the first load, two polls, and the reload that the change from two games
        // to three starts.
        assertEquals(4, queries.size());
    }

    @Test
    public void aFailedPollLeavesLaterAnswersShown() throws Exception {
        MainActivity activity = start(feed(DAY, 1, true, game("Boston", 0, "Tampa Bay", 0, "Top 1st")));

        TestFeed.body = null;
        // A failed poll swaps the list for the empty view, yet polling goes on.
        TestFeed.wait(Duration.ofSeconds(10));
        assertTrue(shown(activity, R.id.empty_view));
        TestFeed.body = feed(DAY, 1, true, game("Boston", 1, "Tampa Bay", 0, "Top 2nd"));
        // Picking a date reloads at once, without waiting for the next poll.
        pickDate(activity, 2024, 4, 14);
        assertEquals(List.of("Boston 1 Tampa Bay 0 Top 2nd"), rows(activity));

        TestFeed.body = null;
        TestFeed.wait(Duration.ofSeconds(10));
        assertTrue(shown(activity, R.id.empty_view));
        TestFeed.body = feed(DAY, 1, true, game("Boston", 2, "Tampa Bay", 0, "Top 3rd"));
        TestFeed.wait(Duration.ofSeconds(10));
        // After a second failed poll, the next poll's success brings the list back, so a failure
        // does not stop polling.
        assertTrue(shown(activity, R.id.swipeContainer));
        assertEquals(List.of("Boston 2 Tampa Bay 0 Top 3rd"), rows(activity));
    }

    @Test
    public void leavingTheScreenWhileItLoadsIsSafe() throws Exception {
        MainActivity activity = start(feed(DAY, -1, false, game("Houston", 6, "Oakland", 4, "Final")));

        // The retry listener is expected to fire even while its button is hidden. The fragment is
        // then removed before that load's answer is back.
        activity.findViewById(R.id.retry_button).performClick();
        activity.getSupportFragmentManager().beginTransaction()
                .remove(activity.getSupportFragmentManager().findFragmentById(R.id.container)).commitNow();
        AppHost.settle();
        // The test passes if the answer arriving with no fragment throws nothing; the two requests
        // show that the retry load did run.
        assertEquals(2, queries.size());
    }

    @Test
    public void pollingDelayFollowsLiveAndAnEmptyAnswerStopsIt() throws Exception {
        start(feed(DAY, 1, false, game("Boston", 0, "Tampa Bay", 0, "Top 1st")));
        TestFeed.body = feed(DAY, 0, false, game("Boston", 0, "Tampa Bay", 0, "Top 1st"));

        // At 10 s the first poll gets live 0: request 2.
        TestFeed.wait(Duration.ofSeconds(10));
        assertEquals(2, queries.size());
        // The runnable posts its next run before the refresh that changes the delay.
        TestFeed.wait(Duration.ofSeconds(10));
        // At 20 s the run that was posted with the old 10 s delay fires. That is request 3, and
        // its answer sets the next delay.
        assertEquals(3, queries.size());
        TestFeed.wait(Duration.ofSeconds(59));
        assertEquals(3, queries.size());
        TestFeed.body = feed(DAY, 0, false);
        // At 80 s, 60 s after request 3, the live 0 delay fires: request 4, which now gets no
        // games.
        TestFeed.wait(Duration.ofSeconds(1));
        assertEquals(4, queries.size());

        TestFeed.wait(Duration.ofSeconds(180));
        // Three more minutes bring no request, so the empty answer ended polling.
        assertEquals(4, queries.size());
    }

    @Test
    public void pickedDateIsSentOnEveryLaterLoad() throws Exception {
        MainActivity activity = start(feed(DAY, 1, true, game("Boston", 0, "Tampa Bay", 0, "Top 1st")));
        // show_calender true is expected to make the date item visible.
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_date).isVisible());

        pickDate(activity, 2024, 4, 15);
        // The picked date is sent as year-month-day, unlike the feed's own day/month/year.
        assertEquals("liga=mlb&fav=&fecha=2024-05-15", queries.get(queries.size() - 1));

        TestFeed.wait(Duration.ofSeconds(10));
        assertEquals(3, queries.size());
        // The poll 10 s later is request 3, at index 2, and it still carries the picked date.
        assertEquals("liga=mlb&fav=&fecha=2024-05-15", queries.get(2));
    }

    @Test
    public void alertsItemOpensTheAlertsScreen() throws Exception {
        MainActivity activity = start(feed(DAY, -1, false));

        shadowOf(activity).clickMenuItem(R.id.alerts);
        // Robolectric records the started intent instead of launching it, so the test builds
        // HolderActivity from that intent itself.
        Intent next = shadowOf(activity).getNextStartedActivity();
        HolderActivity holder = Robolectric.buildActivity(HolderActivity.class, next).setup().get();
        assertTrue(holder.getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof SettingsAlertsFragment);
    }

    @Test
    public void screenStaysOnUnlessKeepScreenIsOff() throws Exception {
        MainActivity activity = start(feed(DAY, -1, false));
        // With no keep_screen preference stored, the window is expected to keep the screen on.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // commit writes synchronously, so the activity built next reads false.
        activity.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putBoolean("keep_screen", false).commit();
        activity = start(feed(DAY, -1, false));
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
