package com.alsavio.fitnessfamily.Managers;

import com.alsavio.fitnessfamily.BuildConfig;
import com.nortedex.sharedpopups.AppActivityManager;

/**
 * Reports the build's package and version values to the shared library. These are not read from
 * PackageManager.
 */
public class LocalActivityManager extends AppActivityManager {

    private static LocalActivityManager instance;

    private LocalActivityManager() {
    }

    public static LocalActivityManager getInstance() {
        if (instance == null) {
            instance = new LocalActivityManager();
        }
        return instance;
    }

    @Override
    public String getAppPackageName() {
        return BuildConfig.APPLICATION_ID;
    }

    @Override
    public int getAppVersionCode() {
        return BuildConfig.APP_VERSION_CODE;
    }

    @Override
    public String getAppVersionName() {
        return BuildConfig.VERSION_NAME;
    }
}
