/*
 * Checks how FitnessUtils turns seconds into clock text, how it totals a workout's planned length,
 * how it picks a distance unit, and how it converts kilometres to miles. Each check compares
 * against a fixed expected string or number. Before each test the DataManager singleton gets fresh
 * AppSettings, and after each test the default locale is put back. The distance test changes both,
 * and later tests would otherwise inherit them.
 */
package com.alsavio.fitnessfamily.Helpers;

import static org.junit.Assert.assertEquals;

import com.alsavio.fitnessfamily.DataModel.ActivityData;
import com.alsavio.fitnessfamily.DataModel.AppSettings;
import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.Managers.gpsmanager.GPSManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Times and distances as the workout, summary and history screens show them.
 */
@RunWith(RobolectricTestRunner.class)
public class FitnessUtilsTest {

    /**
     * Captured when the test instance is built, before any test calls Locale.setDefault, so
     * restore() can put back the JVM-wide default.
     */
    private final Locale defaultLocale = Locale.getDefault();

    @Before
    public void setUp() {
        // Fresh settings hold the AppSettings defaults, so a unit choice made in one test does not
        // carry into the next.
        DataManager.sharedInstance().appSettings = new AppSettings();
    }

    @After
    public void restore() {
        Locale.setDefault(defaultLocale);
    }

    /**
     * Builds one interval of the given type whose value is its length in seconds, as
     * calculateDurationForWorkoutInfo reads it.
     */
    private static ActivityData activity(String type, int seconds) {
        ActivityData activityData = new ActivityData();
        activityData.activityType = type;
        activityData.value = seconds;
        return activityData;
    }

    @Test
    public void clockTextsOfTheWorkoutScreen() {
        // 4300 ms left: the screen passes 4300 / 1000 + 1 seconds.
        assertEquals("0:05", FitnessUtils.formattedTimeLeftForTime(4300 / 1000.0 + 1));
        // 3599 s is 59 min 59 s, the longest time still shown without an hours field.
        assertEquals("59:59", FitnessUtils.formattedTimeLeftForTime(3599));
        // 3600 s is one full hour, so the expected text gains an hours field.
        assertEquals("1:00:00", FitnessUtils.formattedTimeLeftForTime(3600));
        // A negative time left is expected to show as zero rather than with a minus sign.
        assertEquals("0:00", FitnessUtils.formattedTimeLeftForTime(-2));
    }

    @Test
    public void summaryDurationIsThePlannedLength() {
        WorkoutInfo workoutInfo = new WorkoutInfo();
        workoutInfo.activitiesArray = new ArrayList<>();
        workoutInfo.activitiesArray.add(activity("Warmup", 300));
        workoutInfo.activitiesArray.add(activity("Run", 600));
        workoutInfo.activitiesArray.add(activity("Walk", 90));
        workoutInfo.activitiesArray.add(activity("Cooldown", 300));

        // 300 + 600 + 90 + 300 = 1290 s, which is 21 min 30 s. The expected text shows that warmup
        // and cooldown count toward the planned length.
        assertEquals("21:30", FitnessUtils.formattedTimeLeftForTime(FitnessUtils.calculateDurationForWorkoutInfo(workoutInfo)));
    }

    @Test
    public void distanceUnitFromLocaleUntilChosenAndMilesConverted() {
        // Null means the user has not chosen a unit, so the answer is expected to come from the
        // default locale.
        DataManager.sharedInstance().appSettings.isDistanceUnitMetric = null;
        Locale.setDefault(Locale.US);

        assertEquals(false, FitnessUtils.isDistanceUnitMetric());
        assertEquals("MILES", FitnessUtils.getDistanceUnitSuffix(false));
        // The same unit comes out upper-case with false and lower-case with true.
        assertEquals("miles", FitnessUtils.getDistanceUnitSuffix(true));
        // 5 km is about 3.10686 miles, which rounds to two decimals as 3.11.
        assertEquals(3.11, GPSManager.sharedInstance().roundTotalKilometers(FitnessUtils.convertKiloToMiles(5)), 0);

        Locale.setDefault(Locale.GERMANY);
        assertEquals(true, FitnessUtils.isDistanceUnitMetric());

        // Once chosen in Settings, the setting wins over the locale.
        Locale.setDefault(Locale.US);
        DataManager.sharedInstance().appSettings.isDistanceUnitMetric = true;
        // With the setting true, KM is expected even though the US locale alone gives miles.
        assertEquals("KM", FitnessUtils.getDistanceUnitSuffix(false));
    }
}
