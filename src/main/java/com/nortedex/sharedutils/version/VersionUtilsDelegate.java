package com.nortedex.sharedutils.version;

/**
 * What VersionTracking needs to know about the app it runs in.
 */
public interface VersionUtilsDelegate {

    int getAppVersionCode();

    boolean wasVersionUtilsIntegratedDuringProduction();

    int getFirstProductionVersionCodeUsedWithVersionUtilsComponent();
}
