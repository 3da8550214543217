/*
 * Runs the main screen under Robolectric on the shipped plan, launched through AppHost, driving
 * views and then reading both the views and the DataManager singleton. The managers stay loaded
 * across tests of one JVM while the files do not, so @Before reloads them and @After deletes every
 * stored file and reloads again. Helpers share the controller and main fields that launch sets, so
 * launch must come before any view lookup. select, click and the lifecycle helper pump frames with
 * AppHost.showFrames so posted work and animations finish before the asserts. One test swaps
 * IAManager's static instance for a paid manager, and @After puts the saved one back.
 */
package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.alsavio.fitnessfamily.AppHost;
import com.alsavio.fitnessfamily.DataModel.AppSettings;
import com.alsavio.fitnessfamily.DataModel.HistoryData;
import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.Managers.LocalIAManager;
import com.alsavio.fitnessfamily.Managers.ManagerInitializer;
import com.alsavio.fitnessfamily.R;
import com.alsavio.fitnessfamily.Views.BadgeViewDialog;
import com.alsavio.fitnessfamily.Views.DialogMotivate;
import com.alsavio.fitnessfamily.Views.MainScrollerList;
import com.alsavio.fitnessfamily.Views.NumberSwitcher;
import com.nortedex.inappslib.IAManager;
import com.nortedex.inappslib.IiaManagerDelegate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;

