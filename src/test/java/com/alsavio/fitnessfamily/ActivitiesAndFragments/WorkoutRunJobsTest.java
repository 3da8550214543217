/*
 * Runs the workout screen against a RunningManager service built by Robolectric and bound through
 * the shadow application. The tests check intervals, voice cues, the tracking notification and GPS
 * route, then pause, skip, lock overlay, exit, rotation, music picker, volume warning and
 * resuming. Setup reloads the data, gives the media player a clip length, grants location
 * permissions, enables GPS and sets music volume to 8. Teardown stops the engine and GPS tracking.
 * openWorkout creates the engine once per test and registers its binder, so each bind in the test
 * reaches that instance. Tests then advance the main looper by time and read state from the
 * engine, the views and the shadows.
 */
package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alsavio.fitnessfamily.AppHost;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Managers.BaseManager;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.Managers.RunningManager;
import com.alsavio.fitnessfamily.Managers.SoundManager;
import com.alsavio.fitnessfamily.Managers.gpsmanager.GPSManager;
import com.alsavio.fitnessfamily.R;
import com.alsavio.fitnessfamily.Views.LockScreenWorkoutView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.concurrent.TimeUnit;

/**
 * J10-J16, J37: the plan's first workout from LET'S GO, or opened as the main screen opens it, bound to the engine
 * service; Robolectric's clock moves the intervals, its location service feeds the route. The engine reads the wall
 * clock (the app's classes are not instrumented), so "time into an interval" is set through its public startDate.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkoutRunJobsTest {

    /**
     * The application whose shadow records permissions, bindings, broadcasts and notifications for
     * every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null until openWorkout builds it; teardown checks for that.
     */
    private RunningManager engine;

    @Before
    public void setUp() {
        // The data singleton outlives a test while its files are fresh: read the settings again.
        DataManager.sharedInstance().reloadData();
        // A device reads a clip's length from the file; Robolectric's media player has to be told one.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Location permissions are granted up front so tracking can start without a permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // GPS must be on as a provider for simulated fixes to reach the app.
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 8, 0);
    }

    @After
    public void stopEngine() {
        // The engine's running flag is static: a workout left running would send the next launch to it.
        if (engine != null) {
            // Stopping the workout clears the running state that a following launch would
            // otherwise pick up.
            engine.stopWorkout();
        }
        // The GPS manager is a singleton, so tracking is stopped here to keep it from running into
        // the next test.
        GPSManager.sharedInstance().stopGPSTracking();
    }

    private LocationManager locations() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    private Notification tracking() {
        // Finds the tracking notification by its id; the result is null once it is cancelled,
        // which the exit test checks.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1335);
    }

    /**
     * What a tap on the tracking notification opens. Unlike a device, Robolectric keeps a PendingIntent's first
     * intents when one with the same last intent is made again: cancel the one read so the next is recorded afresh.
     */
    private Intent[] notificationStack() {
        // The tap intent is read from the notification that is current when this is called.
        PendingIntent tap = tracking().contentIntent;
        tap.cancel();
        // The saved intents stay readable after the cancel.
        return shadowOf(tap).getSavedIntents();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String title(Activity workout) {
        return text(workout.findViewById(R.id.tv_workout_title_activity_time_left));
    }

    private static String name(String activityType) {
        // Labels are compared upper-cased, as the workout title shows them.
        return FitnessUtils.getStringForActivityType(activityType).toUpperCase();
    }

    private String lastCue() {
        // The voice player's source resource as an entry name, for example
        // "run_1ding_warmup_female".
        return app.getResources().getResourceEntryName(shadowOf(SoundManager.sharedInstance().voicePlayer).getSourceResId());
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // 300 ms of looper time lets work posted by the click run before asserts.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; (10, 10) falls inside the view, and meta state is
        // 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    /** The workout screen as the main screen opens it, bound by the system to the engine (one per test). */
    private ActivityController<WorkoutActivity> openWorkout(Intent intent) {
        // Only the first call builds the engine. The binder registered for the component answers
        // every later bind in the test, including one from a reopened screen.
        if (engine == null) {
            engine = Robolectric.buildService(RunningManager.class).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RunningManager.class),
                    engine.onBind(new Intent(app, RunningManager.class)));
        }
        ActivityController<WorkoutActivity> controller = Robolectric.buildActivity(WorkoutActivity.class,
                intent != null ? intent : new Intent(app, WorkoutActivity.class).putExtra("extraKeyWorkoutActivity", 0)).setup();
        // Lets the binding and the first interval's work finish.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        return controller;
    }

    @Test
    public void letsGoRunsTheIntervalsWithCuesNotificationAndRoute() {
        MainActivity main = (MainActivity) AppHost.launch().get();
        // The LET'S GO label on the main fragment starts the workout screen.
        click(main, R.id.tv_main_fragment_lets_go);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(0, intent.getIntExtra("extraKeyWorkoutActivity", -1));

        WorkoutActivity workout = openWorkout(intent).get();
        // The title starts with the warm-up label and a time of five minutes and some seconds.
        assertTrue(title(workout), title(workout).startsWith(name("Warmup") + " 5:0"));
        assertEquals(workout.getString(R.string.next).toUpperCase() + "\n" + name("Run"), text(workout.findViewById(R.id.tv_workout_activity_next)));
        assertEquals("run_1ding_warmup_female", lastCue());
        assertEquals(app.getString(R.string.app_name) + " is tracking your workout", tracking().extras.getString(Notification.EXTRA_TEXT));
        // The running workout's id is stored so it can be found again later.
        assertEquals(0, FitnessUtils.getSharedPreferences().getInt("active_workout_id", -1));
        // A held wake lock keeps the workout running with the screen off.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // 301 s passes the 300 s warm-up by one second, so the title shows Run with about a minute
        // left and the run cue plays.
        ShadowLooper.idleMainLooper(301, TimeUnit.SECONDS);
        assertTrue(title(workout), title(workout).startsWith(name("Run") + " 1:0"));
        assertEquals("run_1ding_run_female", lastCue());

        for (int fix = 1; fix <= 2; fix++) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            // Each fix moves 0.0001 degrees of latitude north, about 11 m, with 5 m accuracy and
            // the current elapsed time.
            location.setLatitude(40.0 + fix * 0.0001);
            location.setLongitude(-3.0);
            location.setAccuracy(5);
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locations()).simulateLocation(location);
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            // After each fix and two seconds, the route holds exactly as many points as fixes
            // sent.
            assertEquals(fix, GPSManager.sharedInstance().getRunningActivityLocationArray().size());
        }
        // The second point is tagged with the interval it was recorded in.
        assertEquals("Run", GPSManager.sharedInstance().getRunningActivityLocationArray().get(1).getActivityType());
    }

    @Test
    public void pauseFreezesResumeGoesOnNextAndPreviousMove() {
        WorkoutActivity workout = openWorkout(null).get();
        click(workout, R.id.tv_workout_activity_pause);
        // While paused, the button reads GO and the next button is disabled.
        assertEquals(workout.getString(R.string.go).toUpperCase(), text(workout.findViewById(R.id.tv_workout_activity_pause)));
        assertFalse(workout.findViewById(R.id.ib_workout_activity_next).isEnabled());
        assertEquals("run_pausing_female", lastCue());
        String frozen = title(workout);
        // Time left is stored in milliseconds, as the 60000 check below shows.
        double left = engine.currentActivityTimeLeft();
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        // Twenty seconds of looper time must not change the frozen title.
        assertEquals(frozen, title(workout));

        click(workout, R.id.tv_workout_activity_pause);
        assertEquals(workout.getString(R.string.pause).toUpperCase(), text(workout.findViewById(R.id.tv_workout_activity_pause)));
        assertEquals("run_resuming_female", lastCue());
        // After resuming, time left must be within a second of the value before the pause, so
        // paused time does not count.
        assertEquals(left, engine.currentActivityTimeLeft(), 1000);

        click(workout, R.id.ib_workout_activity_next);
        // Next moves to interval 1, the run.
        assertEquals(1, engine.currentActivityIndex());
        assertTrue(title(workout), title(workout).startsWith(name("Run") + " "));

        // 30 s into the run previous restarts it; within its first 2 s previous goes back to the warm-up.
        engine.startDate.setTime(engine.startDate.getTime() - 30000);
        click(workout, R.id.ib_workout_activity_prev);
        assertEquals(1, engine.currentActivityIndex());
        // Restarting the run sets its time left back to one minute.
        assertEquals(60000, engine.currentActivityTimeLeft(), 1000);
        // The restart put the run back in its first 2 s, so this press goes to the warm-up.
        click(workout, R.id.ib_workout_activity_prev);
        assertTrue(title(workout), title(workout).startsWith(name("Warmup") + " "));
    }

    @Test
    public void lockOverlayIgnoresBackAndOpensOnAFullHold() {
        ShadowChoreographer.setPaused(true); // frames follow the clock: a hold lasts as long as the test waits
        WorkoutActivity workout = openWorkout(null).get();
        click(workout, R.id.ib_activity_workout_lock);
        // A second of frames lets the overlay appear.
        AppHost.showFrames(workout, 1000);
        LockScreenWorkoutView lock = workout.findViewById(R.id.workout_lock_screen);
        assertTrue(lock.isShown());
        // The toolbar hides while the overlay is up.
        assertEquals(View.GONE, workout.findViewById(R.id.toolbar).getVisibility());
        assertEquals(name("Warmup"), text(workout.findViewById(R.id.tv_lock_screen_top_label)));

        workout.onBackPressed();
        // With the overlay up, back neither finishes the screen nor opens the exit dialog.
        assertFalse(workout.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        View circle = workout.findViewById(R.id.lock_screen_unlock_circle);
        touch(circle, MotionEvent.ACTION_DOWN);
        AppHost.showFrames(workout, 500);
        touch(circle, MotionEvent.ACTION_UP);
        AppHost.showFrames(workout, 500);
        // A half-second hold that is released does not unlock.
        assertTrue(lock.isShown());
        touch(circle, MotionEvent.ACTION_DOWN);
        // A hold kept for 1.7 s unlocks the screen and shows the toolbar and root view again.
        AppHost.showFrames(workout, 1700);
        assertFalse(lock.isShown());
        assertEquals(View.VISIBLE, workout.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.VISIBLE, workout.findViewById(R.id.fl_workout_screen_root_view).getVisibility());
    }

    @Test
    public void exitStopsTheServiceAndStoresNoHistory() {
        ActivityController<WorkoutActivity> controller = openWorkout(null);
        WorkoutActivity workout = controller.get();
        // History count before the run, so the exit can be shown to add nothing.
        int history = DataManager.sharedInstance().getHistoryArray().size();
        click(workout, R.id.iv_toolbar_exit);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals(workout.getString(R.string.end_workout_upper_case) + "?", text(popup.findViewById(R.id.tv_general_dialog_title)));
        popup.findViewById(R.id.tv_general_dialog_cancel).performClick();
        // Cancel in the end-workout dialog keeps the screen open.
        assertFalse(workout.isFinishing());

        click(workout, R.id.iv_toolbar_exit);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_general_dialog_confirm).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming finishes the screen and makes the service stop itself.
        assertTrue(workout.isFinishing());
        assertTrue(shadowOf(engine).isStoppedBySelf());
        // The engine's static running flag must be cleared once the service stops.
        assertFalse(BaseManager.isRunning);
        // Among all broadcasts sent, one must carry the action "filter70029".
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "filter70029".equals(i.getAction())));

        controller.pause().stop().destroy();
        // Destroying the screen after the stop leaves no tracking notification.
        assertNull(tracking());
        assertEquals(history, DataManager.sharedInstance().getHistoryArray().size());
    }

    @Test
    public void rotateFlipsTheScreenOrExplainsAutoRotate() {
        WorkoutActivity workout = openWorkout(null).get();
        Settings.System.putInt(workout.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        click(workout, R.id.iv_toolbar_rotate);
        // With auto-rotate on, each press flips between reverse portrait and portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, workout.getRequestedOrientation());
        click(workout, R.id.iv_toolbar_rotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, workout.getRequestedOrientation());

        Settings.System.putInt(workout.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        // With auto-rotate off, the press shows a dialog about rotation instead of turning the
        // screen.
        click(workout, R.id.iv_toolbar_rotate);
        assertEquals(workout.getString(R.string.dialog_rotation_title),
                text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_general_dialog_title)));
    }

    @Test
    public void musicButtonLetsTheUserPickTheMusicAppThenOpensIt() {
        ComponentName player = new ComponentName("com.example.player", "com.example.player.Main");
        // A music app is registered with MAIN, APP_MUSIC and LAUNCHER so the chooser lists it as
        // its only row.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(player);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_APP_MUSIC);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(player, filter);
        WorkoutActivity workout = openWorkout(null).get();

        click(workout, R.id.iv_toolbar_music);
        MusicChooserActivity chooser = Robolectric.buildActivity(MusicChooserActivity.class,
                shadowOf(workout).getNextStartedActivity()).setup().get();
        ListView apps = chooser.findViewById(R.id.lv_music_chooser);
        apps.performItemClick(apps.getChildAt(0), 0, 0);
        // Picking the first row launches the registered player.
        assertEquals(player, shadowOf(chooser).getNextStartedActivity().getComponent());

        click(workout, R.id.iv_toolbar_music);
        // Once a player is chosen, the music button opens it directly.
        assertEquals(player, shadowOf(workout).getNextStartedActivity().getComponent());
    }

    @Test
    public void mutedVolumeWarnsUntilToldNotTo() {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        WorkoutActivity workout = openWorkout(null).get();
        // The volume popup appears after a short delay, so 800 ms more are run.
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertEquals(workout.getString(R.string.no_volume_popup_title_run), text(popup.findViewById(R.id.tv_general_dialog_title)));

        popup.findViewById(R.id.tv_general_dialog_bottom_button).performClick();
        // The bottom button stores a flag to stop showing the alert.
        assertTrue(FitnessUtils.getSharedPreferences().getBoolean("UserDisableSilentModeAlert", false));
    }

    @Test
    public void leavingAndComingBackKeepsTheRunningWorkout() {
        ActivityController<WorkoutActivity> first = openWorkout(null);
        // Moves to interval 1 so the resume can be checked against it.
        click(first.get(), R.id.ib_workout_activity_next);
        // Clears the intents recorded while the screen was open.
        notificationStack();
        // The screen is destroyed while the engine keeps running.
        first.pause().stop().destroy();

        Intent[] closedApp = notificationStack();
        // With the screen closed, the tap opens the main screen, then workout 0, then the resuming
        // screen on top.
        assertEquals(MainActivity.class.getName(), closedApp[0].getComponent().getClassName());
        assertEquals(0, closedApp[1].getIntExtra("extraKeyWorkoutActivity", -1));
        assertEquals(WorkoutResumingActivity.class.getName(), closedApp[2].getComponent().getClassName());

        // Reopening with the workout intent binds to the same engine, which is still on the run.
        WorkoutActivity again = openWorkout(closedApp[1]).get();
        assertTrue(title(again), title(again).startsWith(name("Run") + " "));
        assertEquals(1, engine.currentActivityIndex());
        Intent[] openApp = notificationStack();
        // With the screen open, the tap carries a single intent.
        assertEquals(1, openApp.length);

        // The open-app form, tapped once the task is gone, rebuilds the main screen and the workout
        // (Robolectric hands the started activities back latest first).
        Activity resuming = Robolectric.buildActivity(WorkoutResumingActivity.class, openApp[0]).create().get();
        // The resuming screen finishes at once after starting the others.
        assertTrue(resuming.isFinishing());
        assertEquals(0, shadowOf(resuming).getNextStartedActivity().getIntExtra("extraKeyWorkoutActivity", -1));
        // Read latest first: the workout with extra 0, then the main screen.
        assertEquals(MainActivity.class.getName(), shadowOf(resuming).getNextStartedActivity().getComponent().getClassName());
    }
}
