/*
 * Shows a workout as a vertical scrolling list of rows, one GreatActivityProgressView per section
 * of consecutive activities. loadWithWorkout resets the position state and then groups the
 * workout's activities into sections. It waits for a first layout pass if the view has no width
 * yet, then builds the rows. Each row calls back onLoad, and once every row has reported, the
 * stored index and percent are applied. In workout mode, updateWithIndex and updateWithPercent map
 * a flat activity index to a section and a position within it, mark rows completed, current or
 * incomplete, and scroll the current row into view.
 */
package com.alsavio.fitnessfamily.Views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.alsavio.fitnessfamily.DataModel.ActivityData;
import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Helpers.Log;
import com.alsavio.fitnessfamily.Managers.DataManager;

import java.util.ArrayList;

public class GreatWorkoutProgressView extends FrameLayout implements GreatActivityProgressView.OnViewLoadedListener
{
    /**
     * Number of onLoad callbacks received since the last reloadView; compared against the section
     * count to detect when all rows are ready.
     */
    private int activitiesViewLoaded;

    /**
     * Gates updateWithIndex and updateWithPercent, which return immediately until every row has
     * loaded.
     */
    private boolean viewLoaded;

    @Override
    public void onLoad()
    {
        // Rows report independently, so the stored position is only replayed when the count
        // reaches the number of sections; with zero sections no row exists and this never fires.
        activitiesViewLoaded ++;

        if(activitiesViewLoaded == _activitiesForView.size())
        {
            viewLoaded = true;

            // Replays the stored index, which is 0 after loadWithWorkout because calls made before
            // loading return before storing anything.
            updateWithIndex( this.currentActivityIndex);

            ActivityData currentActivity = mWorkout.activitiesArray.get(currentActivityIndex);
            if(DataManager.sharedInstance().isTimeBasedActivity(currentActivity))
            {
                updateWithPercent(this.currentActivityPercent);

            }
        }
    }

    /**
     * Presentation modes passed to loadWithWorkout; only the WorkoutVC mode accepts index and
     * percent updates, and it is the only mode that keeps Stretching activities.
     */
    public static final int ProgressViewGreatAppsPresentationModeListVC = 0;
    public static final int ProgressViewGreatAppsPresentationModeWorkoutVC = 1;
    public static final int ProgressViewGreatAppsPresentationModeEndVC = 2;

    private WorkoutInfo mWorkout;

    private Handler mHandler;

    private LinearLayout rowsLayout;
    private ScrollView scroller;

    /**
     * Sections of activities, in workout order; position i here matches row i in _rowsArr.
     */
    private ArrayList<ArrayList<ActivityData>> _activitiesForView;
    private ArrayList<ActivityData> _activeActivities;

    private ArrayList<GreatActivityProgressView> _rowsArr;

    private int progressViewPresentationMode;

    private ProgressViewClickListener greatWorkoutProgressViewClickListener;

    private int ProgressRowHeight = 200;

    /**
     * True from loadWithWorkout until the first updateWithIndex, which then runs even for an
     * unchanged index and jumps without animation.
     */
    private boolean isInitialIndexSetup;
    private int currentActivityIndex = 0;
    private float currentActivityPercent = 0;

    public GreatWorkoutProgressView(Context context)
    {
        super(context);
        init();
    }

    public GreatWorkoutProgressView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public GreatWorkoutProgressView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        if(isInEditMode())
            return;

        // At construction the width is still 0, so the scroller frame set here is 0 wide;
        // reloadView sets it again once the view has been laid out.
        mHandler = new Handler();

        scroller =  new ScrollView( getContext());

        rowsLayout = new LinearLayout( getContext());
        rowsLayout.setOrientation( LinearLayout.VERTICAL);

        scroller.addView(rowsLayout);