/**
 * The main screen's jobs on the shipped plan, from the app's start: J2 level choice, J4 strip and details, J5 level
 * switch, J6 DID IT, J7 rest and stretch-power days, J8 inspiration, J9 badge, J35 runs counter.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    /**
     * Set by launch; the first test and leaveAndComeBack drive the activity's lifecycle through
     * it.
     */
    private ActivityController<? extends Activity> controller;
    private MainActivity main;
    private IAManager billing;

    @Before
    public void freshSettingsAndHistory() {
        // the managers stay loaded between tests of one JVM while the files are fresh: load them again
        DataManager.sharedInstance().loadManagersData();
    }

    @After
    public void unpaidAndFreshAgain() {
        if (billing != null) {
            ReflectionHelpers.setStaticField(IAManager.class, "instance", billing);
        }
        // the tests that follow in this JVM find fresh settings and history
        for (File file : RuntimeEnvironment.getApplication().getFilesDir().listFiles()) {
            file.delete();
        }
        DataManager.sharedInstance().loadManagersData();
    }

    private static AppSettings settings() {
        return DataManager.sharedInstance().appSettings;
    }

    /**
     * Writes the level to both the current and last IDs and saves them, so the next launch reads
     * that level from storage.
     */
    private static void pickedLevel(int level) {
        settings().currentLevelID = level;
        settings().lastLevelID = level;
        DataManager.sharedInstance().saveSettingsToArchive();
    }

    private void launch() {
        controller = AppHost.launch();
        main = (MainActivity) controller.get();
    }

    /** Home, then back to the app. */
    private void leaveAndComeBack() {
        // Pause then stop, then restart then resume, as on Home and return; the frames let the
        // fragment rebuild its selection before the checks.
        controller.pause().stop();
        controller.restart().resume();
        AppHost.showFrames(main, 500);
    }

    private MainScrollerList strip() {
        return main.findViewById(R.id.scroller1);
    }

    /**
     * The cast relies on the strip's adapter being the MainFragment scroller adapter.
     */
    private MainFragment.MainScrollerAdapter cells() {
        return (MainFragment.MainScrollerAdapter) strip().getAdapter();
    }

    private void select(int position) {
        strip().setSelection(position);
        AppHost.showFrames(main, 500);
    }

    /**
     * Only positions the layout manager has laid out give a view; any other position gives null.
     */
    private View cell(int position) {
        return strip().getLayoutManager().findViewByPosition(position);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * The title is split over the first two TextViews of the label container; joining them gives
     * strings like "Week 1 - Day 3 / N min", which the tests compare whole.
     */
    private String title() {
        View label = main.findViewById(R.id.ll_main_fragment_workout_label_container);
        return ((TextView) ((ViewGroup) label).getChildAt(0)).getText() + ""
                + ((TextView) ((ViewGroup) label).getChildAt(1)).getText();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        AppHost.showFrames(main, 300);
    }

    /** The check marks drawn in the details strip. */
    private int checkmarks() {
        return checkmarks(main.findViewById(R.id.detailsView));
    }

    /**
     * Counts each ImageView in the tree, the view itself included, by recursing into every
     * ViewGroup; the tests only compare the total with 0, so any image in the details strip counts
     * as a check mark.
     */
    private static int checkmarks(View view) {
        int count = view instanceof ImageView ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            count += checkmarks(((ViewGroup) view).getChildAt(i));
        }
        return count;
    }

    /**
     * Both indexes are zero-based into the plan's arrays, so workout(1, 2) is the third workout of
     * the second level.
     */
    private static WorkoutInfo workout(int level, int index) {
        return DataManager.sharedInstance().currentWorkoutPlan.levelsArray.get(level).workoutsArray.get(index);
    }

    @Test
    public void firstRunAsksForTheLevelAndTheStripShowsThePickedOne() {
        launch();
        // The first launch with no saved level starts the picker with back disabled; the default
        // of true makes the assert fail if the extra is missing.
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(LevelsSelectionActivity.class.getName(), picker.getComponent().getClassName());
        assertFalse(picker.getBooleanExtra("levelSelectionBackEnabled", true));

        // Main is stopped while the picker runs, as under another activity, and restarted after
        // the pick so it rebuilds on the new level.
        controller.pause().stop();
        Activity levels = Robolectric.buildActivity(LevelsSelectionActivity.class, picker).setup().get();
        // Row 1 is the second level, whose toolbar title is ENDURANCE.
        shadowOf((ListView) levels.findViewById(R.id.lv_levels_selection)).performItemClick(1);
        assertTrue(levels.isFinishing());
        controller.restart().resume();
        AppHost.showFrames(main, 500);

        assertEquals("ENDURANCE", text(R.id.tv_toolbar_title));
        // On any level after the first, position 0 is the previous-level cell, so the current
        // position points past it at the level's first workout.
        assertEquals(main.getString(R.string.prev_level), cells().getItem(0));
        assertSame(workout(1, 0), cells().getItem(cells().getCurrentPosition()));
        DataManager.sharedInstance().reloadData();
        assertEquals(1, (int) settings().currentLevelID);
        assertEquals(1, (int) settings().lastLevelID);

        // Settings shows the level and its row opens the picker, which can be left with Back
        main.findViewById(R.id.drawer_item_settings).performClick();
        AppHost.showFrames(main, 1000);
        ListView rows = main.findViewById(R.id.lv_settingsListView);
        // Only laid-out child rows are searched; the row whose button reads INTERMEDIATE is the
        // one clicked.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView button = rows.getChildAt(i).findViewById(R.id.tv_singleButton);
            if (button.getText().toString().equals("INTERMEDIATE")) {
                rows.performItemClick(rows.getChildAt(i), i, rows.getItemIdAtPosition(i));
            }
        }
        picker = shadowOf(main).getNextStartedActivity();
        assertEquals(LevelsSelectionActivity.class.getName(), picker.getComponent().getClassName());
        // Opened from settings, the flag is true, so Back may leave the picker.
        assertTrue(picker.getBooleanExtra("levelSelectionBackEnabled", true));
    }

    @Test
    public void lockedCellShowsItsWorkoutAndComesBackAfterLeaving() {
        pickedLevel(1);
        launch();
        // The tap selects the cell and shows its workout, even though the cell is locked.
        cell(3).performClick();
        AppHost.showFrames(main, 1500);

        assertEquals(3, cells().getCurrentPosition());
        // Position 3 shows workout index 2, one past the previous-level cell; the minutes are
        // totalWorkoutTime divided by 60.
        assertEquals("Week 1 - Day 3 / " + workout(1, 2).totalWorkoutTime() / 60 + " min", title());
        // Full alpha on the indicator marks the selected cell.
        assertEquals(1f, cell(3).findViewById(R.id.v_row_main_scroller_indicator).getAlpha(), 0.01f);
        assertEquals(View.VISIBLE, main.findViewById(R.id.detailsView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_main_fragment_inspiration).getVisibility());

        // The selection survives leaving and coming back, and the stored currentWorkoutID follows
        // it.
        leaveAndComeBack();
        assertEquals(3, cells().getCurrentPosition());
        assertEquals(workout(1, 2).workoutID, (Integer) settings().currentWorkoutID);

        // The second-to-last cell is the go-pro cell, which puts the upgrade view in the container
        // and hides the start button.
        select(cells().getItemCount() - 2);
        assertEquals(main.getString(R.string.go_pro), cells().getItem(cells().getCurrentPosition()));
        assertNotNull(main.findViewById(R.id.fl_fragment_main_container).findViewById(R.id.tv_go_pro_upgrade));
        assertEquals(View.GONE, main.findViewById(R.id.tv_main_fragment_lets_go).getVisibility());
    }

    @Test
    public void goOnNextLevelAndATapOnPreviousLevelSwitchTheStrip() {
        launch();
        // The last cell offers the next level; its Go button switches the plan to level 1 and
        // stores it as both current and last.
        select(cells().getItemCount() - 1);
        assertEquals("Endurance", text(R.id.tv_change_level_bottom_label));
        click(R.id.tv_change_level_go);

        assertEquals("ENDURANCE", text(R.id.tv_toolbar_title));
        assertEquals(main.getString(R.string.prev_level), cells().getItem(0));
        assertSame(workout(1, 0), cells().getItem(cells().getCurrentPosition()));
        assertEquals(1, (int) settings().currentLevelID);
        assertEquals(1, (int) settings().lastLevelID);

        // On the second level cell 0 is the previous-level cell; tapping it returns to STARTER,
        // where cell 0 is the first workout itself.
        select(0);
        cell(0).performClick();
        AppHost.showFrames(main, 500);
        assertEquals("STARTER", text(R.id.tv_toolbar_title));
        assertSame(workout(0, 0), cells().getItem(0));
        // Only currentLevelID is checked after going back a level; lastLevelID is not asserted
        // here.
        assertEquals(0, (int) settings().currentLevelID);
    }

    @Test
    public void didItStoresTheDayWithThePickedDate() {
        launch();
        // The starter level has no previous-level cell, so position 2 is workout index 2, whose
        // history is read back by ID 2 below.
        select(2);
        assertEquals(0, checkmarks());
        click(R.id.tv_main_fragment_did_it);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // The date is three days back, so the stored date must come from the picker and not from
        // the current time.
        day.add(Calendar.DAY_OF_MONTH, -3);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The positive button confirms the date and saves the history entry.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.showFrames(main, 500);

        assertEquals(View.VISIBLE, cell(2).findViewById(R.id.v_row_main_scroller_activity_status).getVisibility());
        assertTrue(main.findViewById(R.id.badge_view_main_fragment).hasOnClickListeners());
        assertTrue(checkmarks() > 0);
        DataManager.sharedInstance().reloadData();
        HistoryData stored = DataManager.sharedInstance().getHistoryDataForWorkoutID(2);
        Calendar storedDay = Calendar.getInstance();
        storedDay.setTime(stored.completionDate);
        // Only the day of the year is compared, since the stored time of day need not match.
        assertEquals(day.get(Calendar.DAY_OF_YEAR), storedDay.get(Calendar.DAY_OF_YEAR));
        assertEquals(1, DataManager.sharedInstance().getHistoryArray().size());
        assertEquals(2, (int) settings().lastWorkoutID);
    }

    @Test
    public void restDayIsRecordedOnceAndCleared() {
        // the ninth listed workout of the second level, free for an unpaid user
        pickedLevel(1);
        launch();
        // Position 9 shows workout index 8, one past the previous-level cell.
        select(9);
        WorkoutInfo rest = workout(1, 8);
        assertEquals("W2-D4 / " + main.getString(R.string.rest_day), title());
        assertEquals(main.getString(R.string.today_is_a_rest_day), text(R.id.tv_super_day_title));
        assertEquals(View.GONE, main.findViewById(R.id.ib_super_day_button).getVisibility());
        assertEquals(main.getString(R.string.did_it), text(R.id.tv_main_fragment_lets_go));

        // Two taps leave one history entry, so the rest day is recorded once.
        click(R.id.tv_main_fragment_lets_go);
        click(R.id.tv_main_fragment_lets_go);
        assertEquals(1, DataManager.sharedInstance().getHistoryArray().size());
        assertEquals(rest.workoutID, DataManager.sharedInstance().getHistoryArray().get(0).workoutID);
        assertEquals(main.getString(R.string.clear), text(R.id.tv_main_fragment_did_it));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_main_fragment_did_it).getVisibility());

        // Clear removes the entry and then hides itself.
        click(R.id.tv_main_fragment_did_it);
        assertTrue(DataManager.sharedInstance().getHistoryArray().isEmpty());
        assertEquals(View.GONE, main.findViewById(R.id.tv_main_fragment_did_it).getVisibility());

        select(7); // W2D2, stretch-power day
        assertEquals(main.getString(R.string.stretch_power_day_description), text(R.id.tv_super_day_description));
        click(R.id.ib_super_day_button);
        Intent video = shadowOf(main).getNextStartedActivity();
        // Skips other started activities up to the first ACTION_VIEW intent, the video link; if
        // none is found, video is null and the assert below throws.
        while (video != null && !Intent.ACTION_VIEW.equals(video.getAction())) {
            video = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(main.getString(R.string.stretching_routines_youtube_link), video.getDataString());
    }

    @Test
    public void inspirationOpensTheMotivationOfADayOne() {
        launch();
        select(5);
        // On this workout the inspiration button shows and opens a DialogMotivate whose title is
        // formatted with 2.
        click(R.id.tv_main_fragment_inspiration);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogMotivate);
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.dialog_motivate_title, 2),
                ((TextView) dialog.findViewById(R.id.tv_dialog_motivate_title)).getText().toString());
    }

    @Test
    public void completedWorkoutsBadgeOpensItsDialog() {
        // A completion five days ago, saved before launch so the strip starts with it in history.
        Date won = new Date(System.currentTimeMillis() - 5L * 24 * 3600 * 1000);
        DataManager.sharedInstance().saveHistoryData(new HistoryData(workout(0, 0), null, won));
        launch();
        select(2);
        // On a workout that is not done the badge opens nothing, so the latest dialog is still the
        // same object.
        Dialog before = ShadowDialog.getLatestDialog();
        main.findViewById(R.id.badge_view_main_fragment).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());

        // Position 0 is the completed first workout, so its badge opens the dialog with the
        // completion date in the default locale's long format.
        select(0);
        assertTrue(checkmarks() > 0);
        main.findViewById(R.id.badge_view_main_fragment).performClick();
        Dialog badge = ShadowDialog.getLatestDialog();
        assertTrue(badge instanceof BadgeViewDialog);
        assertTrue(badge.isShowing());
        assertEquals(DateFormat.getDateInstance(DateFormat.LONG).format(won),
                ((TextView) badge.findViewById(R.id.tv_badge_view_dialog_date)).getText().toString());
    }

    @Test
    public void paidUserSeesTheRunsAndJumpsToHistory() {
        Context app = RuntimeEnvironment.getApplication();
        ManagerInitializer.initializedInForeground(app); // the billing manager exists before the paid one replaces it
        // Kept so @After can put the unpaid manager back for the tests that follow.
        billing = ReflectionHelpers.getStaticField(IAManager.class, "instance");
        // A LocalIAManager built by reflection with the paid delegate replaces the static
        // instance, so the app sees the full program as owned.
        ReflectionHelpers.setStaticField(IAManager.class, "instance", ReflectionHelpers.callConstructor(LocalIAManager.class,
                ClassParameter.from(Context.class, app), ClassParameter.from(IiaManagerDelegate.class, new PaidDelegate())));
        // Two completions, so the runs counter shows the single digit 2.
        DataManager.sharedInstance().saveHistoryData(new HistoryData(workout(0, 0), null, new Date()));
        DataManager.sharedInstance().saveHistoryData(new HistoryData(workout(0, 2), null, new Date()));
        launch();

        NumberSwitcher digits = main.findViewById(R.id.ll_main_fragment_reps_count);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_main_fragment_reps).getVisibility());
        assertEquals(1, digits.getChildCount());
        assertEquals("2", ((TextView) ((TextSwitcher) digits.getChildAt(0)).getCurrentView()).getText().toString());
        // Going to four digits and back to 2 must leave one digit switcher, so switchers are
        // dropped as the number shortens.
        digits.switchNumber("1000", false);
        digits.switchNumber("2", false);
        assertEquals(1, digits.getChildCount());
        assertEquals(main.getString(R.string.runs), text(R.id.tv_main_fragment_reps));

        // Tapping the counter opens the history fragment, tagged "2" in the fragment manager.
        click(R.id.ll_main_fragment_reps);
        AppHost.showFrames(main, 1500);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("2") instanceof HistoryFragment);
    }

    /** Billing that owns the full program: set among the tests only. */
    private static class PaidDelegate implements IiaManagerDelegate {
        public String getKey() { return ""; }
        public String getBundleID() { return "Run21K"; }
        public boolean isInDebugMode() { return true; }
        /**
         * Adding the full-program feature is what makes this billing count as paid.
         */
        public void addAppSpecificFeatures(Context context, HashSet<String> features) { features.add("FullProgram_Run21K"); }
        public void onBillingInitialized() { }
    }
}
