package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.TaskStackBuilder;

import com.alsavio.fitnessfamily.Managers.BaseManager;

/**
 * Brings the user back to the running workout. It is started on top of the workout screen and
 * only closes itself, which shows the workout. Started alone (the first screen of its task, e.g.
 * from the workout notification) it opens the workout screen of the active workout, over the
 * main screen, itself.
 */
public class WorkoutResumingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int workoutID = BaseManager.getActiveWorkoutID();
        if (isTaskRoot() && workoutID != -1) {
            Intent workoutIntent = new Intent(this, WorkoutActivity.class);
            workoutIntent.putExtra("extraKeyWorkoutActivity", workoutID);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addNextIntent(new Intent(this, MainActivity.class));
            stackBuilder.addNextIntent(workoutIntent);
            stackBuilder.startActivities();
        }
        finish();
    }
}
