/*
 * Holds static helpers for the screens: a blocking HTTP GET that yields the body or null, a
 * connectivity check, and a logo file name built from a team name. It also wraps FirebaseMessaging
 * for the token and for topic subscription. The connectivity check reads the static context, so
 * MainActivity must set it before anything calls it.
 */
package com.fennoro.clasico;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fennoro.clasico.util.Log;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Network, logo and push-topic helpers shared by the screens.
 */
public class Utilidades {
    /**
     * Applies to the connect and the read phase alike, so a stalled request ends as an IOException
     * after at most 15 seconds in either phase.
     */
    private static final int TIMEOUT_MS = 15000;

    /** Application context, set by MainActivity; isInternetAvailable reads the network through it. */
    public static Context context;

    /**
     * Body of a GET on url, or null when the request fails or the answer is not 200 OK.
     */
    public static String getDataFromUrlOk(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Any other status, such as 204 or 404, gives null just like a failed connection.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e("getDataFromUrlOk", "HTTP " + connection.getResponseCode() + " for " + url);
                return null;
            }
            StringBuilder body = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine strips every line ending and one '\n' is put back, so "a\r\nb"
                    // comes back as "a\nb\n": endings all become '\n' and a non-empty body always
                    // ends with one.
                    body.append(line).append('\n');
                }
            }
            return body.toString();
        } catch (IOException e) {
            Log.e("getDataFromUrlOk", e + " for " + url);
            return null;
        } finally {
            // Runs on every path, the early null return included.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Whether the device has a connected network. */
    public static boolean isInternetAvailable() {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // A null active network counts as no connection.
        return network != null && network.isConnected();
    }

    /** Name of the logo image of a team: its name in lower case, words joined by '_'. */
    public static String getLogo(String teamName) {
        // Each run of characters that are neither letters nor digits becomes one '_', so " San
        // Diego Padres " gives "san_diego_padres.png" and "St. Louis" gives "st_louis.png".
        // Locale.ROOT keeps the lower-casing the same whatever the device locale.
        return teamName.trim().toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", "_") + ".png";
    }

    /**
     * Returns whatever FirebaseMessaging.getToken returns; MainActivity keeps it in TOKEN.
     */
    public static String GetFirebaseToken() {
        return FirebaseMessaging.getInstance().getToken();
    }

    /** Subscribes this device to the push topic. */
    public static void activaTopic(String topic) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
        Log.d("firebase activando topic ", topic);
    }

    /** Unsubscribes this device from the push topic. */
    public static void desactivaTopic(String topic) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        Log.d("firebase desactivando topic ", topic);
    }
}
