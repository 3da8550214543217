package com.alsavio.fitnessfamily.Managers;

import com.nortedex.sharedpopups.AppActivityManager;

/**
 * Reports hard-coded package and version values to the shared library. These are not read from
 * PackageManager, so each release must update them by hand.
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
        return "com.alsavio.fitnessfamily.Run21K";
    }

    @Override
    public int getAppVersionCode() {
        return 63;
    }

    @Override
    public String getAppVersionName() {
        return "8.010";
    }
}
