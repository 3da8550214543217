/*
 * Shows the summary screen for one finished workout, looked up by the history ID passed in the
 * launching intent; without a stored record it finishes at once. Setup picks either a route map,
 * when at least two run points give a rounded distance of 0.01 km or more, or a workout details
 * view, then fills the titles, the badge and a three-cell row of distance, calories and duration.
 * A remote selection may then show a rate popup, a premium popup or the badge dialog, and closing
 * the rate or premium popup falls through to the badge dialog. A preference flag marks the screen
 * as running from creation until it finishes or is destroyed.
 */
package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alsavio.fitnessfamily.DataModel.FitnessClubAppInfo;
import com.alsavio.fitnessfamily.DataModel.HealthData;
import com.alsavio.fitnessfamily.DataModel.HistoryData;
import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.Helpers.AdHelper;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Helpers.LocalPremium;
import com.alsavio.fitnessfamily.Managers.AppearanceManager;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.Managers.InApp.LocalPremiumPopupUtils;
import com.alsavio.fitnessfamily.Managers.LocalIAManager;
import com.alsavio.fitnessfamily.Managers.LocalRemoteComponentSelection;
import com.alsavio.fitnessfamily.Managers.ParametersCoordinator;
import com.alsavio.fitnessfamily.Managers.gpsmanager.GPSManager;
import com.alsavio.fitnessfamily.Managers.gpsmanager.RunningActivityLocation;
import com.alsavio.fitnessfamily.Managers.permissions.PermissionsManager;
import com.alsavio.fitnessfamily.R;
import com.alsavio.fitnessfamily.Views.BadgeView;
import com.alsavio.fitnessfamily.Views.BadgeViewDialog;
import com.alsavio.fitnessfamily.Views.EndWorkoutDataCollection;
import com.alsavio.fitnessfamily.Views.EndWorkoutProfileDialog;
import com.alsavio.fitnessfamily.Views.GreatWorkoutProgressView;
import com.alsavio.fitnessfamily.Views.LollipopAndAboveRippleView;
import com.alsavio.fitnessfamily.Views.WorkoutDetailsView;
import com.nortedex.rateusmanager.RateUsManager;
import com.nortedex.sharedutils.Utils;
import com.nortedex.usermanager.model.usermanager.LocalF22User;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONObject;

public class EndWorkoutActivity extends BaseActivity implements DialogInterface.OnDismissListener {

    /**
     * Preference key written true in onCreate and false in onDestroy, or in onPause once the
     * activity is finishing.
     */
    public static final String IS_END_WORKOUT_ACTIVITY_RUNNING = "end.workout.activity.is.running";

    private BadgeView badgeView;
    private HistoryData mHistoryData;
    private TextView tvDone;

    private FrameLayout mapContainer;
    private FrameLayout runnerContainer;
    private boolean isMapOpen = false;
    /**
     * Package-visible because MapAnimationListener reads them; paddingBottom is set in the
     * map-loaded callback of addMapRoute.
     */
    int paddingBottom;
    /**
     * One 5.5th of the real screen height, set in onMapAdded; it is also the map container's
     * upward offset while the map is closed.
     */
    int paddingTop;
    /**
     * Intrinsic height of the finish-line drawable; times 1.2 it is the bounds padding for every
     * camera fit.
     */
    int markerHeight;
    /**
     * Holds only the points of the solid route lines, so dashed segments never widen the camera
     * framing.
     */
    LatLngBounds.Builder mapBounds;
    View ivOpenMap;
    ImageView ivCloseMap;
    EndWorkoutDataCollection endWorkoutDataCollection;
    GoogleMap mGoogleMap;
    /**
     * Filled by buildDataCollection from the stored health data; they stay 0 when there are fewer
     * than two run points or no health data.
     */
    private double dataDistance;
    private int dataCalories;

    private TextView tvBigTitle;
    private TextView tvSmallTitle;

    private Dialog ratePopup;
    private LocalPremium m_localPremium;

    private WorkoutDetailsView workoutDetailsView;
    private GreatWorkoutProgressView greatWorkoutProgressView;
    private TextView tvReps;
    private TextView tvProgress;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Written before the lookup, so a missing record that ends in finish() still reaches
        // onDestroy, which clears it again.
        FitnessUtils.writeToPreference(IS_END_WORKOUT_ACTIVITY_RUNNING, true);

