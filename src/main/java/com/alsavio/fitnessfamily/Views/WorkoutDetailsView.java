/*
 * Draws a workout as a horizontal strip: a warmup block at the bottom left, a cooldown block at
 * the bottom right, and a center area between two thin separator lines. The center area holds the
 * total active minutes, per-segment time labels and one bitmap of side-by-side colored bars, each
 * as wide as its activity's share of the total. loadNewWorkout waits for a nonzero width, filters
 * the active activities and sums their values into totalDuration, then reloadViewAnimated removes
 * all children and rebuilds them. The build order matters because each step positions itself from
 * the layout params of views added before it: separators from the blocks, the center view from the
 * separators, and the bars from the center and warmup views. The bars bitmap is kept in
 * mBitmapsArray, recycled on every rebuild and on detach, and drawn again on reattach.
 */
package com.alsavio.fitnessfamily.Views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alsavio.fitnessfamily.DataModel.ActivityData;
import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.Helpers.CSColor;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Helpers.Log;
import com.alsavio.fitnessfamily.Managers.AppearanceManager;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * View showing a workout's warmup, activity bars and cooldown
 */
public class WorkoutDetailsView extends FrameLayout {

    /**
     * Height left after the top and bottom gaps; computed once in init and used for kBigMaxHeight
     * and maxAddedHeightForValue.
     */
    private int drawableHeight;

    // Last workout that loaded
    public WorkoutInfo workout;

    // Activities of the workout that count as active
    public ArrayList<ActivityData> activeActivities;

    private double totalWalk;
    private double totalRun;
    private double totalFaster;
    private double longestRun;
    /**
     * Sum of the values of the active activities, rebuilt in setAWorkout; addHBars divides the
     * center width by it and addCenterLabels shows it in minutes.
     */
    private float totalDuration;

    /**
     * Font sizes in dp for the minute labels and the sub-labels, each floored at a
     * locale-dependent minimum in init.
     */
    private double kLabelFontSize;
    private double kSubLabelFontSize;
    /**
     * Floor for the block heights, so a very short view still gets 18dp blocks.
     */
    private int kWarmupHightMinimum;
    private int kCooldownHightMinimum;
    private int kCheckmarkMinimumH;
    private int kLableVGaps;
    private int kLabelLeading;
    private int kTopGap;
    private int kBottomGap;
    private int kSeperatorXGap;
    private int kSeperatorWidth;
    private int kLableMinimumH;
    private int kBarsMaxWidth;
    private float kBigMaxHeight;
    /**
     * Minimum vertical bar height, sized in init to fit a bar label, a checkmark and their gaps.
     */
    private int kBigMinHeight;
    private float maxAddedHeightForValue;
    private float kFinalAnimationDuration;
    /**
     * True when the last load asked for the compact end-of-workout layout; then labels are skipped
     * and the separator lines hidden.
     */
    private boolean isEndWorkoutView = false;
    private FrameLayout warmupView;
    private FrameLayout cooldownView;
    private FrameLayout centerView;

    // Warmup Text Label & Sub-Label
    private FitnessTextView warmupLabel;
    private FitnessTextView warmupSubLabel;
    /**
     * Block width as a percent of the view width, applied after integer division by 100 (see
     * addWarmupView).
     */
    private final int kWarmupWidthPrecents = 19;
    /**
     * Block height as a percent of the view height; setSizesToEndWorkoutView raises it to 60.
     */
    private int kWarmupHightPrecents = 20;
    private final String kFitnessWarmupText = FitnessUtils.stringForResourceId(R.string.stretch);
    /**
     * Spaces become line breaks so a two-word caption stacks on two lines inside the 40dp
     * sub-label.
     */
    private final String kRunningWarmupText = FitnessUtils.stringForResourceId(R.string.warm_up).replace(" ", "\n");
    private final String kWarmupText = kRunningWarmupText;

    // CoolDown Text Label & Sub-Label
    private FitnessTextView cooldownLabel;
    private FitnessTextView cooldownSubLabel;
    private final int kCooldownWidthPrecents = 19;
    private int kCooldownHightPrecents = 20;
    private final String kFitnessCooldownText = FitnessUtils.stringForResourceId(R.string.stretch);
    private final String kRunningCooldownText = FitnessUtils.stringForResourceId(R.string.cool_down).replace(" ", "\n");
    private final String kCooldownText = kRunningCooldownText;

    // V Bars gaps
    private int kFitnessTopGap;
    private int kFitnessBottomGap;
    private int kRunningTopGap;
    /**
     * With a zero bottom gap the warmup and cooldown blocks and the bars touch the bottom edge of
     * the view.
     */
    private int kRunningBottomGap = 0;
    private final int kGapWidthPrecentsFromBarWidth = 10;
    
