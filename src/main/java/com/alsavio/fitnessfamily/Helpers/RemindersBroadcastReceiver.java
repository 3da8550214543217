/*
 * Schedules and delivers reminders for users who have not yet worked out. setupIdleReminders
 * removes the posted reminder notification and cancels the four reminder alarms. If the chosen
 * workout has no history, it sets them again at 4, 8, 22 and 36 days from now. Each alarm is a
 * broadcast PendingIntent to this receiver, carrying a message from the reminders_array resource.
 * onReceive turns that message into a high-priority notification that opens SplashScreenActivity.
 */
package com.alsavio.fitnessfamily.Helpers;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.alsavio.fitnessfamily.ActivitiesAndFragments.SplashScreenActivity;
import com.alsavio.fitnessfamily.DataModel.LevelData;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.R;

import java.util.Calendar;

public class RemindersBroadcastReceiver extends BroadcastReceiver {
    /**
     * Distinct request codes keep the four alarm PendingIntents separate, so each can be set and
     * cancelled on its own.
     */
    public static final int ID_ALARM_FIRST_REMINDER = 12323;
    public static final int ID_ALARM_SECOND_REMINDER = 12423;
    public static final int ID_ALARM_THIRD_REMINDER = 12523;
    public static final int ID_ALARM_FOURTH_REMINDER = 12623;
    /**
     * A fixed id, so each new reminder replaces the one shown before, and setupIdleReminders can
     * remove it.
     */
    public static final int REMINDER_NOTIFICATION_ID = 79;

