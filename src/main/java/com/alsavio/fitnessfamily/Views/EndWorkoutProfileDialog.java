package com.alsavio.fitnessfamily.Views;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.alsavio.fitnessfamily.R;
import com.nortedex.usermanager.model.OnWeightSetListener;
import com.nortedex.usermanager.model.Views.ProfileSelectionView;

/**
 * Asks for the body weight that calories need, with the profile rows: the weight row opens the
 * profile's weight picker, which stores the weight in the user profile. The dialog then reports
 * the weight in kg and closes.
 */
public class EndWorkoutProfileDialog extends BaseDialog {

    private OnWeightChangedListener onWeightChangedListener;

    public EndWorkoutProfileDialog(Activity activity) {
        super(activity);
        setContentView(R.layout.dialog_end_workout_profile);

        // Built on the activity itself: the weight row opens its picker on the view's context,
        // which must be an Activity, and the dialog's own context is not.
        ProfileSelectionView profileView = new ProfileSelectionView(activity);
        ((ViewGroup) findViewById(R.id.fl_end_workout_profile_dialog_container)).addView(profileView);
        profileView.setup();
        profileView.setOnWeightSetListener(new OnWeightSetListener() {
            @Override
            public void onSet(double weightKg) {
                if (onWeightChangedListener != null) {
                    onWeightChangedListener.onWeightChanged(weightKg);
                }
                dismiss();
            }
        });

        findViewById(R.id.tv_end_workout_profile_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOnWeightChangedListener(OnWeightChangedListener listener) {
        onWeightChangedListener = listener;
    }

    public interface OnWeightChangedListener {
        void onWeightChanged(double kgsOfWeight);
    }
}
