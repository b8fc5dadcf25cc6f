/*
 * Runs one local HTTP server on the host and port of the app's feed URL and builds the JSON it
 * serves. serve starts the server on first use and, on every call, sets the answer and clears the
 * query log. The server thread logs each query and reads body only when it answers, so tests
 * decide what the next load gets by writing body, and count requests through queries. wait and
 * poll move the main looper's clock to fire the app's polling; poll holds answers back through the
 * shared lock, and fetched then waits for that held answer to reach the main thread. rows and
 * collect flatten the on-screen rows into strings.
 */
package com.fennoro.clasico;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The games feed of the tests, on the port of the app's feed URL: it answers with the JSON a test
 * sets (500 while that is null) and keeps each request's query.
 */
final class TestFeed {
    /**
     * Volatile because the test thread writes it and the server thread reads it.
     */
    static volatile String body;
    /**
     * Written on the server thread and read by tests, hence a concurrent list.
     */
    static final List<String> queries = new CopyOnWriteArrayList<>();
    /**
     * poll holds this for as long as it moves the clock. Each request waits on it after being
     * logged, so the request counts as made but gets no answer yet.
     */
    private static final ReentrantLock held = new ReentrantLock();
    /**
     * Created once and never stopped, so every later test in the same JVM reuses it, and serve
     * then only resets body and queries.
     */
    private static HttpServer server;

    static void serve(String json) throws IOException {
        body = json;
        queries.clear();
        if (server == null) {
            // A feed URL with no explicit port gives getPort -1, and InetSocketAddress then throws
            // IllegalArgumentException.
            URL url = new URL(RuntimeEnvironment.getApplication().getString(R.string.feed_url));
            server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
            // No executor is set, so the server handles exchanges one at a time on its own thread;
            // while one is held, later requests queue behind it.
            server.createContext("/", exchange -> {
                queries.add(exchange.getRequestURI().getQuery());
                held.lock(); // waits while a test holds the answers back
                held.unlock();
                // body is read once, so the status and the bytes agree even if a test changes it
                // meanwhile.
                String answer = body;
                byte[] bytes = (answer == null ? "down" : answer).getBytes(StandardCharsets.UTF_8);
                // The content length is the byte count; a null body gives a 500 with the text
                // down.
                exchange.sendResponseHeaders(answer == null ? 500 : 200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
            server.start();
        }
    }

    /**
     * Values are pasted in as they are, so names must hold no quote or backslash. total is the
     * number of games and cabecera is always empty. For example, feed("14/05/24", -1, false) gives
     * live -1, total 0, show_calender false and an empty games array.
     */
    static String feed(String date, int live, boolean calendar, String... games) {
        return String.format("{\"date\":\"%s\",\"cabecera\":\"\",\"liga\":\"mlb\",\"ligaName\":\"MLB\","
                        + "\"lang\":\"es\",\"live\":%d,\"total\":%d,\"series\":false,\"show_calender\":%b,"
                        + "\"games\":[%s]}",
                date, live, games.length, calendar, String.join(",", games));
    }

    /**
     * Names and status are pasted in unescaped here too.
     */
    static String game(String away, int awayScore, String home, int homeScore, String status) {
        return String.format("{\"awayName\":\"%s\",\"awayScore\":%d,\"homeName\":\"%s\",\"homeScore\":%d,"
                + "\"status\":\"%s\"}", away, awayScore, home, homeScore, status);
    }

    /** Lets the clock run on by the given time, then lets the loads it started finish. */
    static void wait(Duration time) throws InterruptedException {
        // idleFor runs the main-thread tasks that fall due in that time, such as the app's next
        // poll; settle then waits for the loads they start.
        shadowOf(Looper.getMainLooper()).idleFor(time);
        AppHost.settle();
    }

    /**
     * Lets the clock run on by the given time while the answers are held back, so that a load it
     * starts is still under way when it returns.
     */
    static void poll(Duration time) {
        // Locking first means a request made while the clock moves is logged but blocks before its
        // answer.
        held.lock();
        try {
            shadowOf(Looper.getMainLooper()).idleFor(time);
        } finally {
            // Unlocking in finally releases the held request even if a task throws; the answer
            // then travels while poll returns.
            held.unlock();
        }
    }

    /**
     * Waits for a load under way to hand its answer to the main thread, leaving that unrun; gives
     * the number of items that the list's adapter then holds.
     */
    static int fetched(RecyclerView list) throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Gives up after 30 s of real time and reports the count anyway.
        long end = System.currentTimeMillis() + 30000;
        // The main looper turns non-idle once the load posts its result there.
        while (main.isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return list.getAdapter().getItemCount();
    }

    /** The text of each row on screen, its TextViews joined by spaces; "AD" for a banner row. */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder text = new StringBuilder();
            collect(list.getChildAt(i), text);
            // trim drops the space after the last TextView, giving for example "Houston 6 Oakland
            // 4 Final".
            rows.add(text.toString().trim());
        }
        return rows;
    }

    private static void collect(View view, StringBuilder text) {
        // Checked before TextView and ViewGroup, so a banner counts as AD whatever view type it
        // is.
        if (view instanceof com.google.android.gms.ads.AdView) {
            text.append("AD");
        } else if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append(' ');
        } else if (view instanceof ViewGroup) {
            // Depth first in child order, which yields the row's text in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