    private static final String EXTRA_BODY = "notification.body";
    /**
     * Read once when the class is initialized; indexes 0 to 2 are used below.
     */
    private static final String[] REMINDER_ALERT = FitnessUtils.getStringArrayFromResForName("reminders_array");

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("alarm fired");
        Bundle bundle = intent.getExtras();
        // Without extras nothing is posted; a missing body gives an empty message.
        if (bundle != null) {
            Log.i("alarm fired extras not null");
            Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            String message = bundle.getString(EXTRA_BODY,"");
            String title = context.getString(R.string.app_name);

            Intent resultIntent = new Intent(context, SplashScreenActivity.class);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, 0);

            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(title);
            bigTextStyle.bigText(message);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // Channels exist only from Android O; creating the same id again keeps the user's
                // existing settings for that channel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel mChannel = new NotificationChannel("notifications_channel_promote", context.getString(R.string.promotion_notifications_group_name), NotificationManager.IMPORTANCE_HIGH);
                    mChannel.enableLights(true);
                    mChannel.setShowBadge(false);
                    mChannel.setLightColor(Color.YELLOW);
                    mChannel.setVibrationPattern(new long[]{0, 100, 0, 100});
                    mChannel.enableVibration(true);
                    notificationManager.createNotificationChannel(mChannel);
                }

                int priority;
                // This priority applies below Android O; from O on, the channel's importance
                // governs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    priority = NotificationCompat.PRIORITY_HIGH;
                } else {
                    priority = NotificationCompat.PRIORITY_MAX;
                }

                // Uses the channel id created above, which is ignored before Android O.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(FitnessApplication.getContext(), "notifications_channel_promote")
                        .setSmallIcon(R.drawable.menu_home_icon_selected)
                        .setStyle(bigTextStyle)
                        .setContentText(message)
                        .setContentTitle(title)
                        .setContentIntent(resultPendingIntent)
                        .setSound(defaultSound)
                        .setPriority(priority);
                // Notifying with the same fixed id replaces any reminder already shown.
                notificationManager.notify(REMINDER_NOTIFICATION_ID, builder.build());
            }
        }

    }

    public static void setupIdleReminders(){

        NotificationManager notificationManager = (NotificationManager) FitnessApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(REMINDER_NOTIFICATION_ID);

        AlarmManager am = (AlarmManager) FitnessApplication.getContext().getSystemService(Context.ALARM_SERVICE);
        //first lets cancel all relevant alarms:
        am.cancel(getAlarm(ID_ALARM_FIRST_REMINDER, REMINDER_ALERT[0]));
        // Cancelling matches the PendingIntent by request code and intent, not by the message
        // extra.
        am.cancel(getAlarm(ID_ALARM_SECOND_REMINDER, REMINDER_ALERT[1]));
        am.cancel(getAlarm(ID_ALARM_THIRD_REMINDER, REMINDER_ALERT[2]));
        am.cancel(getAlarm(ID_ALARM_FOURTH_REMINDER, REMINDER_ALERT[2]));
        scheduleReminderForIdleUser(am);
    }

    private static void scheduleReminderForIdleUser(AlarmManager am){
        DataManager dataManager = DataManager.sharedInstance();

        // Takes the last level of the current workout plan.
        LevelData levelData = dataManager.currentWorkoutPlan.levelsArray.get(dataManager.currentWorkoutPlan.levelsArray.size() - 1);

        int workoutID;
        // The Run5K-Free bundle always checks the workout at index 3; other bundles check the last
        // index of that level's workouts array.
        if(FitnessConsts.BUNDLE_ID.equalsIgnoreCase("Run5K-Free")){
            workoutID = dataManager.getWorkoutInfoByWorkoutID(3, FitnessConsts.BUNDLE_ID).workoutID;
        } else {
            workoutID = dataManager.getWorkoutInfoByWorkoutID(levelData.workoutsArray.size() - 1, FitnessConsts.BUNDLE_ID).workoutID;
        }

        // Alarms are set only when the checked workout has no history; otherwise the cancellations
        // above leave none.
        if(dataManager.getHistoryDataForWorkoutID(workoutID) == null) {
            //ok so user didnt even started to workout so lets initiate reminders

            Calendar firstReminder = (Calendar) Calendar.getInstance().clone();
            // Four days in seconds (345600). The later alarms add 4, 14 and 14 days in turn, so
            // they fire 4, 8, 22 and 36 days from now at the same time of day.
            firstReminder.add(Calendar.SECOND, 60 * 60 * 24 * 4);
            long trigger1 = firstReminder.getTimeInMillis();

            Calendar secondReminder = (Calendar) firstReminder.clone(); // Lets fire the exact same hour
            secondReminder.add(Calendar.SECOND, 60 * 60 * 24 * 4);

            long trigger2 = secondReminder.getTimeInMillis();
            Calendar thirdReminder = (Calendar) secondReminder.clone(); // Lets fire the exact same hour
            thirdReminder.add(Calendar.SECOND, 60 * 60 * 24 * 14);
            long trigger3 = thirdReminder.getTimeInMillis();
            Calendar fourthReminder = (Calendar) thirdReminder.clone(); // Lets fire the exact same hour
            fourthReminder.add(Calendar.SECOND, 60 * 60 * 24 * 14);
            long trigger4 = fourthReminder.getTimeInMillis();


            // RTC alarms do not wake the device; a due alarm is delivered when the device next
            // wakes.
            am.set(AlarmManager.RTC, trigger1, getAlarm(ID_ALARM_FIRST_REMINDER, REMINDER_ALERT[0]));
            am.set(AlarmManager.RTC, trigger2, getAlarm(ID_ALARM_SECOND_REMINDER, REMINDER_ALERT[1]));
            am.set(AlarmManager.RTC, trigger3, getAlarm(ID_ALARM_THIRD_REMINDER, REMINDER_ALERT[2]));
            // The fourth alarm carries the same message as the third.
            am.set(AlarmManager.RTC, trigger4, getAlarm(ID_ALARM_FOURTH_REMINDER, REMINDER_ALERT[2]));
        }
    }



    /**
     * FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so each alarm
     * carries the message passed here.
     */
    private static PendingIntent getAlarm(int requestCode, String msg){
        Intent intent =new Intent(FitnessApplication.getContext(),
                RemindersBroadcastReceiver.class);
        intent.putExtra(EXTRA_BODY, msg);
        return PendingIntent.getBroadcast(FitnessApplication.getContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
