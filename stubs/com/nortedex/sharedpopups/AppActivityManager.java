// Stand-in for the maker's shared popups library (com.nortedex.sharedpopups): counts the app's launches (in total and
// for the current version) in a preference file of its own and describes the device for the app's parameter maps.
package com.nortedex.sharedpopups;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.Map;

public abstract class AppActivityManager {

    private static final String PREFS_NAME = "app_activity_manager";
    private static final String KEY_INSTALL_DATE = "install_date";
    private static final String KEY_LAUNCHES = "launches";
    private static final String KEY_LAST_LAUNCH_DATE = "last_launch_date";
    private static final String KEY_VERSION_PREFIX = "version_";

    private static final long MINUTE = 60 * 1000L;
    private static final long DAY = 24 * 60 * MINUTE;

    protected AppActivityManager() {
    }

    public abstract String getAppPackageName();

    public abstract int getAppVersionCode();

    public abstract String getAppVersionName();

    /**
     * Stores the first time the app and the current version were seen.
     */
    public void init(Context context) {
        SharedPreferences prefs = getPreferences(context);
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains(KEY_INSTALL_DATE)) {
            editor.putLong(KEY_INSTALL_DATE, now);
        }
        if (!prefs.contains(versionKey(KEY_INSTALL_DATE))) {
            editor.putLong(versionKey(KEY_INSTALL_DATE), now);
        }
        editor.apply();
    }

    /**
     * One launch of the app: counted in total and for the current version, with its time.
     */
    public void onApplicationLaunch(Activity activity) {
        SharedPreferences prefs = getPreferences(activity);
        prefs.edit()
                .putInt(KEY_LAUNCHES, prefs.getInt(KEY_LAUNCHES, 0) + 1)
                .putInt(versionKey(KEY_LAUNCHES), prefs.getInt(versionKey(KEY_LAUNCHES), 0) + 1)
                .putLong(KEY_LAST_LAUNCH_DATE, System.currentTimeMillis())
                .apply();
    }

    public void addCommonParamsToActivityJson(Context context, Map<String, Object> json) {
        SharedPreferences prefs = getPreferences(context);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        long now = System.currentTimeMillis();

        json.put("OS", "Android");
        json.put("deviceType", Build.MODEL);
        json.put("deviceid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        json.put("ScreenWidth", metrics.widthPixels);
        json.put("ScreenHeight", metrics.heightPixels);
        json.put("BuildNumber", getAppVersionCode());
        json.put("appVersion", getAppVersionName());
        json.put("OSVersion", Build.VERSION.RELEASE);
        json.put("App_ID", getAppPackageName());
        json.put("#Launches", prefs.getInt(KEY_LAUNCHES, 0));
        json.put("#Launches_CurentVersion", prefs.getInt(versionKey(KEY_LAUNCHES), 0));
        json.put("Days Since Install", (now - prefs.getLong(KEY_INSTALL_DATE, now)) / DAY);
        json.put("Days Since Install_CurentVersion", (now - prefs.getLong(versionKey(KEY_INSTALL_DATE), now)) / DAY);
        json.put("Minutes Since Launch", (now - prefs.getLong(KEY_LAST_LAUNCH_DATE, now)) / MINUTE);
        json.put("Is Rooted", isRooted());
        json.put("densityBucket", getDensityBucket(metrics.densityDpi));
    }

    private String versionKey(String key) {
        return KEY_VERSION_PREFIX + getAppVersionCode() + "_" + key;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A "su" binary in the usual places.
     */
    private static boolean isRooted() {
        return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
    }

    private static String getDensityBucket(int densityDpi) {
        if (densityDpi <= DisplayMetrics.DENSITY_LOW) {
            return "ldpi";
        } else if (densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return "mdpi";
        } else if (densityDpi <= DisplayMetrics.DENSITY_HIGH) {
            return "hdpi";
        } else if (densityDpi <= DisplayMetrics.DENSITY_XHIGH) {
            return "xhdpi";
        } else if (densityDpi <= DisplayMetrics.DENSITY_XXHIGH) {
            return "xxhdpi";
        }
        return "xxxhdpi";
    }
}