        // The extras bundle must hold this key; the record ID is the only input the screen takes.
        String historyID = getIntent().getExtras().getString("extraKeyWorkoutActivity");
        mHistoryData = DataManager.sharedInstance().getHistoryDataForHistoryID(historyID);
        // A history ID with no stored run has nothing to show.
        if (mHistoryData == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_end_workout);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ImageButton share = findViewById(R.id.ib_end_workout_activity_share);
        workoutDetailsView = findViewById(R.id.end_activity_workout_detailsview);
        greatWorkoutProgressView = findViewById(R.id.great_end_workout_detailsview);
        tvReps = findViewById(R.id.tv_end_workout_great_reps);
        tvProgress = findViewById(R.id.tv_end_workout_great_progress);


        // The stats row is built in code, and its FrameLayout params are set here before it is
        // added so the cast two lines below holds; the gravity and 10 dp margin then pin it to the
        // bottom of the runner container.
        endWorkoutDataCollection = new EndWorkoutDataCollection(this);
        endWorkoutDataCollection.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        runnerContainer = findViewById(R.id.data_collection_container_runner);
        runnerContainer.addView(endWorkoutDataCollection);
        FrameLayout.LayoutParams dataCollectionParams = (FrameLayout.LayoutParams) endWorkoutDataCollection.getLayoutParams();
        dataCollectionParams.gravity = Gravity.BOTTOM;
        dataCollectionParams.bottomMargin = FitnessUtils.dpToPix(10);


        mapContainer = findViewById(R.id.end_workout_map_container);

        ivOpenMap = findViewById(R.id.view_end_workout_open_map);
        ivCloseMap = findViewById(R.id.iv_end_workout_close_map);
        badgeView = findViewById(R.id.end_activity_workout_badgeView);
        tvBigTitle = findViewById(R.id.tv_end_workout_activity_title);
        tvSmallTitle = findViewById(R.id.tv_end_workout_activity_sub_title);
        tvDone = findViewById(R.id.tv_end_workout_activity_done);

        // Both calls need every view found above; component selection runs last because its popups
        // and the badge click depend on the badge listener set in setVisualContent.
        setVisualContent();
        callComponentSelection();

        LollipopAndAboveRippleView.RippleBuilder rippleView = LollipopAndAboveRippleView.on(tvDone);
        rippleView.setColor(ContextCompat.getColor(this, R.color.white_ripple));
        rippleView.create();

