package com.nortedex.sharedutils.version;

/**
 * One installed version of the app: its version code and the time (ms) it was installed or
 * updated. Two entries are the same version when their codes match, whatever their dates.
 */
public class AppVersion {
    int versionCode;
    long date;

    public AppVersion() {
    }

    public int getVersionCode() {
        return versionCode;
    }

    public long getDate() {
        return date;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AppVersion)) return false;
        return versionCode == ((AppVersion) o).versionCode;
    }

    @Override
    public int hashCode() {
        return versionCode;
    }
}
