package com.alsavio.fitnessfamily.DataModel;

/**
 * An app of the family, this one included.
 */
public class FitnessClubAppInfo {

    public enum AppInfoAppType {
        AppInfoAppTypeIsRun,
        AppInfoAppTypeIsStrength,
        AppInfoAppTypeIsGreat
    }

    /**
     * Short bundle id; the package is "com.alsavio.fitnessfamily." + bundleID.
     */
    public String bundleID;
    public String appName;
    public String helpURLPhone;
    public AppInfoAppType appType;
}
