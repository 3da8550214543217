/*
 * Runs a strength workout as a bindable service. setupWorkout loads a workout and selects its
 * first activity, and startWorkout starts it. Each started activity plays its sound, notifies the
 * delegate and, if it is time-based, arms a timer. When the timer fires, onTimeUp calls
 * finishedActivity, which goes through skipForward to the next activity or, after the last one, to
 * completeWorkout. Pause and resume apply only to Stretching and Rest activities and shift
 * startDate forward by the paused span. Both stopWorkout and completeWorkout report to the
 * delegate, clear state through resetManager and stop the service.
 */
package com.alsavio.fitnessfamily.Managers;

import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.alsavio.fitnessfamily.DataModel.ActivityData;
import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Helpers.Log;
import com.alsavio.fitnessfamily.Helpers.MyTimer;
import com.alsavio.fitnessfamily.Helpers.WorkoutManagerDelegate;

import java.util.Date;

public class StrengthTrainingManager extends BaseManager implements WorkoutManager, MyTimer.OnTimeUpListener {

    public static final String TAG = "StrengthTrainingManager";
    private WorkoutManagerDelegate delegate;
    private WorkoutInfo currentWorkout;
    private ActivityData currentActivity;
    private boolean isInWorkout;
    /**
     * startActivity sets this for every activity it starts, timed or not; finishedActivity and
     * resetManager clear it. Pause, resume and time-left checks all depend on it.
     */
    private boolean timeBasedActivityNowActive; // Activity with timer not ended yet
    private boolean isPaused;
    private boolean workoutCompleted;
    private Date pauseDate;
    public Date startDate;
    /**
     * Epoch milliseconds, set on the first startWorkout after a reset; 0 means not yet started.
     */
    private long realStartDate;		// We'll count a workout only if we passed 5 minutes and didn't press on Stop
    private MyTimer timer;
    SoundManager soundManager;
    DataManager dataManager;
    /**
     * completeWorkout uses this to decide whether to remove the foreground notification and
     * whether to stop the service at once or after a delay.
     */
    private boolean isBound;

    private LocalBinder mBinder = new LocalBinder();

    /**
     * onBind returns this, so a client in the same process can call the service instance directly.
     */
    public class LocalBinder extends Binder {
        public StrengthTrainingManager get() {
            return StrengthTrainingManager.this;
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
        // The timer reports back through onTimeUp on this instance. It must exist before any
        // activity starts, because cancelActivityTimer calls it unconditionally.
        timer = new MyTimer(this);
        soundManager = SoundManager.sharedInstance();
        dataManager = DataManager.sharedInstance();
    }

    @Override
    public void setDelegate(WorkoutManagerDelegate delegate) {
        this.delegate = delegate;
    }


    @Override
    public void setupWorkout(WorkoutInfo workout) {
        if (workout != null) {
            // Clears any previous workout first. workoutCompleted is cleared here on its own
            // because resetManager leaves it unchanged.
            resetManager();
            workoutCompleted = false;

            currentWorkout = workout;
            // A null or empty activity list leaves currentActivity null, so startWorkout then
            // starts nothing.
            if (workout.activitiesArray != null && 0 < workout.activitiesArray.size()) {
                this.currentActivity = workout.activitiesArray.get(0);
            }
            isInWorkout = true;
            Log.i(TAG, "Workout Manager is ready for action");

            bindWithNotification(currentWorkout.workoutID.intValue());
         }
    }

    @Override
    public void startWorkout() {
        // Only starts the current activity when there is one and none is active, so a second call
        // does not restart a running timer.
        if (!timeBasedActivityNowActive && currentActivity != null) {
            startActivity(currentActivity);
        }

        // Only resetManager sets realStartDate back to 0, so later calls keep the first start time
        // for the five-minute check in completeWorkout.
        if( realStartDate == 0 )  {
            realStartDate = System.currentTimeMillis();
        }
        isRunning = true;
    }

    @Override
    public double timeSinceStart() {
        return 0;
    }

    @Override
    public double totalWorkoutActiveTime() {
        return 0;
    }

    @Override
    public void skipBack() {
        Log.i(TAG, "Skip Back");

        ActivityData prevActivity = previousActivity();
        // previousActivity never goes below index 0, so skipping back from the first activity
        // restarts that activity.
        if (null != prevActivity) {
            startActivity(prevActivity);
        }
    }

    @Override
    public void skipForward() {
        Log.i(TAG, "Skip Forward");

        ActivityData nextActivity = nextActivity();

        // The workout finishes only when there is no next activity and the current index is at or
        // past the end. Any other null next activity does nothing.
        if (null == nextActivity && isLastActivity()) {
            playFinishSoundWithActivity(this.currentActivity);
            completeWorkout();
        }
        else if (nextActivity != null) {
            startActivity(nextActivity);
        }
    }

    @Override
    public double nextActivityTimeLeft() {
        return 0;
    }

    @Override
    public double timeRemaining() {
        return 0;
    }

