package com.alsavio.fitnessfamily.DataModel;

/**
 * One interval of a workout, e.g. a warm-up, a run or a walk.
 */
public class ActivityData {
    /**
     * One of the activity types of FitnessConsts, spelled exactly as there ("Warmup", "Run" ...).
     */
    public String activityType;
    /**
     * Seconds for time-based activities, a repetition count otherwise.
     */
    public Integer value;
    /**
     * Unique within its workout.
     */
    public Integer activityID;
}
