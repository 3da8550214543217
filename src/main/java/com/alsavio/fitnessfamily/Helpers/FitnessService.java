/*
 * A service that, when started, promotes itself to the foreground with a notification that reopens
 * WorkoutActivity with a flag marking the workout as active. Clients bound in the same process get
 * the service object directly through a local binder. It returns START_NOT_STICKY, so the system
 * does not recreate it with a null intent if it is killed.
 */
package com.alsavio.fitnessfamily.Helpers;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.alsavio.fitnessfamily.ActivitiesAndFragments.WorkoutActivity;
import com.alsavio.fitnessfamily.R;

public class FitnessService extends Service {


    /**
     * Set to true on the intent that the notification opens.
     */
    public static final String EXTRA_IS_WORKOUT_ACTIVE = "fitness.service.workout.is.active";

    // Binder given to clients
    private final Binder mBinder = new LocalBinder();

    /**
     * Class used for the client Binder.
     */
    public class LocalBinder extends Binder {
        /**
         * Returns the outer service object itself, which only works for clients in the same
         * process.
         */
        public FitnessService getService() {
            // Return this service instance so clients can call public methods
            return FitnessService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent notificationIntent = new Intent(getApplicationContext(), WorkoutActivity.class);
        notificationIntent.putExtra(EXTRA_IS_WORKOUT_ACTIVE, true);
        // With request code 0 and FLAG_UPDATE_CURRENT, repeated starts reuse one PendingIntent and
        // replace its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        String appName = getString(R.string.app_name);

        // A fixed id, so each onStartCommand replaces the same notification rather than adding
        // another.
        int notificationID = 1335;
        Notification notification = new Notification.Builder(getApplicationContext())
                .setContentTitle(appName)
                .setContentText(appName + " is tracking your workout")
                .setSmallIcon(R.drawable.menu_home_icon_selected)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .build();

        startForeground(notificationID, notification);

        return START_NOT_STICKY;
    }
}