    /**
     * Example: with 5 activities and the current one at index 4, 4 + 1 >= 5 is true. With no
     * current activity the index is -1, so only an empty list counts as last.
     */
    boolean isLastActivity() {
        return currentActivityIndex() + 1 >= currentWorkout.activitiesArray.size();
    }

    public void startActivity(ActivityData activity) {
        // Does nothing unless a workout is set up, so calls after resetManager or stopWorkout are
        // ignored.
        if (this.currentWorkout != null && this.isInWorkout) {
            Log.i(TAG, "Starting Activity: " + activity.activityID + "  type=" + activity.activityType + " value=" + activity.value);

            this.currentActivity = activity;
            timeBasedActivityNowActive = true;
            this.startDate = new Date();

            // Starting a new activity drops any pause, so the new activity runs from now.
            if (isPaused) {
                pauseDate = null;
                isPaused = false;
            }

            // The old timer is cancelled before any new one is armed, so a stale timer cannot end
            // the new activity. An activity without a timer then runs until the next skip.
            cancelActivityTimer();

            if (dataManager.isTimeBasedActivity(currentActivity)) {
                // value is taken as seconds here, matching the millisecond arithmetic in
                // currentActivityTimeLeft and resumeWorkout.
                setActivityTimer(currentActivity.value.longValue());
            }

            else if (!dataManager.isStrengthActivityType(currentActivity.activityType)) {
                Log.i(TAG, "#-Activity type not found!-#");
            }

            soundManager.playSoundWithWorkout(currentWorkout, currentActivity);

            if( delegate != null ) {
                // The delegate receives the activity that just started, after its sound has been
                // requested.
                delegate.didCompleteCurrentActivity(currentActivity, currentWorkout);
            }
        }
    }

    @Override
    public void stopWorkout() {
        isRunning = false;
        stopForeground(true);

        if (delegate != null) {
            // The delegate is told before resetManager runs, so it still receives the workout
            // rather than null.
            delegate.didTerminateActiveWorkout(this.currentWorkout);
        }
        resetManager();
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // In case of terminating the workout, set invalid workout ID
        setActiveWorkoutID(-1);
    }

    @Override
    public boolean isWorkoutFinished() {
        return this.workoutCompleted;
    }

