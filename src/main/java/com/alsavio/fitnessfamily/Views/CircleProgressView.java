package com.alsavio.fitnessfamily.Views;

import android.animation.Animator;
import android.animation.TimeAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alsavio.fitnessfamily.DataModel.ActivityData;
import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Managers.AppearanceManager;
import com.alsavio.fitnessfamily.R;

/**
 * A ring that fills clockwise from the top with value / max, and a text in its middle.
 *
 * Normal: the progress of the current activity, with the time (or count) left in the middle.
 * UnlockButton: press and hold; the ring fills in UNLOCK_HOLD_DURATION_MS and the animation
 * listener's onAnimationEnd (with no cancel before it) tells that the hold is complete. Letting go earlier cancels the fill
 * (onAnimationCancel, then onAnimationEnd) and the ring empties again.
 */
public class CircleProgressView extends View {

    public enum PresentationMode {
        Normal,
        UnlockButton
    }

    static final long UNLOCK_HOLD_DURATION_MS = 1500;
    private static final long EMPTY_DURATION_MS = 200;

    private PresentationMode mPresentationMode = PresentationMode.Normal;
    private float mValue;
    private float mMax = 100f;
    private String mCenterText = "";
    private int mProgressColor = Color.WHITE;

    private Animator.AnimatorListener mAnimationListener;
    private ValueAnimator mValueAnimator;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public CircleProgressView(Context context) {
        super(context);
        init();
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float stroke = FitnessUtils.dpToPix(6);
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(stroke);
        mTrackPaint.setColor(0x55FFFFFF);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(stroke);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setup(WorkoutInfo workoutInfo, PresentationMode presentationMode) {
        mPresentationMode = presentationMode;
        if (presentationMode == PresentationMode.UnlockButton) {
            mCenterText = getResources().getString(R.string.circle_progress_hold_to_unlock);
        }
        showValue(0f, 100f, false);
    }

    /**
     * Shows the current activity: the part already done and, in the middle, the time left, or
     * the count for activities that are not timed (elapsed null).
     */
    public void update(ActivityData activityData, Double elapsedSeconds, boolean isFirstActivity) {
        mProgressColor = AppearanceManager.sharedInstance().getColorForActivity(activityData);
        float total = activityData.value.floatValue();
        if (elapsedSeconds != null) {
            mCenterText = FitnessUtils.formattedTimeLeftForTime(Math.max(0, total - elapsedSeconds));
            showValue(elapsedSeconds.floatValue(), total, false);
        } else {
            mCenterText = String.valueOf(activityData.value.intValue());
            showValue(0f, total, false);
        }
    }

    public void setAnimationListener(Animator.AnimatorListener listener) {
        mAnimationListener = listener;
    }

    /**
     * Sets the ring to value of max, moving there in EMPTY_DURATION_MS when animated. This never
     * reaches the animation listener.
     */
    public void showValue(float value, float max, boolean animated) {
        stopAnimator();
        mMax = max;
        if (animated) {
            mValueAnimator = ValueAnimator.ofFloat(mValue, value);
            mValueAnimator.setDuration(EMPTY_DURATION_MS);
            mValueAnimator.addUpdateListener(valueUpdateListener);
            mValueAnimator.start();
        } else {
            mValue = value;
            invalidate();
        }
    }

    private final ValueAnimator.AnimatorUpdateListener valueUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            mValue = (Float) animation.getAnimatedValue();
            invalidate();
        }
    };

    private void stopAnimator() {
        if (mValueAnimator != null) {
            ValueAnimator animator = mValueAnimator;
            mValueAnimator = null;
            animator.cancel();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mPresentationMode != PresentationMode.UnlockButton) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startHold();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                releaseHold();
                return true;
        }
        return true;
    }

    /**
     * The fill follows the time held, not the animator duration scale of the device, so a hold
     * takes UNLOCK_HOLD_DURATION_MS even where animations are sped up or turned off.
     */
    private void startHold() {
        stopAnimator();
        final TimeAnimator holdAnimator = new TimeAnimator();
        holdAnimator.setTimeListener(new TimeAnimator.TimeListener() {
            @Override
            public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
                float fraction = Math.min(1f, (float) totalTime / UNLOCK_HOLD_DURATION_MS);
                mValue = mMax * fraction;
                invalidate();
                if (fraction >= 1f && mValueAnimator == animation) {
                    mValueAnimator = null;
                    animation.end();
                }
            }
        });
        if (mAnimationListener != null) {
            holdAnimator.addListener(mAnimationListener);
        }
        mValueAnimator = holdAnimator;
        holdAnimator.start();
    }

    /**
     * Letting go before the ring is full cancels the hold and empties the ring.
     */
    private void releaseHold() {
        if (mValueAnimator != null && mValueAnimator.isRunning()) {
            stopAnimator();
            showValue(0f, mMax, true);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = mTrackPaint.getStrokeWidth() / 2 + 1;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + inset;
        float top = (getHeight() - size) / 2 + inset;
        mOval.set(left, top, left + size - 2 * inset, top + size - 2 * inset);

        canvas.drawOval(mOval, mTrackPaint);
        float sweep = mMax > 0 ? 360f * Math.max(0f, Math.min(1f, mValue / mMax)) : 0f;
        mProgressPaint.setColor(mProgressColor);
        canvas.drawArc(mOval, -90f, sweep, false, mProgressPaint);

        // the text keeps inside the ring: a wider one is drawn smaller
        mTextPaint.setTextSize(FitnessUtils.dpToPix(14));
        float room = mOval.width() - 2 * mTrackPaint.getStrokeWidth();
        float width = mTextPaint.measureText(mCenterText);
        if (width > room) {
            mTextPaint.setTextSize(mTextPaint.getTextSize() * room / width);
        }
        float textY = mOval.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(mCenterText, mOval.centerX(), textY, mTextPaint);
    }
}
