package com.alsavio.fitnessfamily.Managers.gpsmanager;

/**
 * A recorded point of the route with the type of the interval it was taken in and its status.
 * The route of a run is a list of these, saved inside its history entry.
 */
public class RunningActivityLocation {

    /**
     * Status of a recorded point, as GPSManager.statusForLocation gives it.
     */
    public enum RunningActivityLocationStatus {
        RunningActivityLocationStatusActive,
        RunningActivityLocationStatusPaused,
        RunningActivityLocationStatusInaccurate
    }

    private String activityType;
    private RunningActivityLocationStatus runningActivityLocationStatus;
    private PointLocation location;

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public RunningActivityLocationStatus getRunningActivityLocationStatus() {
        return runningActivityLocationStatus;
    }

    public void setRunningActivityLocationStatus(RunningActivityLocationStatus runningActivityLocationStatus) {
        this.runningActivityLocationStatus = runningActivityLocationStatus;
    }

    public PointLocation getLocation() {
        return location;
    }

    public void setLocation(PointLocation location) {
        this.location = location;
    }
}
