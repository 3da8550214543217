package com.alsavio.fitnessfamily.Views;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.R;

/**
 * The "inspiration" of a week of the plan, opened from the first day of the week. It is built
 * not focusable so that showing it does not bring back the hidden system bars; the caller makes
 * it focusable once it is shown.
 */
public class DialogMotivate extends BaseDialog {

    public DialogMotivate(Activity activity, WorkoutInfo workoutInfo) {
        super(activity);
        setContentView(R.layout.dialog_motivate);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        // One text per week; a plan longer than the list starts it over.
        String[] texts = activity.getResources().getStringArray(R.array.dialog_motivate_week_texts);
        int week = workoutInfo.weekNumber;
        ((TextView) findViewById(R.id.tv_dialog_motivate_title)).setText(activity.getString(R.string.dialog_motivate_title, week));
        ((TextView) findViewById(R.id.tv_dialog_motivate_message)).setText(texts[(Math.max(week, 1) - 1) % texts.length]);

        findViewById(R.id.tv_dialog_motivate_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
