/*
 * Robolectric tests of the workout summary screen. The first test runs a whole workout on
 * simulated GPS fixes until the app starts EndWorkoutActivity, then checks the summary's cells and
 * its share and done buttons. The other tests build the summary directly from a record saved by
 * storedRun, to open and close the route map and to enter a weight that fills in the calories.
 * Expected values come from DataManager's stored history and the GPS manager's own computations,
 * so the tests follow whatever those compute. The tests share the DataManager and LocalF22User
 * singletons and the shared preferences.
 */
package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alsavio.fitnessfamily.AppHost;
import com.alsavio.fitnessfamily.DataModel.HealthData;
import com.alsavio.fitnessfamily.DataModel.HistoryData;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.Managers.RunningManager;
import com.alsavio.fitnessfamily.Managers.gpsmanager.GPSManager;
import com.alsavio.fitnessfamily.Managers.gpsmanager.PointLocation;
import com.alsavio.fitnessfamily.Managers.gpsmanager.RunningActivityLocation;
import com.alsavio.fitnessfamily.R;
import com.alsavio.fitnessfamily.Views.BadgeViewDialog;
import com.google.android.gms.maps.GoogleMap;
import com.nortedex.f22share.activities.CategorySelectionActivity;
import com.nortedex.usermanager.model.usermanager.LocalF22User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/** J17 finish a workout and see the summary, J18 the route map on the summary, J19 a weight for the calories. */
@RunWith(RobolectricTestRunner.class)
public class EndWorkoutJobsTest {

    /**
     * The view must be a TextView, or the cast throws.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * The tests read cell 0 for distance, 1 for calories and 2 for duration.
     */
    private static String cellValue(EndWorkoutActivity summary, int index) {
        return text(summary.endWorkoutDataCollection.getChildAt(index).findViewById(R.id.tv_end_workout_data_cell_value));
    }

    /** A fix 100 m further north every 30 s, as the location service hands it on. */
    private static Location fix(int index) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // 0.0009 degrees of latitude is about 100 m (one degree is about 111 km), so fix 10 lies
        // about 1 km north of fix 0.
        location.setLatitude(32.0 + index * 0.0009);
        location.setLongitude(34.8);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** A stored run of workout W1/D5 (it has a badge), 5 points along 400 m, stored as the workout screen stores it. */
    private static String storedRun() {
        // Health data starts null; it is set below from the route.
        HistoryData run = new HistoryData(DataManager.sharedInstance().getWorkoutInfoByWorkoutID(4, "Run21K"), null, new Date());
        run.runLocationPointsArray = new ArrayList<>();
        // Five points 0.0009 degrees apart make four legs of about 100 m each.
        for (int i = 0; i < 5; i++) {
            PointLocation point = new PointLocation();
            point.setLatitude(32.0 + i * 0.0009);
            point.setLongitude(34.8);
            RunningActivityLocation location = new RunningActivityLocation();
            location.setLocation(point);
            location.setActivityType("Run");
            location.setRunningActivityLocationStatus(RunningActivityLocation.RunningActivityLocationStatus.RunningActivityLocationStatusActive);
            run.runLocationPointsArray.add(location);
        }
        // HealthData takes calories first and distance second: 0 calories here, and the distance
        // the GPS manager computes over these same points. The calories cell therefore reads 0
        // until a weight fills it in.
        run.healthData = new HealthData(0, GPSManager.sharedInstance().kilometersRunWithLocationPoints(run.runLocationPointsArray));
        DataManager.sharedInstance().saveHistoryData(run);
        // The id is read after saving; openSummary passes it on as the summary's extra.
        return run.historyID;
    }

