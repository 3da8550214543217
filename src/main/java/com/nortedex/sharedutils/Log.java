package com.nortedex.sharedutils;

/**
 * Info logging of the shared components.
 */
public class Log {
    private static final String TAG = "SharedUtils";

    public static void i(String msg) {
        android.util.Log.i(TAG, String.valueOf(msg));
    }
}
