/*
 * Exercises DataManager on the Run21K plan that ships with the app. To stand in for a new process,
 * the test clears the singleton's static instance by reflection and loads again. A value is
 * therefore only seen after a reload if it was written to storage. The tests cover storage round
 * trips of history, settings and a pending workout; the foreground load and the background load
 * with a delegate; and the plan and history queries for progress, rest days, levels and badges.
 */
package com.alsavio.fitnessfamily.Managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alsavio.fitnessfamily.DataModel.HealthData;
import com.alsavio.fitnessfamily.DataModel.HistoryData;
import com.alsavio.fitnessfamily.DataModel.LevelData;
import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.Managers.gpsmanager.PointLocation;
import com.alsavio.fitnessfamily.Managers.gpsmanager.RunningActivityLocation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;

/**
 * DataManager with the shipped Run21K plan: what is saved comes back in a new process, and the
 * queries the screens use answer from the plan and the history.
 */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    /**
     * Refreshed after every reload, because each reload builds a new singleton and the old
     * reference would point at stale memory.
     */
    private DataManager dataManager;

    /**
     * Each test starts from a just-loaded instance, and tearDown clears it so the next test cannot
     * reuse this one's memory.
     */
    @Before
    public void setUp() throws Exception {
        dataManager = freshLoad();
    }

    @After
    public void tearDown() throws Exception {
        dropInstance();
    }

    /** Forgets the singleton, as a new process would, and loads again in the foreground. */
    private static DataManager freshLoad() throws Exception {
        // Without this, sharedInstance() would hand back the same object and reloading would read
        // nothing from storage.
        dropInstance();
        DataManager.sharedInstance().loadManagersData();
        return DataManager.sharedInstance();
    }

    /**
     * Sets the private static field instance to null by reflection, so the next sharedInstance()
     * call builds a new DataManager.
     */
    private static void dropInstance() throws Exception {
        Field instance = DataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Looks up a workout by its ID within the Run21K plan.
     */
    private WorkoutInfo workout(int workoutID) {
        return dataManager.getWorkoutInfoByWorkoutID(workoutID, "Run21K");
    }

    /**
     * Records the workout as done now, with no health data, and saves it straight to history.
     */
    private HistoryData done(int workoutID) {
        HistoryData historyData = new HistoryData(workout(workoutID), null, new Date());
        dataManager.saveHistoryData(historyData);
        return historyData;
    }

    @Test
    public void historyAndSettingsComeBackAfterABackgroundLoadInANewProcess() throws Exception {
        // A fixed completion time, so the exact value can be compared after the round trip.
        HistoryData run = new HistoryData(workout(4), new HealthData(312.5, 4.25), new Date(1700000000000L));
        PointLocation point = new PointLocation();
        point.setLatitude(32.1);
        point.setLongitude(34.8);
        RunningActivityLocation location = new RunningActivityLocation();
        location.setLocation(point);
        // A non-default status, so the test shows the enum survives storage rather than coming
        // back at its default.
        location.setRunningActivityLocationStatus(RunningActivityLocation.RunningActivityLocationStatus.RunningActivityLocationStatusPaused);
        run.runLocationPointsArray = new ArrayList<>();
        run.runLocationPointsArray.add(location);
        dataManager.saveHistoryData(run);
        dataManager.appSettings.coachGenderType = 1;
        dataManager.appSettings.isDistanceUnitMetric = false;
        // The changed settings are only in memory until this call writes them.
        dataManager.saveSettingsToArchive();

        dropInstance();
        assertTrue(DataManager.isNull());
        final boolean[] finished = {false};
        // The delegate only flips the flag, and the loop below waits for it.
        DataManager.sharedInstance().initialLoadWithDelegate(() -> finished[0] = true);
        // Polls for up to 500 × 10 ms = 5 s, idling the main looper on each pass so that anything
        // the load posts to it actually runs.
        for (int i = 0; i < 500 && !finished[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(finished[0]);
        assertFalse(DataManager.isNull());
        dataManager = DataManager.sharedInstance();

        HistoryData readBack = dataManager.getHistoryDataForHistoryID(run.historyID);
        assertNotNull(readBack);
        assertEquals(4, readBack.workOutInfo.workoutID.intValue());
        assertEquals(1700000000000L, readBack.completionDate.getTime());
        assertEquals(4.25, readBack.healthData.distanceRunInKilometers, 0);
        assertEquals(34.8, readBack.runLocationPointsArray.get(0).getLocation().getLongitude(), 0);
        assertEquals(RunningActivityLocation.RunningActivityLocationStatus.RunningActivityLocationStatusPaused,
                readBack.runLocationPointsArray.get(0).getRunningActivityLocationStatus());
        assertEquals(1, dataManager.appSettings.coachGenderType);
        assertEquals(Boolean.FALSE, dataManager.appSettings.isDistanceUnitMetric);
    }

    @Test
    public void anEntryReadBackIsRemovedForGood() throws Exception {
        done(0);
        done(2);
        // After the reload, the entry passed to removeHistoryData is a copy read back from
        // storage, not the object that was saved; removal must still find the stored entry.
        dataManager = freshLoad();

        dataManager.removeHistoryData(dataManager.getHistoryDataForWorkoutID(0));

        assertFalse(dataManager.isCompletedByWorkoutID(0));
        // The removal must also be written to storage, and must leave the other workout's entry
        // alone.
        dataManager = freshLoad();
        assertFalse(dataManager.isCompletedByWorkoutID(0));
        assertTrue(dataManager.isCompletedByWorkoutID(2));
    }

    @Test
    public void progressCountsEachWorkoutOfTheCurrentLevelOnce() {
        done(0);
        done(0);
        done(2);
        done(45);

        // Workout 0 is done twice but counts once. Workout 45 is not counted because it belongs to
        // another level (see below).
        assertEquals(2, dataManager.getNumberOfUniqueHistoryForCurrentLevelInCurrentWorkoutPlan());
        assertEquals(40, dataManager.getNumberOfWorkoutsForCurrentLevel());
        // 2 unique workouts out of 40 in the level is 5 percent.
        assertEquals(5, dataManager.reloadProgress());

        dataManager.appSettings.currentLevelID = 1;
        // In level 1, only workout 45 counts.
        assertEquals(1, dataManager.getNumberOfUniqueHistoryForCurrentLevelInCurrentWorkoutPlan());
    }

    @Test
    public void restAndStretchDaysAreSuperDaysAndNoRuns() {
        // The type string is compared exactly as the plan spells it.
        assertEquals("Walk+Streatch", workout(1).workoutType);
        assertEquals("Rest", workout(3).workoutType);
        assertTrue(dataManager.isSuperDayForWorkout(workout(1)));
        assertTrue(dataManager.isSuperDayForWorkout(workout(3)));
        assertFalse(dataManager.isSuperDayForWorkout(workout(0)));

        assertFalse(dataManager.isCompletedByWorkoutID(3));
        done(3);
        done(0);
        assertTrue(dataManager.isCompletedByWorkoutID(3));
        // Of the two entries, only the run of workout 0 counts as a rep; the rest day does not.
        assertEquals(1, dataManager.getRepsInHistoryArray(dataManager.getHistoryArray()));
    }

    @Test
    public void levelsAreFoundByTheirWorkouts() {
        ArrayList<LevelData> levels = dataManager.currentWorkoutPlan.levelsArray;
        assertTrue(levels.size() > 1);
        // Level IDs are expected to equal their index in levelsArray.
        for (int i = 0; i < levels.size(); i++) {
            assertEquals(i, levels.get(i).levelID.intValue());
            assertTrue(levels.get(i).workoutsArray.size() > 9);
            assertFalse(dataManager.activeActivitiesFromActivityArray(levels.get(i).workoutsArray.get(0).activitiesArray).isEmpty());
        }

        WorkoutInfo secondLevelWorkout = levels.get(1).workoutsArray.get(5);
        // assertSame: the lookup must return the plan's own LevelData, not an equal copy.
        assertSame(levels.get(1), dataManager.getLevelByWorkout(secondLevelWorkout));
        assertEquals(1, secondLevelWorkout.workoutLevelID.intValue());
    }

    @Test
    public void eachBadgeIsWonOnce() {
        WorkoutInfo firstBadgeWorkout = workout(4);
        assertNotNull(firstBadgeWorkout.badgeID);
        // Level 0 is expected to offer 8 badges, and workout 4 is one of the workouts that awards
        // a badge.
        assertEquals(8, dataManager.getNumberOfBadgesInLevel(0));

        done(4);
        done(4);
        done(0);

        // Doing workout 4 twice gives one win; workout 0 awards no badge.
        assertEquals(1, dataManager.getWinsArray().size());
        assertEquals(1, dataManager.getWinsNumber());
    }

    @Test
    public void theFinishedWorkoutIsFoundByItsHistoryId() throws Exception {
        // The start time is set 1 s before the pending entry is created. As the last test shows,
        // an entry that predates the start cannot be resumed.
        dataManager.setWorkoutStartDate(System.currentTimeMillis() - 1000);
        dataManager.setPendingHistory(new HistoryData(workout(0), null));
        assertEquals(DataManager.DataManagerPendingHistoryState.DataManagerPendingHistoryStateResumeAble, dataManager.pendingHistoryState());

        dataManager = freshLoad();
        // The pending entry and its resumable state must survive the reload.
        assertEquals(DataManager.DataManagerPendingHistoryState.DataManagerPendingHistoryStateResumeAble, dataManager.pendingHistoryState());
        dataManager.getPendingHistory().historyID = "1700000000123";
        // Moves the pending entry into history under the ID set just above, then clears the
        // pending slot.
        dataManager.savePendingHistory(null);

        HistoryData saved = dataManager.getHistoryDataForHistoryID("1700000000123");
        assertNotNull(saved);
        assertEquals(0, saved.workoutID.intValue());
        assertNull(dataManager.getPendingHistory());
        assertEquals(DataManager.DataManagerPendingHistoryState.DataManagerPendingHistoryStateNone, dataManager.pendingHistoryState());
    }

    @Test
    public void aPendingEntryOfAnEarlierStartIsNotResumed() throws InterruptedException {
        dataManager.setPendingHistory(new HistoryData(workout(0), null));
        // Lets the clock move on, so the start date comes strictly after the pending entry's
        // creation.
        Thread.sleep(5);
        dataManager.setWorkoutStartDate(System.currentTimeMillis());

        assertEquals(DataManager.DataManagerPendingHistoryState.DataManagerPendingHistoryStateNone, dataManager.pendingHistoryState());
    }
}
