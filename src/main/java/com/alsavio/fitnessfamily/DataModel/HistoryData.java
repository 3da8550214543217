package com.alsavio.fitnessfamily.DataModel;

import com.alsavio.fitnessfamily.Managers.gpsmanager.RunningActivityLocation;

import java.util.ArrayList;
import java.util.Date;

/**
 * One finished workout, or one marked done by hand. DataManager saves the list of them.
 */
public class HistoryData {
    public WorkoutInfo workOutInfo;
    public Integer workoutID;
    public String workoutPlanID;
    /**
     * Epoch milliseconds as a string; the key of the entry.
     */
    public String historyID;
    public Date completionDate;
    public HealthData healthData;
    /**
     * The route of a run, or null.
     */
    public ArrayList<RunningActivityLocation> runLocationPointsArray;

    /**
     * An entry completed now; DataManager.savePendingHistory sets the date again when the workout
     * ends.
     */
    public HistoryData(WorkoutInfo workOutInfo, HealthData healthData) {
        this(workOutInfo, healthData, new Date());
    }

    public HistoryData(WorkoutInfo workOutInfo, HealthData healthData, Date completionDate) {
        this.workOutInfo = workOutInfo;
        this.workoutID = workOutInfo.workoutID;
        this.workoutPlanID = workOutInfo.ownerAppId;
        this.healthData = healthData;
        this.completionDate = completionDate;
    }
}
