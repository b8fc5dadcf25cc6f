/*
 * Forwards each tag and message unchanged to android.util.Log at the matching level; the private
 * constructor keeps it a holder of static methods.
 */
package com.fennoro.clasico.util;

/**
 * The app's log calls, written to the platform log.
 */
public final class Log {
    private Log() {
    }

    public static void v(String tag, String message) {
        android.util.Log.v(tag, message);
    }

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
