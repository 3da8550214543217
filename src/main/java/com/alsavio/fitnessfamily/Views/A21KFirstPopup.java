package com.alsavio.fitnessfamily.Views;

import android.app.Activity;
import android.view.View;

import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.R;

/**
 * Welcome popup of 21K Runner, shown on the first opening of the plan screen only. Whether it
 * was shown is kept in the preferences.
 */
public class A21KFirstPopup extends BaseDialog {

    private static final String KEY_WAS_SHOWN = "a21k_first_popup_was_shown";

    private A21KFirstPopup(Activity activity) {
        super(activity);
        setContentView(R.layout.dialog_a21k_first_popup);
        findViewById(R.id.tv_a21k_first_popup_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public static void tryToShow(Activity activity) {
        if (activity == null || activity.isFinishing() || FitnessUtils.getSharedPreferences().getBoolean(KEY_WAS_SHOWN, false)) {
            return;
        }
        FitnessUtils.writeToPreference(KEY_WAS_SHOWN, true);
        new A21KFirstPopup(activity).show();
    }
}
