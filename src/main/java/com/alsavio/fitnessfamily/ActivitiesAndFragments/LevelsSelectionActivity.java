/*
 * Shows the current plan's levels in a list and makes the tapped one the active level. onCreate
 * reads the Back flag and the level list from DataManager, then hands the same list to the inner
 * adapter and to the click listener. onLevelPicked writes the choice into the shared AppSettings
 * and saves it before the screen closes.
 */
package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alsavio.fitnessfamily.DataModel.AppSettings;
import com.alsavio.fitnessfamily.DataModel.LevelData;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.R;

import java.util.ArrayList;

/**
 * Lists the levels of the plan; the level tapped becomes the current one and is saved. With the
 * extra "levelSelectionBackEnabled" false (the first run of a plan with several levels) Back
 * does nothing, so a level must be picked.
 */
public class LevelsSelectionActivity extends BaseActivity {

    public static final String EXTRA_BACK_ENABLED = "levelSelectionBackEnabled";

    private boolean isBackEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_levels_selection);

        // Defaults to true, so callers that pass no extra keep a working Back button.
        isBackEnabled = getIntent().getBooleanExtra(EXTRA_BACK_ENABLED, true);

        // The adapter and the click listener share this one list, so a row's position indexes
        // straight into it.
        final ArrayList<LevelData> levels = DataManager.sharedInstance().currentWorkoutPlan.levelsArray;
        ListView listView = findViewById(R.id.lv_levels_selection);
        listView.setAdapter(new LevelsAdapter(levels));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onLevelPicked(levels.get(position));
            }
        });
    }

    private void onLevelPicked(LevelData levelData) {
        AppSettings settings = DataManager.sharedInstance().appSettings;
        // Both ids get the picked level, so lastLevelID stops being -1 from this point on.
        settings.currentLevelID = levelData.levelID;
        settings.lastLevelID = levelData.levelID;
        // Saved before finish(), so the screen that reappears already reads the new level.
        DataManager.sharedInstance().saveSettingsToArchive();
        finish();
    }

    @Override
    public void onBackPressed() {
        // When Back is disabled the press is swallowed and super is never called, so only a tap on
        // a level closes the screen.
        if (isBackEnabled) {
            super.onBackPressed();
        }
    }

    private class LevelsAdapter extends ArrayAdapter<LevelData> {

        LevelsAdapter(ArrayList<LevelData> levels) {
            super(LevelsSelectionActivity.this, R.layout.row_levels_selection, levels);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list offers one and inflates a new row only
            // otherwise.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(LevelsSelectionActivity.this).inflate(R.layout.row_levels_selection, parent, false);
            LevelData levelData = getItem(position);
            ((TextView) row.findViewById(R.id.tv_row_levels_selection_difficulty)).setText(levelData.levelDifficultyName.toUpperCase());
            ((TextView) row.findViewById(R.id.tv_row_levels_selection_name)).setText(levelData.levelName);
            return row;
        }
    }
}
