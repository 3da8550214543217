/*
 * Puts a LockScreenWorkoutView in a bare activity and drives its unlock circle with touch events.
 * The main looper's clock is moved forward by set amounts between touches. Choreographer frames
 * are paused, so progress only advances as idle() moves the clock. Each dismiss callback adds to
 * dismissCount, which shows how many times a hold completed.
 */
package com.alsavio.fitnessfamily.Views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.alsavio.fitnessfamily.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/**
 * The lock screen's unlock circle: only a hold of the full length dismisses the lock screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleProgressViewTest {

    private View unlockCircle;
    /**
     * Counts dismiss callbacks, so an unlock that fires twice is caught.
     */
    private int dismissCount;

    @Before
    public void setUp() {
        // Frames run only as the test moves the clock, so a hold lasts the time the test waits.
        ShadowChoreographer.setPaused(true);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LockScreenWorkoutView lockScreen = new LockScreenWorkoutView(activity);
        lockScreen.setDismissCallback(() -> dismissCount++);
        activity.setContentView(lockScreen);
        unlockCircle = lockScreen.findViewById(R.id.lock_screen_unlock_circle);
        // Lets the first 100 ms of frames run so the view is laid out before any touch.
        idle(100);
    }

    /**
     * Moves the main looper's clock forward by this many milliseconds and runs whatever falls due,
     * including paused frames.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Sends one touch at (10, 10) in the circle's coordinates, stamped with the current uptime.
     */
    private void touch(int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, 10, 0);
        unlockCircle.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void releasingBeforeTheCircleIsFullDoesNotUnlock() {
        touch(MotionEvent.ACTION_DOWN);
        idle(CircleProgressView.UNLOCK_HOLD_DURATION_MS / 2);
        touch(MotionEvent.ACTION_UP);
        // Waits twice the hold length, so an unlock that fires late would also be seen.
        idle(CircleProgressView.UNLOCK_HOLD_DURATION_MS * 2);

        assertEquals(0, dismissCount);
    }

    @Test
    public void aFullHoldUnlocksOnceEvenAfterAnEarlyRelease() {
        touch(MotionEvent.ACTION_DOWN);
        idle(CircleProgressView.UNLOCK_HOLD_DURATION_MS / 3);
        // Releases after a third of the hold; the next hold must start again rather than add to
        // this one.
        touch(MotionEvent.ACTION_UP);

        touch(MotionEvent.ACTION_DOWN);
        // A full hold plus 200 ms of slack for the last frames.
        idle(CircleProgressView.UNLOCK_HOLD_DURATION_MS + 200);

        assertEquals(1, dismissCount);
        touch(MotionEvent.ACTION_UP);
        idle(500);
        // Releasing after the unlock, and waiting, must not fire a second dismiss.
        assertEquals(1, dismissCount);
    }
}
