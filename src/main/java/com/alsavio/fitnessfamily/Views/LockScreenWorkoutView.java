/*
 * Shows the running workout as an overlay on the lock screen, with an ad banner, four labels, a
 * progress view and a circular unlock button, all taken from one inflated layout. Callers push
 * text, colors, progress and bar index through the update setters, each of which does nothing if
 * its view was not found. show() and hide() slide the top and bottom panels in and out and flip
 * the isShown flag, which also decides whether percent updates reach the progress view. A
 * finished, uncanceled unlock animation calls the dismiss callback, and a canceled one shakes the
 * button. The owner must call onDestroyed() to release the progress view's bitmaps.
 */
package com.alsavio.fitnessfamily.Views;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alsavio.fitnessfamily.Animations.BaseAnimatorListener;
import com.alsavio.fitnessfamily.Animations.F22BounceInterpolator;
import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.Helpers.AdHelper;
import com.alsavio.fitnessfamily.R;
import com.google.android.gms.ads.AdView;

public class LockScreenWorkoutView extends FrameLayout{

    private TextView tvCurrentActivity;
    private TextView tvActivityTimeLeft;
    private TextView tvNextActivity;
    private TextView tvWorkoutTimeLeft;

    private WorkoutProgressView progressView;
    private CircleProgressView unlockButton;
    /**
     * Tracks only show() and hide() calls, not real visibility: it becomes true at the start of
     * show() and false at the start of hide(), before either animation ends.
     */
    private boolean isShown;
    private OnDismissCallback dismissCallback;
	private AdView mAdView;
	private AdHelper mAdHelper;


	public LockScreenWorkoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LockScreenWorkoutView(Context context) {
        super(context);
        init();
    }

