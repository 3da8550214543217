package com.alsavio.fitnessfamily.DataModel;

/**
 * A motivational voice cue of a workout. The clip played is run_<messageIdentifier>_<gender>.
 */
public class MotivationMessage {
    /**
     * Seconds from the start of the workout.
     */
    public Integer playTimeFromWorkoutStart;
    public String messageIdentifier;
}
