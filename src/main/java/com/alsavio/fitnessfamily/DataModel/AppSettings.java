package com.alsavio.fitnessfamily.DataModel;

/**
 * The user's settings, saved by DataManager.saveSettingsToArchive. The values below are those of
 * a new install.
 */
public class AppSettings {
    public boolean isSoundEnabled = true;
    /**
     * Ordinal of FitnessConsts.SoundType; 2 is voice plus beep.
     */
    public int coachingSoundType = 2;
    /**
     * Ordinal of FitnessConsts.CoachGenderType; 0 is female.
     */
    public int coachGenderType = 0;
    public boolean isHalfwaySoundEnabled = true;
    public boolean isMotivationalSoundsEnabled = true;
    /**
     * Null until the unit is chosen or taken from the device locale.
     */
    public Boolean isDistanceUnitMetric;
    public Integer currentLevelID = 0;
    /**
     * -1 until a level is picked.
     */
    public Integer lastLevelID = -1;
    public Integer lastWorkoutID = 0;
    public int currentWorkoutID = 0;
}
