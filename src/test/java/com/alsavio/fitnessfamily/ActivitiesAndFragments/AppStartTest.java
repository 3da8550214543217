/*
 * Robolectric tests of app start-up, the side menu and Back on the main screen. AppHost drives the
 * launcher icon, the splash and the main activity, and each test checks the screen state that
 * follows. The first test passes through the splash step by step, while the others get the main
 * activity directly from AppHost.launch.
 */
package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.alsavio.fitnessfamily.AppHost;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** J1 start, J3 side menu, J38 Back: from the launcher icon, through the splash, on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Reads the current text of the view with that id; a missing view or one that is not a
     * TextView throws.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherIconLeadsThroughTheSplashToTheTrainingPlan() {
        Activity splash = AppHost.tapLauncherIcon().get();
        assertTrue(splash instanceof SplashScreenActivity);
        MainActivity main = (MainActivity) AppHost.endSplash(splash).get();

        // The splash must finish once it hands over, and the first start must store the install
        // flag in shared preferences.
        assertTrue(splash.isFinishing());
        assertTrue(FitnessUtils.getSharedPreferences().getBoolean("app_install_event_tracked", false));
        // Fragments are found by the tag of their drawer row: the plan is "0", and the history
        // test below finds row 2 under "2".
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("0") instanceof MainFragment);
        assertEquals("STARTER", text(main, R.id.tv_toolbar_title));
        assertEquals(main.getString(R.string.lets_go), text(main, R.id.tv_main_fragment_lets_go));
        assertNotNull(main.findViewById(R.id.toolbar_right_buttons_container).findViewWithTag("premium_button"));
    }

    @Test
    public void sideMenuOpensTheHistoryScreen() {
        MainActivity main = (MainActivity) AppHost.launch().get();
        main.findViewById(R.id.toolbar_menu_icon).performClick();
        // Lets the drawer animation run its frames before the test checks that the drawer is open.
        AppHost.showFrames(main, 1000);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));

        ListView rows = main.findViewById(R.id.lv_navigation_drawer_list);
        // Clicks through the ListView, so the drawer's item click listener runs just as it would
        // for a tap on that row.
        rows.performItemClick(rows.getChildAt(2), 2, rows.getItemIdAtPosition(2));
        AppHost.showFrames(main, 700);

        assertTrue(main.getSupportFragmentManager().findFragmentByTag("2") instanceof HistoryFragment);
        assertEquals(main.getString(R.string.title_history), text(main, R.id.tv_toolbar_title));
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
    }

    @Test
    public void backAsksOnceThenLeaves() {
        MainActivity main = (MainActivity) AppHost.launch().get();
        // The first Back only shows the toast and keeps the activity open; the second Back
        // finishes it.
        main.onBackPressed();
        assertEquals(main.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
