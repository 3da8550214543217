package com.alsavio.fitnessfamily.DataModel;

import java.util.ArrayList;

/**
 * One workout of the plan, i.e. one day of a week.
 */
public class WorkoutInfo implements Cloneable {
    /**
     * Unique in the whole plan, counted from 0 across the levels.
     */
    public Integer workoutID;
    public Integer weekNumber;
    public Integer dayNumber;
    /**
     * Id of the level that holds the workout, which is also its index in the plan's levels.
     */
    public Integer workoutLevelID;
    /**
     * "Run" for a run, "Rest" or "Walk+Streatch" for the super days.
     */
    public String workoutType;
    public ArrayList<ActivityData> activitiesArray;
    /**
     * Lines of the workout summary; "<br>" marks a line break.
     */
    public ArrayList<String> timeBreakdownsArray;
    /**
     * Seconds from the start at which the halfway cue plays, or null.
     */
    public Integer halfWay;
    public ArrayList<MotivationMessage> motivationalMessagesArray;
    /**
     * Null when the workout earns no badge.
     */
    public Integer badgeID;
    public String badgeName;
    /**
     * Short bundle id of the app that owns the workout.
     */
    public String ownerAppId;

    /**
     * Planned length of the workout in seconds: the sum of its activities.
     */
    public int totalWorkoutTime() {
        int total = 0;
        if (activitiesArray != null) {
            for (ActivityData activityData : activitiesArray) {
                total += activityData.value;
            }
        }
        return total;
    }

    /**
     * A shallow copy: the copy shares the activities and messages of this workout.
     */
    @Override
    public WorkoutInfo clone() {
        try {
            return (WorkoutInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
