package com.alsavio.fitnessfamily.Views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.alsavio.fitnessfamily.DataModel.ActivityData;
import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Managers.AppearanceManager;

import java.util.ArrayList;

/**
 * Progress bar of a workout: one block per activity, as wide as its share of the workout, in
 * the activity's colour. The first block is the warm-up, the last the cool-down, the blocks
 * between are the active part. What is still to come is darkened; the current block is
 * underlined. The fraction given to updateWithPercent applies to the warm-up block, the
 * cool-down block or the whole active part, depending on the activity mode.
 */
public class WorkoutProgressView extends View {

    public enum ProgressViewPresentationMode {
        ProgressViewPresentationModeRegular,
        ProgressViewPresentationModeLock
    }

    public enum ProgressViewActivityMode {
        ProgressViewActivityModeWarmUp,
        ProgressViewActivityModeCoolDown,
        ProgressViewActivityModeActive
    }

    private static final int kToComeColor = 0x80000000;

    private WorkoutInfo mWorkoutInfo;
    private ProgressViewPresentationMode mPresentationMode = ProgressViewPresentationMode.ProgressViewPresentationModeRegular;
    private ProgressViewActivityMode mActivityMode = ProgressViewActivityMode.ProgressViewActivityModeWarmUp;
    private int mCurrentIndex;
    private float mPercent;
    private ValueAnimator mPercentAnimator;

    /**
     * The blocks drawn once at the view's size.
     */
    private Bitmap mBlocksBitmap;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WorkoutProgressView(Context context) {
        super(context);
    }

    public WorkoutProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WorkoutProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setupView(WorkoutInfo workoutInfo, ProgressViewPresentationMode presentationMode) {
        mWorkoutInfo = workoutInfo;
        mPresentationMode = presentationMode;
        mCurrentIndex = 0;
        mPercent = 0;
        reDraw();
    }

    public void setActivityMode(ProgressViewActivityMode activityMode) {
        mActivityMode = activityMode;
        invalidate();
    }

    public void updateVBarsWithIndex(int activityIndex) {
        mCurrentIndex = activityIndex;
        invalidate();
    }

    public void updateWithPercent(float percent) {
        if (mPercentAnimator != null) {
            mPercentAnimator.cancel();
        }
        setPercent(percent);
    }

    public void updateWithPercent(float percent, boolean animated, int durationMs) {
        if (!animated) {
            updateWithPercent(percent);
            return;
        }
        if (mPercentAnimator != null) {
            mPercentAnimator.cancel();
        }
        mPercentAnimator = ValueAnimator.ofFloat(mPercent, percent);
        mPercentAnimator.setDuration(durationMs);
        mPercentAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setPercent((Float) animation.getAnimatedValue());
            }
        });
        mPercentAnimator.start();
    }

    private void setPercent(float percent) {
        mPercent = Math.max(0f, Math.min(1f, percent));
        invalidate();
    }

    /**
     * Draws the blocks anew, e.g. after the view was hidden.
     */
    public void reDraw() {
        clearBitmaps();
        invalidate();
    }

    public void clearBitmaps() {
        if (mBlocksBitmap != null) {
            mBlocksBitmap.recycle();
            mBlocksBitmap = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clearBitmaps();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ArrayList<ActivityData> activities = mWorkoutInfo == null ? null : mWorkoutInfo.activitiesArray;
        int width = getWidth();
        int height = getHeight();
        if (activities == null || activities.isEmpty() || width <= 0 || height <= 0) {
            return;
        }

        float[] edges = blockEdges(activities, width);
        if (mBlocksBitmap == null) {
            mBlocksBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            drawBlocks(new Canvas(mBlocksBitmap), activities, edges, height);
        }
        canvas.drawBitmap(mBlocksBitmap, 0, 0, null);

        // what is still to come
        float progressX = progressX(activities.size(), edges);
        mPaint.setColor(kToComeColor);
        canvas.drawRect(progressX, 0, width, height, mPaint);

        // the current block
        if (mCurrentIndex >= 0 && mCurrentIndex < activities.size()) {
            float lineHeight = FitnessUtils.dpToPix(mPresentationMode == ProgressViewPresentationMode.ProgressViewPresentationModeLock ? 3 : 2);
            mPaint.setColor(Color.WHITE);
            canvas.drawRect(edges[mCurrentIndex], height - lineHeight, edges[mCurrentIndex + 1], height, mPaint);
        }
    }

    /**
     * x of the start of every block, and the width at the end. Each block is as wide as its
     * share of the workout's time.
     */
    private float[] blockEdges(ArrayList<ActivityData> activities, int width) {
        double total = 0;
        for (ActivityData activityData : activities) {
            total += activityData.value.doubleValue();
        }
        float[] edges = new float[activities.size() + 1];
        double sum = 0;
        for (int i = 0; i < activities.size(); i++) {
            edges[i] = total > 0 ? (float) (width * sum / total) : (float) width * i / activities.size();
            sum += activities.get(i).value.doubleValue();
        }
        edges[activities.size()] = width;
        return edges;
    }

    private void drawBlocks(Canvas canvas, ArrayList<ActivityData> activities, float[] edges, int height) {
        Paint paint = new Paint();
        int gap = FitnessUtils.dpToPix(1);
        for (int i = 0; i < activities.size(); i++) {
            paint.setColor(AppearanceManager.sharedInstance().getColorForActivity(activities.get(i)));
            float right = i < activities.size() - 1 ? edges[i + 1] - gap : edges[i + 1];
            canvas.drawRect(edges[i], 0, Math.max(edges[i], right), height, paint);
        }
    }

    private float progressX(int count, float[] edges) {
        switch (mActivityMode) {
            case ProgressViewActivityModeWarmUp:
                return edges[0] + (edges[1] - edges[0]) * mPercent;
            case ProgressViewActivityModeCoolDown:
                return edges[count - 1] + (edges[count] - edges[count - 1]) * mPercent;
            case ProgressViewActivityModeActive:
            default:
                // the active part runs from the end of the warm-up to the start of the cool-down
                float start = edges[Math.min(1, count - 1)];
                float end = edges[Math.max(count - 1, 1)];
                return start + (end - start) * mPercent;
        }
    }
}
