package com.alsavio.fitnessfamily.Managers;

public class VersionUtilsDelegate implements com.nortedex.sharedutils.version.VersionUtilsDelegate {

    private static final int firstProductionVersionCodeUsedWithVersionUtilsComponent = 57;
    private static final boolean wasVersionUtilsIntegratedDuringProduction = true;

    /**
     * Hard-coded version code given to the shared version utilities; it is not read from the
     * installed package.
     */
    @Override
    public int getAppVersionCode() {
        return 63;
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
