/*
 * Runs the two ads lists, JsonGamesFragmentAds and JsonGamesFragmentAds2, in MainActivity's
 * container against a test feed whose answer TestFeed.body sets, and checks what each list shows
 * as row text. A test starts MainActivity with one answer and swaps the list in through place. It
 * then changes the answer and waits with TestFeed.wait or TestFeed.poll before reading the rows,
 * TestFeed.queries or TestFeed.fetched. A game row reads away name, away score, home name, home
 * score and status joined by spaces, and an ad row reads "AD".
 */
package com.fennoro.clasico;

import static com.fennoro.clasico.TestFeed.feed;
import static com.fennoro.clasico.TestFeed.game;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.fennoro.clasico.josemarq.gamesAds.JsonGamesFragmentAds;
import com.fennoro.clasico.josemarq.gamesAds.JsonGamesFragmentAds2;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/**
 * The tall screen keeps every row laid out at once, so all nine rows of the first test are
 * RecyclerView children and child 2 is row 2.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class AdsListTest {
    /**
     * The list's title shows this day as "MAY 14, 2024", read as day, month and two-digit year.
     */
    private static final String DAY = "14/05/24";

    /** Places the fragment in MainActivity's container, with the arguments MainActivity gives. */
    private static MainActivity place(Fragment fragment, String json) throws Exception {
        // The list uses replace, not add, so MainActivity's own games list leaves the container;
        // commitNow makes the list present before settling, and callers check its rows right
        // after.
        MainActivity activity = GamesListTest.start(json);
        fragment.setArguments(MainActivity.feedArguments(activity));
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNow();
        AppHost.settle();
        return activity;
    }

    private static List<String> rows(MainActivity activity) {
        return TestFeed.rows(activity.findViewById(R.id.recycle_view));
    }

    @Test
    public void adsListShowsTheGamesWithBannersAtTwoAndEverySixAfter() throws Exception {
        String[] games = new String[7];
        for (int i = 0; i < games.length; i++) {
            // Away team i scores i, so each row shows which game of the feed it is.
            games[i] = game("Away" + i, i, "Home" + i, 0, "Final");
        }
        MainActivity activity = place(new JsonGamesFragmentAds(), feed(DAY, -1, false, games));

        List<String> rows = rows(activity);
        // Seven games plus two banners give nine rows. Rows 0–1 are games, a banner takes row 2,
        // Away2 to Away6 fill rows 3–7, and the next banner lands six rows later at row 8, after
        // the last game.
        assertEquals(9, rows.size());
        assertEquals("Away0 0 Home0 0 Final", rows.get(0));
        assertEquals("AD", rows.get(2));
        assertEquals("Away2 2 Home2 0 Final", rows.get(3));
        assertEquals("AD", rows.get(8));
        assertEquals("MAY 14, 2024", ((TextView) activity.findViewById(R.id.titulo_tope)).getText().toString());

        // A different title is set first, so the check below shows that removing the list puts
        // app_name back.
        activity.setTitle("Games");
        activity.getSupportFragmentManager().beginTransaction()
                .remove(activity.getSupportFragmentManager().findFragmentById(R.id.container)).commitNow();
        assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());
    }

    @Test
    public void adsListPollsShowTheirAnswerWithItsBannersLoadedAndOnlyOnTheMainThread() throws Exception {
        MainActivity activity = place(new JsonGamesFragmentAds(), feed(DAY, 1, false, game("Boston", 0, "Tampa Bay", 0,
                "Top 1st"), game("Detroit", 1, "Miami", 1, "Bot 2nd"), game("Texas", 0, "Seattle", 0, "Top 1st")));
        RecyclerView list = activity.findViewById(R.id.recycle_view);

        // Only Boston's game changes, so the wait must pick up and draw a new answer.
        TestFeed.body = feed(DAY, 1, false, game("Boston", 1, "Tampa Bay", 0, "Top 2nd"),
                game("Detroit", 1, "Miami", 1, "Bot 2nd"), game("Texas", 0, "Seattle", 0, "Top 1st"));
        TestFeed.wait(Duration.ofSeconds(10));
        // With three games the banner sits after the second one, at row 2.
        assertEquals(List.of("Boston 1 Tampa Bay 0 Top 2nd", "Detroit 1 Miami 1 Bot 2nd", "AD", "Texas 0 Seattle 0 Top 1st"),
                rows(activity));
        // The banner's private adListener field is read by reflection; a non-null value on the
        // banner in row 2 counts as that banner having been asked for an ad.
        Field listener = AdView.class.getDeclaredField("adListener");
        listener.setAccessible(true);
        assertNotNull("the banner shown was asked for an ad", listener.get(((ViewGroup) list.getChildAt(2)).getChildAt(0)));

        TestFeed.body = feed(DAY, 1, false, game("Boston", 1, "Tampa Bay", 0, "Top 2nd"),
                game("Detroit", 1, "Miami", 1, "Bot 2nd"));
        // After this poll the list still holds its four earlier items until the main thread runs.
        // It then drops to two games with the banner still after the second one, now at the end.
        TestFeed.poll(Duration.ofSeconds(10));
        assertEquals(4, TestFeed.fetched(list));
        AppHost.settle();
        assertEquals(List.of("Boston 1 Tampa Bay 0 Top 2nd", "Detroit 1 Miami 1 Bot 2nd", "AD"), rows(activity));
        // A retry empties the list at once; its answer fills it on the main thread.
        activity.findViewById(R.id.retry_button).performClick();
        assertEquals(0, TestFeed.fetched(list));
        AppHost.settle();

        ConnectivityManager network = (ConnectivityManager) activity.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be put back; clearing it leaves the device with no
        // connected network.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        TestFeed.wait(Duration.ofSeconds(10));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        shadowOf(network).setActiveNetworkInfo(online);
        TestFeed.wait(Duration.ofSeconds(10));
        // Once the network returns, the swipe container shows again with the last answer's rows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.swipeContainer).getVisibility());
        assertEquals(List.of("Boston 1 Tampa Bay 0 Top 2nd", "Detroit 1 Miami 1 Bot 2nd", "AD"), rows(activity));
    }

    @Test
    public void adsListShowsAnAnswerWithoutADate() throws Exception {
        // With an empty date the game still shows and the title stays empty.
        MainActivity activity = place(new JsonGamesFragmentAds(), feed("", -1, false, game("Boston", 0, "Tampa Bay", 2, "Final")));

        assertEquals(List.of("Boston 0 Tampa Bay 2 Final"), rows(activity));
        assertEquals("", ((TextView) activity.findViewById(R.id.titulo_tope)).getText().toString());
    }

    @Test
    public void adsListsPollOnlyWhileResumed() throws Exception {
        for (Fragment fragment : new Fragment[] {new JsonGamesFragmentAds(), new JsonGamesFragmentAds2()}) {
            FragmentManager fragments = place(fragment, feed(DAY, 1, false, game("Boston", 0, "Tampa Bay", 0, "Top 1st")))
                    .getSupportFragmentManager();
            // The count is taken after the first load, so the checks below only see later queries.
            int loads = TestFeed.queries.size();

            // While capped at STARTED, the list must make no query for 30 seconds.
            fragments.beginTransaction().setMaxLifecycle(fragment, Lifecycle.State.STARTED).commitNow();
            TestFeed.wait(Duration.ofSeconds(30));
            assertEquals(loads, TestFeed.queries.size());

            fragments.beginTransaction().setMaxLifecycle(fragment, Lifecycle.State.RESUMED).commitNow();
            AppHost.settle();
            TestFeed.wait(Duration.ofSeconds(10));
            // Back at RESUMED, it makes exactly two more queries over the settle and the next 10
            // seconds.
            assertEquals(loads + 2, TestFeed.queries.size());
            fragments.beginTransaction().remove(fragment).commitNow();
        }
    }

    @Test
    public void leavingAnAdsListWhileItLoadsIsSafe() throws Exception {
        String games = feed(DAY, 1, false, game("Boston", 0, "Tampa Bay", 0, "Top 1st"),
                game("Detroit", 1, "Miami", 1, "Bot 2nd"), game("Texas", 0, "Seattle", 0, "Top 1st"));
        for (Fragment fragment : new Fragment[] {new JsonGamesFragmentAds(), new JsonGamesFragmentAds2()}) {
            MainActivity activity = GamesListTest.start(games);
            fragment.setArguments(MainActivity.feedArguments(activity));
            FragmentManager fragments = activity.getSupportFragmentManager();
            fragments.beginTransaction().replace(R.id.container, fragment).commitNow();
            // The list is added and removed at once, so its first load is still pending when it
            // goes; settling must then run without an exception and leave the count at 2 in each
            // round.
            fragments.beginTransaction().remove(fragment).commitNow();
            AppHost.settle();
            assertEquals(2, TestFeed.queries.size());
        }
        // A poll under way when the list goes.
        Fragment fragment = new JsonGamesFragmentAds();
        MainActivity activity = place(fragment, games);
        // Removal during a poll must go through too, with three queries counted in all.
        TestFeed.poll(Duration.ofSeconds(10));
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        AppHost.settle();
        assertEquals(3, TestFeed.queries.size());
    }

    @Test
    public void adsListShowsTheEmptyViewWhenTheFeedCantBeReached() throws Exception {
        // With no feed body, the list must show the empty view and the lottie_pic_empty picture.
        MainActivity activity = place(new JsonGamesFragmentAds(), null);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lottie_pic_empty).getVisibility());
    }

    @Test
    public void secondAdsListShowsItsFirstLoadAndUpdatesItInPlace() throws Exception {
        MainActivity activity = place(new JsonGamesFragmentAds2(), feed(DAY, 1, false,
                game("Boston", 0, "Tampa Bay", 0, "Top 1st"), game("Detroit", 1, "Miami", 1, "Bot 2nd")));
        // Unlike the first ads list, which puts a banner after the second game, this one shows two
        // games with no banner row.
        assertEquals(List.of("Boston 0 Tampa Bay 0 Top 1st", "Detroit 1 Miami 1 Bot 2nd"), rows(activity));
        assertEquals("liga=mlb&fav=&fecha=", TestFeed.queries.get(TestFeed.queries.size() - 1));

        TestFeed.body = feed(DAY, 1, false,
                game("Boston", 3, "Tampa Bay", 0, "Top 2nd"), game("Detroit", 1, "Miami", 1, "Bot 2nd"));
        TestFeed.wait(Duration.ofSeconds(10));
        assertEquals(List.of("Boston 3 Tampa Bay 0 Top 2nd", "Detroit 1 Miami 1 Bot 2nd"), rows(activity));

        TestFeed.body = feed(DAY, 1, false, game("Boston", 3, "Tampa Bay", 0, "Top 2nd"),
                game("Detroit", 1, "Miami", 1, "Bot 2nd"), game("Texas", 0, "Seattle", 0, "Top 1st"));
        TestFeed.poll(Duration.ofSeconds(10));
        // The poll's third game is not in the list yet: it holds two items until the main thread
        // runs, then three rows.
        assertEquals(2, TestFeed.fetched(activity.findViewById(R.id.recycle_view)));
        AppHost.settle();
        assertEquals(3, rows(activity).size());
    }
}
