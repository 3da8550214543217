// Stand-in for Google Analytics (com.google.android.gms.analytics): a tracker whose settings go to the log; nothing
// is sent.
package com.google.android.gms.analytics;

import android.util.Log;

public class Tracker {

    private static final String TAG = "Tracker";

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableExceptionReporting(boolean enabled) {
        Log.i(TAG, trackingId + " exception reporting " + enabled);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        Log.i(TAG, trackingId + " advertising id collection " + enabled);
    }

    public void enableAutoActivityTracking(boolean enabled) {
        Log.i(TAG, trackingId + " auto activity tracking " + enabled);
    }
}
