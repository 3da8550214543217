/*
 * Drives LevelsSelectionActivity under Robolectric and checks the outcome against the DataManager
 * singleton. open builds the activity from an intent that carries the back flag only when one is
 * given. A level is picked through the list view's shadow. Reloading the data before the checks
 * shows the level reached storage, not just the in-memory settings.
 */
package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.alsavio.fitnessfamily.DataModel.LevelData;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Picking a level stores it as the current and last level, kept across a reload; with back
 * disabled (first run of a plan with several levels) Back cannot leave without a pick.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelsSelectionActivityTest {

    /**
     * Passing null leaves the extra out altogether, so the activity uses its own default; the
     * second test shows that default lets Back finish.
     */
    private LevelsSelectionActivity open(Boolean backEnabled) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LevelsSelectionActivity.class);
        if (backEnabled != null) {
            intent.putExtra("levelSelectionBackEnabled", backEnabled);
        }
        return Robolectric.buildActivity(LevelsSelectionActivity.class, intent).setup().get();
    }

    @Test
    public void pickedLevelIsStoredAndKept() {
        LevelsSelectionActivity activity = open(false);
        ListView listView = activity.findViewById(R.id.lv_levels_selection);
        // The last row is used so the pick differs from level 0; the same index selects the
        // expected LevelData from levelsArray, so the list rows must follow the plan's level
        // order.
        int last = listView.getAdapter().getCount() - 1;
        LevelData picked = DataManager.sharedInstance().currentWorkoutPlan.levelsArray.get(last);

        shadowOf(listView).performItemClick(last);

        assertTrue(activity.isFinishing());
        // Reload from storage so the asserts below see what was saved, not only the fields in
        // memory.
        DataManager.sharedInstance().reloadData();
        assertEquals(picked.levelID, DataManager.sharedInstance().appSettings.currentLevelID);
        assertEquals(picked.levelID, DataManager.sharedInstance().appSettings.lastLevelID);
    }

    @Test
    public void backLeavesOnlyWhenEnabled() {
        LevelsSelectionActivity firstRun = open(false);
        // With the flag false the activity stays open, so a first run cannot leave without a
        // level.
        firstRun.onBackPressed();
        assertFalse(firstRun.isFinishing());

        LevelsSelectionActivity fromSettings = open(null);
        fromSettings.onBackPressed();
        assertTrue(fromSettings.isFinishing());
    }
}
