/*
 * Runs the screen for a workout in progress. It looks up the workout from an id in the intent,
 * then starts and binds a service whose binder yields the WorkoutManager, and registers itself as
 * that manager's delegate. On the first connection it sets up and starts the workout, adding GPS
 * location collection when GPS is available. On a later connection it only resyncs the views to
 * the manager's current activity and pause state. A self-rescheduling runnable on mHandler
 * refreshes labels and progress bars every 200 ms, and pause, skip, completion, exit and destroy
 * remove it. Delegate callbacks handle activity changes and completion; completion saves the
 * pending history and opens the end screen.
 */
package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import android.animation.Animator;
import android.app.TaskStackBuilder;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.location.Location;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alsavio.fitnessfamily.Animations.BaseAnimatorListener;
import com.alsavio.fitnessfamily.DataModel.ActivityData;
import com.alsavio.fitnessfamily.DataModel.HealthData;
import com.alsavio.fitnessfamily.DataModel.HistoryData;
import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.Helpers.AdHelper;
import com.alsavio.fitnessfamily.Helpers.FitnessConsts;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Helpers.Highlighter;
import com.alsavio.fitnessfamily.Helpers.Log;
import com.alsavio.fitnessfamily.Helpers.RemindersBroadcastReceiver;
import com.alsavio.fitnessfamily.Helpers.WorkoutManagerDelegate;
import com.alsavio.fitnessfamily.Managers.AppearanceManager;
import com.alsavio.fitnessfamily.Managers.BaseManager;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.Managers.RunningManager;
import com.alsavio.fitnessfamily.Managers.SoundManager;
import com.alsavio.fitnessfamily.Managers.UserActivityManager;
import com.alsavio.fitnessfamily.Managers.WorkoutManager;
import com.alsavio.fitnessfamily.Managers.gpsmanager.GPSManager;
import com.alsavio.fitnessfamily.Managers.gpsmanager.PointLocation;
import com.alsavio.fitnessfamily.Managers.gpsmanager.RunningActivityLocation;
import com.alsavio.fitnessfamily.R;
import com.alsavio.fitnessfamily.Views.BaseDialog;
import com.alsavio.fitnessfamily.Views.CircleProgressView;
import com.alsavio.fitnessfamily.Views.GeneralDialog;
import com.alsavio.fitnessfamily.Views.GreatWorkoutProgressView;
import com.alsavio.fitnessfamily.Views.LockScreenWorkoutView;
import com.alsavio.fitnessfamily.Views.LollipopAndAboveRippleView;
import com.alsavio.fitnessfamily.Views.WorkoutProgressView;
import com.alsavio.fitnessfamily.Views.WorkoutProgressView.ProgressViewActivityMode;
import com.alsavio.fitnessfamily.Views.WorkoutProgressView.ProgressViewPresentationMode;
import com.nortedex.usermanager.model.usermanager.LocalF22User;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as the manager's delegate, as the connection to the bound service, and as the row click
 * listener of the progress view. workoutManager stays null until onServiceConnected, so code that
 * can run before binding, such as verifyHasVolume, has to check it.
 */
