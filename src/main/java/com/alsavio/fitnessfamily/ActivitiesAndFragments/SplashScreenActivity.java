/*
 * Shows a splash video while the app's managers initialize in the background, then opens the main
 * screen. When a workout service is already running it skips the splash and reopens that workout
 * instead. Leaving the splash needs two independent events: the video completing, or failing,
 * which goes to the same handler, and the managers' initialization callback. Whichever arrives
 * last starts the transition, and a flag limits it to one run. Install or launch analytics are
 * sent right after the main screen is started.
 */
package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import android.app.TaskStackBuilder;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alsavio.fitnessfamily.BuildConfig;
import com.alsavio.fitnessfamily.Helpers.FitnessApplication;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Helpers.RemindersBroadcastReceiver;
import com.alsavio.fitnessfamily.Managers.AppearanceManager;
import com.alsavio.fitnessfamily.Managers.BaseManager;
import com.alsavio.fitnessfamily.Managers.FitnessAnalyticsManager;
import com.alsavio.fitnessfamily.Managers.LocalActivityManager;
import com.alsavio.fitnessfamily.Managers.ManagerInitializer;
import com.alsavio.fitnessfamily.R;
import com.nortedex.configurationfetcher.ConfigurationFetcher;
import com.nortedex.usermanager.model.Views.AspectRatioVideoView;

import moreapps.clearskyapps.com.moreapps.MoreAppsManager;

