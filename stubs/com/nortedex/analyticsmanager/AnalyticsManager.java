// Stand-in for the maker's analytics library (com.nortedex.analyticsmanager): events go to the log only, no network.
// The subclass fills each event's parameters and says when they are ready; the share of events reported follows the
// sampling percentages it gives.
package com.nortedex.analyticsmanager;

import android.content.Context;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Random;

import org.json.JSONObject;

public abstract class AnalyticsManager {

    private static final String TAG = "AnalyticsManager";

    protected WeakReference<Context> context;

    private final Random random = new Random();

    public AnalyticsManager(Context context) {
        this.context = new WeakReference<>(context);
    }

    public void trackEvent(String eventName, JSONObject properties) {
        Log.i(TAG, eventName + " " + properties);
    }

    public void trackAppInstall() {
        final JSONObject properties = new JSONObject();
        getAppInstallParams(properties, () -> trackSampled("App Install", properties, getUnConfiguredTrackPercentage()));
    }

    public void trackAppLaunch() {
        final JSONObject properties = new JSONObject();
        getAppLaunchParams(properties, () -> trackSampled("App Launch", properties, getAppLaunchTrackPercentage()));
    }

    public void trackRateUs() {
        final JSONObject properties = new JSONObject();
        getRateUsParams(properties, () -> trackSampled("Rate Us", properties, getUnConfiguredTrackPercentage()));
    }

    private void trackSampled(String eventName, JSONObject properties, int percentage) {
        if (random.nextInt(100) < percentage) {
            trackEvent(eventName, properties);
        }
    }

    protected abstract void getAppLaunchParams(JSONObject jsonObject, Runnable done);

    protected abstract void getAppInstallParams(JSONObject jsonObject, Runnable done);

    protected abstract void getRateUsParams(JSONObject jsonObject, Runnable done);

    protected abstract int getUnConfiguredTrackPercentage();

    protected abstract int getAppLaunchTrackPercentage();

    /**
     * The analytics project's token.
     */
    protected abstract String getToken();
}
