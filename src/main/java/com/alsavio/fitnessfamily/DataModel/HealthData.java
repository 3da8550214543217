package com.alsavio.fitnessfamily.DataModel;

/**
 * Calories and distance of a run, saved with its history entry.
 */
public class HealthData {
    public double kilocaloriesBurnedDuringWorkout;
    public double distanceRunInKilometers;

    public HealthData(double kilocaloriesBurnedDuringWorkout, double distanceRunInKilometers) {
        this.kilocaloriesBurnedDuringWorkout = kilocaloriesBurnedDuringWorkout;
        this.distanceRunInKilometers = distanceRunInKilometers;
    }
}
