/*
 * Runs a one-shot countdown. startTimer stores the listener and its string arguments, converts the
 * delay to a fire time in milliseconds and starts a background task. The task loops until that
 * time passes, then calls the listener with those arguments. cancel raises a stop flag that the
 * loop checks on each pass. resumeTimer restarts from timeLeftUntilFire when it is positive.
 */
package com.alsavio.fitnessfamily.Helpers;

import android.content.Context;
import android.os.AsyncTask;

public class MyTimer {

    public interface OnTimeUpListener {
        void onTimeUp(String[] params); // String[] params are the params you sent to the startTimer
    }

    private  OnTimeUpListener onTimeUpListener;
    public TimerExecutor executor;
    public long scheduleDate;
    public long timeLeftUntilFire; //=0 means this timer was paused
    String[] action;




    private class TimerExecutor extends AsyncTask<Void, Void, Boolean> {
        private long scheduleDate;
        /**
         * Volatile because stop() is called from another thread while the loop reads the flag.
         */
        volatile boolean stopped;

        public TimerExecutor(long scheduleDate) {
            this.scheduleDate = scheduleDate;
        }

        public void stop(){
            stopped = true;
        }



        @Override
        protected Boolean doInBackground(Void... voids) {
            // Loops without sleeping, refreshing timeLeftUntilFire on each pass.
            while (scheduleDate  > System.currentTimeMillis()) {
                timeLeftUntilFire = scheduleDate - System.currentTimeMillis();
                if(stopped) {
                    return false;
                }
            }
            // The listener runs on the background thread, not the main thread.
            if(onTimeUpListener != null)
                onTimeUpListener.onTimeUp(action);
            return true;
        }
    }





    /**
     * The context is not used.
     */
    public MyTimer(Context ctx) {
    }


    /**
     *
     * @param seconds
     * @param onTimeUpListener
     * @param action pass whatever you need to the onTimeUp
     */
    public void startTimer(long seconds, OnTimeUpListener onTimeUpListener, String... action) {
        cancel(); // If runing on timer cue it to stop
        this.action = action;

        this.onTimeUpListener = onTimeUpListener;

        // Converts seconds to milliseconds: 30 seconds gives 30000.
        timeLeftUntilFire = (1000 * seconds);
        scheduleDate = System.currentTimeMillis() + timeLeftUntilFire;
        executor = new TimerExecutor(scheduleDate);
        start();
    }

    private void start() {

        executor = new TimerExecutor(scheduleDate) {
            @Override
            protected void onPostExecute(Boolean timeEnded) {
                if (timeEnded) {
                    // onPostExecute runs on the main thread after a completed countdown; a stopped
                    // countdown leaves the value as it is.
                    timeLeftUntilFire = 0;
                }
            }
        };

        executor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public void pause() {
        cancel();
        timeLeftUntilFire = 0;
    }

    public void resumeTimer() {
        if(timeLeftUntilFire > 0) {
            scheduleDate = System.currentTimeMillis() + timeLeftUntilFire;
            start();
        }
    }

    public void cancel() {
        if(executor != null)
            executor.stop();
    }

}