public class WorkoutActivity extends BaseActivity implements WorkoutManagerDelegate, ServiceConnection,
                                                             GreatWorkoutProgressView.ProgressViewClickListener {

    /**
     * Milliseconds between refreshes. updateLabelsRunnable re-posts itself with this delay, so the
     * refresh repeats until the runnable is removed from mHandler.
     */
    private static final int UPDATE_INTERVAL = 200;
    /**
     * Milliseconds used both as the length of the bar-fill animation in prepareToSkipForward and
     * as the delay before the skip, so the skip happens once the animation has had its full time.
     */
    public static final int SKIP_ACTIVITY_ANIMATION_DURATION = 200;
    private View mRootView;
    int kProgressViewDefaultBackgroundColor = 0x00000000;
    int kProgressViewActiveBackgroundColorRunner = 0x00000000;
    int kProgressViewActiveBackgroundColorStrength = 0x00000000;
    /**
     * Copied from the runner value when the instance is built, so later changes to the runner
     * field do not reach it. progressViewBackgroundColorForMode returns it only for the active
     * mode.
     */
    int kProgressViewActiveBackgroundColor = kProgressViewActiveBackgroundColorRunner;

    /**
     * Uppercased label texts, resolved once per instance at construction. The abbreviated faster
     * text is used only in the next-activity label for FastRun.
     */
    final String kTextFasterRun = FitnessUtils.stringForResourceId(R.string.faster_run).toUpperCase();
    final String kTextFasterRunAbbreviated = FitnessUtils.stringForResourceId(R.string.faster).toUpperCase();
    final String kTextStretching = FitnessUtils.stringForResourceId(R.string.stretch).toUpperCase();
    final String kTextNoNextActivity = FitnessUtils.stringForResourceId(R.string.almost_done).toUpperCase();
    final String kTextNext = FitnessUtils.stringForResourceId(R.string.next).toUpperCase();

    /**
     * Set by the next and previous taps. When it is set, the delayed runnable in
     * didCompleteCurrentActivity skips its own redraw, because the tap handler has already drawn
     * the change, and then clears the flag.
     */
    boolean manualSkip = false;
    /**
     * Assigned from the service binder in onServiceConnected and null before the first connection.
     */
    private WorkoutManager workoutManager;
    /**
     * Created in onCreate on the main thread. It carries updateLabelsRunnable and the short
     * delayed posts, and onServiceConnected clears everything queued on it before resyncing.
     */
    private Handler mHandler;

    private CircleProgressView mCircleProgressView;
    private GreatWorkoutProgressView mGreatWorkoutProgressView;
    /**
     * How-to dialog held by handleDialogState, which dismisses it when another one replaces it.
     */
    private BaseDialog mBaseDialog;
    /**
     * True once onServiceConnected has run. unbindService checks it, so each connection is unbound
     * at most once.
     */
    private boolean mBound;
    private Toolbar mToolbar;
    private View mLinearScrollView;

    /**
     * Optional in the layout; each use is guarded by a null check.
     */
    private LockScreenWorkoutView lockScreenView;

    /**
     * True while the lock view is shown; onBackPressed does nothing while it is set.
     */
    private boolean onLockStatus;

    private TextView tvTopTimeLeft;
    private TextView tvSinceStart;
    private TextView tvNext;
    private TextView tvNextInterval;
    private TextView tvTotalTimeLeft;
    private TextView tvStrengthsToGo;
    private TextView tvStrengthsDone;
    private View ibNext;
    private View ibPrev;
    private TextView bPause;
    private TextView ibShowHowTo;
    private ImageButton ibLockScreen;
    /**
     * Last popup opened through FitnessUtils.showPopup. If it is still showing, onBackPressed
     * dismisses it instead of asking to end the workout.
     */
    private GeneralDialog currentOpenDialog;
    /**
     * Looked up from the intent id in onCreate and left null if no id was passed.
     * getIndexOfActivity and updateNextActivityLabels walk its activitiesArray.
     */
    private WorkoutInfo mWorkoutInfo;
    private WorkoutProgressView mWorkoutProgressView;

    private AdHelper mAdHelper;
    private AdView mAdView;

    /**
     * Private helper whose two callers, the show-me button and a progress row click, both pass
     * true, so in practice each new dialog is shown at once.
     */
    private void handleDialogState(BaseDialog baseDialog, boolean defaultDialog) {
        // dismiss the previously shown dialog, if any, and keep a reference to the new one
        if (mBaseDialog != null) {
            // The previous dialog is dismissed before its reference is replaced. The new dialog
            // is shown only when defaultDialog is true.
            if (mBaseDialog.isShowing()) {
                mBaseDialog.dismiss();
            }
        }
        mBaseDialog = baseDialog;
        if(defaultDialog) {
            mBaseDialog.show();
        }
    }

    /**
     * Makes the toolbar the action bar with no title. The music icon hands off to
     * MusicChooserActivity.startMusicApp, the exit icon asks to end the workout, and the rotate
     * icon flips the orientation only when system auto-rotate is on.
     */
    private void initToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ImageView ivMenu = mToolbar.findViewById(R.id.toolbar_menu_icon);
        ivMenu.setVisibility(View.GONE);
        ImageView ivMusic = mToolbar.findViewById(R.id.iv_toolbar_music);
        ivMusic.setImageResource(R.drawable.player_btn);
        ivMusic.setVisibility(View.VISIBLE);
        ivMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicChooserActivity.startMusicApp(WorkoutActivity.this);
            }
        });
        // setSelectableBackground returns false when it does not apply its background. In that
        // case a Highlighter is created on the view as the fallback; the same pattern repeats for
        // the exit and rotate icons.
        if (!LollipopAndAboveRippleView.setSelectableBackground(this, ivMusic)) {
            new Highlighter(ivMusic);
        }
        ImageView ivExit = mToolbar.findViewById(R.id.iv_toolbar_exit);
        ivExit.setImageResource(R.drawable.ic_close_black_36dp);
        ivExit.setVisibility(View.VISIBLE);
        ivExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onExitPressed();
            }
        });
        if (!LollipopAndAboveRippleView.setSelectableBackground(this, ivExit)) {
            new Highlighter(ivExit);
        }
        //Rotation button
        ImageView ivRotate = mToolbar.findViewById(R.id.iv_toolbar_rotate);
        ivRotate.setVisibility(View.VISIBLE);
        ivRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //check if user allowed to rotate screen
                int value = Settings.System.getInt(
                        getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);

                if (value == 1) {
                    //user allowed to rotate the screen
                    if (Build.VERSION_CODES.O == Build.VERSION.SDK_INT) {
                        // 26 is the api level of Android 8.0
                        Intent intent = new Intent("toggle_rotation");
                        sendBroadcast(intent);
                    } else {
                        int requestedOrientation = getRequestedOrientation();
                        // Toggles between portrait and reverse portrait. Any current value other
                        // than reverse portrait, unspecified included, becomes reverse portrait,
                        // and reverse portrait goes back to portrait.
                        requestedOrientation = requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        setRequestedOrientation(requestedOrientation);
                    }
                } else {
                    //user is not allowed to rotate the screen
                    currentOpenDialog = FitnessUtils.showPopup(WorkoutActivity.this, FitnessUtils.stringForResourceId(R.string.dialog_rotation_title),
                            FitnessUtils.stringForResourceId(R.string.dialog_rotation_description),
                            FitnessUtils.stringForResourceId(R.string.ok), null).hideCancelButton();


                }
            }
        });
        if (!LollipopAndAboveRippleView.setSelectableBackground(this, ivRotate)) {
            new Highlighter(ivRotate);
        }
    }

    /**
     * Finds the views and draws the static content before any service connection. The workout
     * itself is set up or resynced later in onServiceConnected, which the bind in onStart
     * triggers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHandler = new Handler();
        setContentView(getLayoutResIdForThisApp());

        mAdView = findViewById(R.id.workout_ad_view);
        mAdHelper = new AdHelper(this);
        mAdHelper.initAd(mAdView, null);

        // -1 means no workout id was passed, and mWorkoutInfo is then left null.
        int workoutID = getIntent().getIntExtra("extraKeyWorkoutActivity", -1);
        // On a fresh instance this always logs true, since workoutManager is assigned only in
        // onServiceConnected.
        Log.i("workoutManager == null ? " + (workoutManager == null));
        if (workoutID != -1) {
            mWorkoutInfo = DataManager.sharedInstance().getWorkoutInfoByWorkoutID(workoutID, FitnessConsts.BUNDLE_ID);
        }

        // initToolbar must run before setVisualContent, which sets the background of mToolbar.
        initToolbar();
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        lockScreenView = findViewById(R.id.workout_lock_screen);
        mRootView = findViewById(R.id.fl_workout_screen_root_view);
        mLinearScrollView = findViewById(R.id.ll_workout_activity_scrollView);
        tvTopTimeLeft = findViewById(R.id.tv_workout_title_activity_time_left);
        tvSinceStart = findViewById(R.id.tv_workout_activity_since_start);
        tvNext = findViewById(R.id.tv_workout_activity_next);
        tvNextInterval = findViewById(R.id.tv_workout_activity_next_time_interval);
        tvTotalTimeLeft = findViewById(R.id.tv_workout_activity_total_time_left);
        tvStrengthsToGo = findViewById(R.id.tv_workout_activity_reps_to_go);
        tvStrengthsDone = findViewById(R.id.tv_workout_activity_reps_done);
        ibNext = findViewById(R.id.ib_workout_activity_next);
        ibPrev = findViewById(R.id.ib_workout_activity_prev);
        bPause = findViewById(R.id.tv_workout_activity_pause);
        ibLockScreen = findViewById(R.id.ib_activity_workout_lock);
        ibShowHowTo = findViewById(R.id.tv_workout_activity_show_me);
        LollipopAndAboveRippleView.on(ibShowHowTo).create();
        LollipopAndAboveRippleView.on(ibLockScreen).create();
        mWorkoutProgressView = findViewById(R.id.workout_activity_progress_bar);
        mCircleProgressView = findViewById(R.id.circleDisplay);
        // The circle progress view is optional in the layout, so it is set up only when it is
        // found.
        if (mCircleProgressView != null) {
            mCircleProgressView.setup(mWorkoutInfo, CircleProgressView.PresentationMode.Normal);
        }

        // setVisualContent reads mWorkoutInfo and the views found above, so it must come after
        // both.
        setVisualContent();
        // Creates a fresh pending history unless DataManager reports a resumable one.
        initWithWorkout();
        // Runs while workoutManager is still null, which is the fresh-start case verifyHasVolume
        // requires before it checks for muted audio.
        verifyHasVolume();
        // Sends the hardware volume keys to the music stream, the same stream verifyHasVolume
        // checks.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Starting the service before binding keeps it running on its own, so the unbind in onStop
     * does not end the workout. BIND_AUTO_CREATE creates the service if it does not exist yet.
     */
    @Override
    protected void onStart() {
        Intent intent = new Intent(this, RunningManager.class);
        startService(intent);
        bindService(intent, this, Context.BIND_AUTO_CREATE);
        super.onStart();
    }

    /**
     * Unbinds whenever the screen leaves view. The next onStart binds again, and
     * onServiceConnected then resyncs from the manager's state.
     */
    @Override
    protected void onStop() {
        super.onStop();
        unbindService();
    }

    /**
     * Called when the connection drops, so the flag is cleared and unbindService will not try to
     * unbind a connection that is gone.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        mBound = false;
    }

    /**
     * Handles three cases in order. A finished workout closes the screen. An initiated one, as
     * after onStop or a recreated activity, is resynced. Otherwise the workout is set up from
     * mWorkoutInfo and started.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Clearing the queue first stops a second copy of updateLabelsRunnable from running when
        // it is posted again below after a reconnect.
        mHandler.removeCallbacksAndMessages(null); //removes all the callbacks and messages that are currently in the queue
        workoutManager = ((RunningManager.LocalBinder) service).get();
        // A finished workout closes the screen before the delegate is attached; onStop unbinds.
        mBound = true;
        if (workoutManager.isWorkoutFinished()) {
            finish();
            return;
        }
        workoutManager.setDelegate(this);
        if (workoutManager.isWorkoutManagerInitiated()) {
            ((BaseManager) workoutManager).updateNotificationWithOpenApp();
            // Resyncing redraws the current activity and restores the pause button state. The
            // periodic refresh restarts only if the workout is not paused.
            updateVisualContentForActivityChange();
            setPauseState();
            if (workoutManager.isResumed()) {
                mHandler.post(updateLabelsRunnable);
            }
        } else {
            // Location collection is wired up only when GPS is available. Each fix that arrives
            // while the current activity has a type is stored with that type and a status from
            // statusForLocation, building the route that updateRunningData reads.
            if (GPSManager.sharedInstance().isGPSAvailable()) {
                GPSManager.sharedInstance().init();
                GPSManager.sharedInstance().setDelegate(new GPSManager.GPSManagerCallbacksListener() {
                    @Override
                    public void notifyToRunningActivity(Location location) {
                        // A fix is dropped when the manager, the current activity, the fix or the
                        // activity type is missing.
                        if (workoutManager != null && workoutManager.currentActivity() != null && location != null && workoutManager.currentActivity().activityType != null) {
                            RunningActivityLocation runningActivityLocation = new RunningActivityLocation();
                            PointLocation pointLocation = new PointLocation();
                            pointLocation.setLatitude(location.getLatitude());
                            pointLocation.setAccuracy(location.getAccuracy());
                            pointLocation.setLongitude(location.getLongitude());
                            pointLocation.setTime(location.getTime());
                            runningActivityLocation.setActivityType(workoutManager.currentActivity().activityType);
                            runningActivityLocation.setRunningActivityLocationStatus(GPSManager.sharedInstance().statusForLocation(location));
                            runningActivityLocation.setLocation(pointLocation);
                            GPSManager.sharedInstance().getRunningActivityLocationArray().add(runningActivityLocation);
                        }
                    }

                    @Override
                    public boolean isActivityPaused() {
                        return ((RunningManager) workoutManager).isActivityPaused();
                    }
                });
            }
            // setupWorkout runs first and startWorkout last. Since post only queues the runnable,
            // its first refresh runs after this callback returns and the workout has started.
            mBound = true;
            workoutManager.setupWorkout(mWorkoutInfo);
            mHandler.post(updateLabelsRunnable);
            workoutManager.startWorkout();
        }
    }

    /**
     * No-argument overload that unbinds this connection at most once. Context.unbindService throws
     * when the connection is not registered, which the mBound check avoids.
     */
    private void unbindService() {
        if (mBound) {
            unbindService(this);
            mBound = false;
        }
    }

    /**
     * Warns about a muted music stream only when in-app sound is enabled, only on a fresh start
     * and only if the user has not turned the warning off.
     */
    private void verifyHasVolume() {
        //Silent mode alert mechanism
        if(DataManager.sharedInstance().appSettings.isSoundEnabled) {
            if (workoutManager == null) { // in this case the workout has probably just started
                AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                int stream = AudioManager.STREAM_MUSIC;
                // A music-stream volume of exactly 0 counts as silent.
                boolean isSilentMode = audio.getStreamVolume(stream) == 0;
                boolean userDisabledSilentModeAlert = FitnessUtils.getSharedPreferences().getBoolean("UserDisableSilentModeAlert", false);
                if (isSilentMode && !userDisabledSilentModeAlert) {
                    // The popup is posted 800 ms later on a new handler for the current thread
                    // instead of being shown during onCreate.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String title = FitnessUtils.stringForResourceId(R.string.no_volume_popup_title_run);
                            String msg = getString(R.string.no_volume_popup_message);
                            String dontShow = getString(R.string.got_it_dont_show_again);
                            currentOpenDialog = FitnessUtils.showPopup(WorkoutActivity.this, title, msg, FitnessUtils.stringForResourceId(R.string.ok), null);
                            // The bottom button shows the don't-show-again text and stores
                            // UserDisableSilentModeAlert as true, so the check above suppresses
                            // later warnings.
                            currentOpenDialog.setBottomButtonClickListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    FitnessUtils.getSharedPreferences().edit().putBoolean("UserDisableSilentModeAlert", true).apply();

                                }
                            }, dontShow);
                        }
                    }, 800);
                }
            }
        }
    }


    /**
     * Keeps a resumable pending history as it is. In any other pending state it is replaced with a
     * new HistoryData for this workout, which didCompleteActiveWorkout later fills and saves.
     */
    private void initWithWorkout() {
        if (DataManager.sharedInstance().pendingHistoryState() != DataManager.DataManagerPendingHistoryState.DataManagerPendingHistoryStateResumeAble) {
            HistoryData history = new HistoryData(mWorkoutInfo, null);
            DataManager.sharedInstance().setPendingHistory(history);
        }
    }

    /**
     * Back is ignored while the lock view is shown. Otherwise a showing popup is dismissed first,
     * and only a back press with no popup showing asks to end the workout.
     */
    @Override
    public void onBackPressed() {
        if (!onLockStatus) {
            if (currentOpenDialog != null) {
                if (currentOpenDialog.isShowing()) {
                    currentOpenDialog.dismiss();
                    return;
                }
            }

            onExitPressed();
        }
    }

    /**
     * Closes without saving history and broadcasts the hide-blur filter to MainActivity. The
     * transition is overridden after finish so the slide-to-top exit is used.
     */
    @Override
    public void didTerminateActiveWorkout(WorkoutInfo workoutInfo) {
        Log.i("workoutActivity didCompleteActiveWorkout");
        finish();
        sendBroadcast(new Intent(MainActivity.MAIN_ACTIVITY_HIDE_BLUR_RECEIVER_FILTER));
        overridePendingTransition(0, R.anim.exit_anim_slide_to_top);
    }

    /**
     * Stops GPS tracking. When a map is needed, it copies the collected route into the pending
     * history and derives distance and calories from it, using the user's weight.
     */
    private void updateRunningData() {
        //if run mode save route data in history model;
        GPSManager.sharedInstance().stopGPSTracking();
        if (GPSManager.sharedInstance().isMapNeeded()) {
            // Stores a copy of the list, so later changes to the GPS manager's list do not change
            // the saved history.
            DataManager.sharedInstance().getPendingHistory().runLocationPointsArray = new ArrayList<>(GPSManager.sharedInstance().getRunningActivityLocationArray());
            double distanceRun = GPSManager.sharedInstance().kilometersRunWithLocationPoints(GPSManager.sharedInstance().getRunningActivityLocationArray());
            double weight = LocalF22User.get().getUserWeight();
            double calories = GPSManager.sharedInstance().caloriesBurnedRunningThroughLocations(GPSManager.sharedInstance().getRunningActivityLocationArray(), weight);
            // Distances under 0.01 are stored as 0. For example, 0.004 becomes 0 while 0.012 is
            // kept.
            DataManager.sharedInstance().getPendingHistory().healthData = new HealthData(calories, distanceRun >= 0.01 ? distanceRun : 0);
            // Calories are truncated to an int for the latest-workout summary, so 153.9 is saved
            // as 153.
            UserActivityManager.getInstance().saveLatestWorkoutCalories((int) calories);
            UserActivityManager.getInstance().saveLatestWorkoutDistance(distanceRun);
        }
    }

    /**
     * The order of steps matters. The refresh stops, the pending history gets its id and run data
     * before it is saved, and settings record this workout and level as the last ones. Only then
     * is the end screen opened, with the same id as its extra.
     */
    @Override
    public void didCompleteActiveWorkout(WorkoutInfo workoutInfo) {
        Log.i("workoutActivity didCompleteActiveWorkout");
        mHandler.removeCallbacks(updateLabelsRunnable);
        // The current time in milliseconds, as a string, serves as the history id.
        String historyID = String.valueOf(System.currentTimeMillis());
        DataManager.sharedInstance().getPendingHistory().historyID = historyID;
        updateRunningData();
        UserActivityManager.getInstance().saveLatestWorkoutID(workoutInfo.workoutID);
        // The stored name has the form W, week, slash D, day; week 3 day 2 gives W3/D2.
        UserActivityManager.getInstance().saveLatestWorkoutName("W"+workoutInfo.weekNumber+"/D"+workoutInfo.dayNumber);
        DataManager.sharedInstance().savePendingHistory(this);
        DataManager.sharedInstance().appSettings.lastLevelID = workoutInfo.workoutLevelID;
        DataManager.sharedInstance().appSettings.lastWorkoutID = workoutInfo.workoutID;
        DataManager.sharedInstance().saveSettingsToArchive();
        RemindersBroadcastReceiver.setupIdleReminders();
        Intent intent = new Intent(this, EndWorkoutActivity.class);
        intent.putExtra("extraKeyWorkoutActivity", historyID);
        // If the activity is not finishing, the end screen starts normally and this one finishes
        // with a slide transition. Otherwise a new stack of main, resuming and end screens is
        // launched.
        if (!isFinishing()) {
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.enter_anim_slide_from_top, R.anim.exit_anim_slide_to_bottom);
        } else {
            // the activity is already finishing, so rebuild the back stack up to the end workout screen
            TaskStackBuilder builder = TaskStackBuilder.create(this);
            builder.addNextIntent(new Intent(this, MainActivity.class));
            builder.addNextIntent(new Intent(this, WorkoutResumingActivity.class));
            builder.addNextIntent(intent);
            builder.startActivities();
        }

    }

    /**
     * Defers the update by 50 ms on mHandler. After a manual skip the tap handler has already
     * redrawn, so only automatic transitions redraw here. Next, previous and the circle are
     * re-enabled either way, and the lock button is left alone.
     */
    @Override
    public void didCompleteCurrentActivity(ActivityData completedActivity, WorkoutInfo workoutInfo) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!manualSkip) {
                    updateVisualContentForActivityChange();
                }
                manualSkip = false;
                setButtonsEnabled(true, false);
                Log.i("workoutActivity didCompleteCurrentActivity");
            }
        }, 50);
    }

    @Override
    public void didUpdateAdjustedStartDateToDate(Date startDate) {

    }


    /**
     * Called on each tick of updateLabelsRunnable. Only time-based activities redraw here, so
     * repetition activities keep the content drawn at the last activity change.
     */
    private void refreshViews() {
        ActivityData activityData = workoutManager.currentActivity();

        if (DataManager.sharedInstance().isTimeBasedActivity(activityData)) {
            updateVisualContentForTick();
        }
    }

    /**
     * Full redraw on an activity change: lock view title and colors, progress mode, then the
     * per-tick content. It does nothing when the manager has no current activity.
     */
    private void updateVisualContentForActivityChange() {
        ActivityData activityData = workoutManager.currentActivity();

        if (activityData != null) {
            updateLockViewForActivity(activityData);

            updateButtonColorsForActivity(activityData);
            updateProgressViewModeForActivity(activityData);
            updateVisualContentForTick();
        }
    }

    private void updateLockViewForActivity(ActivityData activityData) {
        if (lockScreenView != null) {
            lockScreenView.updateTopLabel(getTextForActivityNameWithActivity(activityData), AppearanceManager.sharedInstance().getTextColorForActivity(activityData));
            lockScreenView.updateTopViewColor(AppearanceManager.sharedInstance().getColorForActivity(activityData));
            lockScreenView.updateActivityTimeLeftTextColor(AppearanceManager.sharedInstance().getTextColorForActivity(activityData));
            lockScreenView.updateNextActivityTextColor(AppearanceManager.sharedInstance().getTextColorForActivity(activityData));
        }
    }

    /**
     * Per-tick redraw of the title, the progress bars and the time labels, skipped when there is
     * no current activity.
     */
    private void updateVisualContentForTick() {
        ActivityData activityData = workoutManager.currentActivity();

        if (activityData != null) {
            updateTitleLabelWithActivity(activityData);
            updateProgressViewProgressWithTimeLeft(workoutManager.currentActivityTimeLeft());
            updateTimeLabels();
        }
    }


    /**
     * Repetition activities and Rest move the bar index to the current activity. Time-based
     * activities also get fractional fill, so a timed Rest gets both.
     */
    private void updateProgressViewProgressWithTimeLeft(double timeLeft) {
        ActivityData activityData = workoutManager.currentActivity();

        if (activityData != null) {
            if (isProgressViewShouldUpdateIndexForActivity(activityData)) {
                updateProgressViewToIndex(getIndexOfActivity(activityData));
            }

            if (DataManager.sharedInstance().isTimeBasedActivity(activityData)) {
                updateProgressViewsWithPercentProgress(getPercentProgressBarProgressForActivity(activityData, (float) timeLeft));
            }
        }
    }

    /**
     * Keeps the main progress view and the lock view progress in step.
     */
    private void updateProgressViewToIndex(int index) {
        mWorkoutProgressView.updateVBarsWithIndex(index);
        if (lockScreenView != null) {
            lockScreenView.updateProgressViewIndex(index);
        }
    }

    private void updateProgressViewsWithPercentProgress(float percentProgress) {
        mWorkoutProgressView.updateWithPercent(percentProgress);
        if (lockScreenView != null) {
            lockScreenView.updateProgressViewWithPercent(percentProgress);
        }
    }

    private void updateTimeLabels() {

        updateSinceStartValueLabel();
        updateNextActivityLabels();
        updateTimeLeftLabels();
    }

    /**
     * Total remaining time goes to both views. The lock view also gets the current activity's
     * value, which is a countdown or a repetition count.
     */
    private void updateTimeLeftLabels() {
        String totalLeftLabelValue = getTextForTotalTimeLeftNumericComponent();
        tvTotalTimeLeft.setText(totalLeftLabelValue);
        if (lockScreenView != null) {
            lockScreenView.updateWorkoutTimeLeft(totalLeftLabelValue);
            lockScreenView.updateActivityTimeLeft(getTextForActivityNumericValueWithActivity(workoutManager.currentActivity()));
        }
    }

    /**
     * Before the manager is bound the text is null, and TextUtils.isEmpty treats null as empty, so
     * the label keeps its previous text.
     */
    private void updateSinceStartValueLabel() {
        if (!TextUtils.isEmpty(getTextForTimeSinceStartNumericComponent())) {
            tvSinceStart.setText(getTextForTimeSinceStartNumericComponent());
        }
    }

    /**
     * Shows the activity one past the current one in mWorkoutInfo. With a 10-item list and the
     * current activity at index 8, index 9 is shown. At index 9 the next index equals the size, so
     * the no-next text shows with an empty interval. An activity not found in the list gives -1,
     * and so the first activity is shown.
     */
    private void updateNextActivityLabels() {
        ActivityData activityData = workoutManager.currentActivity();
        String nextLabelText = "";
        String nextIntervalLabelText = "";
        int index = getIndexOfActivity(activityData) + 1;

        if (index == mWorkoutInfo.activitiesArray.size()) {
            nextLabelText = kTextNoNextActivity;
        } else {
            ActivityData nextActivity = mWorkoutInfo.activitiesArray.get(index);
            nextLabelText = getNextActivityLabelsTextComponentForActivity(nextActivity);
            nextIntervalLabelText = FitnessUtils.formattedTimeLeftForTime(workoutManager.nextActivityTimeLeft());
        }
        tvNext.setText(nextLabelText);
        tvNextInterval.setText(nextIntervalLabelText);
        if (lockScreenView != null) {
            // The lock view gets everything on one line. The newline between NEXT and the name
            // becomes a space, and a space separates the name from the interval.
            String lockViewLabelText = nextLabelText + (TextUtils.isEmpty(nextLabelText) ? "" : " ") + nextIntervalLabelText;
            lockScreenView.updateNextActivityLabel(lockViewLabelText.replace("\n", " "));
        }
    }

    private void updateStrengthLabels() {

        tvStrengthsDone.setText(String.valueOf(getRepsDone()));
        tvStrengthsToGo.setText(String.valueOf(getRepsToGo()));
    }

    private int getRepsDone() {
        ArrayList<ActivityData> allWorkoutActivities = workoutManager.currentWorkout().activitiesArray;
        int indexOfCurrentActivity = allWorkoutActivities.indexOf(workoutManager.currentActivity());
        indexOfCurrentActivity--;   // we don't wanna count current activity so we deducting one
        indexOfCurrentActivity = Math.max(0, indexOfCurrentActivity);
        ArrayList<ActivityData> repsSoFar = new ArrayList<>();
        while (indexOfCurrentActivity >= 0) {
            repsSoFar.add(allWorkoutActivities.get(indexOfCurrentActivity));
            indexOfCurrentActivity--;
        }
        return FitnessUtils.getTotalRepsInActivities(repsSoFar);
    }

    private int getRepsToGo() {
        ArrayList<ActivityData> allWorkoutActivities = workoutManager.currentWorkout().activitiesArray;
        int indexOfCurrentActivity = allWorkoutActivities.indexOf(workoutManager.currentActivity());
        indexOfCurrentActivity = Math.max(0, indexOfCurrentActivity);
        ArrayList<ActivityData> repsLeft = new ArrayList<>();
        while (indexOfCurrentActivity < allWorkoutActivities.size()) {
            repsLeft.add(allWorkoutActivities.get(indexOfCurrentActivity));
            indexOfCurrentActivity++;
        }
        return FitnessUtils.getTotalRepsInActivities(repsLeft);
    }

    private int getTotalReps() {
        return getRepsDone() + getRepsToGo();
    }

    private void updateControlCircleWithActivity(ActivityData activityData) {
        Double elapsedTime = null;
        if (DataManager.sharedInstance().isTimeBasedActivity(activityData)) {
            double timeLeft = workoutManager.currentActivityTimeLeft();
            elapsedTime = activityData.value - timeLeft / 1000.0;
        }
        if (mCircleProgressView != null) {
            mCircleProgressView.update(activityData, elapsedTime, isFirstActivity(activityData));
        }
    }

    private void updateButtonColorsForActivity(ActivityData activityData) {}

    /**
     * Mode comes from position: the first activity is warm-up, the last is cool-down, and anything
     * else is active. Only active mode gets the active background color.
     */
    private void updateProgressViewModeForActivity(ActivityData activityData) {
        ProgressViewActivityMode activityMode = progressViewActivityModeForActivity(activityData);
        mWorkoutProgressView.setActivityMode(activityMode);
        if (lockScreenView != null) { // update lock screen view if needed
            lockScreenView.updateProgressViewMode(activityMode);
        }
        mWorkoutProgressView.setBackgroundColor(progressViewBackgroundColorForMode(activityMode));
    }

    private void updateTitleLabelWithActivity(ActivityData activityData) {
        setTextForAttributedActivityTitleWithActivity(activityData, tvTopTimeLeft);
    }

    /**
     * Sets the title color and text. Time-based activities read name then countdown; others read
     * count then name, so a count of 12 comes before the name.
     */
    private void setTextForAttributedActivityTitleWithActivity(ActivityData activityData, TextView timeViewToUpdate) {

        String numericComponent = getTextForActivityNumericValueWithActivity(activityData);
        String nameComponent = getTextForActivityNameWithActivity(activityData);
        int colorForTitleValue = getTextColorForActivity(activityData);
        timeViewToUpdate.setTextColor(colorForTitleValue);
        String attributedTimeString = textForAttributedActivityTitleWithNameComponent(nameComponent, numericComponent, activityData);
        timeViewToUpdate.setText(attributedTimeString);
    }

    private String textForAttributedActivityTitleWithNameComponent(String nameComponent,
                                                                   String timeComponent, ActivityData activityData) {
        if (DataManager.sharedInstance().isTimeBasedActivity(activityData)) {
            return textForAttributedTitleWithFirstComponent(nameComponent, timeComponent);
        }
        return textForAttributedTitleWithFirstComponent(timeComponent, nameComponent);
    }

    /**
     * Joins two parts with a single space only when both are non-empty; a null or empty part is
     * left out. Parts "" and X give X, and two empty parts give "".
     */
    private String textForAttributedTitleWithFirstComponent(String firstComponent,
                                                            String secondComponent) {
        String resultString = "";
        if (!TextUtils.isEmpty(firstComponent)) {
            resultString += firstComponent;
        }

        if (!TextUtils.isEmpty(firstComponent) && !TextUtils.isEmpty(secondComponent)) {
            resultString += " ";
        }

        if (!TextUtils.isEmpty(secondComponent)) {
            resultString += secondComponent;
        }
        return resultString;
    }

    /**
     * FastRun and Stretching use fixed texts. Strength types get an S appended unless the value
     * truncates to exactly 1, so 1.0 stays singular while 0 and 2.0 add S. Other types use their
     * display string in upper case.
     */
    private String getTextForActivityNameWithActivity(ActivityData activityData) {
        String activityType = activityData.activityType;
        String activityName = "";

        if (activityType.equalsIgnoreCase("FastRun")) {
            activityName = kTextFasterRun;
        } else if (activityType.equalsIgnoreCase("Stretching")) {
            activityName = kTextStretching;
        } else if (DataManager.sharedInstance().isStrengthActivityType(activityType)) {
            activityName = FitnessUtils.getStringForActivityType(activityType).toUpperCase();
            activityName = activityData.value.intValue() != 1 ? activityName + "S" : activityName;
        } else {
            activityName = FitnessUtils.getStringForActivityType(activityType).toUpperCase();
        }

        return activityName;
    }

    /**
     * Time-based activities convert milliseconds left to seconds and add one before formatting, so
     * 4300 ms becomes 5.3. Other activities show the value truncated to an int, so 12.0 shows as
     * 12.
     */
    private String getTextForActivityNumericValueWithActivity(ActivityData activityData) {
        String activityTimeLeft;
        if (DataManager.sharedInstance().isTimeBasedActivity(activityData)) {
            double timeLeft = workoutManager.currentActivityTimeLeft();
            timeLeft = timeLeft / 1000.0 + 1;
            activityTimeLeft = FitnessUtils.formattedTimeLeftForTime(timeLeft);
        } else {
            activityTimeLeft = String.valueOf(activityData.value.intValue());
        }
        return activityTimeLeft;
    }

    /**
     * First is checked before last, so in a one-activity workout that activity is shown as
     * warm-up.
     */
    private ProgressViewActivityMode progressViewActivityModeForActivity(ActivityData activityData) {
        if (isFirstActivity(activityData)) {
            return ProgressViewActivityMode.ProgressViewActivityModeWarmUp;
        } else if (isLastActivity(activityData)) {
            return ProgressViewActivityMode.ProgressViewActivityModeCoolDown;
        } else {
            return ProgressViewActivityMode.ProgressViewActivityModeActive;
        }
    }

    private int progressViewBackgroundColorForMode(ProgressViewActivityMode activityMode) {
        if (activityMode == ProgressViewActivityMode.ProgressViewActivityModeActive) {
            return kProgressViewActiveBackgroundColor;
        }
        return kProgressViewDefaultBackgroundColor;
    }

    /**
     * Compares ids by intValue, so two Integer ids with the same value match even when they are
     * distinct objects.
     */
    private boolean isFirstActivity(ActivityData activityData) {
        return activityData.activityID.intValue() == workoutManager.firstActivity().activityID.intValue();
    }

    private boolean isLastActivity(ActivityData activityData) {
        return activityData.activityID.intValue() == workoutManager.lastActivity().activityID.intValue();
    }

    /**
     * Cool-down, warm-up and stretching titles are white; other types take the active title color
     * from AppearanceManager.
     */
    private int getTextColorForActivity(ActivityData activityData) {
        int textColor;
        String activityType = activityData.activityType;
        if (activityType.equalsIgnoreCase("Cooldown")) {
            textColor = Color.WHITE;
        } else if (activityType.equalsIgnoreCase("Warmup")) {
            textColor = Color.WHITE;
        } else if (activityType.equalsIgnoreCase("Stretching")) {
            textColor = Color.WHITE;
        } else {
            textColor = AppearanceManager.sharedInstance().getActiveTitleColorForActivity(activityData);
        }
        return textColor;
    }

    /**
     * Returns null before the manager is bound, which updateSinceStartValueLabel treats as nothing
     * to show.
     */
    private String getTextForTimeSinceStartNumericComponent() {
        if (workoutManager == null) return null;
        double timeSinceStart = workoutManager.timeSinceStart();
        return FitnessUtils.formattedTimeLeftForTime(timeSinceStart);
    }

    /**
     * Puts NEXT on its own line above the name. FastRun uses the shorter faster label here, and
     * other types use the same name as the title.
     */
    private String getNextActivityLabelsTextComponentForActivity(ActivityData activity) {
        String nextComponent;

        if (activity.activityType.equalsIgnoreCase("FastRun")) {
            nextComponent = kTextFasterRunAbbreviated;
        } else {
            nextComponent = getTextForActivityNameWithActivity(activity);
        }

        return kTextNext + "\n" + nextComponent;
    }

    private String getTextForTotalTimeLeftNumericComponent() {
        double timeLeft = workoutManager.timeRemaining();
        return FitnessUtils.formattedTimeLeftForTime(timeLeft);
    }

    /**
     * Active activities measure progress across the workout's whole active time from the time
     * since start. Passive ones measure only the current activity from its remaining time.
     */
    private float getPercentProgressBarProgressForActivity(ActivityData activityData, float timeLeft) {
        float percentProgress = 0;
        if (DataManager.sharedInstance().isActiveActivity(activityData)) {
            double timeSinceStart = workoutManager.timeSinceStart();
            percentProgress = getPercentProgressBarProgressForActiveActivityWithTimeLeft((float) timeSinceStart);
        } else {
            percentProgress = getPercentProgressBarProgressForPassiveActivityWithTimeLeft(timeLeft);
        }
        return percentProgress;
    }

    /**
     * Remaining time is in milliseconds and the duration is scaled by 1000. A 30 duration with
     * 7500 ms left gives 1 - 7500/30000 = 0.75.
     */
    private float getPercentProgressBarProgressForPassiveActivityWithTimeLeft(float timeLeft) {
        return 1.0f - timeLeft / ((float) workoutManager.currentActivityDuration() * 1000.0f);
    }

    /**
     * When the first activity is not active, its value is subtracted from the elapsed time. A
     * first value of 300 with 420 elapsed and a total active time of 1200 gives (420 - 300) / 1200
     * = 0.1.
     */
    private float getPercentProgressBarProgressForActiveActivityWithTimeLeft(double timeSinceStart) {
        ActivityData firstActivity = workoutManager.firstActivity();
        if (!DataManager.sharedInstance().isActiveActivity(firstActivity)) {
            timeSinceStart -= firstActivity.value.floatValue();
        }
        float percentProgress = (float) timeSinceStart / (float) workoutManager.totalWorkoutActiveTime();
        return percentProgress;
    }

    /**
     * Returns true for repetition activities and for Rest. Other timed activities leave the bar
     * index unchanged and only update the fill.
     */
    private boolean isProgressViewShouldUpdateIndexForActivity(ActivityData activityData) {
        if (!DataManager.sharedInstance().isTimeBasedActivity(activityData)) {
            return true;
        }

        if (activityData.activityType.equalsIgnoreCase("Rest")) {
            return true;
        }

        return false;
    }

    /**
     * Linear search by int id through mWorkoutInfo; returns the index of the first match, or -1 if
     * none matches.
     */
    private int getIndexOfActivity(ActivityData activityData) {
        for (int i = 0; i < mWorkoutInfo.activitiesArray.size(); i++) {
            ActivityData activityInList = mWorkoutInfo.activitiesArray.get(i);
            if (activityData.activityID.intValue() == activityInList.activityID.intValue()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Static setup that needs only mWorkoutInfo: a transparent toolbar, the light font for the
     * title, extra title padding when the second value from getRealScreenSize exceeds 2000, and
     * the progress views built from the workout.
     */
    private void setVisualContent() {
        mToolbar.setBackgroundResource(R.color.transparent);
        tvTopTimeLeft.setTypeface(AppearanceManager.sharedInstance().getTypefaceForFontType(AppearanceManager.FontsType.FontTypeLight));
        if (AppearanceManager.sharedInstance().getRealScreenSize()[1] > 2000) {
            tvTopTimeLeft.setPadding(FitnessUtils.dpToPix(17), FitnessUtils.dpToPix(20), FitnessUtils.dpToPix(17), FitnessUtils.dpToPix(20));
        }
        mWorkoutProgressView.setupView(mWorkoutInfo, ProgressViewPresentationMode.ProgressViewPresentationModeRegular);
        if (lockScreenView != null) {
            lockScreenView.setupWorkoutProgressView(mWorkoutInfo);
        }
    }

    private int getLayoutResIdForThisApp() {
        return R.layout.activity_workout_run;
    }

    private boolean shouldHideShowMeButton() {
        return true;
    }

    private void updateShowMeButtonVisibility() {
        ibShowHowTo.setVisibility(shouldHideShowMeButton() ? View.GONE : View.VISIBLE);
    }

    /**
     * The lock button's state and all alpha dimming change only when enableLockScreenButton is
     * true. With false, as after a skip, next and previous are toggled without dimming. Disabling
     * also removes the circle's tap listener, so a tap cannot trigger another skip.
     */
    public void setButtonsEnabled(boolean enabled, boolean enableLockScreenButton) {
        if (ibLockScreen != null && enableLockScreenButton) {
            ibLockScreen.setEnabled(enabled);
        }
        ibNext.setEnabled(enabled);
        ibPrev.setEnabled(enabled);
        if (mCircleProgressView != null) {
            mCircleProgressView.setOnClickListener(enabled ? onCircleProgressViewTapListener : null);
        }
        if (enableLockScreenButton) {
            ibNext.setAlpha(enabled ? 1 : 0.6f);
            ibPrev.setAlpha(enabled ? 1 : 0.6f);
            if (ibLockScreen != null) {
                ibLockScreen.setAlpha(enabled ? 1 : 0.6f);
            }
        }
    }

    /**
     * Tapping the circle does the same as pressing next.
     */
    private View.OnClickListener onCircleProgressViewTapListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            nextActivityTap(null);
        }
    };

    /**
     * Stops or restarts the periodic refresh together with pausing or resuming the manager, then
     * sets the button text and enabled state from the new state.
     */
    public void onPauseButtonClick(View v) {
        if (workoutManager.isResumed()) {
            SoundManager.sharedInstance().playPauseSound();
            mHandler.removeCallbacks(updateLabelsRunnable);
            workoutManager.pauseWorkout();
        } else {
            SoundManager.sharedInstance().playResumeSound();
            mHandler.post(updateLabelsRunnable);
            workoutManager.resumeWorkout();
        }
        setPauseState();

    }

    /**
     * When paused, all controls including the lock button are disabled and dimmed and the button
     * shows the go text. When running, they are enabled and the button shows the pause text.
     */
    public void setPauseState() {
        if (!workoutManager.isResumed()) {
            setButtonsEnabled(false, true);
            if (bPause != null) {
                bPause.setText(FitnessUtils.stringForResourceId(R.string.go).toUpperCase());
            }
        } else {
            setButtonsEnabled(true, true);
            if (bPause != null) {
                bPause.setText(FitnessUtils.stringForResourceId(R.string.pause).toUpperCase());
            }
        }
    }


    public void onShowHowToClicked(View v) {
        BaseDialog baseDialog = FitnessUtils.getHowToDialog(this, mWorkoutInfo, workoutManager.currentActivity());
        handleDialogState(baseDialog, true);
    }


    /**
     * Marks the skip as manual and disables next, previous and the circle.
     * didCompleteCurrentActivity is where they are enabled again.
     */
    public void nextActivityTap(View v) {
        manualSkip = true;
        setButtonsEnabled(false, false);
        prepareToSkipForward();
    }


    /**
     * Shows the lock view, fades the main layout out over 300 ms and then takes it and the toolbar
     * out of layout. The lock view's dismiss callback undoes this through returnFromLockScreen.
     */
    public void onLockButtonPressed(View v) {
        if (lockScreenView != null) {
            lockScreenView.show();
            mRootView.animate().alpha(0.0f).setDuration(300).setListener(new BaseAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mToolbar.setVisibility(View.GONE);
                    mRootView.setVisibility(View.GONE);
                }
            }).start();
            onLockStatus = true;
            lockScreenView.setDismissCallback(new LockScreenWorkoutView.OnDismissCallback() {
                @Override
                public void onDismiss() {
                    returnFromLockScreen();
                }
            });
        }
    }

    /**
     * The toolbar comes back at once. The root view becomes visible when its 500 ms fade-in
     * starts, so the fade is seen.
     */
    public void returnFromLockScreen() {
        if (lockScreenView != null) {
            mToolbar.setVisibility(View.VISIBLE);
            lockScreenView.hide();
            mRootView.animate().alpha(1.0f).setDuration(500).setListener(new BaseAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mRootView.setVisibility(View.VISIBLE);
                }
            }).start();
            onLockStatus = false;
        }
    }


    /**
     * Stops the refresh and, when isDelayNeeded holds, animates the bar to full. After that delay,
     * or on the next loop when there is none, it restarts the refresh and skips. The refresh is
     * posted before skipForward runs, so its first pass already sees the new activity.
     */
    private void prepareToSkipForward() {
        mHandler.removeCallbacks(updateLabelsRunnable);
        int updateDelay = 0;
        if (isDelayNeeded(workoutManager.currentActivity())) {
            updateDelay = SKIP_ACTIVITY_ANIMATION_DURATION;
            mWorkoutProgressView.updateWithPercent(1.0f, true, SKIP_ACTIVITY_ANIMATION_DURATION);
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHandler.post(updateLabelsRunnable);
                skipForward();
            }
        }, updateDelay);
    }

    /**
     * Runs on mHandler and re-posts itself each time. Every stop path removes this same instance,
     * and onServiceConnected clears the whole queue.
     */
    private Runnable updateLabelsRunnable = new Runnable() {
        @Override
        public void run() {
            refreshViews();
            mHandler.postDelayed(this, UPDATE_INTERVAL);
        }
    };

    private void skipForward() {
        workoutManager.skipForward();
        updateVisualContentForActivityChange();
    }

    /**
     * The animation delay applies to warm-up, stretching and cool-down, or when the next activity
     * is the last one.
     */
    private boolean isDelayNeeded(ActivityData activity) {

        if (activity.activityType.equalsIgnoreCase("Warmup") ||
                activity.activityType.equalsIgnoreCase("Stretching") ||
                activity.activityType.equalsIgnoreCase("Cooldown") ||
                isLastActivity(workoutManager.nextActivity())) {
            return true;
        }
        return false;
    }

    /**
     * A row click in the progress view opens the how-to for that row's activity and replaces any
     * dialog already held.
     */
    @Override
    public void didPressedOnExerciseRowWithActivity(ActivityData activity, WorkoutInfo workout) {
        BaseDialog baseDialog = FitnessUtils.getHowToDialog(this, workout, activity);
        handleDialogState(baseDialog, true);
    }


    /**
     * Steps back at once with no animation. manualSkip makes a following
     * didCompleteCurrentActivity skip its redraw.
     */
    public void prevActivityTap(View v) {
        manualSkip = true;
        workoutManager.skipBack();
        updateVisualContentForActivityChange();
    }

    /**
     * Clears all pending-history state in DataManager, unbinds, stops the workout and stops GPS.
     * The blur broadcast is sent only when asked, and the one caller here passes false.
     */
    private void stopAndExitWorkout(boolean shouldExitWorkout) {
        mHandler.removeCallbacks(updateLabelsRunnable);
        DataManager.sharedInstance().setWorkoutStartDate(0);
        DataManager.sharedInstance().setPendingHistory(null);
        DataManager.sharedInstance().setPendingHistoryAdjustedStartDate(0);
        DataManager.sharedInstance().setPendingHistoryPauseDate(0);
        unbindService();
        workoutManager.stopWorkout();
        GPSManager.sharedInstance().stopGPSTracking();
        if(shouldExitWorkout) {
            sendBroadcast(new Intent(MainActivity.MAIN_ACTIVITY_HIDE_BLUR_RECEIVER_FILTER));
        }
    }

    /**
     * Confirmation popup in which only the end-workout action runs stopAndExitWorkout.
     */
    private void onExitPressed() {
        currentOpenDialog = FitnessUtils.showPopup(this, getString(R.string.end_workout_upper_case) + "?", getString(R.string.your_pogress_will_not_be_saved),
                getString(R.string.end_workout), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stopAndExitWorkout(false);
                    }
                });
    }

    /**
     * Stops the refresh and releases view resources. The manager may be null if the service never
     * connected.
     */
    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(updateLabelsRunnable);
        mWorkoutProgressView.clearBitmaps();
        if (lockScreenView != null) {
            lockScreenView.onDestroyed();
        }
        if (workoutManager != null) {
            // A workout still in progress switches its notification to the closed-app state when
            // this screen is destroyed; an ended or stopped one posts none.
            if(!workoutManager.isWorkoutFinished() && workoutManager.isWorkoutManagerInitiated()) {
                ((BaseManager) workoutManager).updateNotificationWithCloseApp();
            }
        }
        super.onDestroy();
    }

    /**
     * On the same API level that uses the toggle_rotation broadcast, each finish sends
     * reset_rotation.
     */
    @Override
    public void finish() {
        if (Build.VERSION_CODES.O == Build.VERSION.SDK_INT) {
            sendBroadcast(new Intent("reset_rotation"));
        }
        super.finish();
    }

    /**
     * The ad view is paused here and resumed in onResume, following the activity lifecycle.
     */
    @Override
    public void onPause() {
        super.onPause();
        mAdView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAdView.resume();
    }

    /**
     * Each time the window regains focus, the remove-navigation-bar broadcast is sent to
     * MainActivity's receiver filter.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus) {
            Intent intent = new Intent(MainActivity.MAIN_ACTIVITY_REMOVE_NAVIGATION_BAR_RECEIVER_FILTER);
            sendBroadcast(intent);
        }
    }

}
