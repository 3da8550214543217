package com.alsavio.fitnessfamily.Helpers;

import com.alsavio.fitnessfamily.DataModel.ActivityData;
import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;

import java.util.Date;

/**
 * What the workout engine tells its screen.
 */
public interface WorkoutManagerDelegate {

    /**
     * A new current activity started.
     */
    void didCompleteCurrentActivity(ActivityData activity, WorkoutInfo workout);

    void didCompleteActiveWorkout(WorkoutInfo workout);

    void didTerminateActiveWorkout(WorkoutInfo workout);

    void didUpdateAdjustedStartDateToDate(Date date);
}