    /**
     * Set on each load; when true, checkmarks are added to the blocks and the center.
     */
    private boolean isCompleted;
    private FrameLayout leftSeperatorView;
    private FrameLayout rightSeperatorView;
    // ------------------------------------------------------------------------
    //  COMPLETION ANIMATIONS
    // ------------------------------------------------------------------------
    private final float kAnimationDuration = 0.2f;
    /**
     * Chooses between a staggered slide-in of the vertical bars and placing them at once.
     */
    private boolean kAnimateUp = true;
    private boolean kAnimateDown = false;

    /**
     * Bitmaps drawn by addHBars; recycleBitmaps recycles and clears them.
     */
    private ArrayList<Bitmap> mBitmapsArray;
    /**
     * Vertical bar containers built by addVBars in activity order, walked by its animation loop.
     */
    public ArrayList<FrameLayout> vBarsArr;

    private final int kBarsLableFontSize = 16;

    public WorkoutDetailsView(Context context) {
        this(context, null);
    }

    public WorkoutDetailsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WorkoutDetailsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // kAnimateDown is false, so this is 0.2f.
        kFinalAnimationDuration = kAnimateDown ? 0.1f : 0.2f;
        // In the layout editor preview init is skipped and the size fields keep their defaults.
        if(!isInEditMode()) {
            init();
        }
    }

    private void init() {

        mBitmapsArray = new ArrayList<>();
        kWarmupHightMinimum = FitnessUtils.dpToPix(18);
        kCooldownHightMinimum = FitnessUtils.dpToPix(18);
        kCheckmarkMinimumH = FitnessUtils.dpToPix(11);
        kLableVGaps = FitnessUtils.dpToPix(5);
        
        kFitnessTopGap = FitnessUtils.dpToPix(1);
        kRunningTopGap = FitnessUtils.dpToPix(1);
        kTopGap = kRunningTopGap;

        kFitnessBottomGap = FitnessUtils.dpToPix(1);
        kBottomGap = kRunningBottomGap;

        kLabelLeading = FitnessUtils.dpToPix(3);

        // Add gaps for seperators
        kSeperatorXGap = FitnessUtils.dpToPix(2);
        kSeperatorWidth = FitnessUtils.dpToPix(1);
        kLableMinimumH = FitnessUtils.dpToPix(18);
        // Derived from the height the view reports at construction time.
        drawableHeight = getHeight() - kTopGap - kBottomGap;
        maxAddedHeightForValue = drawableHeight * 0.45f;
        kBigMaxHeight = (float) (drawableHeight * 0.55);
        // Room for the bar label, a checkmark, a gap above and below, and 4dp more: 18 + 11 + 2 *
        // 5 + 4 = 43dp.
        kBigMinHeight = kLableMinimumH + kCheckmarkMinimumH + kLableVGaps * 2 + FitnessUtils.dpToPix(4);
        // 0.157894737 is 3/19 of the height, so a 190px view gives 30; the floor is 12 when the
        // device locale is supported, else 16.
        kLabelFontSize = Math.max(FitnessUtils.isDeviceLocaleSupported()?12:16, getHeight() * 0.157894737);
        // 0.147368421 is 2.8/19 of the height, so a 190px view gives 28; the floor is 10 or 15 in
        // the same way.
        kSubLabelFontSize = Math.max(FitnessUtils.isDeviceLocaleSupported()?10:15, getHeight() * 0.147368421);
        kBarsMaxWidth = FitnessUtils.dpToPix(50);
        // Dark translucent backdrop at 14% alpha; the end-of-workout layout swaps it for a white
        // one.
        setBackgroundColor(CSColor.rgba(0.0f, 0.0f, 0.0f, 0.14f));

    }

    /**
     * Every coordinate comes from getWidth(), so before the first layout the load waits for one
     * global layout pass; the listener removes itself so it runs only once.
     */
    public void loadNewWorkout(final WorkoutInfo newWorkout, final boolean isWorkoutCompleted) {
        if (getWidth() > 0) {
            loadNewWorkout(newWorkout, isWorkoutCompleted, false);
        } else {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    WorkoutDetailsView.this.loadNewWorkout(newWorkout, isWorkoutCompleted, false);
                }
            });
        }
    }

    public void loadNewWorkout(WorkoutInfo nw, boolean isWorkoutCompleted, boolean isEnd) {
        if(isEnd){
            // Runs before any geometry is computed, since it changes the gaps, percents and height
            // the builders read.
            setSizesToEndWorkoutView();
        }

        isEndWorkoutView = isEnd;
        isCompleted = isWorkoutCompleted;
        // A null workout returns early from setAWorkout, leaving the previous workout and totals
        // in place; the view is still rebuilt.
        setAWorkout(nw);

        reloadViewAnimated(true);
    }

    private void setSizesToEndWorkoutView(){
        // The blocks become 60% of 50dp = 30dp, and with 10dp gaps the warmup block's top is 50 -
        // 30 - 10 = 10dp, so it spans exactly between the gaps.
        int viewHeight = FitnessUtils.dpToPix(50);

        kWarmupHightPrecents = 60;
        kCooldownHightPrecents = 60;
        kTopGap = FitnessUtils.dpToPix(10);
        kBottomGap = FitnessUtils.dpToPix(10);

        // getHeightFromView(this) sees this height at once, before the next layout pass. These
        // field changes stay for later loads of this view.
        getLayoutParams().height = viewHeight;
        kSeperatorXGap = FitnessUtils.dpToPix(5);

        setBackgroundColor(CSColor.rgba(1.0f, 1.0f, 1.0f, 0.14f));
    }

    private void setAWorkout(WorkoutInfo w) {
        // Set State
        if (w == null) return;

        // Kept for later rebuilds, including the one in onAttachedToWindow.
        workout = w;

        // Reset before summing so a reload does not add to the previous workout's total.
        totalDuration = 0;
        // Iterate to filter active activities
        activeActivities = new ArrayList<>();
        for (ActivityData a : w.activitiesArray) {
            // Only activities the DataManager counts as active become bars and add to
            // totalDuration; the warmup and cooldown labels look up activities from the full list
            // instead.
            if (DataManager.sharedInstance().isActiveActivity(a)) {
                activeActivities.add(a);

                // Also calculate Accumulators!
                totalDuration += a.value.doubleValue();
            }
        }
    }

    private void reloadViewAnimated(boolean animated) {
        // All children are dropped and rebuilt on every reload; the bitmaps of the dropped bars
        // view are recycled next.
        removeAllViews();
        recycleBitmaps();
        // Blocks come before their separators and the separators before the center view, because
        // each later step reads the earlier views' layout params.
        addWarmupView();
        addWarmupSeperatorLine();

        if (!isEndWorkoutView) {
            addWarmupLabels();
        }

        addCoolDownView();
        addCoolDownSeparatorLine();

        if (!isEndWorkoutView) {
            addCoolDownLabels();
        }

        addCenterView();

        if (!isEndWorkoutView) {
            addCenterLabels();
        }

        addHBars();

        if (isCompleted) {
            // Added last, so the checkmark draws above the bars.
            addCenterCheckMark();

        }
    }

    private void addWarmupView() {
        // Integer division happens before the percent: a 1080px width gives 1080 / 100 = 10, times
        // 19 = 190px, not 205.
        int maxWidth = getWidth() / 100 * kWarmupWidthPrecents;
        int vHeight = getHeightFromView(this);
        int width = maxWidth;
        // 20% of a 100px view is 20px, but the result is never below 18dp.
        int height = Math.max(kWarmupHightPrecents * vHeight / 100, kWarmupHightMinimum);
        int x = 0;
        // Bottom-aligned: the block ends kBottomGap above the view's bottom edge.
        int y = getHeightFromView(this) - height - kBottomGap;
        warmupView = new FrameLayout(getContext());
        LayoutParams lp = getLayoutParamsForXYPoint(x, y, width, height);
        warmupView.setLayoutParams(lp);
        warmupView.setBackgroundColor(AppearanceManager.sharedInstance().getColorForWarmup());
        addView(warmupView);

        if (isCompleted) {
            ImageView im = new ImageView(getContext());
            // The ImageView has no layout params until it is added; addView gives it FrameLayout
            // defaults, which the lines below then edit.
            warmupView.addView(im);

            im.setImageResource(R.drawable.checkmark_white);
            // Height is fixed at the checkmark size while the width keeps the default, and center
            // gravity puts it mid-block.
            im.getLayoutParams().height = (kCheckmarkMinimumH);
            LayoutParams lp1 = (LayoutParams) im.getLayoutParams();
            lp1.gravity = Gravity.CENTER;

        }
    }

    private void addWarmupSeperatorLine() {

        // Starts kSeperatorXGap right of the warmup block, e.g. 190 + 2 = 192px.
        int x = (warmupView.getLayoutParams().width) + (kSeperatorXGap);
        int y = kTopGap;
        // The line ends kTopGap above the warmup block: with a 100px view, 3px top gap, no bottom
        // gap and a 20px block it is 100 - 3 - 23 - 0 = 74px tall, from y 3 to 77, and the block
        // starts at 80.
        int height = getHeightFromView(this) - kTopGap - (kTopGap + getHeightFromView(warmupView)) - kBottomGap;
        int width = (kSeperatorWidth);
        leftSeperatorView = new FrameLayout(getContext());
        LayoutParams lp = getLayoutParamsForXYPoint(x, y, width, height);
        leftSeperatorView.setLayoutParams(lp);

        leftSeperatorView.setBackgroundColor(CSColor.rgba(1.0f, 1.0f, 1.0f, 0.24f));
        addView(leftSeperatorView);

        // Hidden rather than omitted, because addCenterView positions itself from this view's
        // layout params.
        if (isEndWorkoutView) {
            leftSeperatorView.setVisibility(View.INVISIBLE);
        }
    }

    private void addWarmupLabels() {
        ActivityData warmupActivity = getWarmUpActivity();
        LayoutParams lpContainer = (LayoutParams) warmupView.getLayoutParams();

        int length = lpContainer.leftMargin;
        // kTopGap plus 1/40 of the span above the block less two top gaps; with a 100px view, 20px
        // block and 3px gap that is 3 + (int) (74 / 40.0) = 4px.
        int y = kTopGap + (int) ((getHeightFromView(this) - lpContainer.height - kTopGap - kTopGap) / 40.0f);
        int width = lpContainer.width - kSeperatorXGap;
        int height = FitnessUtils.dpToPix(20);
        warmupLabel = new FitnessTextView(getContext());
        warmupLabel.setFont("titillium_bold");
        warmupLabel.setLayoutParams(getLayoutParamsForXYPoint(length, y, width, height));

        // The value is divided by 60 and truncated, so 150 shows as 2 min.
        int minValue = (int) (warmupActivity.value.doubleValue() / 60.0);

        warmupLabel.setText(String.format("%s %s", minValue, getContext().getString(R.string.min)));
        warmupLabel.setTextColor(Color.WHITE);
        warmupLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) kLabelFontSize);
        warmupLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(warmupLabel);

        // SubLabel
        int x = lpContainer.leftMargin + kSeperatorXGap;
        // The sub-label sits below the 20dp main label plus 1/25 of the same span.
        int y1 = y + height + (int) ((getHeightFromView(this) - lpContainer.height - kTopGap - kTopGap) / 25.0f);
        int width1 = warmupView.getLayoutParams().width - kSeperatorXGap;
        int height1 = FitnessUtils.dpToPix(40);
        warmupSubLabel = new FitnessTextView(getContext());
        warmupSubLabel.setFont("titillium_regular");
        warmupSubLabel.setLayoutParams(getLayoutParamsForXYPoint(x, y1, width1, height1));
        warmupSubLabel.setText(kWarmupText);
        warmupSubLabel.setTextColor(Color.WHITE);
        // The font size is truncated to an int here, while the main label keeps the fraction.
        warmupSubLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) kSubLabelFontSize);
        warmupSubLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(warmupSubLabel);
    }

    private void addCoolDownSeparatorLine() {
        // Ends kSeperatorXGap left of the cooldown block: with the block at 890px, a 2px gap and a
        // 1px line, the line starts at 887.
        int x = ((LayoutParams) cooldownView.getLayoutParams()).leftMargin - kSeperatorXGap - kSeperatorWidth;
        int y = kTopGap;
        // Uses the warmup block's height; both blocks come from equal percents and minimums, so
        // this matches the cooldown block and both lines are the same length.
        int height = getHeightFromView(this) - kTopGap - (kTopGap + getHeightFromView(warmupView)) - kBottomGap;
        int width = (kSeperatorWidth);
        rightSeperatorView = new FrameLayout(getContext());
        LayoutParams lp = getLayoutParamsForXYPoint(x, y, width, height);

        rightSeperatorView.setLayoutParams(lp);
        rightSeperatorView.setBackgroundColor(CSColor.rgba(1.0f, 1.0f, 1.0f, 0.24f));
        addView(rightSeperatorView);

        if (isEndWorkoutView) {
            rightSeperatorView.setVisibility(View.INVISIBLE);
        }
    }

    private void addCoolDownLabels() {
        LayoutParams lpContainer = (LayoutParams) cooldownView.getLayoutParams();

        ActivityData cooldownActivity = getCoolDownActivity();

        int length = lpContainer.leftMargin;
        int y = kTopGap + (int) ((getHeightFromView(this) - lpContainer.height - kTopGap - kTopGap) / 40.0f);
        int width = lpContainer.width - kSeperatorXGap;
        int height = FitnessUtils.dpToPix(20);
        cooldownLabel = new FitnessTextView(getContext());
        cooldownLabel.setFont("titillium_bold");
        cooldownLabel.setLayoutParams(getLayoutParamsForXYPoint(length, y, width, height));
        int minValue = (int) (cooldownActivity.value.doubleValue() / 60.0);
        cooldownLabel.setText(String.format("%s %s", minValue, getContext().getString(R.string.min)));
        cooldownLabel.setTextColor(Color.WHITE);
        cooldownLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        cooldownLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) kLabelFontSize);
        addView(cooldownLabel);

        // SubLabel
        int x1 = lpContainer.leftMargin;
        // Spacing is measured from the warmup block's height, matching the left side.
        int y1 = y + height + (int) ((getHeightFromView(this) - getHeightFromView(warmupView) - kTopGap - kTopGap) / 25.0f);
        int width1 = cooldownView.getLayoutParams().width - kSeperatorXGap;
        int maxHeight1 = FitnessUtils.dpToPix(40);
        cooldownSubLabel = new FitnessTextView(getContext());
        cooldownSubLabel.setFont("titillium_regular");
        cooldownSubLabel.setLayoutParams(getLayoutParamsForXYPoint(x1, y1, width1, maxHeight1));
        cooldownSubLabel.setText(kCooldownText);
        cooldownSubLabel.setTextColor(Color.WHITE);
        cooldownSubLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        cooldownSubLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) kSubLabelFontSize);
        addView(cooldownSubLabel);
    }

    private void addCoolDownView() {
        int maxWidth = getWidth() / 100 * kCooldownWidthPrecents;
        int vHeight = getHeightFromView(this);
        int width = maxWidth;
        int height = Math.max(kCooldownHightPrecents * vHeight / 100, kCooldownHightMinimum);
        // Right-aligned: a 190px block in a 1080px view starts at 890.
        int x = getWidth() - width;
        int y = getHeightFromView(this) - height - kBottomGap;
        cooldownView = new FrameLayout(getContext());
        LayoutParams lp = getLayoutParamsForXYPoint(x, y, width, height);
        cooldownView.setLayoutParams(lp);

        cooldownView.setBackgroundColor(AppearanceManager.sharedInstance().getColorForCooldown());
        addView(cooldownView);

        if (isCompleted) {
            ImageView im = new ImageView(getContext());
            cooldownView.addView(im);

            im.setImageResource(R.drawable.checkmark_white);
            im.getLayoutParams().height = (kCheckmarkMinimumH);
            LayoutParams lp1 = (LayoutParams) im.getLayoutParams();
            lp1.gravity = Gravity.CENTER;

        }
    }

    private void addCenterView() {
        FrameLayout.LayoutParams lpLeftSep = (LayoutParams) leftSeperatorView.getLayoutParams();
        FrameLayout.LayoutParams lpRight = (LayoutParams) rightSeperatorView.getLayoutParams();

        // The center fills the space between the separators, one gap from each: with the left line
        // at 192 and the right at 887 (1px wide, 2px gaps) it starts at 195 with width 887 - 2 -
        // 195 = 690.
        int x = lpLeftSep.leftMargin + lpLeftSep.width + kSeperatorXGap;
        int y = kTopGap;
        // Full height between the gaps, unlike the separators, which stop above the blocks.
        int height = getHeightFromView(this) - kTopGap - kBottomGap;
        int width = lpRight.leftMargin - kSeperatorXGap - x;
        centerView = new FrameLayout(getContext());
        LayoutParams lp = getLayoutParamsForXYPoint(x, y, width, height);

        centerView.setLayoutParams(lp);
        addView(centerView);
    }

    private void addCenterLabels() {
        // Set Size & Position
        int x1 = 0;
        int y1 = 0;

        // Relative to centerView, whose top is kTopGap, so this repeats the side labels' 1/40
        // spacing and the three main labels line up.
        y1 = (getHeightFromView(this) - getHeightFromView(warmupView) - kTopGap - kTopGap) / 40;

        int width1 = centerView.getLayoutParams().width;
        int sHeight = FitnessUtils.dpToPix(20);

        FitnessTextView lblMain = new FitnessTextView(getContext());
        lblMain.setFont("titillium_bold");
        lblMain.setLayoutParams(getLayoutParamsForXYPoint(x1, y1, width1, sHeight));
        // Shown with at most one decimal: 1530 gives 25.5 and 1500 gives 25.
        double dTime = totalDuration / 60.0;
        DecimalFormat df = new DecimalFormat("0.#");
        df.setDecimalSeparatorAlwaysShown(false);
        lblMain.setText(String.format("%s %s", df.format(dTime), getContext().getString(R.string.min)));
        lblMain.setTextColor(Color.WHITE);
        lblMain.setGravity(Gravity.CENTER_HORIZONTAL);
        lblMain.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) kLabelFontSize);
        centerView.addView(lblMain);

        // MAIN SUB LABEL
        int sidesHGap = FitnessUtils.dpToPix(4);

        int maxSeperatorLineHeight = 0;
        int heightForSep = FitnessUtils.dpToPix(29);
        int sepWidth = kSeperatorWidth;

        ArrayList<FrameLayout> linesArray = new ArrayList<>();
        // Each time breakdown gets an equal column of the center width, with a thin separator at
        // the left edge of every column after the first.
        for (int i = 0; i < workout.timeBreakdownsArray.size(); i++) {
            final String s = workout.timeBreakdownsArray.get(i).replaceAll("<br>", "\n");
            // The column width is truncated before multiplying: a 690px center with 3 entries
            // gives columns at 0, 230 and 460.
            int x2 = (int) ((float) centerView.getLayoutParams().width / workout.timeBreakdownsArray.size()) * i;
            int width1Temp = (int) ((float) centerView.getLayoutParams().width / workout.timeBreakdownsArray.size());
            int y3 = y1 + sHeight + (int) ((getHeightFromView(this) - getHeightFromView(warmupView) - kTopGap - kTopGap) / 25.0f);

            // Text is inset 4dp from each column edge.
            int width2Temp = width1Temp - sidesHGap * 2;
            int maxHeight2 = FitnessUtils.dpToPix(40);
            FitnessTextView actualLabel = null;
            // With more than one column the narrower labels use AutoResizeTextView with the
            // regular typeface; a single entry uses a plain FitnessTextView.
            if (workout.timeBreakdownsArray.size() > 1) {
                // Label of Text
                actualLabel = new AutoResizeTextView(getContext());
                actualLabel.setTypeface(AppearanceManager.sharedInstance().getTypefaceForFontType(AppearanceManager.FontsType.FontTypeRegular));
            } else {
                actualLabel = new FitnessTextView(getContext());
                actualLabel.setFont("titillium_regular");
            }

            actualLabel.setLayoutParams(getLayoutParamsForXYPoint(x2 + sidesHGap, y3, width2Temp, maxHeight2));
            actualLabel.setText(s);
            actualLabel.setTextColor(Color.WHITE);
            actualLabel.setGravity(Gravity.CENTER_HORIZONTAL);
            actualLabel.setMaxLines(2);

            actualLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) kSubLabelFontSize);

            centerView.addView(actualLabel);

            // Calculate Maximum H Separator
            int bottomMost = ((LayoutParams) actualLabel.getLayoutParams()).topMargin;
            if (i != 0) {
                FrameLayout sepLine = new FrameLayout(getContext());
                sepLine.setLayoutParams(getLayoutParamsForXYPoint(x2, bottomMost, sepWidth, heightForSep));
                sepLine.setBackgroundColor(AppearanceManager.sharedInstance().getColorForCooldown());
                sepLine.setBackgroundColor(CSColor.rgba(1.0f, 1.0f, 1.0f, 0.24f));
                centerView.addView(sepLine);
                maxSeperatorLineHeight = Math.max(maxSeperatorLineHeight, heightForSep);
                linesArray.add(sepLine);
            }
        }

        // Every separator gets the largest recorded height; each one records the fixed 29dp, so
        // all end at 29dp.
        for (FrameLayout sep : linesArray) {
            sep.getLayoutParams().height = maxSeperatorLineHeight;
        }
    }

    private void addHBars() {
        float availableWidth = centerView.getLayoutParams().width;

        // A zero total skips the bars and avoids dividing by it.
        if (totalDuration != 0) {
            // Pixels per unit of value: 690px over a total of 900 is about 0.767, so values of 600
            // and 300 draw bars of 460px and 230px that together fill the width.
            float ratioWidthToDuration = availableWidth / totalDuration;
            // Also returns when the center width is zero or negative, before createBitmap, which
            // rejects such a width.
            if (ratioWidthToDuration <= 0) {
                Log.i("Can't Draw Bars (No Space)");
                return;
            }

            // Bars take the height of the warmup view
            LayoutParams mainLp = (LayoutParams) warmupView.getLayoutParams();

            // Create Container View
            View barsView = new View(getContext());

            // One bitmap per load; reloadViewAnimated frees the previous load's.
            Bitmap barsBackgroundBitmap = Bitmap.createBitmap((int) availableWidth, mainLp.height, Bitmap.Config.ARGB_8888);
            // Tracked so the next reload or a detach recycles it.
            mBitmapsArray.add(barsBackgroundBitmap);
            Canvas barsBackgroundCanvas = new Canvas(barsBackgroundBitmap);
            Paint barsBackgroundBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            // The bitmap becomes the view's background at the warmup block's height; bottom
            // gravity, set once it is in centerView, aligns the bars with the warmup and cooldown
            // blocks.
            barsView.setLayoutParams(getLayoutParamsForXYPoint(0, 0, barsBackgroundBitmap.getWidth(), barsBackgroundBitmap.getHeight()));
            barsView.setBackground(new BitmapDrawable(getResources(), barsBackgroundBitmap));

            float currentX = 0;
            // Bars are drawn left to right in activity order, each starting where the previous
            // ended, at the full bitmap height.
            for (ActivityData a : activeActivities) {
                float height = mainLp.height;
                float thisWidth = a.value.floatValue() * ratioWidthToDuration;

                barsBackgroundBitmapPaint.setColor(AppearanceManager.sharedInstance().getColorForActivity(a));
                barsBackgroundCanvas.drawRect(currentX, 0, currentX + thisWidth, height, barsBackgroundBitmapPaint);
                currentX += thisWidth;
            }

            // Add Container View to Center View
            centerView.addView(barsView);
            ((LayoutParams) barsView.getLayoutParams()).gravity = Gravity.BOTTOM;
        }
    }

    private void addCenterCheckMark() {
        // Add checkmark in the center
        ImageView im = new ImageView(getContext());
        // Added before its layout params are edited, since addView supplies them.
        centerView.addView(im);

        im.setImageResource(R.drawable.checkmark);
        // Width wraps the image while the default full height stays; center gravity puts it
        // mid-area.
        im.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
        LayoutParams lp1 = (LayoutParams) im.getLayoutParams();
        lp1.gravity = Gravity.CENTER;

    }

    /**
     * Builds vertical bars, one per active activity, side by side and centered in the center view,
     * each placed below the visible area and then moved up to rest on its bottom edge.
     */
    private void addVBars() {
        // Get Number of Acitvies
        int number = activeActivities.size();

        // Default Gap between bars = 10% of width
        float ratio = 0.1f;
        // Get Maximum Widtth Available
        float maximumAvailableWidth = centerView.getLayoutParams().width;
        // Get Desired Bar Width According to Number
        float maximumTotalBarsWidth = number + ratio * (number - 1);
        // Width in bar units plus 10% gaps, times the 50dp maximum bar width: 3 bars are 3.2
        // units, so with a 150px maximum they want 480px, capped at the center width.
        float desiredBarsSize = maximumTotalBarsWidth * kBarsMaxWidth;
        float totalBarsWidth = desiredBarsSize < maximumAvailableWidth ? desiredBarsSize : maximumAvailableWidth;

        // Average Width For including Gaps
        double avgWidth = totalBarsWidth / (number + (number - 1) * 0.1);

        // Dividing back by the same unit count gives the bar width: 480 / 3.2 = 150px with 15px
        // gaps, 480px in all, leaving (690 - 480) / 2 = 105px on each side.
        int vBarWidth = (int) (avgWidth);
        int vBarGap = (int) (vBarWidth * 0.1);
        int totalElementsWidth = vBarWidth * number + (number - 1) * vBarGap;
        int elementsMargin = (centerView.getLayoutParams().width - totalElementsWidth) / 2;

        // Only logged; the bars are still built.
        if (vBarGap <= 0) {
            Log.i("Can't Draw Bars (No Space)");
        }

        // Get Appearance for Bars Array
        int vBarMinHeight = kBigMinHeight;
        int vBarMaxHeight = getHeightFromView(this) - kTopGap - kBottomGap;

        // Heights come from AppearanceManager, bounded by the minimum that fits a label and
        // checkmark and by the full height between the gaps.
        ArrayList<Float> vArray = AppearanceManager.sharedInstance().calculateVBarHeightsArrayForActivities(activeActivities, workout, vBarMinHeight, vBarMaxHeight, !isEndWorkoutView);
        vBarsArr = new ArrayList<>();

        FitnessTextView label;
        FrameLayout vBackground;
        ImageView im;
        int barIndex = 0;
        for (ActivityData a : activeActivities) {
            int vBarHeight = vArray.get(barIndex).intValue();
            // Each bar starts just below the center view's bottom edge and is moved up afterwards.
            int y = getHeightFromView(centerView);
            vBackground = new FrameLayout(getContext());
            LayoutParams vLp = getLayoutParamsForXYPoint(barIndex * (vBarWidth + vBarGap) + elementsMargin, y, vBarWidth, vBarHeight);
            vBackground.setLayoutParams(vLp);
            vBackground.setBackgroundColor(AppearanceManager.sharedInstance().getColorForActivity(a));
            centerView.addView(vBackground);
            vBarsArr.add(vBackground);

            // Add Label to Bar
            label = new FitnessTextView(getContext());
            label.setFont("titillium_regular");
            label.setIncludeFontPadding(false);
            // The top is barHeight - (warmupHeight + textSize) / 2, centering the text in a strip
            // as tall as the warmup block at the bottom of the bar; textSize is the label's size
            // before the setTextSize below.
            label.setLayoutParams(getLayoutParamsForXYPoint(FitnessUtils.dpToPix(2), (int) (getHeightFromView(vBackground) - label.getTextSize() - (getHeightFromView(warmupView) - label.getTextSize()) / 2.0f), vBackground.getLayoutParams().width - FitnessUtils.dpToPix(4), LayoutParams.WRAP_CONTENT, false));
            // Shows the value as an integer, dropping any fraction.
            int dur = a.value.intValue();
            label.setText(String.valueOf(dur));
            label.setTextColor(Color.BLACK);
            label.setGravity(Gravity.CENTER);
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, kBarsLableFontSize);
            vBackground.addView(label);

            // Add Checkmark If needed
            if (isCompleted) {
                // Create Image View
                int top = kLableVGaps;
                int widthI = vBackground.getLayoutParams().width;
                int heightI = kCheckmarkMinimumH;
                im = new ImageView(getContext());
                im.setLayoutParams(getLayoutParamsForXYPoint(0, top, widthI, heightI));
                im.setImageResource(R.drawable.checkmark);

                // Add Checkmark to Bar
                vBackground.addView(im);
            }

            barIndex++;
        }

        // New For Indivisual Animations
        int cnt = 1;        // Start with 1 so the first bar is also delayed
        // Counting from 1 delays bar k by k * 70ms: 70, 140 and 210ms for three bars, so they rise
        // one after another.
        for (FrameLayout bk : vBarsArr) {
            int vAnimationDuration = 180;
            int vAnimationStepDelay = 70;

            // Resting position puts the bar's bottom on the center view's bottom.
            float finalYCoordinate = getHeightFromView(centerView) - getHeightFromView(bk);
            // Without the animation flag the bar's top margin is set straight to its resting
            // place.
            if (kAnimateUp) {
                // Animate Heights
                ObjectAnimator animator = ObjectAnimator.ofFloat(bk, "y", finalYCoordinate);

                final AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(animator);
                animatorSet.setStartDelay(cnt * vAnimationStepDelay);
                animatorSet.start();
                animatorSet.setDuration(vAnimationDuration);
            } else {
                ((LayoutParams) (bk.getLayoutParams())).topMargin = (int) (finalYCoordinate);
            }

            cnt++;
        }
    }

    // Helper Method for getting LayoutParams By XY
    private LayoutParams getLayoutParamsForXYPoint(int x, int y, int width, int height) {
        // Positions a child absolutely inside a FrameLayout through its top and left margins.
        return getLayoutParamsForXYPoint(x, y, width, height, false);
    }

    private LayoutParams getLayoutParamsForXYPoint(int x, int y, int width, int height, boolean canBeDecreased) {
        LayoutParams lp = new LayoutParams(width, height);
        // canBeDecreased lifts the view 10dp above y.
        if (canBeDecreased) {
            lp.topMargin = (y - FitnessUtils.dpToPix(10));
        } else {
            lp.topMargin = (y);
        }
        lp.leftMargin = (x);
        return lp;
    }

    private ActivityData getCoolDownActivity() {
        for (ActivityData activityData : workout.activitiesArray) {
            // Returns the first activity typed Cooldown, or a Stretching one only when it is the
            // list's last element, compared by reference; an empty list or no match gives null.
            if ((activityData.activityType.equals("Cooldown") || (activityData.activityType.equals("Stretching") && activityData == workout.activitiesArray.get(workout.activitiesArray.size() - 1)))) {
                return (activityData);
            }
        }
        return null;
    }

    private ActivityData getWarmUpActivity() {
        for (ActivityData activityData : workout.activitiesArray) {
            // Returns the first activity typed Warmup, or a Stretching one only when it is the
            // list's first element, compared by reference; an empty list or no match gives null.
            if ((activityData.activityType.equals("Warmup") || (activityData.activityType.equals("Stretching") && activityData == workout.activitiesArray.get(0)))) {
                return (activityData);
            }
        }
        return null;
    }

    private int getHeightFromView(View v) {
        // Prefers an explicit layout-params height, which new children and a resized end view have
        // before layout; MATCH_PARENT, WRAP_CONTENT or zero fall back to the measured height.
        return (v.getLayoutParams().height > 0) ? v.getLayoutParams().height : v.getHeight();
    }

    private void recycleBitmaps() {
        for (Bitmap bmp : mBitmapsArray) {
            bmp.recycle();
        }
        // Clearing after recycling means a later call, such as a detach after a reload, finds
        // nothing to recycle.
        mBitmapsArray.clear();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The bars freed at the last detach are drawn again on new bitmaps.
        if (workout != null) {
            reloadViewAnimated(false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the bars bitmap of the current load. Clearing the list keeps a bitmap from being
        // recycled twice.
        recycleBitmaps();
    }
}
