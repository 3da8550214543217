package com.alsavio.fitnessfamily.Managers.gpsmanager;

/**
 * One GPS fix of a run. Kept as plain fields so it is saved with the history entry that holds it.
 */
public class PointLocation {
    private double latitude;
    private double longitude;
    private float accuracy;
    private long time;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Accuracy of the fix in metres, as given by the location provider.
     */
    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    /**
     * Time of the fix in epoch milliseconds.
     */
    public void setTime(long time) {
        this.time = time;
    }
}
