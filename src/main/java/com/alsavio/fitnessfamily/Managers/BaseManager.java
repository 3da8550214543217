/*
 * Base Service for workout tracking. It keeps the CPU awake with a partial wake lock while a
 * subclass holds it, and runs in the foreground with a notification once a workout id is bound.
 * bindWithNotification stores the id in memory and in shared preferences under
 * "active_workout_id", then posts the notification. onStartCommand posts it again whenever an id
 * is already bound. The two notification methods differ only in what a tap opens: one opens the
 * resuming screen alone, the other builds a back stack of main, workout, then resuming screens.
 * Both use notification id 1335 on one channel, so each call replaces the one shown before.
 */
package com.alsavio.fitnessfamily.Managers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.alsavio.fitnessfamily.ActivitiesAndFragments.MainActivity;
import com.alsavio.fitnessfamily.ActivitiesAndFragments.WorkoutActivity;
import com.alsavio.fitnessfamily.ActivitiesAndFragments.WorkoutResumingActivity;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.R;

public abstract class BaseManager extends Service implements WorkoutManager {
    private PowerManager.WakeLock wakeLock;
    public static boolean isRunning;

    /**
     * Stays null until bindWithNotification. While it is null, both notification methods return
     * early and the service is not put in the foreground.
     */
    private Integer workoutID;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (workoutID != null) {
            bindWithNotification(workoutID);
        }
        // If the process is killed, the system does not recreate the service unless start intents
        // are still pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Releases the wake lock before teardown so the CPU is not kept awake after the service
        // ends.
        allowSleepMode();
        super.onDestroy();
    }

    protected void blockSleepMode() {
        // The lock is created on first use and reused later.
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            if (powerManager != null) {
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, ":WorkoutManagerWakeLock");
            }
        }
        // Wake locks count acquisitions by default, so this check keeps the count at one and the
        // single release in allowSleepMode frees it. There is no timeout, so the lock is held
        // until that release.
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    protected void allowSleepMode() {
        // Does nothing when the lock was never created or is not held, so onDestroy can always
        // call it.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    protected void bindWithNotification(int workoutId) {
        workoutID = workoutId;
        // Persisted so the static getActiveWorkoutID can read the id from anywhere, even without a
        // running service.
        setActiveWorkoutID(workoutId);
        updateNotificationWithOpenApp();
    }

    @SuppressWarnings("deprecation")
    public void updateNotificationWithOpenApp(){
        if (workoutID == null){
            return;
        }

        Intent notificationIntent = new Intent(this, WorkoutResumingActivity.class);

        final int NOTIFICATION_ID = 1335;
        // The PendingIntent to launch our activity if the user selects
        // this notification
        PendingIntent contentIntent = PendingIntent.getActivity(this,
                0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        String title = getString(R.string.app_name);

        String channelId = "fitness_workout_notifications_channel_01";

        // Channels are needed from API 26. Creating a channel whose id already exists keeps the
        // settings the user changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                String channelName = getString(R.string.workout_service_notification_group_name);
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableLights(true);
                notificationChannel.setShowBadge(false);
                notificationChannel.setVibrationPattern(null);
                notificationChannel.setSound(null, null);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), channelId);

        builder.setContentTitle(title)
                .setContentText(title + " is tracking your workout")
                .setSmallIcon(R.drawable.menu_home_icon_selected)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(contentIntent)
                .build();
        // Foreground status lowers the chance the system kills the service mid-workout. Reusing
        // the id replaces the current notification.
        startForeground(NOTIFICATION_ID, builder.build());
    }

    @SuppressWarnings("deprecation")
    public void updateNotificationWithCloseApp(){
        if (workoutID == null){
            return;
        }

        Intent workoutIntent = new Intent(this, WorkoutActivity.class);
        // Carries the bound workout id to WorkoutActivity, which sits in the middle of the back
        // stack.
        workoutIntent.putExtra("extraKeyWorkoutActivity", workoutID);
        Intent mainIntent = new Intent(this, MainActivity.class);
        Intent resumingWorkoutRouterIntent = new Intent(this, WorkoutResumingActivity.class);

        // The order of addNextIntent sets the back stack: MainActivity at the bottom,
        // WorkoutResumingActivity on top. Back from the resuming screen therefore goes to the
        // workout, then to main.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        stackBuilder.addNextIntent(mainIntent);
        stackBuilder.addNextIntent(workoutIntent);
        stackBuilder.addNextIntent(resumingWorkoutRouterIntent);

        final int NOTIFICATION_ID = 1335;
        // The PendingIntent to launch our activity if the user selects
        // this notification
        PendingIntent contentIntent = stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT);

        String title = getString(R.string.app_name);

        String channelId = "fitness_workout_notifications_channel_01";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                String channelName = getString(R.string.workout_service_notification_group_name);
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableLights(true);
                notificationChannel.setShowBadge(false);
                notificationChannel.setVibrationPattern(null);
                notificationChannel.setSound(null, null);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), channelId);

        builder.setContentTitle(title)
                .setContentText(title + " is tracking your workout")
                .setSmallIcon(R.drawable.menu_home_icon_selected)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(contentIntent)
                .build();
        startForeground(NOTIFICATION_ID, builder.build());
    }

    public static int getActiveWorkoutID() {
        // Returns -1 when no workout id has ever been stored.
        return FitnessUtils.getSharedPreferences().getInt("active_workout_id", -1);
    }

    protected void setActiveWorkoutID(int activeWorkoutID) {
        FitnessUtils.writeToPreference("active_workout_id", activeWorkoutID);
    }
}
