package com.alsavio.fitnessfamily.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Managers.AppearanceManager;
import com.alsavio.fitnessfamily.R;

/**
 * The badge of a workout: the badge picture, in colour once the workout is completed and grey
 * before, with the badge name under it when asked for.
 */
public class BadgeView extends LinearLayout {

    private static final int BADGE_SIZE_MEDIUM_DP = 90;

    private ImageView ivBadge;
    private TextView tvBadgeName;

    public BadgeView(Context context) {
        super(context);
        init(null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * The name's colour is the layout's android:textColor, dark when none is given.
     */
    private void init(AttributeSet attrs) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        ivBadge = new ImageView(getContext());
        ivBadge.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(ivBadge, new LayoutParams(FitnessUtils.dpToPix(BADGE_SIZE_MEDIUM_DP), FitnessUtils.dpToPix(BADGE_SIZE_MEDIUM_DP)));

        tvBadgeName = new TextView(getContext());
        tvBadgeName.setGravity(Gravity.CENTER);
        int nameColor = attrs == null ? 0 : attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "textColor", 0);
        tvBadgeName.setTextColor(getResources().getColor(nameColor != 0 ? nameColor : R.color.badge_name_text));
        tvBadgeName.setVisibility(GONE);
        addView(tvBadgeName, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setVisualContentForWorkout(WorkoutInfo workoutInfo, boolean isCompleted, AppearanceManager.BadgeSize badgeSize) {
        setVisualContentForWorkout(workoutInfo, isCompleted, badgeSize, false);
    }

    /**
     * The app uses only the medium badge size, the size the picture is built with.
     *
     * @param showName whether the badge name is shown under the picture
     */
    public void setVisualContentForWorkout(WorkoutInfo workoutInfo, boolean isCompleted, AppearanceManager.BadgeSize badgeSize, boolean showName) {
        ivBadge.setImageResource(isCompleted ? R.drawable.badge_earned : R.drawable.badge_not_earned);

        String badgeName = FitnessUtils.getLocalizedBadgeName(workoutInfo.badgeName);
        tvBadgeName.setText(badgeName.toUpperCase());
        tvBadgeName.setVisibility(showName && !badgeName.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The wins grid shows every badge with its name, in white on the grid's dark box.
     */
    public void setVisualContentForWinsDisplay(WorkoutInfo workoutInfo, boolean isCompleted, AppearanceManager.BadgeSize badgeSize) {
        setVisualContentForWorkout(workoutInfo, isCompleted, badgeSize, true);
        tvBadgeName.setTextColor(getResources().getColor(android.R.color.white));
    }

    /**
     * Size of the badge name, in sp.
     */
    public void setTextSize(float size) {
        tvBadgeName.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }
}
