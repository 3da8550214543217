/*
 * Base for the app's activities. It puts the window into sticky immersive mode on create, again
 * each time focus returns, and again whenever the status bar comes back. In onCreate it
 * re-initializes the managers when DataManager has been released, except on a fresh launch of
 * SplashScreenActivity, and sets restored in that case. Subclasses that call setBackCanExitApp get
 * a two-press back-to-exit within 2000 ms.
 */
package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alsavio.fitnessfamily.Helpers.Log;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.Managers.ManagerInitializer;
import com.alsavio.fitnessfamily.R;

/**
 * Base activity: keeps the system bars hidden and handles the
 * press-back-again-to-exit behaviour.
 */
@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {

    protected boolean restored; //is the activity returning from background process termination


    /**
     * Created with the activity, on its thread; used to clear isDownPressed after the exit window
     * ends.
     */
    private Handler mHandler = new Handler();
    private boolean isDownPressed;
    private boolean isUserCanExit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideNavigationBarIfPossible();


        restored = false;

        //unless this is a fresh splash screen launch, re-initializes the managers if they were released.
        if (!(savedInstanceState == null && SplashScreenActivity.class.getSimpleName().equalsIgnoreCase(getClass().getSimpleName())) && DataManager.isNull()) {
            //on the first open this happens from the splash activity with the pre setup.
            //this is also reached when the system re-creates an activity after its process was killed.
            ManagerInitializer.initializedInForeground(this);
            restored = true;
        }
    }

    /**
     * Opt-in for subclasses; while isUserCanExit is false, back goes straight to the default
     * handling.
     */
    protected void setBackCanExitApp() {
        isUserCanExit = true;
    }

    @SuppressLint("NewApi")
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus) {
            // Reapplies the flags when focus returns, for example after a dialog or the system
            // bars have cleared them.
            getWindow().getDecorView().setSystemUiVisibility(getFullScreenFlags());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }


    protected void hideNavigationBarIfPossible() {

        getWindow().getDecorView().setSystemUiVisibility(getFullScreenFlags());

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Reacts only when the FULLSCREEN bit has been cleared, which avoids reapplying
                // flags that are already set.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    getWindow().getDecorView().setSystemUiVisibility(getFullScreenFlags());
                }
            }
        });
    }

    @SuppressLint("NewApi")
    private int getFullScreenFlags() {
        return     View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    /**
     * Trace: the first press shows the toast and sets isDownPressed, and 2000 ms later the flag is
     * cleared. A second press inside that window reaches super.onBackPressed and leaves the
     * activity. Activities that have not opted in always take the super path.
     */
    public void onBackPressed()
    {

        if (isUserCanExit && !isDownPressed) {
            Log.i("isDownPressed == false");
            android.widget.Toast.makeText(this, getString(R.string.press_again_to_exit), android.widget.Toast.LENGTH_SHORT).show();
            isDownPressed = true;
            Log.i("isDownPressed = true");
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isDownPressed = false;
                    Log.i("isDownPressed = false");
                }
            }, 2000);

        } else {
            super.onBackPressed();
        }
    }
}
