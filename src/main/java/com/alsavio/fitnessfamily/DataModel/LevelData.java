package com.alsavio.fitnessfamily.DataModel;

import java.util.ArrayList;

/**
 * One level of the plan with its workouts in order.
 */
public class LevelData {
    /**
     * Equal to the level's index in the plan's levels.
     */
    public Integer levelID;
    public String levelName;
    /**
     * Lower-case word; the strip shows the drawable next_level_<levelDifficultyName>.
     */
    public String levelDifficultyName;
    public ArrayList<WorkoutInfo> workoutsArray;
}
