package com.alsavio.fitnessfamily.DataModel;

import java.util.ArrayList;

/**
 * The training plan of the app, read by DataManager from the data file that ships with it.
 */
public class WorkoutPlan {
    /**
     * Equal to the bundle id of the app.
     */
    public String workoutPlanID;
    public String workoutPlanName;
    /**
     * What one workout of the plan is called, e.g. "Run".
     */
    public String workoutActivityType;
    public boolean isFree;
    public ArrayList<LevelData> levelsArray;
}
