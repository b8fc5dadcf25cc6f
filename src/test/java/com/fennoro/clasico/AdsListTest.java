package com.fennoro.clasico;

import static com.fennoro.clasico.TestFeed.feed;
import static com.fennoro.clasico.TestFeed.game;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fennoro.clasico.josemarq.gamesAds.JsonGamesFragmentAds;
import com.fennoro.clasico.josemarq.gamesAds.JsonGamesFragmentAds2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class AdsListTest {
    private static final String DAY = "14/05/24";

    /** Places the fragment in MainActivity's container, with the arguments MainActivity gives. */
    private static MainActivity place(Fragment fragment, String json) throws Exception {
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
            games[i] = game("Away" + i, i, "Home" + i, 0, "Final");
        }
        MainActivity activity = place(new JsonGamesFragmentAds(), feed(DAY, -1, false, games));

        List<String> rows = rows(activity);
        assertEquals(9, rows.size());
        assertEquals("Away0 0 Home0 0 Final", rows.get(0));
        assertEquals("AD", rows.get(2));
        assertEquals("Away2 2 Home2 0 Final", rows.get(3));
        assertEquals("AD", rows.get(8));
        assertEquals("MAY 14, 2024", ((TextView) activity.findViewById(R.id.titulo_tope)).getText().toString());

        activity.setTitle("Games");
        activity.getSupportFragmentManager().beginTransaction()
                .remove(activity.getSupportFragmentManager().findFragmentById(R.id.container)).commitNow();
        assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());
    }

    @Test
    public void adsListShowsTheEmptyViewWhenTheFeedCantBeReached() throws Exception {
        MainActivity activity = place(new JsonGamesFragmentAds(), null);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lottie_pic_empty).getVisibility());
    }

    @Test
    public void secondAdsListShowsItsFirstLoadAndUpdatesItInPlace() throws Exception {
        MainActivity activity = place(new JsonGamesFragmentAds2(), feed(DAY, 1, false,
                game("Boston", 0, "Tampa Bay", 0, "Top 1st"), game("Detroit", 1, "Miami", 1, "Bot 2nd")));
        assertEquals(List.of("Boston 0 Tampa Bay 0 Top 1st", "Detroit 1 Miami 1 Bot 2nd"), rows(activity));
        assertEquals("liga=mlb&fav=&fecha=2024-05-14", TestFeed.queries.get(TestFeed.queries.size() - 1));

        TestFeed.body = feed(DAY, 1, false,
                game("Boston", 3, "Tampa Bay", 0, "Top 2nd"), game("Detroit", 1, "Miami", 1, "Bot 2nd"));
        TestFeed.wait(Duration.ofSeconds(10));
        assertEquals(List.of("Boston 3 Tampa Bay 0 Top 2nd", "Detroit 1 Miami 1 Bot 2nd"), rows(activity));
    }
}
