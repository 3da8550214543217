/*
 * Runs the app's launch path under Robolectric and checks the reminder alarms it leaves with the
 * alarm service: their count, type, trigger time, request code and message. It then fires one
 * alarm's PendingIntent and reads back the notification that the broadcast produces, including its
 * channel, title, text and the activity its tap opens.
 */
package com.alsavio.fitnessfamily.Helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.alsavio.fitnessfamily.ActivitiesAndFragments.SplashScreenActivity;
import com.alsavio.fitnessfamily.AppHost;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** J36: the idle reminders scheduled by the splash, and the notification an alarm posts. */
@RunWith(RobolectricTestRunner.class)
public class RemindersBroadcastReceiverTest {

    /**
     * One day in milliseconds, 86,400,000. The long suffix keeps days[i] * DAY from overflowing
     * int.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    public void splashSchedulesFourRemindersAndAnAlarmPostsTheNotificationThatOpensTheApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The plan is loaded before launch, as it would be in a new process.
        DataManager.sharedInstance().loadManagersData(); // the plan, as a new process loads it
        // The trigger time is taken from the clock during launch, so it can only be bracketed
        // between the times read before and after launch.
        long before = System.currentTimeMillis();
        AppHost.launch();
        long after = System.currentTimeMillis();

        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(4, alarms.size());
        String[] messages = app.getResources().getStringArray(R.array.reminders_array);
        // Day offsets of the four reminders, in scheduling order; the fourth fires 36 days after
        // launch.
        int[] days = {4, 8, 22, 36};
        // Each alarm has its own request code, so its PendingIntent is distinct and none replaces
        // another.
        int[] codes = {12323, 12423, 12523, 12623};
        for (int i = 0; i < 4; i++) {
            ScheduledAlarm alarm = alarms.get(i);
            assertEquals(AlarmManager.RTC, alarm.getType());
            assertTrue(alarm.getTriggerAtMs() >= before + days[i] * DAY && alarm.getTriggerAtMs() <= after + days[i] * DAY);
            assertEquals(codes[i], shadowOf(alarm.operation).getRequestCode());
            // Only three messages are used: for i = 3, Math.min gives 2, so the 36-day reminder
            // repeats the 22-day text.
            assertEquals(messages[Math.min(i, 2)], shadowOf(alarm.operation).getSavedIntent().getStringExtra("notification.body"));
        }

        // Fires the 8-day reminder as the alarm service would.
        alarms.get(1).operation.send();
        // The broadcast is delivered on the main looper, so it must be idled before the receiver
        // has posted anything.
        ShadowLooper.idleMainLooper();
        // 79 is the notification id the receiver is expected to post under.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(79);
        assertEquals("notifications_channel_promote", shown.getChannelId());
        assertEquals(app.getString(R.string.app_name), shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(messages[1], shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The tap must go through the splash, so a tapped reminder starts the app the same way its
        // launcher icon does.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), tap.getComponent().getClassName());
    }
}
