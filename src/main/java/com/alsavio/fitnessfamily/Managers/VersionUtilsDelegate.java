package com.alsavio.fitnessfamily.Managers;

import com.alsavio.fitnessfamily.BuildConfig;

public class VersionUtilsDelegate implements com.nortedex.sharedutils.version.VersionUtilsDelegate {

    private static final int firstProductionVersionCodeUsedWithVersionUtilsComponent = 57;
    private static final boolean wasVersionUtilsIntegratedDuringProduction = true;

    /**
     * The build's version code given to the shared version utilities; it is not read from the
     * installed package.
     */
    @Override
    public int getAppVersionCode() {
        return BuildConfig.APP_VERSION_CODE;
    }

    @Override
    public boolean wasVersionUtilsIntegratedDuringProduction() {
        return wasVersionUtilsIntegratedDuringProduction;
    }

    @Override
    public int getFirstProductionVersionCodeUsedWithVersionUtilsComponent() {
        return firstProductionVersionCodeUsedWithVersionUtilsComponent;
    }
}