public class SplashScreenActivity extends BaseActivity
        implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        ManagerInitializer.OnAllManagersInitialized,
        MediaPlayer.OnErrorListener {
    ImageView logo;
    AspectRatioVideoView videoView;
    /**
     * Set by the completion and error callbacks; it is one of the two conditions checked before
     * leaving the splash.
     */
    boolean videoFinished;
    /**
     * Read from preferences in onCreate, defaulting to on, and applied as the player volume once
     * the first frame renders.
     */
    boolean isSoundOn;
    /**
     * Guards finishSplash so the main screen starts and analytics are sent at most once, even if
     * both readiness callbacks, or a repeated completion, reach checkIfSplashIsDone.
     */
    private boolean splashIsOut;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = FitnessUtils.getSharedPreferences();
        isSoundOn = prefs.getBoolean("pref_is_sound_on", true);

        // we want to go directly to the current workout screen
        if (FitnessUtils.isWorkoutServiceRunning()) {
            // In this branch the splash layout is never inflated and manager initialization is not
            // started; both paths inside resumeWorkout finish this activity.
            resumeWorkout();
            // load the configuration and init more apps manager
            ConfigurationFetcher.getInstance().loadConfigurationWithCallbackOnForeground(null);
            MoreAppsManager.sharedInstance().
                    initManager(FitnessApplication.getContext(),
                            FitnessUtils.getSharedPreferences(),
                            FitnessUtils.getBundleId(),
                            BuildConfig.IS_INSTALLED_FROM_AMAZON_STORE,
                            false);

            MoreAppsManager.sharedInstance().loadMoreApps(null);
            return;
        }


        // Initialization runs off the main thread with this activity as listener, so
        // onManagersInitialized later supplies one half of the splash condition.
        ManagerInitializer.initializedInBackground(this, this);
        LocalActivityManager.getInstance().onApplicationLaunch(this);
        splashIsOut = false;
        videoFinished = false;
        setContentView(R.layout.activity_splash);
        videoView = findViewById(R.id.splash_video_view);
        logo = findViewById(R.id.splash_iv_logo);


        // Set the video listeners and the video path
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        // ResourceToUri turns the raw resource id into an android.resource URI that the video view
        // can open.
        videoView.setVideoURI(ResourceToUri(this, R.raw.splash_video));

        fitVideoToScreenWidth();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!videoView.isActivated())
        {
            videoView.setZOrderOnTop(true);
        }
        videoView.start();
    }

    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);

        finish();
    }

    public static Uri ResourceToUri(Context context, int resID) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                context.getResources().getResourcePackageName(resID) + '/' +
                context.getResources().getResourceTypeName(resID) + '/' +
                context.getResources().getResourceEntryName(resID));
    }


    private void fitVideoToScreenWidth() {
        // Index 0 of the real screen size is the width.
        double screenWidth = AppearanceManager.sharedInstance().getRealScreenSize()[0];
        // Scaling by width / 1242 keeps 1242:280 proportions: on a 1080 px wide screen the ratio
        // is about 0.8696, so the view is about 1080 px wide and (int)(280 * 0.8696) = 243 px
        // high.
        double ratio = screenWidth / 1242;
        videoView.getLayoutParams().width = (int) (1242 * ratio);
        videoView.getLayoutParams().height = (int) (280 * ratio);
    }


    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        videoFinished = true;
        checkIfSplashIsDone();
    }

    private void checkIfSplashIsDone() {
        // Both the completion path and the initialization callback call this, so the later of the
        // two starts the transition.
        if (videoFinished && ManagerInitializer.isInitialized()) {
            finishSplash();
        }
    }

    private void finishSplash() {
        if (splashIsOut) {
            return;
        }
        splashIsOut = true;
        startMainActivity();
        sendAnalytics();
    }

    private void sendAnalytics() {
        // The first time this runs the install event is sent and a preference flag is stored;
        // every later call is tracked as a plain launch.
        if (shouldTrackAppInstall()) {
            FitnessAnalyticsManager.sharedInstance(this).trackAppInstall();
            FitnessUtils.getSharedPreferences().edit().putBoolean("app_install_event_tracked", true).apply();
        } else {
            FitnessAnalyticsManager.sharedInstance(this).trackAppLaunch();
        }

    }

    private boolean shouldTrackAppInstall() {
        SharedPreferences prefs = FitnessUtils.getSharedPreferences();
        boolean isAppInstallEventTracked = prefs.getBoolean("app_install_event_tracked", false);
        return !isAppInstallEventTracked;
    }

    private void resumeWorkout() {
        int workoutID = BaseManager.getActiveWorkoutID();
        // -1 means there is no active workout, so the main screen opens instead.
        if (workoutID == -1) {
            startMainActivity();
        } else {
            Intent resumingIntent = new Intent(getApplicationContext(), WorkoutResumingActivity.class);
            Intent workoutIntent = new Intent(getApplicationContext(), WorkoutActivity.class);
            workoutIntent.putExtra("extraKeyWorkoutActivity", workoutID);

            // The stack is Main, then Workout, with the resuming screen on top, so backing out of
            // it lands on the running workout and then the main screen.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addNextIntent(new Intent(this, MainActivity.class));
            stackBuilder.addNextIntent(workoutIntent);
            stackBuilder.addNextIntent(resumingIntent);
            stackBuilder.startActivities();

            finish();
        }
    }

    @Override
    public void onPrepared(final MediaPlayer mediaPlayer) {
        // Removing the cover and setting the volume wait for the rendering-start info event rather
        // than onPrepared, so the cover hides the video surface until a frame is actually drawn.
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    findViewById(R.id.splash_activity_video_coverView).setVisibility(View.INVISIBLE);
                    // Unregistering makes this a one-shot handler.
                    mp.setOnInfoListener(null);
                    // Plays muted when the user turned sound off.
                    mp.setVolume(isSoundOn ? 1f : 0f, isSoundOn ? 1f : 0f);
                    return true;
                }
                return false;
            }
        });

    }

    private void resetReminders() {
        RemindersBroadcastReceiver.setupIdleReminders();
    }

    @Override
    public void onManagersInitialized() {
        // Initialization completes in the background, so the splash check, which may start an
        // activity, and the reminder setup are posted to the UI thread.
        SplashScreenActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkIfSplashIsDone();
                resetReminders();
            }
        });
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        // Treating a playback error as completion lets the splash proceed even when the video
        // cannot play; a second completion call is absorbed by splashIsOut.
        onCompletion(mediaPlayer);
        return false;
    }
}
