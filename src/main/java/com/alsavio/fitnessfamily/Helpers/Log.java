/*
 * Writes info-level messages to Android's log, under the app's fixed tag or under a tag the caller
 * gives.
 */
package com.alsavio.fitnessfamily.Helpers;

/**
 * The app's info logging, to android.util.Log.
 */
public class Log {
    private static final String TAG = "FitnessFamily";

    public static void i(String msg) {
        // String.valueOf makes a null message log as "null".
        android.util.Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }
}
