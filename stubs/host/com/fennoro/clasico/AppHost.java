package com.fennoro.clasico;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fennoro.clasico.josemarq.gamesAds.JsonGamesFragmentAds;
import com.fennoro.clasico.josemarq.gamesAds.JsonGamesFragmentAds2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The host stand-in: Android, here, is Robolectric. This starts MainActivity as a launcher does,
 * against the feed stand-in that the README's start command starts first, lets the app load, then
 * prints what the screen shows and writes it to target/screen.png.
 * -Dscreen=ads or -Dscreen=ads2 places a games list with inline ads in MainActivity's container;
 * -Dtap=alerts or -Dtap=action_date taps that action-bar item first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp")
public class AppHost {

    @Test
    public void start() throws Exception {
        Activity shown = Robolectric.buildActivity(MainActivity.class).setup().get();
        String screen = System.getProperty("screen", "main");
        if (!screen.equals("main")) {
            Fragment fragment = screen.equals("ads2") ? new JsonGamesFragmentAds2() : new JsonGamesFragmentAds();
            fragment.setArguments(MainActivity.feedArguments(shown));
            ((MainActivity) shown).getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment).commitNow();
        }
        settle();
        String tap = System.getProperty("tap", "");
        if (!tap.isEmpty()) {
            shadowOf(shown).clickMenuItem(shown.getResources().getIdentifier(tap, "id", shown.getPackageName()));
            settle();
            Intent next = shadowOf(shown).getNextStartedActivity();
            if (next != null) {
                shown = Robolectric.buildActivity(HolderActivity.class, next).setup().get();
                settle();
            }
        }
        View decor = shown.getWindow().getDecorView();
        System.out.println("== " + shown.getClass().getSimpleName() + " (" + shown.getTitle() + ")");
        print(decor, "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog on top");
            print(dialog.getWindow().getDecorView(), "");
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen written to target/screen.png");
    }

    /** Prints the text of every shown TextView below view, in screen order. */
    private static void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + (view.getId() == R.id.recycle_view ? "| " : ""));
            }
        }
    }

    /**
     * Runs the main thread until the app's background loads are done and their results are
     * shown, as a device would while a person looks on.
     */
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 30000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
                || !shadowOf(Looper.getMainLooper()).isIdle()) && System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