    public LockScreenWorkoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setDismissCallback(OnDismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    /**
     * Every constructor runs this, so the views are found once; any id missing from the layout
     * leaves its field null.
     */
    private void init() {

        inflate(getContext(), R.layout.fragment_screen_lock, this);
	    mAdView = findViewById(R.id.lock_screen_ad_view);
	    mAdHelper = new AdHelper(getContext());
	    mAdHelper.initAd(mAdView, null);
        tvCurrentActivity = findViewById(R.id.tv_lock_screen_top_label);
	    tvActivityTimeLeft = findViewById(R.id.tv_lock_screen_activity_time_left);
	    tvNextActivity = findViewById(R.id.tv_lock_screen_next_activity);
	    tvWorkoutTimeLeft = findViewById(R.id.tv_lock_screen_bottom_label);

	    progressView = findViewById(R.id.lock_screen_progress_view);

        unlockButton = findViewById(R.id.lock_screen_unlock_circle);
        unlockButton.setup(null, CircleProgressView.PresentationMode.UnlockButton);
        unlockButton.setAnimationListener(new BaseAnimatorListener() {

            // Kept per listener and reset in onAnimationStart, so a cancel on an earlier press
            // does not block a later press that completes.
            private boolean isCanceled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                // Animator calls onAnimationEnd after onAnimationCancel as well, so this flag is
                // what stops a canceled press from dismissing.
                isCanceled = true;
                shakeUnlockButton();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(!isCanceled && dismissCallback != null){
                    dismissCallback.onDismiss();
                    // Sets the button back to 0 out of 100 after dismissing, so it starts empty
                    // the next time it is shown.
                    unlockButton.showValue(0f, 100f, false);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                isCanceled = false;
            }
        });
    }

    public void setupWorkoutProgressView(WorkoutInfo workoutInfo){
        if(progressView != null) {
            progressView.setupView(workoutInfo, WorkoutProgressView.ProgressViewPresentationMode.ProgressViewPresentationModeLock);
        }
    }

    public void updateProgressViewMode(WorkoutProgressView.ProgressViewActivityMode progressViewActivityMode) {
        if(progressView != null) {
            progressView.setActivityMode(progressViewActivityMode);
        }
    }

    public void updateProgressViewWithPercent(float percent){
        // Percent updates are dropped while hidden, judged by the overridden isShown() rather than
        // the view tree.
        if(progressView != null && isShown()) {
            progressView.updateWithPercent(percent);
        }
    }

    public void updateProgressViewIndex(int index){
        if(progressView != null) {
            progressView.updateVBarsWithIndex(index);
        }
    }

    public void updateTopLabel(String text, int color) {
        if(tvCurrentActivity != null){
            tvCurrentActivity.setText(text);
            tvCurrentActivity.setTextColor(color);
        }
    }

    public void updateTopViewColor(int color) {
        if(tvActivityTimeLeft != null){
            // The color goes on the parent of the time-left label, so this relies on that label
            // sitting directly inside the top panel's container.
            View root = (View)tvActivityTimeLeft.getParent();
            root.setBackgroundColor(color);
        }
    }

    public void updateActivityTimeLeftTextColor(int color) {
        if(tvActivityTimeLeft != null){
            tvActivityTimeLeft.setTextColor(color);
        }
    }

    public void updateNextActivityTextColor(int color) {
        if(tvNextActivity != null){
            tvNextActivity.setTextColor(color);
        }
    }

    public void updateWorkoutTimeLeft(String text){
	    if(tvWorkoutTimeLeft != null){
		    // A space is put in front of the text, so "12:00" is shown as " 12:00".
		    tvWorkoutTimeLeft.setText(" " + text);
	    }
    }

    public void updateActivityTimeLeft(String text){
	    if(tvActivityTimeLeft != null){
		    tvActivityTimeLeft.setText(text);
	    }
    }

    public void updateNextActivityLabel(String text){
	    if(tvNextActivity != null){
		    tvNextActivity.setText(text);
	    }
    }

    public void show(){

        // Set before the animations start, so percent updates are accepted while the panels are
        // still sliding in.
        isShown = true;

        Animation bottomSlideUpIn = AnimationUtils.loadAnimation(getContext(), R.anim.abc_slide_in_bottom);
        Animation topSlideDownIn = AnimationUtils.loadAnimation(getContext(), R.anim.abc_slide_in_top);

        bottomSlideUpIn.setInterpolator(new F22BounceInterpolator());
        topSlideDownIn.setInterpolator(new F22BounceInterpolator());

        // The two slides and the button's scale and fade all last 1000 ms, so they start and end
        // together.
        final int duration = 1000;
        bottomSlideUpIn.setDuration(duration);
        topSlideDownIn.setDuration(duration);

        topSlideDownIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Percent updates were skipped while hidden, so the progress view is redrawn as
                // its panel begins to appear.
                progressView.reDraw();
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Grows the button from half size to full size around its center, since both pivots are
        // 0.5 relative to the button.
        Animation scaleAnimation = new ScaleAnimation(0.5f, 1f, 0.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(duration);

        Animation alphaAnimation = new AlphaAnimation(0.5f, 1f);
        alphaAnimation.setDuration(duration);

        // Passing true makes the scale and the fade share one interpolator.
        AnimationSet unlockButtonAnimationSet = new AnimationSet(true);
        unlockButtonAnimationSet.addAnimation(scaleAnimation);
        unlockButtonAnimationSet.addAnimation(alphaAnimation);

        // hide() leaves the whole view GONE, so it must be made visible again before any animation
        // can be seen.
        setVisibility(View.VISIBLE);
        unlockButton.setVisibility(View.VISIBLE);

        unlockButton.startAnimation(unlockButtonAnimationSet);

        // The top panel is the progress view's parent and the bottom panel is the parent of the
        // workout time label; hide() uses the same two views.
        View topView = (View)progressView.getParent();
        topView.startAnimation(topSlideDownIn);

        View bottomView = (View)tvWorkoutTimeLeft.getParent();
        bottomView.startAnimation(bottomSlideUpIn);
    }

    public void hide(){
        isShown = false;

        Animation topViewOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.abc_slide_out_top);
        Animation bottomViewOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.abc_slide_out_bottom);

        // The button is hidden at once, with no animation.
        unlockButton.setVisibility(View.INVISIBLE);

        bottomViewOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only the bottom slide-out has a listener, so the whole view becomes GONE when
                // that animation ends, whatever the top animation is doing.
                setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        View topView = (View)progressView.getParent();
        topView.startAnimation(topViewOutAnimation);

        View bottomView = (View)tvWorkoutTimeLeft.getParent();
        bottomView.startAnimation(bottomViewOutAnimation);

    }

    @Override
    public boolean isShown() {
        return isShown;
    }

    private void shakeUnlockButton(){
        // Moves from 10 px left to 10 px right in 40 ms; three repeats in REVERSE mode give four
        // passes, 160 ms in all.
        Animation shake = new TranslateAnimation(-10, 10, 0, 0);
        shake.setDuration(40);
        shake.setRepeatCount(3);
        shake.setRepeatMode(Animation.REVERSE);

        unlockButton.startAnimation(shake);
    }

    public interface OnDismissCallback{
        void onDismiss();
    }

    /**
     * Only clears the progress view's bitmaps; nothing else here is released.
     */
    public void onDestroyed() {
        clearProgressViewBitmaps();
    }

    private void clearProgressViewBitmaps(){
       progressView.clearBitmaps();
    }
}
