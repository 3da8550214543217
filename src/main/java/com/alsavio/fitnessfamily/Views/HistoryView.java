/*
 * Shows the user's completed workout history as a scrolling list inside a FrameLayout. On
 * construction it copies DataManager's history array, drops entries whose workout is a super day,
 * and hands that same list to HistoryAdapter, which sorts it newest first. The adapter shows one
 * header row with totals and progress for the listed entries, one row per entry, and a footer row
 * when entries exist. A row opens MapDetailsActivity when its recorded route is long enough. A
 * long press deletes the entry from DataManager and the list, rewrites the saved last level and
 * workout, and refreshes the MainActivity side menu.
 */
package com.alsavio.fitnessfamily.Views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsavio.fitnessfamily.ActivitiesAndFragments.MainActivity;
import com.alsavio.fitnessfamily.ActivitiesAndFragments.MapDetailsActivity;
import com.alsavio.fitnessfamily.DataModel.ActivityData;
import com.alsavio.fitnessfamily.DataModel.FitnessClubAppInfo;
import com.alsavio.fitnessfamily.DataModel.HistoryData;
import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.Managers.gpsmanager.GPSManager;
import com.alsavio.fitnessfamily.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class HistoryView extends FrameLayout {

    /**
     * Filtered history entries. The adapter keeps this same list object as its items, so its
     * sorting and deletions change this list too.
     */
    private ArrayList<HistoryData> mHistoryDataList;

    /**
     * Every constructor ends in initHistoryView, so the list is built the same way whether the
     * view is created in code or inflated from XML.
     */
    public HistoryView(Context context) {
        super(context);
        initHistoryView();
    }

    public HistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHistoryView();
    }

    public HistoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHistoryView();
    }

    /**
     * Order matters here. The list is filled before the adapter wraps it. The header placeholder
     * is registered so that position 0 becomes the summary row. The footer is added only when
     * isValidArrayListAndHasValue accepts the filtered list, so an empty history shows the header
     * alone.
     */
    private void initHistoryView(){

        mHistoryDataList = new ArrayList<>();
        buildHistoryDataCollection();

        RecyclerView recyclerView = new RecyclerView(getContext());
        addView(recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        HistoryAdapter historyAdapter = new HistoryAdapter(mHistoryDataList);
        // The View passed here is never displayed. headers holds it only to count header
        // positions, and the visible header is inflated from history_table_header_view.
        historyAdapter.addHeader(new View(getContext()));
        recyclerView.setAdapter(historyAdapter);

        if(FitnessUtils.isValidArrayListAndHasValue(mHistoryDataList)) {
            historyAdapter.addFooter(new View(getContext()));
        }

        // Sorts the shared list in place, newest completionDate first. The deletion code later
        // relies on items.get(0) being the most recent entry.
        historyAdapter.sortByDate();
        // Adds 12 dp, converted to pixels, below each row and above the first one.
        recyclerView.addItemDecoration(new SpaceItemDecoration(FitnessUtils.dpToPix(12)));
    }

    /**
     * Prepare the data for the HistoryAdapter
     */
    private void buildHistoryDataCollection(){
        // Cleared first so that a repeated call cannot append duplicate entries.
        mHistoryDataList.clear();
        ArrayList<HistoryData> initialData = DataManager.sharedInstance().getHistoryArray();

        for (HistoryData historyData : initialData) {
            // Entries that DataManager marks as a super day are left out of both the rows and the
            // header totals, because the totals are computed from this same list.
            if(!DataManager.sharedInstance().isSuperDayForWorkout(historyData.workOutInfo)){
                mHistoryDataList.add(historyData);
            }
        }
    }

    /**
     * The constructor takes pixels, not dp; the caller converts with FitnessUtils.dpToPix before
     * passing the value in.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                   RecyclerView parent, @NonNull RecyclerView.State state) {

            outRect.bottom = space;

            // Add top margin only for the first item to avoid double space between items
            if(parent.getChildAdapterPosition(view) == 0) {
                outRect.top = space;
            }
        }
    }

    /**
     * ------------------------------ Inner class History Adapter --------------------------------
     */

    private class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * These are distinct view-type codes. getItemViewType picks one from the position ranges,
         * and onCreateViewHolder treats any code other than header or footer as an item row.
         */
        private static final int TYPE_HEADER = 111;             // Item header type
        private static final int TYPE_FOOTER = 222;             // Item footer type
        private static final int TYPE_ITEM = 333;               // Normal type, used for the items

        /**
         * The constructor replaces this with its argument, so the adapter and HistoryView share
         * one list.
         */
        private ArrayList<HistoryData> items = new ArrayList<>();
        /**
         * Placeholder views used only for counting positions and for identity in the add and
         * remove methods; their content is never shown.
         */
        private ArrayList<View> headers = new ArrayList<>();
        private ArrayList<View> footers = new ArrayList<>();

        private HistoryAdapter(ArrayList<HistoryData> data) {
            this.items = data;
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // Header and footer share HeaderFooterViewHolder but inflate different layouts. Every
            // other view type gets a row_history_table row.
            if (viewType == TYPE_HEADER) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_table_header_view, parent, false);
                return new HeaderFooterViewHolder(view);
            } else if (viewType == TYPE_FOOTER) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_table_footer_view, parent, false);
                return new HeaderFooterViewHolder(view);
            }

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_history_table, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {

            // Header view
            if (getItemViewType(position) == TYPE_HEADER) {
                // Every header total is recomputed from items on each bind, so
                // notifyItemChanged(0) after a deletion refreshes them all.
                HeaderFooterViewHolder hHolder = (HeaderFooterViewHolder) holder;

                hHolder.prepareHeaderView(items);
                reloadProgressBar(hHolder.progressBar);
                // The extra section and its divider are hidden first. A rebind after the totals
                // drop to zero then collapses them, and the check below shows them again only when
                // needed.
                hHolder.extraLayout.setVisibility(View.GONE);
                hHolder.dividerHorizontal.setVisibility(View.GONE);

                hHolder.ivDuration.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.history_duration_icon));
                hHolder.ivProgress.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.history_progress_icon));

                hHolder.tvDuration.setText(R.string.duration);
                hHolder.tvProgress.setText(R.string.progress);

                // Shows unique completed workouts over the level's workout count; for example, 3
                // done of 12 gives "3/12".
                String actualProgress = String.valueOf(DataManager.sharedInstance().getNumberOfUniqueHistoryForCurrentLevelInCurrentWorkoutPlan()) + "/"
                        + String.valueOf(DataManager.sharedInstance().getNumberOfWorkoutsForCurrentLevel());

                hHolder.actualProgress.setText(actualProgress);
                // calculateTotalDuration sums the values of time-based activities across all
                // listed entries, and formatTimeFromSeconds turns that total into display text.
                hHolder.actualDuration.setText(DataManager.sharedInstance().formatTimeFromSeconds(calculateTotalDuration()));

                // The extra section appears when the rounded total calories are above zero or the
                // rounded total distance in km reaches 0.01. This test always uses km, whatever
                // unit is displayed.
                if(calculateTotalCalories() > 0 || GPSManager.sharedInstance().roundTotalKilometers(calculateTotalDistance()) >= 0.01){
                    hHolder.extraLayout.setVisibility(View.VISIBLE);
                    hHolder.dividerHorizontal.setVisibility(View.VISIBLE);

                    // While the extra section is shown, the main divider gets 0 dp above it and 15
                    // dp below it.
                    changeDividerMargins(hHolder.dividerMain, 0, 15);
                    hHolder.actualCalories.setText(String.valueOf(calculateTotalCalories()));

                    // When the unit setting is not metric, the distance is converted to miles
                    // before rounding, the same way displayDistance does it.
                    double actualDistance = FitnessUtils.isDistanceUnitMetric() ? GPSManager.sharedInstance().roundTotalKilometers(calculateTotalDistance()) :
                            GPSManager.sharedInstance().roundTotalKilometers(FitnessUtils.convertKiloToMiles(calculateTotalDistance()));

                    String distance = String.valueOf(actualDistance)
                            + " " + FitnessUtils.getDistanceUnitSuffix(false);
                    hHolder.actualDistance.setText(distance);
                }
            }

            // Normal items
            else if (getItemViewType(position) == TYPE_ITEM) {

                ItemViewHolder iHolder = (ItemViewHolder) holder;

                // Rows are recycled, so every optional part is hidden first and the branches below
                // show only what this entry has. Without this step, a reused row would keep the
                // previous entry's badge, distance or map arrow.
                iHolder.appIcon.setVisibility(View.GONE);
                iHolder.badgeLayout.setVisibility(View.GONE);
                iHolder.kmLayout.setVisibility(View.GONE);
                iHolder.calLayout.setVisibility(View.GONE);
                iHolder.mapArrow.setVisibility(View.GONE);

                // Maps the adapter position back to a list index; for example, with one header,
                // position 3 reads items[2].
                final HistoryData currentData = items.get(holder.getAdapterPosition() - headers.size());
                WorkoutInfo currentWorkout = currentData.workOutInfo;

                LinearLayout.LayoutParams paramsDateTv = (LinearLayout.LayoutParams) iHolder.workoutDate.getLayoutParams();
                // Sets the date label's left margin to 10 dp directly on its existing LayoutParams
                // object.
                paramsDateTv.leftMargin = FitnessUtils.dpToPix(10);

                iHolder.workoutDate.setText(fullWorkoutDate(currentData));

                // The workout plan's app type decides how the icon and description are built: as a
                // run, as a strength count, or as sets and reps.
                FitnessClubAppInfo.AppInfoAppType appTypeForWorkout = DataManager.sharedInstance().checkAppTypeByWorkoutPlan(currentData.workoutPlanID);

                if (appTypeForWorkout == FitnessClubAppInfo.AppInfoAppType.AppInfoAppTypeIsRun) {
                    iHolder.workoutIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.history_duration_icon_alpha));
                    iHolder.workoutDescription.setText(FitnessUtils.getWorkoutDescription(currentWorkout));

                    // Distance is shown only when healthData exists and the rounded km value is at
                    // least 0.01. The check uses km and the text uses the user's unit. Calories
                    // appear only inside this branch, so a run with no distance also shows no
                    // calories.
                    if (currentData.healthData != null && displayDistance(currentData.healthData.distanceRunInKilometers, true) >= 0.01) {
                        iHolder.kmLayout.setVisibility(View.VISIBLE);

                        final double distance = displayDistance(currentData.healthData.distanceRunInKilometers, FitnessUtils.isDistanceUnitMetric());
                        final String distanceString = String.valueOf(distance) + " " + FitnessUtils.getDistanceUnitSuffix(true);
                        iHolder.kmDescription.setText(distanceString);

                        // Rounded to the nearest kcal; for example, 0.4 rounds to 0 and the
                        // calories line stays hidden.
                        final long calories = Math.round(currentData.healthData.kilocaloriesBurnedDuringWorkout);
                        if (calories > 0) {
                            iHolder.calLayout.setVisibility(View.VISIBLE);
                            final String caloriesBurnedString = String.valueOf(calories).concat(" ").concat(FitnessUtils.stringForResourceId(R.string.calories_burned));
                            iHolder.calDescription.setText(caloriesBurnedString);
                        }
                    }

                } else if (appTypeForWorkout == FitnessClubAppInfo.AppInfoAppType.AppInfoAppTypeIsStrength) {

                    // Adds the values of every activity except Rest and Stretching; for example,
                    // values 10, 30 (Rest) and 15 give 25.
                    int countSum = 0;
                    for (ActivityData currentActivityData : currentData.workOutInfo.activitiesArray) {
                        if (!currentActivityData.activityType.equals("Rest") && !currentActivityData.activityType.equals("Stretching")) {
                            countSum += currentActivityData.value.intValue();
                        }
                    }
                    iHolder.workoutIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.history_counter_icon_alpha));
                    // The label is the total followed by a workout type word, chosen from the
                    // lower-cased workoutType and the level ID.
                    final String sum = countSum + " " + FitnessUtils.getWorkoutType(currentData.workOutInfo.workoutType.toLowerCase(), currentData.workOutInfo.workoutLevelID.intValue());
                    iHolder.workoutDescription.setText(sum);

                } else if (appTypeForWorkout == FitnessClubAppInfo.AppInfoAppType.AppInfoAppTypeIsGreat) {

                    iHolder.workoutIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.history_counter_icon_alpha));

                    // Reps use the same Rest and Stretching exclusion as the strength branch,
                    // while sets count the activities DataManager reports as active. The two tests
                    // are separate, so one activity can add to one count and not the other.
                    int setsCount = 0;
                    int repsCount = 0;

                    for (ActivityData curActData : currentData.workOutInfo.activitiesArray) {

                        if (!curActData.activityType.equals("Rest") && !curActData.activityType.equals("Stretching")) {
                            repsCount += curActData.value.intValue();
                        }

                        if (DataManager.sharedInstance().isActiveActivity(curActData)) {
                            setsCount++;
                        }
                    }

                    // Formats as count, sets word, count, reps word; for example, 4 and 40 give "4
                    // sets, 40 reps" when those strings read sets and reps.
                    String workoutDescription = String.format("%s %s, %s %s", setsCount, getContext().getString(R.string.sets), repsCount, getContext().getString(R.string.reps));
                    iHolder.workoutDescription.setText(workoutDescription);
                }

                // The arrow and the click below use the same test: more than one recorded location
                // point, health data present, and a rounded km distance of at least 0.01. When the
                // test fails, the listener is set to null so a recycled row cannot open another
                // entry's map.
                iHolder.mapArrow.setVisibility((currentData.runLocationPointsArray != null && currentData.runLocationPointsArray.size() > 1 && currentData.healthData != null && displayDistance(currentData.healthData.distanceRunInKilometers, true) >= 0.01) ? View.VISIBLE : View.GONE);
                iHolder.itemView.setOnClickListener((currentData.runLocationPointsArray != null && currentData.runLocationPointsArray.size() > 1 && currentData.healthData != null && displayDistance(currentData.healthData.distanceRunInKilometers, true) >= 0.01) ? v -> openMapDetails(currentData) : null );

                // Check if we have earned some badge to display
                if (currentWorkout.badgeName != null) {
                    iHolder.badgeLayout.setVisibility(View.VISIBLE);
                    iHolder.badgeDescription.setVisibility(View.VISIBLE);

                    // Builds the text from earned_the, the localized badge name and the badge
                    // string, ending with an exclamation mark.
                    String badgeName = String.format("%s %s %s!", getContext().getString(R.string.earned_the), FitnessUtils.getLocalizedBadgeName(currentData.workOutInfo.badgeName), getContext().getString(R.string.badge));
                    iHolder.badgeDescription.setText(badgeName);
                }

                iHolder.btnShare.setVisibility(View.VISIBLE);
                // Share is offered on every row, whatever the app type.
                iHolder.btnShare.setOnClickListener(view -> FitnessUtils.share(getContext(), currentData, "H", "History"));
            }
        }

        @Override
        public int getItemCount() {
            // Counts every header, item and footer; for example, one header, 3 entries and one
            // footer give 5 positions.
            return headers.size() + items.size() + footers.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Positions are split in order: headers, then items, then footers. With 1 header and 3
            // items, position 0 is the header, 1 to 3 are items and 4 is the footer.
            if (position < headers.size()) {
                return TYPE_HEADER;
            } else if (position >= headers.size() + items.size()) {
                return TYPE_FOOTER;
            } else {
                return TYPE_ITEM;
            }
        }

        /**
         * A view that is already present is ignored. A new header takes the last header slot, so
         * the insertion is reported at headers.size() - 1.
         */
        void addHeader(View header) {
            if (!headers.contains(header)) {
                headers.add(header);
                int pos = headers.size() - 1;
                notifyItemInserted(pos);
            }
        }

        public void removeHeader(View header) {
            if (headers.contains(header)) {
                // The index is read before removal, because the view can no longer be found once
                // it has been removed.
                notifyItemRemoved(headers.indexOf(header));
                headers.remove(header);
            }
        }

        public void addFooter(View footer) {
            if (!footers.contains(footer)) {
                footers.add(footer);
                // A new footer is the last position overall; for example, 1 header, 3 items and 1
                // footer put it at 4.
                int pos = headers.size() + items.size() + footers.size() - 1;
                notifyItemInserted(pos);
            }
        }

        void removeFooter(View footer) {
            if (footers.contains(footer)) {
                // A footer's absolute position is its index within footers, offset by all headers
                // and items.
                notifyItemRemoved(headers.size() + items.size() + footers.indexOf(footer));
                footers.remove(footer);
            }
        }

        private void reloadProgressBar(ProgressBar view){
            // The bar value comes straight from DataManager.reloadProgress each time the header
            // binds.
            view.setProgress(DataManager.sharedInstance().reloadProgress());
        }

        void sortByDate() {
            // The comparator compares the second date to the first, which gives descending order
            // with the most recent entry at index 0.
            Collections.sort(items, (historyData, t1) -> {

                Date firstDate = historyData.completionDate;
                return t1.completionDate.compareTo(firstDate);
            });
        }

        /**
         * Adds every activity value except Rest and Stretching across all entries, the same rule
         * the strength rows use.
         */
        private int calculateTotalWorkouts(){
            int totalCalculation = 0;

            for (HistoryData curData : items) {
                for (ActivityData curActData : curData.workOutInfo.activitiesArray) {

                    if (!curActData.activityType.equals("Rest") && !curActData.activityType.equals("Stretching")) {
                        totalCalculation += curActData.value.intValue();
                    }
                }
            }

            return totalCalculation;
        }

        /**
         * Only activities that DataManager classifies as time-based contribute; their values are
         * summed as one int across all entries.
         */
        private int calculateTotalDuration(){
            int durationCalculation = 0;

            for (HistoryData curData : items) {
                for (ActivityData curActData : curData.workOutInfo.activitiesArray) {

                    if(DataManager.sharedInstance().isTimeBasedActivity(curActData)){
                        durationCalculation += curActData.value.intValue();
                    }
                }
            }

            return durationCalculation;
        }

        /**
         * Converts to miles first when isMetric is false, then rounds through roundTotalKilometers
         * in either case. Rows call it with true to test the km value against 0.01.
         */
        private double displayDistance(double distanceKilometers, boolean isMetric)  {
            return !isMetric ? GPSManager.sharedInstance().roundTotalKilometers(FitnessUtils.convertKiloToMiles(distanceKilometers)) :
                    GPSManager.sharedInstance().roundTotalKilometers(distanceKilometers);
        }

        /**
         * Returns the raw km sum without rounding, and entries without healthData add nothing.
         * Callers do the rounding and unit conversion.
         */
        private double calculateTotalDistance(){
            double kmCalculation = 0;

            for (HistoryData curData : items) {
                if(curData.healthData != null){
                    kmCalculation += curData.healthData.distanceRunInKilometers;
                }
            }

            return kmCalculation;
        }

        /**
         * Sums the unrounded kcal and rounds once at the end, so 0.4 + 0.4 gives 1 rather than 0.
         */
        private int calculateTotalCalories(){
            double caloriesCalculation = 0;

            for (HistoryData curData : items) {
                if(curData.healthData != null){
                    caloriesCalculation += curData.healthData.kilocaloriesBurnedDuringWorkout;
                }
            }
            return (int) Math.round(caloriesCalculation);
        }

        /**
         * Builds the label from the week string, weekNumber, "/", the day string, dayNumber and "
         * - ". It then appends completionDate in the pattern "MMM d, yyyy" for the default locale,
         * so week 2 day 3 begins with the week string followed by "2/".
         */
        private StringBuilder fullWorkoutDate(HistoryData currentData){

            WorkoutInfo currentWorkout = currentData.workOutInfo;

            SimpleDateFormat formatter = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
            String finalWorkoutDate = formatter.format(currentData.completionDate);

            return new StringBuilder().append(FitnessUtils.stringForResourceId(R.string.main_scroller_week)).append(currentWorkout.weekNumber.intValue()).append("/")
                    .append(FitnessUtils.stringForResourceId(R.string.main_scroller_day)).append(currentWorkout.dayNumber.intValue()).append(" - ").append(finalWorkoutDate);
        }

        /**
         * Margins are given in dp and converted to pixels. setLayoutParams is called so the change
         * takes effect in the next layout.
         */
        private void changeDividerMargins(View view, int topPix, int bottomPix){
            LinearLayout.LayoutParams paramsDividerMain = (LinearLayout.LayoutParams) view.getLayoutParams();
            paramsDividerMain.topMargin = FitnessUtils.dpToPix(topPix);
            paramsDividerMain.bottomMargin = FitnessUtils.dpToPix(bottomPix);
            view.setLayoutParams(paramsDividerMain);
        }

        /**
         * --------------- Inner class HeaderFooterViewHolder --------------------------
         */
        class HeaderFooterViewHolder extends RecyclerView.ViewHolder {

            /**
             * One holder type serves both the header and footer layouts. Binding fills these
             * fields only for the header and binds nothing for the footer.
             */
            TextView noRecords;
            LinearLayout mainInfoLayout;
            ProgressBar progressBar;
            View dividerMain;
            LinearLayout extraLayout;
            View dividerHorizontal;
            TextView actualDistance;
            TextView actualCalories;

            LinearLayout llDuration;
            ImageView ivDuration;
            TextView tvDuration;
            ImageView ivProgress;
            TextView tvProgress;
            TextView actualProgress;
            TextView actualDuration;

            HeaderFooterViewHolder(View view) {
                super(view);
                this.noRecords = view.findViewById(R.id.history_header_no_records);
                this.mainInfoLayout = view.findViewById(R.id.history_header_main_layout);
                this.progressBar = view.findViewById(R.id.pb_history_progress_bar);
                this.dividerMain = view.findViewById(R.id.history_middle_divider_main_layout);
                this.extraLayout = view.findViewById(R.id.history_ll_extra);
                this.dividerHorizontal = view.findViewById(R.id.history_header_horizontal_divider);
                this.actualDistance = view.findViewById(R.id.history_header_actual_distance);
                this.actualCalories = view.findViewById(R.id.history_header_actual_calories);

                this.llDuration = view.findViewById(R.id.history_header_duration_layout);
                this.ivDuration = view.findViewById(R.id.history_header_duration_icon);
                this.tvDuration = view.findViewById(R.id.history_header_tv_duration);
                this.ivProgress = view.findViewById(R.id.history_header_progress_icon);
                this.tvProgress = view.findViewById(R.id.history_header_tv_progress);
                this.actualProgress = view.findViewById(R.id.history_header_actual_progress);
                this.actualDuration = view.findViewById(R.id.history_header_actual_duration);
            }

            /**
             * Shows the no-records text in place of the summary when isValidArrayListAndHasValue
             * rejects the list, for example when the header rebinds after the last entry is
             * deleted.
             */
            void prepareHeaderView(ArrayList<?> array) {
                boolean hasNoData = !FitnessUtils.isValidArrayListAndHasValue(array);
                mainInfoLayout.setVisibility(hasNoData ? View.GONE : View.VISIBLE);
                noRecords.setVisibility(hasNoData ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * --------------- Inner class ItemViewHolder --------------------------
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {

            private ImageView appIcon;
            private TextView workoutDate;
            private ImageButton btnShare;
            private TextView workoutDescription;
            private ImageView workoutIcon;
            private LinearLayout badgeLayout;
            private TextView badgeDescription;
            private LinearLayout kmLayout;
            private TextView kmDescription;
            private LinearLayout calLayout;
            private TextView calDescription;
            private ImageView mapArrow;

            ItemViewHolder(View itemView) {
                super(itemView);
                this.appIcon = itemView.findViewById(R.id.history_row_app_icon);
                this.workoutDate = itemView.findViewById(R.id.history_row_tv_workout_date);
                this.btnShare = itemView.findViewById(R.id.history_row_btn_share);
                this.workoutDescription = itemView.findViewById(R.id.history_row_tv_workout_info);
                this.workoutIcon = itemView.findViewById(R.id.history_row_iv_workout_icon);
                this.badgeLayout = itemView.findViewById(R.id.history_row_layout);
                this.badgeDescription = itemView.findViewById(R.id.history_row_tv_badge_info);
                this.kmLayout = itemView.findViewById(R.id.history_row_layout_km);
                this.kmDescription = itemView.findViewById(R.id.history_row_tv_km_info);
                this.calLayout = itemView.findViewById(R.id.history_row_layout_cal);
                this.calDescription = itemView.findViewById(R.id.history_row_tv_cal_info);
                this.mapArrow = itemView.findViewById(R.id.history_row_more);

                // A long press asks for confirmation. Only the Delete button changes data; Cancel
                // just closes the dialog.
                itemView.setOnLongClickListener(view -> {
                    AlertDialog.Builder deleteRecordDialog = new AlertDialog.Builder(getContext());
                    deleteRecordDialog.setTitle(workoutDate.getText());
                    deleteRecordDialog.setMessage(R.string.delete_this_record);
                    deleteRecordDialog.setPositiveButton(R.string.delete, (dialogInterface, i) -> {

                        // The index is getAdapterPosition() - 1, which relies on exactly one
                        // header before the items. The record is removed from DataManager first,
                        // then from the shared list.
                        DataManager.sharedInstance().removeHistoryData(items.get(getAdapterPosition() - 1));
                        items.remove(getAdapterPosition() - 1);
                        notifyItemRemoved(getAdapterPosition());
                        // Position 0 is rebound so the header totals and the no-records state
                        // reflect the removal.
                        notifyItemChanged(0);

                        // The footer is dropped once the last entry is gone. A row can only be
                        // pressed if the list had entries at construction, so the footer was added
                        // then and sits at index 0.
                        if(items.size() == 0) {
                            removeFooter(HistoryAdapter.this.footers.get(0));
                        }

                        // Runs after the removal so the newest remaining entry becomes the saved
                        // last workout. The side menu refresh that follows casts the context, so
                        // this view must live inside MainActivity.
                        updateLastWorkoutAfterDeletion();

                        ((MainActivity)getContext()).refreshSideMenu(DataManager.sharedInstance().appSettings.lastLevelID);
                    });
                    deleteRecordDialog.setNegativeButton(R.string.cancel, (dialogInterface, i) -> {
                    });

                    deleteRecordDialog.create().show();
                    return true;
                });
            }

            /**
             * Because items is sorted newest first, index 0 is the latest remaining workout. Its
             * level and workout IDs are stored, or 0 for both when the list is empty, and the
             * settings are saved right away.
             */
            private void updateLastWorkoutAfterDeletion() {
                int levelID = 0;
                int workoutID = 0;

                if (HistoryAdapter.this.items != null && HistoryAdapter.this.items.size() > 0) {
                    levelID = HistoryAdapter.this.items.get(0).workOutInfo.workoutLevelID.intValue();
                    workoutID = HistoryAdapter.this.items.get(0).workOutInfo.workoutID.intValue();
                }

                DataManager.sharedInstance().appSettings.lastLevelID = levelID;
                DataManager.sharedInstance().appSettings.lastWorkoutID = workoutID;
                DataManager.sharedInstance().saveSettingsToArchive();
            }
        }
    }

    /**
     * Only historyID travels as the Intent extra, not the HistoryData object itself.
     */
    private void openMapDetails(HistoryData historyData) {
        Intent mapDetailsIntent = new Intent(getContext(), MapDetailsActivity.class);
        mapDetailsIntent.putExtra(MapDetailsActivity.EXTRA_HISTORY_DATA_ID, historyData.historyID);
        getContext().startActivity(mapDetailsIntent);
    }
}
