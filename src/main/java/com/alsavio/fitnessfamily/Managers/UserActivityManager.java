/*
 * Keeps workout counters and the latest workout's figures in the app's shared preferences, and
 * copies them into an analytics parameter map. Workout code records through the increase and save
 * methods; addActivityParamsToGivenJson reads the values back and adds history size, sound setting
 * and badge count from DataManager. The singleton has no fields, so all state lives in
 * preferences. Latest-workout figures appear in params only after the matching save method has
 * run.
 */
package com.alsavio.fitnessfamily.Managers;

import android.content.SharedPreferences;

import com.alsavio.fitnessfamily.Helpers.FitnessUtils;

import java.util.Map;

/**
 * Counts the user's workouts and keeps the figures of the latest one, for analytics and popup
 * parameters. Everything is stored in the app's preferences, so it survives a restart.
 */
public class UserActivityManager {

    private static final String PREF_KEY_REAL_WORKOUTS = "user_activity_real_workouts";
    private static final String PREF_KEY_FAKE_WORKOUTS = "user_activity_fake_workouts";
    /**
     * Some keys are read in pairs: duration with this one, distance with calories, and name with
     * the ID.
     */
    private static final String PREF_KEY_LATEST_IS_REAL = "user_activity_latest_is_real";
    private static final String PREF_KEY_LATEST_DURATION = "user_activity_latest_duration";
    private static final String PREF_KEY_LATEST_CALORIES = "user_activity_latest_calories";
    private static final String PREF_KEY_LATEST_DISTANCE = "user_activity_latest_distance";
    private static final String PREF_KEY_LATEST_ID = "user_activity_latest_id";
    private static final String PREF_KEY_LATEST_NAME = "user_activity_latest_name";
    private static final String PREF_KEY_PREMIUM_LOADING_DURATION = "user_activity_premium_loading_duration";

    private static UserActivityManager instance;

    private UserActivityManager() {
    }

    /**
     * Created on first call; since it holds no state, any instance reads and writes the same
     * preferences.
     */
    public static UserActivityManager getInstance() {
        if (instance == null) {
            instance = new UserActivityManager();
        }
        return instance;
    }

    private static SharedPreferences preferences() {
        return FitnessUtils.getSharedPreferences();
    }

    /**
     * A workout that ran long enough to count as done.
     */
    public void increaseNumberOfRealWorkouts() {
        // Reads the stored count, defaulting to 0, and writes it back plus one, so the first call
        // stores 1.
        preferences().edit().putInt(PREF_KEY_REAL_WORKOUTS, preferences().getInt(PREF_KEY_REAL_WORKOUTS, 0) + 1).apply();
    }

    /**
     * A workout that was completed too quickly to have been run.
     */
    public void increaseNumberOfFakeWorkouts() {
        preferences().edit().putInt(PREF_KEY_FAKE_WORKOUTS, preferences().getInt(PREF_KEY_FAKE_WORKOUTS, 0) + 1).apply();
    }

    public void saveLatestWorkoutRealState(boolean isReal) {
        preferences().edit().putBoolean(PREF_KEY_LATEST_IS_REAL, isReal).apply();
    }

    public void saveLatestWorkoutDuration(int seconds) {
        preferences().edit().putInt(PREF_KEY_LATEST_DURATION, seconds).apply();
    }

    public void saveLatestWorkoutCalories(int calories) {
        preferences().edit().putInt(PREF_KEY_LATEST_CALORIES, calories).apply();
    }

    public void saveLatestWorkoutDistance(double kilometers) {
        // Stored as a float because preferences have no double type, so precision beyond a float's
        // is lost.
        preferences().edit().putFloat(PREF_KEY_LATEST_DISTANCE, (float) kilometers).apply();
    }

    public void saveLatestWorkoutID(Integer workoutID) {
        // A null ID is stored as -1, so the key still exists and LatestWorkoutID is reported as
        // -1.
        preferences().edit().putInt(PREF_KEY_LATEST_ID, workoutID == null ? -1 : workoutID).apply();
    }

    public void saveLatestWorkoutName(String name) {
        // In SharedPreferences a null string removes the key, which then reads back as "" when
        // params are built.
        preferences().edit().putString(PREF_KEY_LATEST_NAME, name).apply();
    }

    /**
     * How long the last premium popup took to load, in ms; 0 when it failed.
     */
    public static void saveLastPremiumPopupLoadingDuration(long millis) {
        preferences().edit().putLong(PREF_KEY_PREMIUM_LOADING_DURATION, millis).apply();
    }

    /**
     * Puts the workout counters and the latest workout's figures into params. Workouts marked
     * with "did it" are the history entries that were not run.
     */
    public void addActivityParamsToGivenJson(Map<String, Object> params, String componentSelectionPosition, boolean isInAppsLoaded) {
        SharedPreferences preferences = preferences();
        DataManager dataManager = DataManager.sharedInstance();
        int real = preferences.getInt(PREF_KEY_REAL_WORKOUTS, 0);
        int fake = preferences.getInt(PREF_KEY_FAKE_WORKOUTS, 0);
        // The total comes from the stored history, not from these counters.
        int total = dataManager.getHistoryArray().size();

        params.put("#WorkoutsCompleted_Total", total);
        params.put("#WorkoutsCompleted_Real", real);
        params.put("#WorkoutsCompleted_Fake", fake);
        // Workouts neither counted as real nor fake; for 10 in history, 6 real and 3 fake this
        // gives 1. Clamped at 0 when the counters exceed the history size.
        params.put("#WorkoutsCompleted_DidIt", Math.max(0, total - real - fake));
        params.put("Settings_Sounds", dataManager.appSettings != null && dataManager.appSettings.isSoundEnabled);
        params.put("#BadgesWon", dataManager.getWinsNumber());
        // Keys are added only once saved; duration depends on the real-state key, so a duration
        // saved alone is not reported.
        if (preferences.contains(PREF_KEY_LATEST_IS_REAL)) {
            params.put("LatestWorkoutIsReal", preferences.getBoolean(PREF_KEY_LATEST_IS_REAL, false));
            params.put("LatestWorkoutDuration", preferences.getInt(PREF_KEY_LATEST_DURATION, 0));
        }
        if (preferences.contains(PREF_KEY_LATEST_CALORIES)) {
            params.put("LatestWorkoutCals", preferences.getInt(PREF_KEY_LATEST_CALORIES, 0));
            // Widening the stored float can show float rounding, e.g. 5.2 read back as
            // 5.199999809...
            params.put("LatestWorkoutDistance", (double) preferences.getFloat(PREF_KEY_LATEST_DISTANCE, 0));
        }
        if (preferences.contains(PREF_KEY_LATEST_ID)) {
            params.put("LatestWorkoutID", preferences.getInt(PREF_KEY_LATEST_ID, -1));
            params.put("LatestWorkoutName", preferences.getString(PREF_KEY_LATEST_NAME, ""));
        }
        if (componentSelectionPosition != null) {
            params.put("PR_popOrigin", componentSelectionPosition);
        }
        // Present only after saveLastPremiumPopupLoadingDuration has run at least once; a stored 0
        // means the popup failed to load.
        if (preferences.contains(PREF_KEY_PREMIUM_LOADING_DURATION)) {
            params.put("Premium_lastTimeUntilShown", preferences.getLong(PREF_KEY_PREMIUM_LOADING_DURATION, 0));
        }
    }
}
