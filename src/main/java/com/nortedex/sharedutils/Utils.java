/*
 * Two static helpers: a connectivity check and a findViewById on an Activity.
 */
package com.nortedex.sharedutils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

public class Utils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null, in which case the device counts as offline.
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Having no active network also means offline, and a network counts only when it is
        // connected, not while it is still connecting.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * findViewById typed by the receiving variable.
     */
    public static <T extends View> T findView(Activity activity, int id) {
        return activity.findViewById(id);
    }
}
