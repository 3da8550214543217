/*
 * Row view built in code: init adds a coloured fill view and a title over it, and the update
 * methods set the fill's width to a fraction of the row's width. The fraction is kept in
 * mFraction, clamped to 0..1. A value set before layout, when the width is still 0, is applied
 * again by the posted runnable once the row has a width, and that runnable then tells the loading
 * listener.
 */
package com.alsavio.fitnessfamily.Views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alsavio.fitnessfamily.DataModel.ActivityData;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Managers.AppearanceManager;
import com.alsavio.fitnessfamily.Managers.DataManager;

import java.util.ArrayList;

/**
 * One row of GreatWorkoutProgressView: a group of activities of one exercise, named after its
 * first activity, with a fill that shows how far the group is done.
 */
public class GreatActivityProgressView extends FrameLayout {

    public interface OnViewLoadedListener {
        void onLoad();
    }

    /**
     * The group's first activity gives the row its colour and its title, and decides whether it is
     * time-based.
     */
    ActivityData mainActivity;

    private ArrayList<ActivityData> mGroup;
    private View mFillView;
    private TextView mTitleView;
    private OnViewLoadedListener mLoadingListener;
    private float mFraction;

    public GreatActivityProgressView(Context context) {
        super(context);
    }

    public void setLoadingListener(OnViewLoadedListener listener) {
        mLoadingListener = listener;
    }

    /**
     * The group must hold at least one activity, because its first one is read at once. A group of
     * three gets " x3" after the title; a single activity gets the bare title.
     */
    public void init(ArrayList<ActivityData> group, int presentationMode, int rowIndex) {
        mGroup = group;
        mainActivity = group.get(0);

        mFillView = new View(getContext());
        mFillView.setBackgroundColor(AppearanceManager.sharedInstance().getColorForActivity(mainActivity));
        // Starts 0 wide; setFraction gives it its width.
        addView(mFillView, new LayoutParams(0, LayoutParams.MATCH_PARENT));

        mTitleView = new TextView(getContext());
        mTitleView.setTextColor(Color.WHITE);
        mTitleView.setGravity(Gravity.CENTER_VERTICAL);
        mTitleView.setPadding(FitnessUtils.dpToPix(12), 0, FitnessUtils.dpToPix(12), 0);
        String title = FitnessUtils.getStringForActivityType(mainActivity.activityType).toUpperCase();
        mTitleView.setText(group.size() > 1 ? title + " x" + group.size() : title);
        addView(mTitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // the row is ready once it is laid out
        post(new Runnable() {
            @Override
            public void run() {
                setFraction(mFraction);
                if (mLoadingListener != null) {
                    mLoadingListener.onLoad();
                }
            }
        });
    }

    public boolean isTimeBasedRow() {
        return DataManager.sharedInstance().isTimeBasedActivity(mainActivity);
    }

    public void updateWithPercent(float percent) {
        setFraction(percent);
    }

    /**
     * The activities of the group before index are done.
     */
    public void updateWithIndex(int index) {
        // Example: index 2 in a group of 4 fills half the row. An index past the end is clamped to
        // a full fill.
        setFraction((float) index / mGroup.size());
    }

    public void updateToCompleted() {
        setFraction(1f);
    }

    public void updateToIncompleted() {
        setFraction(0f);
    }

    private void setFraction(float fraction) {
        mFraction = Math.max(0f, Math.min(1f, fraction));
        if (mFillView != null) {
            LayoutParams params = (LayoutParams) mFillView.getLayoutParams();
            // Example: a 300 px row at fraction 0.25 gets a 75 px fill. Before layout getWidth()
            // is 0, so the fill stays empty until the posted runnable reapplies mFraction.
            params.width = (int) (getWidth() * mFraction);
            mFillView.setLayoutParams(params);
        }
    }
}
