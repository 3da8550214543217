/*
 * Runs a timed workout as a bound Android service. setupWorkout loads a WorkoutInfo and
 * precomputes each activity's cumulative end time in seconds. startWorkout starts a Handler timer
 * whose expiry calls skipForward to move to the next activity, and completeWorkout records
 * statistics and stops the service after the last activity. Every elapsed-time query derives from
 * startDate, which is shifted instead of keeping an offset, so skips, pauses and resumes all
 * become edits to that one date. Halfway and motivational sounds are posted on the same Handler
 * and are cancelled and rescheduled whenever the timeline moves; setupWorkout must run first,
 * since several calls read currentWorkout without a null check.
 */
package com.alsavio.fitnessfamily.Managers;

import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.alsavio.fitnessfamily.DataModel.ActivityData;
import com.alsavio.fitnessfamily.DataModel.MotivationMessage;
import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.Helpers.FitnessConsts;
import com.alsavio.fitnessfamily.Helpers.WorkoutManagerDelegate;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class RunningManager extends BaseManager implements WorkoutManager {
    public static final String TAG = "RunningManager";

    /**
     * Shifted origin of the workout timeline: elapsed time is now minus startDate, and skips and
     * resumes move it so that elapsed time lands on the new position.
     */
    public Date startDate;
    /**
     * Moment of the last pause. It is read while isPaused to freeze elapsed-time values, and on
     * resume to push startDate later by the pause length.
     */
    public Date pauseDate;

    private LocalBinder mBinder = new LocalBinder();

    /**
     * Seconds left in the current activity at the moment of pausing, used to restart the activity
     * timer on resume.
     */
    private Double pausedActivityTimeRemaining;
    private WorkoutInfo currentWorkout;
    private ActivityData currentActivity;
    private boolean nowActive;
    private boolean isPaused;
    private boolean workoutCompleted;
    private double totalActiveTime;
    /**
     * End time in seconds of each activity, with the same indexes as the workout's
     * activitiesArray; the last entry is the total workout length.
     */
    private ArrayList<Double> activitySequenceCumulativeDuration;
    private WorkoutManagerDelegate delegate;
    /**
     * Wall-clock start in milliseconds, set once per workout and never shifted by skips or pauses,
     * so completeWorkout can measure the real time spent.
     */
    private long realStartDate;
    private Runnable activityRunnable;
    /**
     * Motivation callbacks currently posted on mHandler, kept so cancelAllNotification can remove
     * each one.
     */
    private ArrayList<Runnable> motivationRunnables;
    private Runnable halfWayRunnable;
    private Handler mHandler;
    /**
     * Decides in completeWorkout whether the service leaves the foreground and stops at once, or
     * stops after a delay.
     */
    private boolean isBound;



    /**
     * Gives in-process clients a direct reference to this service through onBind.
     */
    public class LocalBinder extends Binder {
        public RunningManager get() {
            return RunningManager.this;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        isBound = true;
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        isBound = false;
        // True so that a client binding again gets onRebind.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        isBound = true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Single callback instances are reused, so removeCallbacks with the same object can cancel
        // a pending post.
        activityRunnable = new ActivityRunnable();
        halfWayRunnable = new HalfWayRunnable();
        motivationRunnables = new ArrayList<>();
        // The Handler binds to the looper of the thread running onCreate, so every timer and sound
        // callback below runs on that thread.
        mHandler = new Handler();
        activitySequenceCumulativeDuration = new ArrayList<>();
        blockSleepMode();

    }

    /**
     * Fires when the current activity's time is up, so the chain of timed activities is driven by
     * repeated skipForward calls.
     */
    private class ActivityRunnable implements Runnable {

        @Override
        public void run() {
            skipForward();
        }
    }

    private class HalfWayRunnable implements Runnable {

        @Override
        public void run() {
            SoundManager.sharedInstance().playSoundWithWorkout(null, SoundManager.SoundManagerStandaloneSoundType.SoundManagerStandaloneSoundTypeHalfway);

        }
    }
    /**
     * Plays one motivational message, chosen by the identifier captured when it was scheduled.
     */
    private class MotivationRunnable implements Runnable {

        private String motivationIdentifier;
        private MotivationRunnable( String motivationIdentifier) {
            this.motivationIdentifier = motivationIdentifier;
        }


        @Override
        public void run() {
            SoundManager.sharedInstance().playMotivationalSound(motivationIdentifier);
        }
    }



    @Override
    public void setDelegate(WorkoutManagerDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void setupWorkout(WorkoutInfo workoutInfo) {
        // Resetting first gives an empty cumulative list for the generator to append to, and
        // cancels timers left from an earlier workout.
        resetManager();
        workoutCompleted = false;
        currentWorkout = workoutInfo;
        generateActivitySequenceCumulativeDurationArray();
        // With an empty activity list currentActivity stays null, and startWorkout then returns
        // without starting anything.
        if (workoutInfo.activitiesArray.size() > 0) {
            currentActivity = workoutInfo.activitiesArray.get(0);
        }
        totalActiveTime = calculateTotalWorkoutActiveTime();
        Log.v(TAG, "\uD83D\uDD38\uD83D\uDD38\uD83D\uDD38\uD83D\uDD38\uD83D\uDD38\uD83D\uDD38\uD83D\uDD38\uD83D\uDD38\uD83D\uDD38\uD83D\uDD38\uD83D\uDD38\nsetupWorkout\n\uD83D\uDD38\uD83D\uDD38\uD83D\uDD38\uD83D\uDD38\uD83D\uDD38\uD83D\uDD38\uD83D\uDD38\uD83D\uDD38\uD83D\uDD38\uD83D\uDD38\uD83D\uDD38\uD83D\uDD38?");
        bindWithNotification(currentWorkout.workoutID.intValue());
    }



    public boolean isActivityPaused() {
        return isPaused;
    }

    /**
     * Clears timing and pause state, replaces the cumulative list and cancels every pending
     * activity, halfway and motivation callback.
     */
    public void resetManager() {
        isRunning =false;
        nowActive = false;
        startDate = null;
        pauseDate = null;
        isPaused = false;
        nowActive = false;
        currentActivity = null;
        pausedActivityTimeRemaining = 0.0;
        totalActiveTime = 0;
        realStartDate = 0;
        activitySequenceCumulativeDuration = new ArrayList<>();
        stopActivityTimer();
        cancelAllNotification();


    }

    @Override
    public void startWorkout() {
        if (currentActivity == null) {
            return;
        }
        Log.i(TAG, "\uD83D\uDD39\uD83D\uDD39\uD83D\uDD39\uD83D\uDD39\uD83D\uDD39Stated Workout\uD83D\uDD39\uD83D\uDD39\uD83D\uDD39\uD83D\uDD39\uD83D\uDD39");
        nowActive = true;
        isRunning= true;
        // Both origins are kept if already set, so calling startWorkout again continues the
        // existing timeline instead of restarting it.
        if (startDate == null) {
            startDate = new Date();
        }

        if (realStartDate == 0) {
            realStartDate = System.currentTimeMillis();
        }
        // This full-length timer is provisional: adjustWorkoutTimersAndMatchingActivity below
        // recomputes the activity from elapsed time and replaces it.
        setActivityTimer(currentActivity.value.floatValue());
        addWorkoutNotifications();
        SoundManager.sharedInstance().playSoundWithWorkout(currentWorkout, currentActivity);
        // Starting while paused resumes: the pause so far leaves the elapsed time.
        if (isPaused) {
            blockSleepMode();
            adjustStartDateForPauseDate(pauseDate);
            isPaused = false;
        }
        // Runs after the pause adjustment, so the elapsed time used to pick the activity excludes
        // the pause.
        adjustWorkoutTimersAndMatchingActivity();
        if (delegate != null) {
            delegate.didCompleteCurrentActivity(currentActivity, currentWorkout);
        }

    }

    @Override
    public boolean isWorkoutManagerInitiated() {
        // True only from startWorkout until completeWorkout or resetManager clears nowActive.
        return nowActive && currentWorkout != null;
    }

    @Override
    public void pauseWorkout() {
        if (nowActive) {
            pauseDate = new Date();
            // The interval to the activity's end is in milliseconds, so dividing by 1000 gives
            // seconds; an end 42 500 ms away stores 42.5.
            pausedActivityTimeRemaining = timeIntervalSinceNow(activityEndTime())/1000.0;
            isPaused = true;
            stopActivityTimer();
            cancelAllNotification();
        }
        // Sleep is allowed again even when no workout was active.
        allowSleepMode();
    }

    @Override
    public void resumeWorkout() {
        blockSleepMode();
        if (nowActive && isPaused) {
            // startDate moves later by the time spent paused, so elapsed time resumes where it
            // stopped. The timer then restarts with only the remaining part of the activity.
            adjustStartDateForPauseDate(pauseDate);
            setActivityTimer(pausedActivityTimeRemaining);
            isPaused = false;
            pausedActivityTimeRemaining = 0.0;
            // Comes after isPaused is cleared; otherwise timeSinceStart would add the pause a
            // second time and the sound delays would be wrong.
            addWorkoutNotifications();
        }
    }

    @Override
    public boolean isResumed() {
        // Also true before any pause has happened.
        return !isPaused;
    }

    @Override
    public void skipBack() {
        if (currentActivity == null) {
            return;
        }
        // Steps back to the previous activity within the first 2 s of the current one (the time
        // left is in milliseconds); otherwise the current activity restarts.
        if (currentActivity.value.floatValue() - currentActivityTimeLeft() / 1000.0 <2) {
            currentActivity = previousActivity();
        }
        // indexOf finds the first equal element, so repeated equal activities all map to the first
        // position.
        int currentActivityIndex = currentWorkout.activitiesArray.indexOf(currentActivity);
        if (currentActivityIndex > 0) {
            // Setting startDate to now minus the previous activity's cumulative end makes elapsed
            // time equal the start of the current activity. With ends [60, 90, 180] and index 2,
            // elapsed becomes 90 s.
            long startAt = activitySequenceCumulativeDuration.get(currentActivityIndex - 1).longValue();
            startDate = new Date();
            startDate.setTime(startDate.getTime() - startAt * 1000);
        }else {
            // The first activity starts at elapsed zero.
            startDate = new Date();
        }

        if (currentActivity != null) {
            setActivityTimer(currentActivity.value.floatValue());
            addWorkoutNotifications();
        }
        if (delegate != null) {
            delegate.didCompleteCurrentActivity(currentActivity, currentWorkout);
        }


    }

    @Override
    public void skipForward() {

        // A value of -1 means there is no current activity, and then nothing happens.
        int currentActivityIndex = currentActivityIndex();
        if (currentActivityIndex != -1) {
            // Elapsed time is set to the end of the current activity, which is the start of the
            // next one; with ends [60, 90, 180] and index 0 that is 60 s.
            long startAt = activitySequenceCumulativeDuration.get(currentActivityIndex).longValue();
            startDate = new Date();
            startDate.setTime(startDate.getTime() - startAt * 1000);
            currentActivity = nextActivity();
            // On the last activity nextActivity returns that same activity, so this index test,
            // not that result, detects the end of the workout.
            if (currentActivityIndex+1 >= currentWorkout.activitiesArray.size()) {
                SoundManager.sharedInstance().playSoundWithWorkout(currentWorkout, SoundManager.SoundManagerStandaloneSoundType.SoundManagerStandaloneSoundTypeFinished);
                completeWorkout();
            }else {
                SoundManager.sharedInstance().playSoundWithWorkout(currentWorkout, currentActivity);

                setActivityTimer(currentActivity.value.floatValue());
                addWorkoutNotifications();
                if (delegate != null) {
                    delegate.didCompleteCurrentActivity(currentActivity, currentWorkout);
                }
                Log.i(TAG, "didCompleteCurrentActivity");
            }


        }

    }

    @Override
    public boolean isWorkoutFinished() {
        return workoutCompleted;
    }

    @Override
    public void completeWorkout() {
        workoutCompleted = true;
        nowActive = false;
        isRunning= false;
        if (isBound) {
            stopForeground(true);
        }
        // Workouts lasting at least five minutes (300 000 ms) of wall-clock time since
        // realStartDate count as real, shorter ones as fake; paused time counts toward this span.
        if (System.currentTimeMillis() - realStartDate >= 1000 * 60 * 5) {
            UserActivityManager.getInstance().increaseNumberOfRealWorkouts();
            UserActivityManager.getInstance().saveLatestWorkoutRealState(true);
        }else {
            UserActivityManager.getInstance().increaseNumberOfFakeWorkouts();
            UserActivityManager.getInstance().saveLatestWorkoutRealState(false);
        }
        // Saved in whole seconds, truncated.
        UserActivityManager.getInstance().saveLatestWorkoutDuration((int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - realStartDate));
        if (delegate != null) {
            delegate.didCompleteActiveWorkout(currentWorkout);
        }

        // Must come after the statistics above, because resetManager zeroes realStartDate. It does
        // not clear workoutCompleted or currentWorkout.
        resetManager();

        // A bound service stops at once; otherwise stopSelf is posted five seconds later.
        if (isBound) {
            stopSelf();
        }else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopSelf();
                }
            }, 5000);
        }

    }

    @Override
    public void finishedActivity() {

    }

    @Override
    public void stopWorkout() {
        // Unlike completeWorkout, this saves no statistics and leaves workoutCompleted unset. The
        // delegate is told before resetManager clears the timeline.
        isRunning= false;
        stopForeground(true);
        if (delegate !=null) {
            delegate.didTerminateActiveWorkout(currentWorkout);
        }
        resetManager();
        stopSelf();
    }

    /**
     * Returns milliseconds: startDate plus the current activity's cumulative end, minus now, is
     * the time until that activity ends. With startDate 100 s ago and an end of 180 s it returns
     * 80 000. While paused, the pause so far plus 150 ms is added back, so the value stays about
     * frozen.
     */
    @Override
    public double currentActivityTimeLeft() {
        if (startDate == null) {
            return 0.0;
        }

        int currentActivityIndex = currentActivityIndex();
        double cumulativeDuration;
        double duration = 0;
        if (currentActivityIndex != -1 && currentActivityIndex < activitySequenceCumulativeDuration.size() ) {
            long pauseAdjustment = 0;
            if (isPaused && pauseDate !=null) {
                pauseAdjustment = System.currentTimeMillis() - pauseDate.getTime() + 150;
            }
            cumulativeDuration =  activitySequenceCumulativeDuration.get(currentActivityIndex);
            Date cumulativeTimeStart = new Date();
            cumulativeTimeStart.setTime((long)(cumulativeTimeStart.getTime()- cumulativeDuration * 1000));
            duration = (startDate.getTime() - cumulativeTimeStart.getTime()) + pauseAdjustment;
        }
        return duration;
    }

    @Override
    public double nextActivityTimeLeft() {
        // Returns the next activity's full duration in seconds, or -1 with no current activity. On
        // the last activity nextActivity yields that activity itself, so its own duration comes
        // back.
        ActivityData nextActivity = nextActivity();
        if (nextActivity != null) {
            return nextActivity.value.floatValue();
        }
        return -1;
    }

    @Override
    public double timeRemaining() {
        // Zero before the start, or for a workout with no activities.
        if (startDate == null || activitySequenceCumulativeDuration.size() == 0) {
            return 0.0;
        }
        long pauseAdjustment = 0;
        if (isPaused && pauseDate !=null) {
            pauseAdjustment = System.currentTimeMillis() - pauseDate.getTime() ;
        }
        double duration = activitySequenceCumulativeDuration.get(activitySequenceCumulativeDuration.size() -1);
        // The millisecond sum is a long divided by 1000, so it truncates to whole seconds before
        // being added to the total. A total of 180 with a start 100.6 s ago gives 180 - 100 = 80.
        return duration+(timeIntervalSinceNow(startDate) + pauseAdjustment) / 1000;
    }

    @Override
    public double currentActivityDuration() {
        if (currentActivity != null) {
            return  currentActivity.value.floatValue();
        }
        return 0.0;
    }

    @Override
    public double timeSinceStart() {
        if (startDate != null) {
            Date date = new Date(startDate.getTime());
            // While paused, the origin is pushed later by the pause so far, freezing elapsed time;
            // pauseWorkout sets pauseDate whenever it sets isPaused.
            if (isPaused) {
                date.setTime(startDate.getTime() + (System.currentTimeMillis() - pauseDate.getTime()));
            }
            // timeIntervalSinceNow is negative for past dates, so negating it and dividing the
            // long by 1000 gives whole elapsed seconds.
            return -timeIntervalSinceNow(date) / 1000;
        }
        return 0.0;
    }

    @Override
    public double totalWorkoutActiveTime() {
        return totalActiveTime;
    }

    @Override
    public ActivityData nextActivity() {
        if (currentActivity != null) {
            // At the last index this falls back to lastActivity, which is the current activity
            // again.
            int index = currentWorkout.activitiesArray.indexOf(currentActivity);
            if (index + 1 < currentWorkout.activitiesArray.size()) {
                return  currentWorkout.activitiesArray.get(index+1);
            }else {
                return  lastActivity();
            }
        }
        return null;
    }

    @Override
    public ActivityData currentActivity() {
        return currentActivity;
    }

    @Override
    public ActivityData firstActivity() {
        if (currentWorkout.activitiesArray != null && currentWorkout.activitiesArray.size() > 0) {
            return currentWorkout.activitiesArray.get(0);
        }
        return null;
    }

    @Override
    public ActivityData lastActivity() {
        if (currentWorkout.activitiesArray != null && currentWorkout.activitiesArray.size() > 0) {
            return currentWorkout.activitiesArray.get(currentWorkout.activitiesArray.size()-1);
        }
        return null;
    }

    @Override
    public WorkoutInfo currentWorkout() {
        return currentWorkout;
    }

    /**
     * Appends running totals of activity values, so values 60, 30 and 90 give [60, 90, 180]. It
     * does not clear the list; setupWorkout relies on resetManager having replaced it first.
     */
    public void generateActivitySequenceCumulativeDurationArray() {
        Double cumulativeDuration = 0.0;
        if (currentWorkout.activitiesArray != null) {
            for (ActivityData activityData : currentWorkout.activitiesArray) {
                cumulativeDuration +=activityData.value.doubleValue();
                activitySequenceCumulativeDuration.add(cumulativeDuration);
            }
        }
    }

    /**
     * Sums the durations of only those activities DataManager reports as active.
     */
    public double calculateTotalWorkoutActiveTime() {
        double duration = 0.0;
        if (currentWorkout.activitiesArray != null) {

            for (ActivityData activityData : currentWorkout.activitiesArray) {
                boolean activeActivity = DataManager.sharedInstance().isActiveActivity(activityData);
                if (activeActivity) {
                    duration += activityData.value.doubleValue();
                }
            }
        }
        return duration;
    }

    private void stopActivityTimer() {
        mHandler.removeCallbacks(activityRunnable);
    }

    /**
     * The interval is in seconds. Handler treats a zero or negative delay as due at once.
     */
    private void setActivityTimer(double timeInterval) {
        stopActivityTimer();
         mHandler.postDelayed(activityRunnable, (long)(timeInterval * 1000));
    }

    /**
     * Cancels existing sound callbacks, then posts only those still ahead of the current elapsed
     * time, so pause, resume and skips can reschedule them. A halfWay of 600 with 250 s elapsed
     * posts after 350 s.
     */
    private void addWorkoutNotifications() {
        cancelAllNotification();
        boolean schedulingHalfway = false;
        if (currentWorkout.halfWay != null && currentWorkout.halfWay.longValue() >= timeSinceStart()) {
            schedulingHalfway = DataManager.sharedInstance().appSettings.isHalfwaySoundEnabled;
        }
        if (schedulingHalfway) {
            long delayTime = (long)(currentWorkout.halfWay.longValue() - timeSinceStart());
            mHandler.postDelayed(halfWayRunnable, delayTime * 1000);
        }
        boolean schedulingMotivations = false;
        if (DataManager.sharedInstance().appSettings.isMotivationalSoundsEnabled) {
            schedulingMotivations = currentWorkout.motivationalMessagesArray != null;
            // Motivations are skipped when the coaching sound type setting equals the ordinal of
            // SoundTypeBip.
            schedulingMotivations = schedulingMotivations && DataManager.sharedInstance().appSettings.coachingSoundType != FitnessConsts.SoundType.SoundTypeBip.ordinal();
        }

        if (schedulingMotivations) {
            for (MotivationMessage motivationMessage : currentWorkout.motivationalMessagesArray) {
                boolean canPlay = false;
                // A message whose play time has passed is not posted; one at exactly the current
                // second is posted with zero delay.
                if (motivationMessage.playTimeFromWorkoutStart !=null && motivationMessage.playTimeFromWorkoutStart.longValue() >= timeSinceStart()) {
                    canPlay = true;
                }

                if (canPlay) {
                    long delayTime = (long)(motivationMessage.playTimeFromWorkoutStart.longValue() - timeSinceStart());
                    MotivationRunnable motivationRunnable = new MotivationRunnable(motivationMessage.messageIdentifier);
                    mHandler.postDelayed(motivationRunnable, delayTime * 1000);
                    motivationRunnables.add(motivationRunnable);
                }

            }

        }
        
    }

    private void cancelAllNotification() {
        mHandler.removeCallbacks(halfWayRunnable);
        // Motivation callbacks are removed, and dropped from the list, only when the current
        // workout has a message array.
        if (currentWorkout != null && currentWorkout.motivationalMessagesArray != null) {
            while (motivationRunnables.size() > 0) {
                mHandler.removeCallbacks(motivationRunnables.remove(0));
            }
        }
    }


    /**
     * Subtracting the negative interval back to a past date moves startDate later by that span; a
     * 30 s pause shifts it 30 000 ms forward.
     */
    private void adjustStartDateForPauseDate(Date date) {
        startDate.setTime(startDate.getTime() - timeIntervalSinceNow(date));
    }

    /**
     * Finds the activity whose range in the cumulative ends holds the elapsed time, and restarts
     * its timer with only the part left. With ends [60, 90, 180] and 75 s elapsed, index 0 fails
     * and 60 ≤ 75 ≤ 90 selects activity 1 with offset 15, so its timer is 30 − 15 = 15 s.
     */
    private void adjustWorkoutTimersAndMatchingActivity() {
        double timeIntervalSinceStart = timeSinceStart();
        Double lastValue = null;
        Double cumulativeDuration;

        if (activitySequenceCumulativeDuration != null) {
            for (int idx = 0; idx < activitySequenceCumulativeDuration.size() ;
                idx++) {
                cumulativeDuration = activitySequenceCumulativeDuration.get(idx);
                if (idx + 1 < activitySequenceCumulativeDuration.size()) {
                    lastValue = activitySequenceCumulativeDuration.get(idx + 1);
                }
                // Reaching the last entry means elapsed time is past the last end. The loop stops
                // there and keeps the timer already set; with one activity it returns on the first
                // pass.
                if (lastValue == null) {
                    Log.i(TAG, "WORKOUT IS FINISHED");
                    return;
                }
                else if (idx == 0 && timeIntervalSinceStart < cumulativeDuration) {

                    jumpToActivity(firstActivity(), timeIntervalSinceStart);
                    return;
                }
                else if (timeIntervalSinceStart >= cumulativeDuration && timeIntervalSinceStart <= lastValue) {
                    jumpToActivity(currentWorkout.activitiesArray.get(idx+1), timeIntervalSinceStart - cumulativeDuration);
                    return;
                }
                // Cleared so the null check above detects the final index on the next pass.
                lastValue = null;
            }

        }
    }

    /**
     * Runs the timer for the activity's duration minus the offset already spent inside it.
     */
    private void jumpToActivity(ActivityData activity, double timeInterval) {

        if (activity != null) {
            Log.i(TAG, "Jumping to activity" + activity.activityID + "timeInternval:" + timeInterval);

            currentActivity = activity;
            stopActivityTimer();
            setActivityTimer(currentActivity.value.floatValue() - timeInterval);

        }else {
            Log.i(TAG, "CAN'T JUMP TO ACTIVITY");
        }
    }

    /**
     * Gives the absolute end of the current activity: startDate plus its cumulative end in
     * seconds, or null with no current activity.
     */
    private Date activityEndTime() {
        int activityIndex = currentActivityIndex();
        double cumulativeDuration;
        if (activityIndex != -1) {
            cumulativeDuration = activitySequenceCumulativeDuration.get(activityIndex).doubleValue();
            Date date = new Date();
            date.setTime((long)(startDate.getTime() + cumulativeDuration * 1000));
            Log.i(TAG, "activityEndTime:" + date);
            return date;
        }
        return null;
    }


    /**
     * Gives the milliseconds from now to the date: positive in the future, negative in the past,
     * and -1 for null.
     */
    public long timeIntervalSinceNow(Date date) {
        if (date != null) {
             Date now = new Date();
            return (int) (date.getTime() - now.getTime());
        }
        return -1;
    }

    public int currentActivityIndex() {
        if (currentActivity != null && currentWorkout.activitiesArray != null) {
            return currentWorkout.activitiesArray.indexOf(currentActivity);
        }
        return -1;
    }

    /**
     * After subtracting one, any index below 1 falls back to firstActivity, which for index 0 is
     * the same element.
     */
    public ActivityData previousActivity() {
        if (currentActivity != null && currentWorkout.activitiesArray != null) {
            int index = currentWorkout.activitiesArray.indexOf(currentActivity) -1;
            if (index > 0 && index < currentWorkout.activitiesArray.size()) {
                return currentWorkout.activitiesArray.get(index);
            }else {
                return firstActivity();
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        stopActivityTimer();
        cancelAllNotification();
        // Removes every remaining callback and message on the handler, whatever the two cancels
        // above left.
        mHandler.removeCallbacksAndMessages(null);
        setActiveWorkoutID(-1);
        super.onDestroy();

    }
}
