package com.alsavio.fitnessfamily;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.VideoView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The host's part of a start under Robolectric, as a device plays it: the tap on the launcher icon starts the
 * manifest's launcher activity, the splash video plays to its end, time passes until the splash asks for the next
 * activity, and that activity is started. The app's own classes do the rest.
 */
public final class AppHost {

    private AppHost() {
    }

    /** Starts the launcher activity as a tap on the app's icon does. */
    public static ActivityController<? extends Activity> tapLauncherIcon() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(launch);
    }

    /**
     * Plays the splash video to its end, waits until the splash starts the next activity, starts it and shows it for
     * a second, as a user sees the screen before touching it.
     */
    public static ActivityController<? extends Activity> endSplash(Activity splash) {
        VideoView video = splash.findViewById(R.id.splash_video_view);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        ActivityController<? extends Activity> next = start(waitForNextStartedActivity(splash));
        showFrames(next.get(), 1000);
        return next;
    }

    /** Launches the app and returns the screen that follows the splash. */
    public static ActivityController<? extends Activity> launch() {
        return endSplash(tapLauncherIcon().get());
    }

    /** Lets the app's background work and the main looper run, a second at a time, until the activity starts another. */
    public static Intent waitForNextStartedActivity(Activity activity) {
        for (int second = 0; second < 30; second++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError(activity.getClass().getSimpleName() + " started no activity");
    }

    /** Lets time pass on the screen as a device does: the main looper runs and a frame is drawn every 16 ms. */
    public static void showFrames(Activity activity, long millis) {
        View screen = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()),
                Bitmap.Config.ARGB_8888));
        for (long time = 0; time < millis; time += 16) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            screen.draw(canvas);
        }
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