    private static EndWorkoutActivity openSummary(String historyID) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EndWorkoutActivity.class);
        // The summary looks up its record by this extra, and an id that has no record makes it
        // finish at once.
        intent.putExtra("extraKeyWorkoutActivity", historyID);
        EndWorkoutActivity summary = Robolectric.buildActivity(EndWorkoutActivity.class, intent).setup().get();
        // Lets the summary's posted work and animations run before the test reads its views.
        AppHost.showFrames(summary, 500);
        return summary;
    }

    @Test
    public void lastIntervalStoresTheRunAndTheSummaryShowsItsDistanceAndReturnsToTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // Every media source reports a 1000 ms duration and no preparation delay, so whatever the
        // workout plays can prepare and finish under the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Fine location is granted and the GPS provider enabled, so the workout can receive the
        // simulated fixes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        ActivityController<? extends Activity> mainController = AppHost.launch();
        MainActivity main = (MainActivity) mainController.get();
        // Imperial units make the distance cell show miles, and a weight of 70 lets the calories
        // come out above zero.
        DataManager.sharedInstance().appSettings.isDistanceUnitMetric = false;
        LocalF22User.get().setUserWeight(70);
        // Counted before the workout, so exactly one new record can be checked afterwards.
        int historyBefore = DataManager.sharedInstance().getHistoryArray().size();

        main.findViewById(R.id.tv_main_fragment_lets_go).performClick();
        // Robolectric does not start the workout activity; the test takes its intent and builds
        // the activity by hand.
        Intent workoutIntent = AppHost.waitForNextStartedActivity(main);
        // Main goes to the background as it would behind the workout, and it is brought back at
        // the end of the test.
        mainController.pause().stop();
        // RunningManager is created by hand and its binder is registered for its component, so the
        // workout's bindService connects to this instance.
        ServiceController<RunningManager> service = Robolectric.buildService(RunningManager.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RunningManager.class),
                service.get().onBind(workoutIntent));
        WorkoutActivity workout = Robolectric.buildActivity(WorkoutActivity.class, workoutIntent).setup().get();
        // Runs the work the workout posted during setup before the first fix arrives.
        ShadowLooper.idleMainLooper();

        // one fix every 30 s while the intervals run out
        Intent next = null;
        // At most 240 steps of 30 s each, which is two hours of simulated time; the loop stops as
        // soon as the summary has been started.
        for (int i = 0; i < 240 && next == null; i++) {
            shadowOf(locationManager).simulateLocation(fix(i));
            ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
            // Drains every intent started during this step and keeps the one aimed at the summary.
            for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (EndWorkoutActivity.class.getName().equals(started.getComponent().getClassName())) {
                    next = started;
                }
            }
        }
        assertNotNull("the workout never ended", next);
        String historyID = next.getStringExtra("extraKeyWorkoutActivity");
        assertEquals(historyBefore + 1, DataManager.sharedInstance().getHistoryArray().size());
        HistoryData run = DataManager.sharedInstance().getHistoryDataForHistoryID(historyID);
        // The run must have kept more than one point and covered over 1 km. At 100 m per 30 s,
        // that needs more than ten fixes, which is about five minutes of simulated running.
        assertTrue(run.runLocationPointsArray.size() > 1 && run.healthData.distanceRunInKilometers > 1);

        ActivityController<EndWorkoutActivity> summaryController = Robolectric.buildActivity(EndWorkoutActivity.class, next).setup();
        EndWorkoutActivity summary = summaryController.get();
        AppHost.showFrames(summary, 500);
        // The summary stores a running flag in shared preferences while it is shown; pausing it
        // later clears the flag.
        assertTrue(FitnessUtils.getSharedPreferences().getBoolean(EndWorkoutActivity.IS_END_WORKOUT_ACTIVITY_RUNNING, false));
        // Any of the completion titles from resources may appear, so the test checks only that the
        // title is one of them.
        assertTrue(Arrays.asList(summary.getResources().getStringArray(R.array.end_workout_completion_title))
                .contains(text(summary.findViewById(R.id.tv_end_workout_activity_title))));
        assertFalse(text(summary.findViewById(R.id.tv_end_workout_activity_sub_title)).isEmpty());
        // The expected text is rounded to two decimals twice, first in km and then in miles,
        // before it is compared with the first cell.
        double km = Math.round(run.healthData.distanceRunInKilometers * 100) / 100.0;
        assertEquals(String.valueOf(Math.round(FitnessUtils.convertKiloToMiles(km) * 100) / 100.0), cellValue(summary, 0));
        assertEquals("MILES", text(summary.endWorkoutDataCollection.getChildAt(0).findViewById(R.id.tv_end_workout_data_cell_title)));
        assertTrue(run.healthData.kilocaloriesBurnedDuringWorkout > 0);
        // Calories are shown rounded to a whole number.
        assertEquals(String.valueOf(Math.round(run.healthData.kilocaloriesBurnedDuringWorkout)), cellValue(summary, 1));
        // The third cell shows the workout's planned duration from its info, not the time the run
        // measured.
        assertEquals(FitnessUtils.formattedTimeLeftForTime(FitnessUtils.calculateDurationForWorkoutInfo(run.workOutInfo)), cellValue(summary, 2));
        // Finishing the workout records it as the last workout in the app settings.
        assertEquals(run.workoutID, DataManager.sharedInstance().appSettings.lastWorkoutID);

        summary.findViewById(R.id.ib_end_workout_activity_share).performClick();
        assertEquals(CategorySelectionActivity.class.getName(),
                shadowOf(summary).getNextStartedActivity().getComponent().getClassName());
        summary.findViewById(R.id.tv_end_workout_activity_done).performClick();
        assertTrue(summary.isFinishing());
        // The done button must send a broadcast with this action; only the action string is
        // checked.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "filter70029".equals(i.getAction())));
        summaryController.pause();
        // With a default of true, the check passes only if the flag is stored as false, not if the
        // key is merely absent.
        assertFalse(FitnessUtils.getSharedPreferences().getBoolean(EndWorkoutActivity.IS_END_WORKOUT_ACTIVITY_RUNNING, true));
        // Bringing main back must mark the workout as completed and show its done label.
        mainController.restart().resume();
        AppHost.showFrames(main, 1000);
        assertTrue(DataManager.sharedInstance().isCompletedByWorkoutID(run.workoutID));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_main_fragment_did_it).getVisibility());
    }

    @Test
    public void summaryOfARunThatIsNotStoredClosesAtOnce() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EndWorkoutActivity.class);
        intent.putExtra("extraKeyWorkoutActivity", "not stored");
        // Setup still runs in full; the activity must end itself once it finds no record for the
        // id.
        assertTrue(Robolectric.buildActivity(EndWorkoutActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void openingTheMapAddsTheShareCellAndBackClosesIt() {
        // Only the app's start-up state is needed here; the summary is opened directly from a
        // stored record.
        AppHost.launch();
        EndWorkoutActivity summary = openSummary(storedRun());
        // the rate-us dialog is not due yet, so the remote choice shows the badge
        assertTrue(ShadowDialog.getLatestDialog() instanceof BadgeViewDialog);
        GoogleMap map = summary.mGoogleMap;
        assertNotNull(map);
        // The five stored points give two markers and a route line, and the camera has been set.
        assertEquals(2, map.getMarkers().size());
        assertFalse(map.getPolylines().isEmpty());
        assertNotNull(map.getCamera());
        View open = summary.findViewById(R.id.view_end_workout_open_map);
        assertEquals(View.VISIBLE, open.getVisibility());
        // Three data cells show while the map is closed; opening the map adds a fourth, the share
        // cell.
        assertEquals(3, summary.endWorkoutDataCollection.getChildCount());

        open.performClick();
        AppHost.showFrames(summary, 1200);
        assertEquals(View.VISIBLE, summary.findViewById(R.id.iv_end_workout_close_map).getVisibility());
        assertEquals(View.GONE, open.getVisibility());
        assertEquals(4, summary.endWorkoutDataCollection.getChildCount());

        // The first Back closes the map instead of leaving; only the second Back finishes the
        // activity.
        summary.onBackPressed();
        AppHost.showFrames(summary, 1200);
        assertFalse(summary.isFinishing());
        assertEquals(View.VISIBLE, open.getVisibility());
        assertEquals(View.GONE, summary.findViewById(R.id.iv_end_workout_close_map).getVisibility());
        assertEquals(3, summary.endWorkoutDataCollection.getChildCount());
        summary.onBackPressed();
        assertTrue(summary.isFinishing());
    }

    @Test
    public void enteringAWeightFillsTheCaloriesFromTheRoute() {
        AppHost.launch();
        // A weight of 0 leaves the calories at 0 until one is entered.
        LocalF22User.get().setUserWeight(0);
        String historyID = storedRun();
        EndWorkoutActivity summary = openSummary(historyID);
        assertEquals("0", cellValue(summary, 1));

        // Tapping the calories cell opens the profile dialog; the set button in its third row
        // opens the weight picker.
        summary.endWorkoutDataCollection.getChildAt(1).performClick();
        ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.profile_listView);
        // The ListView has no child rows until the shadow populates them.
        shadowOf(rows).populateItems();
        rows.getChildAt(2).findViewById(R.id.profile_row_set_tv).performClick();
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        // Metric is chosen first so that the left picker means kg; values of 70 and 0 give 70 kg,
        // as the weight check below confirms.
        picker.findViewById(R.id.picker_dialog_radio_button_metric).performClick();
        ((NumberPicker) picker.findViewById(R.id.picker_dialog_np_left)).setValue(70);
        ((NumberPicker) picker.findViewById(R.id.picker_dialog_np_right)).setValue(0);
        picker.findViewById(R.id.picker_dialog_btn_ok).performClick();
        // Lets the OK callback recompute and store the calories before they are read.
        ShadowLooper.idleMainLooper();

        HistoryData run = DataManager.sharedInstance().getHistoryDataForHistoryID(historyID);
        // The GPS manager computes the expected value over the same points at 70 kg; both the
        // screen and the stored record must match it.
        double expected = GPSManager.sharedInstance().caloriesBurnedRunningThroughLocations(run.runLocationPointsArray, 70);
        assertTrue(expected > 0);
        assertEquals(String.valueOf(Math.round(expected)), cellValue(summary, 1));
        assertEquals(expected, run.healthData.kilocaloriesBurnedDuringWorkout, 0.001);
        assertEquals(70, LocalF22User.get().getUserWeight(), 0.001);
        // Once a weight is set, a second tap on the calories cell must open no further dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        summary.endWorkoutDataCollection.getChildAt(1).performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
