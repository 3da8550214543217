/*
 * Sets up app-wide services once when the process starts: the ads SDK, a Google Analytics tracker,
 * the user manager instance and typefaces, and Crashlytics through Fabric. The application
 * context, analytics and tracker are kept in static fields for the static getters, which return
 * null until onCreate has run.
 */
package com.alsavio.fitnessfamily.Helpers;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.alsavio.fitnessfamily.R;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.nortedex.usermanager.model.UserManagerUtils;
import com.nortedex.usermanager.model.usermanager.LocalF22User;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

public class FitnessApplication extends MultiDexApplication {
    private static GoogleAnalytics analytics;
    private static Tracker tracker;
    private static Context context;
    public static GoogleAnalytics analytics() {
        return analytics;
    }

    public static Tracker tracker() {
        return tracker;
    }

    @Override
    public void onCreate() {
        // Stored first so that getContext is already non-null for everything that runs later in
        // this method.
        context = getApplicationContext();
        super.onCreate();

        MobileAds.initialize(this, this.getString(R.string.admob_app_id));

        analytics = GoogleAnalytics.getInstance(context);
        tracker = analytics.newTracker(getString(R.string.tracking_id));
        // The tracker's own exception reporting is off; crash reports are set up through
        // Crashlytics at the end of onCreate.
        tracker.enableExceptionReporting(false);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);


        // Builds the shared user instance from this application and the preferences that
        // FitnessUtils provides, after the context field has been set.
        LocalF22User.makeInstance(this, FitnessUtils.getSharedPreferences());
        UserManagerUtils.setTypefaceMap(FitnessUtils.getTypefaceMap());


        final CrashlyticsCore crashlyticsCore = new CrashlyticsCore.Builder().build();
        final Crashlytics crashlytics = new Crashlytics.Builder().core(crashlyticsCore).build();
        // debuggable(true) is passed unconditionally here and is not tied to the build type.
        final Fabric fabric = new Fabric.Builder(context).kits(crashlytics).debuggable(true).build();
        Fabric.with(fabric);
    }

    public static Context getContext() {
        return context;
    }
}