        LollipopAndAboveRippleView.RippleBuilder rippleViewShare = LollipopAndAboveRippleView.on(share);
        rippleViewShare.setColor(ContextCompat.getColor(this, R.color.white_ripple));
        rippleViewShare.create();
    }

    private void setVisualContent() {



        // Never null here, since onCreate returns early for a missing record; the guard wraps only
        // the choice between map and details view.
        if (mHistoryData != null) {
            // is map needed
            if(mHistoryData.runLocationPointsArray != null && mHistoryData.runLocationPointsArray.size() > 1) {
                double distance = GPSManager.sharedInstance().roundTotalKilometers(GPSManager.sharedInstance().kilometersRunWithLocationPoints(mHistoryData.runLocationPointsArray));
                // The same test is repeated in buildDataCollection, so the map and the distance
                // cell agree on when a run counts as tracked.
                if(distance >= 0.01) {
                    setUpMap();
                    endWorkoutDataCollection.setVisualForMap();

                } else {
                    addWorkoutDetailsView();
                }
            } else {
                addWorkoutDetailsView();
            }
        }

        String line1 = "";
        String line2 = "";

        // great work
        ArrayList<WorkoutInfo> workoutsArray = DataManager.sharedInstance().getLevelByWorkout(mHistoryData.workOutInfo).workoutsArray;
        // Random lines are used unless this is the last workout of its level on a paid plan. For a
        // level with workout IDs 3, 4, 5, finishing 4 gives random lines, while finishing 5 on a
        // plan whose isFree is false takes the level's own completion lines.
        if(mHistoryData.workOutInfo.workoutID.intValue() != workoutsArray.get(workoutsArray.size() - 1).workoutID.intValue()
                || DataManager.sharedInstance().currentWorkoutPlan.isFree) {

            // random text for general completion
            String[] endWorkoutStringsArray = FitnessUtils.getStringArrayFromResForName("end_workout_completion_title");
            Random random = new Random();
            // Both string arrays must be non-empty, since Random.nextInt(0) throws.
            line1 = endWorkoutStringsArray[random.nextInt(endWorkoutStringsArray.length)];
            String[] completionLines = FitnessUtils.getCompletionLines(FitnessUtils.getBundleId());
            line2 = completionLines[random.nextInt(completionLines.length)];


        } else {

            String[] lines = AppearanceManager.sharedInstance().getLastCompletionLinesForWorkout(mHistoryData.workOutInfo);
            // With no stored lines both titles stay empty strings.
            if (lines != null) {
                line1 = lines[0].toUpperCase();
                line2 = lines[1];
            }
        }

        tvBigTitle.setText(line1);
        tvSmallTitle.setText(line2);

        // The listener is attached only when the workout has a badge, so the delayed callOnClick
        // in showBadgeDialogWithDelay does nothing for a workout without one.
        if(mHistoryData.workOutInfo.badgeID != null) {
            badgeView.setVisualContentForWorkout(mHistoryData.workOutInfo, true, AppearanceManager.BadgeSize.BadgeSizeMedium, true);
            badgeView.setOnClickListener(view -> {
                FitnessClubAppInfo fitnessClubAppInfo = DataManager.sharedInstance().getFitnessClubAppInfoForThisApp();
                BadgeViewDialog badgeViewDialog = new BadgeViewDialog(EndWorkoutActivity.this, mHistoryData, fitnessClubAppInfo);
                badgeViewDialog.show();
            });
        }

        buildDataCollection();
    }

    /**
     * Opens the badge dialog by firing the badge view's own click listener. Follow-ups to a closed
     * popup pass true for a 200 ms delay; the direct pick from remote selection passes false and
     * posts with no delay.
     */
    private void showBadgeDialogWithDelay(boolean withDelay)  {
        Handler handler = new Handler();
        handler.postDelayed(() -> badgeView.callOnClick(), withDelay ? 200 : 0);
    }

    /**
     * The details view needs a real size to load, so if either view still has zero width the load
     * waits for the next global layout of workoutDetailsView. The listener removes itself first so
     * the load runs once.
     */
    private void addWorkoutDetailsView() {
        if((workoutDetailsView != null && workoutDetailsView.getWidth() == 0) || (greatWorkoutProgressView != null && greatWorkoutProgressView.getWidth() == 0 )) {
            workoutDetailsView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    workoutDetailsView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    workoutDetailsView.loadNewWorkout(mHistoryData.workOutInfo, true, true);

                }
            });
        } else {
            workoutDetailsView.loadNewWorkout(mHistoryData.workOutInfo, true, true);
        }
    }

    /**
     * Cell order is fixed: distance, calories, duration. The weight callback relies on calories
     * being index 1.
     */
    private void buildDataCollection() {

        ArrayList<EndWorkoutDataCollection.EndWorkoutDataCell> cells = new ArrayList<>();

        //  distance
        dataDistance = 0;
        dataCalories = 0;

        if(mHistoryData.runLocationPointsArray != null && mHistoryData.runLocationPointsArray.size() > 1) {

            double distance =  GPSManager.sharedInstance().roundTotalKilometers(GPSManager.sharedInstance().kilometersRunWithLocationPoints(mHistoryData.runLocationPointsArray));
            if(distance >= 0.01) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) endWorkoutDataCollection.getLayoutParams();
                layoutParams.gravity = Gravity.BOTTOM;

                FrameLayout.LayoutParams layoutParamsBadge = (FrameLayout.LayoutParams) badgeView.getLayoutParams();
                layoutParamsBadge.gravity = Gravity.CENTER;
            }


            if(mHistoryData.healthData != null) {
                // Distance and calories come from the stored health data, not from the point list
                // that decided the map.
                dataDistance = GPSManager.sharedInstance().roundTotalKilometers(mHistoryData.healthData.distanceRunInKilometers);
                dataCalories = (int) Math.round(mHistoryData.healthData.kilocaloriesBurnedDuringWorkout);

            }
        }

        EndWorkoutDataCollection.EndWorkoutDataCell cell1 = new EndWorkoutDataCollection.EndWorkoutDataCell();
        cell1.iconResId = R.drawable.history_distance_icon;
        cell1.title = FitnessUtils.getDistanceUnitSuffix(false);

        // Without location permission the distance reads "0", and a tap explains the denied
        // permission instead of the tracking error.
        if (!PermissionsManager.getInstance(EndWorkoutActivity.this).locationPermissionAvailable()) {
            cell1.value = "0";
        }else {
            // Below 0.01 km the cell shows "--"; in imperial units the kilometres are converted to
            // miles and rounded again.
            cell1.value = dataDistance < 0.01 ? "--" : String.valueOf(FitnessUtils.isDistanceUnitMetric() ? dataDistance : GPSManager.sharedInstance().roundTotalKilometers(FitnessUtils.convertKiloToMiles(dataDistance)));
        }
        if (!PermissionsManager.getInstance(EndWorkoutActivity.this).locationPermissionAvailable()) {
            cell1.setOnClickListener(view -> {
                FitnessUtils.showPopup(EndWorkoutActivity.this,
                        FitnessUtils.stringForResourceId(R.string.permission_location_denied_title).toUpperCase(),
                        FitnessUtils.stringForResourceId(R.string.permission_location_denied_description),
                        FitnessUtils.stringForResourceId(R.string.ok), null)
                .hideCancelButton();
            });

        } else if(!GPSManager.sharedInstance().isGPSAvailable() || dataDistance == 0) {
            cell1.setOnClickListener(view -> {
                FitnessUtils.showPopup(EndWorkoutActivity.this,
                        FitnessUtils.stringForResourceId(R.string.track_distance).toUpperCase(),
                        FitnessUtils.stringForResourceId(R.string.error_tracking_distance),
                        FitnessUtils.stringForResourceId(R.string.ok), null)
                .hideCancelButton();
            });
        }

        //  calories
        EndWorkoutDataCollection.EndWorkoutDataCell cell2 = new EndWorkoutDataCollection.EndWorkoutDataCell();
        cell2.iconResId = R.drawable.history_calories_icon;
        cell2.title = FitnessUtils.stringForResourceId(R.string.cal).toUpperCase();
        // A tracked distance with no calories reads "0" rather than "--". For example distance 1.2
        // and calories 0 gives "0", while distance 0 and calories 0 gives "--".
        if (dataDistance > 0 && dataCalories == 0) {
            cell2.value = "0";
        } else {
            cell2.value = dataCalories > 0 ? String.valueOf(dataCalories) : "--";
        }

        // An untracked run only gets an explanation popup; a tracked run for a user whose stored
        // weight is 0 gets the profile dialog to enter a weight.
        if (dataDistance < 0.01) {
            cell2.setOnClickListener(view -> {
                FitnessUtils.showPopup(EndWorkoutActivity.this,
                        FitnessUtils.stringForResourceId(R.string.calories).toUpperCase(),
                        FitnessUtils.stringForResourceId(R.string.calorie_calculation_is_not_available),
                        FitnessUtils.stringForResourceId(R.string.ok), null)
                .hideCancelButton();
            });
        }  else if(dataDistance >= 0.01 && LocalF22User.get().getUserWeight() == 0) {

            cell2.setOnClickListener(view -> {
                EndWorkoutProfileDialog profileDialog = new EndWorkoutProfileDialog(EndWorkoutActivity.this);

                // Calories are recomputed from the run points and the entered kilograms, shown in
                // cell 1 with negatives clamped to 0, and saved as new health data whose distance
                // is also taken from the points. Clearing the listener stops the dialog from
                // opening again.
                profileDialog.setOnWeightChangedListener(kgsOfWeight -> {

                    int calories = (int) Math.round(GPSManager.sharedInstance().caloriesBurnedRunningThroughLocations(mHistoryData.runLocationPointsArray, kgsOfWeight));
                    endWorkoutDataCollection.updateCell(1, calories > 0 ? calories : 0);
                    endWorkoutDataCollection.setClickable(false);
                    mHistoryData.healthData = new HealthData(GPSManager.sharedInstance().caloriesBurnedRunningThroughLocations(mHistoryData.runLocationPointsArray, kgsOfWeight), GPSManager.sharedInstance().kilometersRunWithLocationPoints(mHistoryData.runLocationPointsArray));
                    DataManager.sharedInstance().updateHistoryData(mHistoryData);
                    cell2.setOnClickListener(null);

                });

                profileDialog.show();
            });
        }


        //  duration
        EndWorkoutDataCollection.EndWorkoutDataCell cell3 = new EndWorkoutDataCollection.EndWorkoutDataCell();
        cell3.iconResId = R.drawable.history_duration_icon;
        cell3.title = FitnessUtils.stringForResourceId(R.string.min).toUpperCase();
        // Duration is derived from the workout definition, not from the history record.
        cell3.value = FitnessUtils.formattedTimeLeftForTime(FitnessUtils.calculateDurationForWorkoutInfo(mHistoryData.workOutInfo));

        cells.add(cell1);
        cells.add(cell2);
        cells.add(cell3);

        endWorkoutDataCollection.setUpData(cells);
    }

    /**
     * Counts reps for this record alone by passing it as a one-element list.
     */
    private String getRepsInCurrentWorkout() {
        ArrayList<HistoryData> tempArr = new ArrayList<>();
        tempArr.add(mHistoryData);
        int reps = DataManager.sharedInstance().getRepsInHistoryArray(tempArr);
        return String.valueOf(reps);
    }

    /**
     * Formats as completed over total for the current level, for example "3/10".
     */
    private String getWorkoutPlanProgress() {
        return String.format("%s/%s", DataManager.sharedInstance().getNumberOfUniqueHistoryForCurrentLevelInCurrentWorkoutPlan(), DataManager.sharedInstance().getNumberOfWorkoutsForCurrentLevel());
    }

    /**
     * Back first closes an open map; only a closed map ends the screen, by the same path as the
     * done button.
     */
    @Override
    public void onBackPressed() {
        if(isMapOpen) {
            changeMapVisibleState();
        } else {
            doneTap(null);
        }
    }

    /**
     * Also called from onBackPressed with a null view, which is never used. It clears the GPS
     * point buffer and tells the main activity to hide its blur before the interstitial and the
     * slide-up exit.
     */
    public void doneTap( View view) {
        GPSManager.sharedInstance().clearRunningActivityLocationArray();

        sendBroadcast(new Intent(MainActivity.MAIN_ACTIVITY_HIDE_BLUR_RECEIVER_FILTER));

        AdHelper.showInterstitialAd();

        finish();
        overridePendingTransition(0, R.anim.exit_anim_slide_to_top);
    }

    public void onShareClick(View view) {
        // The "E" tag marks a share from the end-workout screen; the map share passes "P".
        FitnessUtils.share(this, mHistoryData, "E", "End workout");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Each time focus returns, the main activity is asked by broadcast to remove the
        // navigation bar.
        if (hasFocus) {
            this.sendBroadcast(new Intent(MainActivity.MAIN_ACTIVITY_REMOVE_NAVIGATION_BAR_RECEIVER_FILTER));
        }
    }

    /**
     * The map is reported through the async callback, which stores it and calls onMapAdded; the
     * direct call below does nothing while mGoogleMap is still null.
     */
    private void setUpMap() {
        mapContainer.setVisibility(View.VISIBLE);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.end_activity_workout_map);
        mapFragment.getMapAsync(googleMap -> {
            mGoogleMap = googleMap;
            onMapAdded();
        });

        onMapAdded();
    }

    /**
     * The container is stretched to full screen height and moved up by paddingTop. For a 2200 px
     * screen that is 400 px, the same offset openCloseMap gives a closed map.
     */
    private void onMapAdded() {
        if (mGoogleMap != null) {
            FrameLayout.LayoutParams mapContainerParams = (FrameLayout.LayoutParams) mapContainer.getLayoutParams();
            paddingTop = (int) (AppearanceManager.sharedInstance().getRealScreenSize()[1] / 5.5f * 1.0f);
            mapContainerParams.height = AppearanceManager.sharedInstance().getRealScreenSize()[1];
            mapContainer.setY(mapContainer.getY() - paddingTop);
            addMapRoute();
            ivOpenMap.setVisibility(View.VISIBLE);
            ivOpenMap.setOnClickListener(view -> changeMapVisibleState());
        }
    }

    private void addMapRoute() {
        mapBounds = new LatLngBounds.Builder();

        // Only high-accuracy points are drawn; the list must not be empty, because the start and
        // finish markers read its first and last entries.
        ArrayList<RunningActivityLocation> runningLocationsArray = GPSManager.sharedInstance().getLocationArrayWithHighAccuracy(mHistoryData.runLocationPointsArray);
        ArrayList<PolylineOptions> dashedLines = GPSManager.sharedInstance().drawOnMap(runningLocationsArray, true);
        ArrayList<PolylineOptions> solidLines = GPSManager.sharedInstance().drawOnMap(runningLocationsArray, false);
        // Dashed lines are added before solid ones, so solid segments draw on top.
        for (PolylineOptions line : dashedLines)
        {
            mGoogleMap.addPolyline(line);
        }
        for (PolylineOptions line : solidLines)
        {
            mGoogleMap.addPolyline(line);
            for(LatLng point : line.getPoints())
            {
                mapBounds.include(point);
            }
        }

        // The start marker is centred on its point, while the finish marker is anchored at its
        // bottom-right corner.
        mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(runningLocationsArray.get(0).getLocation().getLatitude(), runningLocationsArray.get(0).getLocation().getLongitude()))
                .title("Start")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_startpoint))
                .anchor(0.5f,0.5f));
        mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(runningLocationsArray.get(runningLocationsArray.size()-1).getLocation().getLatitude(), runningLocationsArray.get(runningLocationsArray.size()-1).getLocation().getLongitude()))
                .title("Finish").icon(BitmapDescriptorFactory.fromResource(R.drawable.map_finishline))
                .anchor(1f, 1f));

        markerHeight =
                ContextCompat.getDrawable(this, R.drawable.map_finishline).getIntrinsicHeight();

        // Padding waits until the map has loaded so runnerContainer has its height. The bottom
        // padding leaves only the band above the stats: with a 2200 px screen, a 1000 px container
        // and paddingTop 400, it is 800 px.
        mGoogleMap.setOnMapLoadedCallback(() -> {
            paddingBottom = AppearanceManager.sharedInstance().getRealScreenSize()[1] - (runnerContainer.getHeight() + paddingTop);

            mGoogleMap.setPadding(FitnessUtils.dpToPix(100),paddingTop,FitnessUtils.dpToPix(100),paddingBottom);
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(mapBounds.build(), (int) (markerHeight * 1.2f)), 1500, null);
        });
    }

    /**
     * Package-visible so MapAnimationListener and onBackPressed can toggle the map.
     */
    final void changeMapVisibleState() {
        openCloseMap();
    }

    /**
     * Expects the map container's parent to be a FrameLayout inside a LinearLayout whose first
     * child shares its weight. Opening moves the map weight from 1.2 to 5.5 and the sibling weight
     * from 1 to 0; closing reverses both.
     */
    private void openCloseMap() {

        final FrameLayout parent = (FrameLayout) mapContainer.getParent();
        final LinearLayout topParent = (LinearLayout) parent.getParent();
        final View siblingView = topParent.getChildAt(0);
        // Captured because isMapOpen flips as soon as the animation starts, not when it ends; the
        // listener needs the state from before the toggle.
        final boolean wasMapOpen = isMapOpen;

        final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) parent.getLayoutParams();
        final LinearLayout.LayoutParams lpSibling = (LinearLayout.LayoutParams) siblingView.getLayoutParams();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At interpolatedTime 0.5 while opening, the map weight is 1.2 + 2.15 = 3.35 and
                // the sibling weight is 0.5.
                lp.weight = wasMapOpen ? 5.5f - (4.3f * interpolatedTime) : 1.2f + (4.3f * interpolatedTime);
                lpSibling.weight = wasMapOpen ? interpolatedTime * (1.0f) : 1.0f - interpolatedTime * (1.0f);
                parent.setLayoutParams(lp);

                int screenHeight = AppearanceManager.sharedInstance().getRealScreenSize()[1];
                // The offset follows the sibling weight: it is screen height over 5.5 when closed
                // and 0 when open. A 2200 px screen halfway through gives a Y of -200.
                float mapWeight = lpSibling.weight;
                float ratio = screenHeight / 5.5f;

                float translationY = ratio * mapWeight;
                mapContainer.setY(-translationY);
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(1000);
        // The listener swaps the open and close buttons and the share cell, and reframes the
        // camera for the new size.
        a.setAnimationListener(new MapAnimationListener(this, wasMapOpen));
        parent.startAnimation(a);

        isMapOpen = !isMapOpen;
    }

    public void onMapShareClick(View view) {
        FitnessUtils.share(this, mHistoryData, "P", "Map share");
    }

    @Override
    protected void onPause()  {
        super.onPause();

        // A pause that is not finishing keeps the flag set, since the screen will resume.
        if(this.isFinishing()) {
            FitnessUtils.writeToPreference(IS_END_WORKOUT_ACTIVITY_RUNNING, false);
        }
    }

    @Override
    protected void onDestroy() {
        FitnessUtils.writeToPreference(IS_END_WORKOUT_ACTIVITY_RUNNING, false);
        super.onDestroy();
    }

    private void callComponentSelection()   {
        // Any earlier selection, premium popup or rate popup is stopped before a new one starts.
        stopAllRemoteComponentsLogic();

        if(!this.isFinishing() ) {
            JSONObject extraParams = new JSONObject();

            String strRemoteComponentCaller = "EndWorkout";

            ParametersCoordinator.fillJsonObjectForRemoteComponentSelection(this, extraParams, strRemoteComponentCaller);
            LocalRemoteComponentSelection.getInstance().selectRemoteComponentWithPosition(this, strRemoteComponentCaller, extraParams, selectedComponentPosition -> {
                // A result that arrives after the activity is finishing, or without network, is
                // dropped; so is any position not handled below.
                if(!isFinishing() && Utils.isNetworkAvailable(EndWorkoutActivity.this)) {
                    // 1: premium popup, 2: rate us, 4: badge
                    switch (selectedComponentPosition) {
                        case LocalRemoteComponentSelection.COMPONENT_RATE_US:
                            showRatePopup();
                            break;
                        case LocalRemoteComponentSelection.COMPONENT_BADGE:
                            showBadgeDialogWithDelay(false);
                            break;
                        case LocalRemoteComponentSelection.COMPONENT_PREMIUM_POPUP:
                            showPremiumPopupIfNeeded("EndWorkout", "EndWorkout", false);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Without network no decision is made and an error alert is shown instead. Closing the popup,
     * or deciding not to show it, leads to the badge dialog, while an error only stops the remote
     * logic.
     */
    private void showPremiumPopupIfNeeded(final String source, final String openReason, final boolean continuePremiumPopupChain)    {
        if(Utils.isNetworkAvailable(this)) {
            m_localPremium = new LocalPremium(this, new LocalPremium.LocalPremiumCallbacks() {
                @Override
                public void releaseBlockView() {
                }
                @Override
                public void OnPopupDismissed() {
                    stopAllRemoteComponentsLogic();

                    showBadgeDialogWithDelay(true);
                }
                @Override
                public void OnPopupFullyLoaded(boolean success) {
                }

                @Override
                public void onDecision(boolean showPremiumPopup, boolean continueExecution) {
                    if(!showPremiumPopup)   {
                        showBadgeDialogWithDelay(true);
                    }
                }

                @Override
                public void onPurchaseComplete(boolean success, String reason) {
                }

                @Override
                public void onError(int errorCode, boolean showPopup) {
                    stopAllRemoteComponentsLogic();
                }
            });
            m_localPremium.decideShouldPop(source, openReason, continuePremiumPopupChain);
        } else {
            com.nortedex.premiumpopup.utilities.Utils.showErrorAlert(this, LocalPremiumPopupUtils.callOnError(this, 456, "App"));
        }
    }

    private void showRatePopup()    {
        if(!this.isFinishing()) {
            // The manager may return no dialog; in that case the badge dialog is shown straight
            // away.
            ratePopup = RateUsManager.sharedInstance().alertRateUs(this, "EndWorkout");
            if(ratePopup != null)   {
                // This activity's onDismiss shows the badge dialog once the rate popup closes.
                ratePopup.setOnDismissListener(this);
            } else  {
                showBadgeDialogWithDelay(true);
            }

        }
    }


    /**
     * Called before each selection and from the premium callbacks. The premium instance is killed
     * and released, and an open rate popup is hidden, not dismissed, so its dismiss listener does
     * not fire the badge dialog.
     */
    public void stopAllRemoteComponentsLogic() {
        LocalRemoteComponentSelection.getInstance().stop();

        if (m_localPremium != null) {
            m_localPremium.kill();
            m_localPremium = null;
        }

        if(ratePopup != null)   {
            if(ratePopup.isShowing())   {
                ratePopup.hide();
            }
            ratePopup = null;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are passed on to the in-app manager singleton, which is cast to its
        // local type.
        LocalIAManager iaManager = (LocalIAManager) LocalIAManager.getInstance();
        iaManager.handleActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        showBadgeDialogWithDelay(true);
    }
}