        setMainScrollFrame();
    }

    public void loadWithWorkout(WorkoutInfo workout, int presentationMode)
    {
        // Clears the old rows and the scroller, then re-adds the same scroller, whose rowsLayout
        // is emptied later in reloadView.
        removeAllViews();
        addView(scroller);

        this.currentActivityIndex = 0;
        this.currentActivityPercent =  0.0f;

        this.progressViewPresentationMode = presentationMode;

        this.isInitialIndexSetup = true;
        loadNewWorkout(workout);
    }

    private void setMainScrollFrame()
    {
        // Scroller takes 85% of the width and is centred, e.g. width 1000 gives 850 wide at x 75.
        int width = (int) (getWidth() * 0.85 );

        int x = (getWidth() - width)/2;
        int y = 0;
        int height = LayoutParams.MATCH_PARENT;
        FrameLayout.LayoutParams scrollerFrame = getLayoutParamsForView(x, y, width, height);

        scroller.setLayoutParams(scrollerFrame);

        scroller.setVerticalScrollBarEnabled(false);
    }

    private void loadNewWorkout(WorkoutInfo workout)
    {
        // A null workout is ignored and the previous rows stay in place.
        if(workout != null)
        {
            this.mWorkout= workout;

            if(getWidth() == 0)
            {
                // wait for the first layout pass so the view has a size
                ViewTreeObserver vto = getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        // Removed at once so the sections are built only on the first layout pass,
                        // not on every later one.
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        createActivitiesArrays();
                        reloadView();
                    }
                });
            }
            else
            {
                this.createActivitiesArrays();
                this.reloadView();
            }
        }
    }

    private void createActivitiesArrays()
    {
        this._activeActivities = new ArrayList<>();
        this._activitiesForView = new ArrayList<>();

        String previousActivityType = "";
        ArrayList<ActivityData> lastArray = new ArrayList<>();

        ArrayList<ActivityData> activitiesForView = new ArrayList<>();

        // First pass drops Stretching activities unless the mode is WorkoutVC.
        for (ActivityData activity : this.mWorkout.activitiesArray)
        {
            if(activity.activityType.equalsIgnoreCase("Stretching"))
            {
                if(this.progressViewPresentationMode != ProgressViewGreatAppsPresentationModeWorkoutVC)
                    continue;
            }

            activitiesForView.add(activity);
        }

        for (ActivityData activity : activitiesForView)
        {
            if(DataManager.sharedInstance().isActiveActivity(activity))
                this._activeActivities.add( activity);

            // A new section starts on a type change, except that Rest always joins the current
            // section and does not become the previous type. So Run, Rest, Run stays one section,
            // while Run, Rest, Walk gives two.
            if(!previousActivityType.equalsIgnoreCase(activity.activityType) && !activity.activityType.equalsIgnoreCase("Rest"))
            {
                // Skips the empty list that exists before the first section starts.
                if(FitnessUtils.isValidArrayListAndHasValue(lastArray))
                    this._activitiesForView.add(lastArray);

                lastArray=   new ArrayList<>();
                lastArray.add(activity);
                previousActivityType = activity.activityType;
            }
            else
            {
                lastArray.add(activity);
            }
        }

        // The final open section is added after the loop ends.
        if(FitnessUtils.isValidArrayListAndHasValue(lastArray))
            this._activitiesForView.add(lastArray);
    }

    private void reloadView()
    {
        // Resets the load counter because every row is rebuilt and will report onLoad again.
        this.activitiesViewLoaded = 0;
        this.viewLoaded = false;

        this.rowsLayout.removeAllViews();

        setMainScrollFrame();

        _rowsArr = new ArrayList<>();

        int i = 0;
        for (ArrayList<ActivityData> listForView : this._activitiesForView)
        {
            GreatActivityProgressView currentSectionView = new GreatActivityProgressView( getContext());
            currentSectionView.setLoadingListener(this);

            int rowHeight = FitnessUtils.dpToPix(55);

            // rows share the full height when each one still gets at least 55dp
            boolean isFixedRowHeight = true;
            // Only in WorkoutVC mode, rows split the full height when each share is at least 55dp,
            // e.g. 1100px over 5 sections gives 220px each if 55dp is 165px. Otherwise each row is
            // fixed at 55dp and the scroller handles the overflow.
            if(getHeight()/_activitiesForView.size() >= FitnessUtils.dpToPix(55) && this.progressViewPresentationMode == ProgressViewGreatAppsPresentationModeWorkoutVC)
                isFixedRowHeight = false;

            if(!isFixedRowHeight)
                rowHeight = getHeight() / this._activitiesForView.size();

            int  width = (int) (getWidth() * 0.85);

            FrameLayout.LayoutParams currentSectionFrame = getLayoutParamsForView(0, 0, width, rowHeight);
            currentSectionView.setLayoutParams(currentSectionFrame);

            // Passes the section index so the row knows its position among the sections.
            currentSectionView.init(listForView, this.progressViewPresentationMode, i);

            // End mode rows get no click handling.
            if(this.progressViewPresentationMode != ProgressViewGreatAppsPresentationModeEndVC)
                currentSectionView.setOnClickListener(new GreatWorkoutProgressView.ActivityRowClickListener()) ;

            this.rowsLayout.addView(currentSectionView);

            this._rowsArr.add(currentSectionView);

            i++;
        }

    }


    public class ActivityRowClickListener implements OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            GreatActivityProgressView row = (GreatActivityProgressView) v;

            activityRowPressed(row);
        }

        private void activityRowPressed(GreatActivityProgressView row)
        {
            // The press is forwarded only when the row's main activity counts as active and a
            // listener has been set; otherwise it is ignored.
            if(DataManager.sharedInstance().isActiveActivity(row.mainActivity))
            {
                if(greatWorkoutProgressViewClickListener != null)
                {
                    greatWorkoutProgressViewClickListener.didPressedOnExerciseRowWithActivity(row.mainActivity, mWorkout) ;
                }
            }
        }
    }

    public void setActivityMode(WorkoutProgressView.ProgressViewActivityMode activityMode)
    {
        // Warm-up jumps to the first activity and cool-down to the last one in the full activities
        // list; any other mode does nothing.
        if(activityMode == WorkoutProgressView.ProgressViewActivityMode.ProgressViewActivityModeWarmUp)
        {
            this.updateWithIndex(0);
        }
        else if(activityMode == WorkoutProgressView.ProgressViewActivityMode.ProgressViewActivityModeCoolDown)
        {
            this.updateWithIndex(mWorkout.activitiesArray.size() - 1);
        }
    }

    public void updateWithPercent(float percent)
    {
        if(!viewLoaded)   return;

        if(this.progressViewPresentationMode != ProgressViewGreatAppsPresentationModeEndVC && this.progressViewPresentationMode != ProgressViewGreatAppsPresentationModeListVC)
        {
            // Stored so onLoad can replay it after a reload; it is applied only when the current
            // row is time-based.
            this.currentActivityPercent = percent;

            IndexPair indexPath = indexPathFromActivityIndex(this.currentActivityIndex);

            GreatActivityProgressView currentRow = this._rowsArr.get(indexPath.section);

            if(currentRow.isTimeBasedRow())
                currentRow.updateWithPercent(percent);
        }
        else
        {
            Log.i("Update percent is available only in ProgressViewGreatAppsPresentationModeWorkoutVC");
        }
    }

    public void scrollToTop()
    {
        scroller.smoothScrollTo(0,0);
    }

    public void updateWithIndex(int index)
    {
       if(!viewLoaded) return;

        if(this.progressViewPresentationMode != ProgressViewGreatAppsPresentationModeEndVC && this.progressViewPresentationMode != ProgressViewGreatAppsPresentationModeListVC)
        {
            // Repeated calls with the same index return early, so rows are not redrawn or
            // rescrolled.
            if(!this.isInitialIndexSetup && this.currentActivityIndex == index)
                return;

            final boolean wasInitialIndexSetup = this.isInitialIndexSetup;

            this.isInitialIndexSetup = false;

            this.currentActivityIndex = index;

            IndexPair indexPath = indexPathFromActivityIndex(this.currentActivityIndex);

            final GreatActivityProgressView currentRow = this._rowsArr.get(indexPath.section);

            int rowIndex = 0;
            // Rows before the current section are marked completed and rows after it incomplete;
            // only the current row receives the position within its section.
            for (GreatActivityProgressView row : this._rowsArr)
            {
                if(rowIndex < indexPath.section)
                    row.updateToCompleted();
                else if(rowIndex == indexPath.section)
                    row.updateWithIndex(indexPath.index);
                else
                    row.updateToIncompleted();

                rowIndex ++;
            }


            // The row's top within rowsLayout, which is the scroller's content, so it works
            // directly as a scroll offset.
            final int yValue = currentRow.getTop();

            // The first positioning after a load jumps straight to the row; later changes animate.
            if(wasInitialIndexSetup)
                scroller.scrollTo(0,yValue);
            else
                scroller.smoothScrollTo(0,yValue);
        }
        else
        {
            Log.i("Update index is available only in ProgressViewGreatAppsPresentationModeWorkoutVC");
        }
    }

    private IndexPair indexPathFromActivityIndex(int activityIndex)
    {
        // Looks up the activity by its index in the full workout list, then finds the section
        // containing that same object.
        ActivityData currentActivity = this.mWorkout.activitiesArray.get(activityIndex);

        for (int indexPathSection = 0; indexPathSection < this._activitiesForView.size(); indexPathSection++)
        {
            ArrayList<ActivityData> currentActivites = _activitiesForView.get(indexPathSection);

            int exerciseIndex = currentActivites.indexOf(currentActivity);

            if(exerciseIndex != -1)
            {
                IndexPair path = new IndexPair();
                path.index = exerciseIndex;
                path.section = indexPathSection;

                return path;

            }
        }

        // not found!
        return new IndexPair();
    }

    private FrameLayout.LayoutParams getLayoutParamsForView(int x, int y, int width, int height)
    {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            params.topMargin = y;
            params.leftMargin = x;

            return params;
    }

    public void setOnProgressViewClickListener(ProgressViewClickListener listener)
    {
        greatWorkoutProgressViewClickListener = listener;
    }
    @Override
    public void removeAllViews()
    {
        // Clears each row's own children before detaching the rows; _rowsArr is null until the
        // first reloadView.
        if(this._rowsArr != null)
            for (GreatActivityProgressView row : _rowsArr)
        {
            row.removeAllViews();
        }

        super.removeAllViews();
    }

    /**
     * Position of an activity as a section (row) and an index within that section; both start at
     * -1.
     */
    private class IndexPair
    {
        int index;
        int section;

        public IndexPair()
        {
            index = -1;
            section = -1;
        }
    }

    public interface ProgressViewClickListener
    {
        void didPressedOnExerciseRowWithActivity(ActivityData activity, WorkoutInfo workout);
    }
}
