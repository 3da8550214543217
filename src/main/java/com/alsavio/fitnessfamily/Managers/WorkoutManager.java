package com.alsavio.fitnessfamily.Managers;

import com.alsavio.fitnessfamily.DataModel.ActivityData;
import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.Helpers.WorkoutManagerDelegate;

/**
 * The workout engine as the workout screen drives it. Times are in seconds, except
 * currentActivityTimeLeft, which is in milliseconds.
 */
public interface WorkoutManager {

    void setDelegate(WorkoutManagerDelegate delegate);

    void setupWorkout(WorkoutInfo workoutInfo);

    void startWorkout();

    boolean isWorkoutManagerInitiated();

    void pauseWorkout();

    void resumeWorkout();

    /**
     * True when the workout is not paused.
     */
    boolean isResumed();

    void skipBack();

    void skipForward();

    boolean isWorkoutFinished();

    void completeWorkout();

    void finishedActivity();

    void stopWorkout();

    /**
     * Time left of the current activity, in milliseconds.
     */
    double currentActivityTimeLeft();

    /**
     * Length of the next activity, in seconds.
     */
    double nextActivityTimeLeft();

    /**
     * Time left of the whole workout, in seconds.
     */
    double timeRemaining();

    /**
     * Length of the current activity, in seconds.
     */
    double currentActivityDuration();

    /**
     * Seconds since the workout started.
     */
    double timeSinceStart();

    /**
     * Seconds of the workout's active activities.
     */
    double totalWorkoutActiveTime();

    ActivityData nextActivity();

    ActivityData currentActivity();

    ActivityData firstActivity();

    ActivityData lastActivity();

    WorkoutInfo currentWorkout();
}