    @Override
    public void completeWorkout() {
        this.workoutCompleted = true; // Indicates that the workout already completed

        isRunning = false;
        // Remove notification
        if(isBound)
            stopForeground(true);

        // We'll count a workout Only if I didn't press on STOP and at least 5 minute passed
        if( (System.currentTimeMillis() - realStartDate) >= 300000 ) {
            // 300000 ms is five minutes. Example: started at 0, a completion at 299999 ms is not
            // counted, while one at 300000 ms is.
            UserActivityManager.getInstance().increaseNumberOfRealWorkouts();
        }

        if (delegate != null) {
            delegate.didCompleteActiveWorkout(this.currentWorkout);
        }
        resetManager();
        // allow to finish the service after that if unbound. If rebind happen, do not finish it
        if (isBound)
            stopSelf();
        else {
            // When unbound, stopSelf is posted 5000 ms later on the main thread. When bound,
            // stopSelf is called now, but a bound service is not destroyed until its clients
            // unbind.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopSelf();
                }
            }, 5000L);
        }
    }

    @Override
    public boolean isResumed() {
        // Also true when no workout is running, since only pauseWorkout sets isPaused.
        return !isPaused;
    }

   @Override
    public WorkoutInfo currentWorkout() {
        return currentWorkout;
    }

    @Override
    public ActivityData currentActivity() {
        return currentActivity;
    }

    @Override
    public boolean isWorkoutManagerInitiated() {
        return isInWorkout;
    }

    public void resetManager() {
        // workoutCompleted and isRunning are not touched here; setupWorkout, stopWorkout and
        // completeWorkout set them.
        cancelActivityTimer();

        currentActivity = null;
        currentWorkout = null;
        isInWorkout = false;
        timeBasedActivityNowActive = false;
        isPaused = false;
        pauseDate = null;
        startDate = null;
        realStartDate = 0;

        Log.i(TAG, "Workout manager was reset");
    }

	@Override
	public void pauseWorkout() {
        // Only a Stretching or Rest activity that is active and not already paused can pause. Its
        // timer is cancelled so it cannot fire while paused.
        if( timeBasedActivityNowActive && !isPaused && currentActivity != null
                && (currentActivity.activityType.equals("Stretching") ||
                    currentActivity.activityType.equals("Rest"))) {
            pauseDate = new Date();
            isPaused = true;
            cancelActivityTimer();
            Log.i(TAG, "Workout Paused");
        } else {
            Log.i(TAG, "Pause not available");
        }
	}

	@Override
	public void resumeWorkout() {
        if(timeBasedActivityNowActive && isPaused ) {
			Date newStart = new Date();
			// Example: a 60 s activity started at 0, paused at 20 s and resumed at 50 s gives
			// pausedTime 30000. startDate moves to 30000 ms and remaining = (60000 + (30000 -
			// 50000)) / 1000 = 40 s.
			double pausedTime = newStart.getTime() - pauseDate.getTime();
			startDate.setTime((long) (pausedTime + startDate.getTime()));
			long remainingTimeInSeconds = (this.currentActivity.value.longValue() * 1000L + (startDate.getTime() - newStart.getTime())) / 1000L;

			setActivityTimer(remainingTimeInSeconds);
			isPaused = false;
			pauseDate = null;
            Log.i(TAG, "Workout Resumed - remaining time: " + remainingTimeInSeconds);
        } else {
            Log.i(TAG, "Resume not available");
        }
	}

    @Override
    public void finishedActivity() {
        if (isInWorkout && this.currentWorkout != null) {
            // The flag is cleared and the timer cancelled before moving on; startActivity sets the
            // flag again for the next activity.
            timeBasedActivityNowActive = false;
            cancelActivityTimer();
            skipForward();
        }
    }

    @Override
	public double currentActivityTimeLeft() {
        // -1 signals that no activity is in progress.
        if (this.startDate == null || !timeBasedActivityNowActive || this.currentWorkout == null || !isInWorkout) // In case of workout is not started
            return -1;

        if (isPaused) {
            // Time left in milliseconds, as when running
            return ( (this.currentActivity.value.floatValue() * 1000) + (FitnessUtils.timeIntervalSinceNow(this.startDate) - FitnessUtils.timeIntervalSinceNow(this.pauseDate)));
        }
        else {
            // Example: started at 10000 ms with value 60, at 30000 ms this gives 10000 + 60000 -
            // 30000 = 40000 ms left.
            return (this.startDate.getTime() + (this.currentActivity.value.longValue() * 1000L)) - System.currentTimeMillis();
        }
	}

    @Override
    public double currentActivityDuration() {
        // Only Stretching and Rest report their value as a duration; other types, and no activity,
        // give 0.
        if (currentActivity != null && (currentActivity.activityType.equals("Stretching") ||
                currentActivity.activityType.equals("Rest"))) {
            return currentActivity.value.floatValue();
        }
        return 0;
    }

    public int currentActivityIndex(){
        if(currentActivity != null){
            // indexOf returns -1 if the current activity is not found in the list.
            return currentWorkout.activitiesArray.indexOf(currentActivity);
        }
        return -1;
    }

	public void cancelActivityTimer() {
        timer.cancel();
        // Each cancel also lifts the sleep block set in setActivityTimer, keeping the two paired.
        allowSleepMode();
	}

    private void setActivityTimer(long seconds) {
        cancelActivityTimer();

        // onTimeUp does not read this identifier; it always finishes the current activity.
        timer.startTimer(seconds, this, "activity_done");
        blockSleepMode();
    }

    @Override
    public void onTimeUp(String[] identifier) {
        finishedActivity();
    }

    public void playFinishSoundWithActivity(ActivityData activityData) {
        // Plays the standalone finished sound for the current workout.
        SoundManager.sharedInstance().playSoundWithWorkout(currentWorkout,  SoundManager.SoundManagerStandaloneSoundType.SoundManagerStandaloneSoundTypeFinished);
    }

    @Override
    public ActivityData nextActivity() {
        ActivityData nextActivity = null;
        if (currentActivity != null  &&
                (currentWorkout.activitiesArray != null) && (currentWorkout.activitiesArray.size() > 0)) {
            // An activity that is not found gives -1, and so null; the last index also yields
            // null.
            int activityIndex = currentWorkout.activitiesArray.indexOf(currentActivity);
            if(activityIndex != -1) {
                activityIndex++;
                if(currentWorkout.activitiesArray.size() > activityIndex) {
                    nextActivity = currentWorkout.activitiesArray.get(activityIndex);
                }
            }

        }

        return nextActivity;
    }

    public ActivityData previousActivity() {
        ActivityData previousActivity = null;
        if (currentActivity != null  &&
                (currentWorkout.activitiesArray != null) && (currentWorkout.activitiesArray.size() > 0)) {
            int activityIndex = currentWorkout.activitiesArray.indexOf(currentActivity);
            if (activityIndex != -1) {
                activityIndex--;
                // Example: from index 3 this returns index 2. From index 1 or 0 the decremented
                // index is not above 0, so index 0 is returned.
                if (activityIndex > 0) {
                    previousActivity = currentWorkout.activitiesArray.get(activityIndex);
                } else {
                    previousActivity = currentWorkout.activitiesArray.get(0);
                }
            }
        }

        return previousActivity;
    }

    @Override
    public ActivityData firstActivity() {
        if (currentWorkout != null &&
                (currentWorkout.activitiesArray != null) && (currentWorkout.activitiesArray.size() > 0)) {
            return currentWorkout.activitiesArray.get(0);
        } else {
            return null;
        }
    }

    @Override
    public ActivityData lastActivity() {
        // Returns null when no workout is set or its list is null or empty, as firstActivity does.
        if (currentWorkout != null &&
                (currentWorkout.activitiesArray != null) && (currentWorkout.activitiesArray.size() > 0)) {
            int lastActivityIndex = currentWorkout.activitiesArray.size() - 1;
            return currentWorkout.activitiesArray.get(lastActivityIndex);
        } else {
            return null;
        }
    }
}
