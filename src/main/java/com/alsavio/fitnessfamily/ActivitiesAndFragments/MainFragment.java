/*
 * Runs the main workout-plan screen: a snapping horizontal scroller of the current level's
 * workouts plus special rows (previous level, go pro, next level, finish line, stay fit), with a
 * details area below that changes whenever a row locks in place. showLevel builds the adapter list
 * from DataManager's current plan and reselects the saved workout; onItemLocked then records
 * mCurrentCellPosition, which letsGo, didIt, the inspiration button and the badge dialog all read
 * back through the adapter. Starting a workout first asks for location permission, then launches
 * WorkoutActivity and slides the toolbar and container off-screen behind a live blur; onResume
 * slides them back and rebuilds the list. Premium gating compares positions with
 * abTest_LockItemIndex, and premium popups, the rate popup, ads and the screen blocker are
 * coordinated through the LocalPremium callbacks and stopAllRemoteComponentsLogics.
 */
package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import android.animation.Animator;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alsavio.fitnessfamily.Animations.BaseAnimatorListener;
import com.alsavio.fitnessfamily.DataModel.ActivityData;
import com.alsavio.fitnessfamily.DataModel.FitnessClubAppInfo;
import com.alsavio.fitnessfamily.DataModel.HistoryData;
import com.alsavio.fitnessfamily.DataModel.LevelData;
import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.Helpers.AdHelper;
import com.alsavio.fitnessfamily.Helpers.FitnessConsts;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Helpers.LiveBlurHandler;
import com.alsavio.fitnessfamily.Helpers.LocalPremium;
import com.alsavio.fitnessfamily.Helpers.Log;
import com.alsavio.fitnessfamily.Managers.AppearanceManager;
import com.alsavio.fitnessfamily.Managers.BaseManager;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.Managers.InApp.LocalPremiumPopupUtils;
import com.alsavio.fitnessfamily.Managers.LocalIAManager;
import com.alsavio.fitnessfamily.Managers.LocalRemoteComponentSelection;
import com.alsavio.fitnessfamily.Managers.ParametersCoordinator;
import com.alsavio.fitnessfamily.Managers.permissions.OnPermissionsRequestListener;
import com.alsavio.fitnessfamily.Managers.permissions.PermissionsManager;
import com.alsavio.fitnessfamily.R;
import com.alsavio.fitnessfamily.Views.A21KFirstPopup;
import com.alsavio.fitnessfamily.Views.BadgeView;
import com.alsavio.fitnessfamily.Views.BadgeViewDialog;
import com.alsavio.fitnessfamily.Views.BaseDialog;
import com.alsavio.fitnessfamily.Views.BlockableView;
import com.alsavio.fitnessfamily.Views.CertificateView;
import com.alsavio.fitnessfamily.Views.DialogMotivate;
import com.alsavio.fitnessfamily.Views.FitnessTextView;
import com.alsavio.fitnessfamily.Views.GoProView;
import com.alsavio.fitnessfamily.Views.GreatWorkoutProgressView;
import com.alsavio.fitnessfamily.Views.LollipopAndAboveRippleView;
import com.alsavio.fitnessfamily.Views.MainScrollerList;
import com.alsavio.fitnessfamily.Views.MyDatePickerDialog;
import com.alsavio.fitnessfamily.Views.NumberSwitcher;
import com.alsavio.fitnessfamily.Views.SnapScrollView;
import com.alsavio.fitnessfamily.Views.StayFitView;
import com.alsavio.fitnessfamily.Views.WorkoutDetailsView;
import com.crashlytics.android.Crashlytics;
import com.nortedex.rateusmanager.RateUsManager;
import com.nortedex.sharedutils.Utils;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * Listens for the scroller's lock and click events, for its own buttons, for exercise-row presses
 * from the progress view and for premium popup callbacks, so all of these flows meet in the shared
 * fields below.
 */
public class MainFragment extends Fragment implements SnapScrollView.OnItemLockedListener,
        SnapScrollView.OnItemClickListener, View.OnClickListener, GreatWorkoutProgressView.ProgressViewClickListener,
        LocalPremium.LocalPremiumCallbacks {

    /**
     * Created with the fragment and used only for the delayed side-menu refresh posted by
     * showLevel.
     */
    private final Handler mHandler = new Handler();
    @SuppressWarnings("FieldCanBeLocal")
    private ViewGroup mSpecialScreensContainer;
    /**
     * Snapping horizontal list; showLevel gives it a new adapter each time it runs.
     */
    private MainScrollerList mScroller;
    private WorkoutDetailsView mDetailsView;
    private GreatWorkoutProgressView mGreatProgressView;
    private FitnessTextView tvInspiration, tvDidIt, tvLetsGo;
    private LinearLayout mLabelTextContainer;
    private BadgeView mBadgeView;
    /**
     * Set only by showRatePopup and hidden and cleared by stopAllRemoteComponentsLogics.
     */
    private Dialog ratePopup;
    private ImageButton ibSuperDayButton;
    private FitnessTextView tvSuperDayDescription, tvSuperDayTitle, tvReps;
    private NumberSwitcher llRepsCount;
    private View llRestAndPowerDayView, premiumBtn;
    private LinearLayout llRepsButton;
    /**
     * Null until the first showLevel call, which happens in onResume; the badge, inspiration and
     * item handlers read it and so rely on a level having been shown.
     */
    private MainScrollerAdapter mAdapter;
    /**
     * The one dialog tracked by handleDialogState; kept even when not shown so the next call can
     * dismiss it.
     */
    private BaseDialog mBaseDialog;
    /**
     * Non-null while a premium popup flow is active; onActivityCreated runs the launch flow only
     * when it is null, and stopAllRemoteComponentsLogics kills and clears it.
     */
    private LocalPremium m_localPremium;
    /**
     * Overlay from the activity layout, found in onActivityCreated; showPremiumPopup blocks it
     * with a waiting circle until the popup reports it has loaded.
     */
    private BlockableView blockableView;

    private AdView mAdView;
    private AdHelper mAdHelper;
    /**
     * Close-ad button; hidden in onCreateView and shown only once a banner loads while ads are not
     * disabled.
     */
    FrameLayout flRemoveAds;
    /**
     * Last motivation popup from onInspirationClick; letsGo hides it before leaving for the
     * workout screen.
     */
    private DialogMotivate mDialogMotivate;

    // Be aware that mCurrentCellPosition can be higher/lower than the items count in the current workout array.
    // this happen because we add at top and bottom of the scroller rows that wont be counted in the current array.
    private int mCurrentCellPosition = -1;
    /**
     * True when onCreateView received saved state; blockTouchesIfNeeded uses it to decide whether
     * the end-workout flag still applies.
     */
    private boolean wasRestored;
    /**
     * First adapter position that needs premium. Example: locked size 5 and a previous level
     * exists, so showLevel sets 6; rows 1 to 5 are open workouts, and position 6 and beyond open
     * the premium popup for non-premium users.
     */
    private int abTest_LockItemIndex;

    /**
     * Dismisses whichever dialog is current before replacing it, so at most one dialog from this
     * fragment is on screen. Passing null with false only dismisses the current one. A new dialog
     * is shown only when the fragment is resumed; otherwise it is stored but stays hidden.
     */
    private void handleDialogState(BaseDialog dialog, boolean shouldShow) {
        // Dismiss the previous dialog before the field is overwritten, or it would stay on screen
        // with no reference left to close it.
        if (mBaseDialog != null) {
            if (mBaseDialog.isShowing()) {
                mBaseDialog.dismiss();
            }
        }
        mBaseDialog = dialog;
        if (shouldShow) {
            if (isResumed()) {
                mBaseDialog.show();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // Records whether the fragment is being recreated from saved state, read later in
        // blockTouchesIfNeeded.
        wasRestored = savedInstanceState != null;
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_main, container, false);
        // Holds the full-size views for non-workout rows; onItemLocked empties it on every lock so
        // only one special screen is shown.
        mSpecialScreensContainer = rootView.findViewById(R.id.fl_fragment_main_container);

        mScroller = rootView.findViewById(R.id.scroller1);
        tvInspiration = rootView.findViewById(R.id.tv_main_fragment_inspiration);
        mBadgeView = rootView.findViewById(R.id.badge_view_main_fragment);
        tvDidIt = rootView.findViewById(R.id.tv_main_fragment_did_it);
        tvLetsGo = rootView.findViewById(R.id.tv_main_fragment_lets_go);

        tvInspiration.setTextColor(Color.BLACK);
        tvInspiration.setFont("titillium_semibold");
        tvInspiration.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.shape_inspiration_btn));

        tvDidIt.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.shape_did_it_btn));
        tvDidIt.setTextColor(Color.BLACK);

        setInspirationGravity();

        // No cell is current until the scroller locks one through onItemLocked.
        mCurrentCellPosition = -1;

        // Number of workouts a non-premium user can open. showLevel moves it past the
        // previous-level row, so scroller positions at or beyond this value are locked.
        abTest_LockItemIndex = LocalIAManager.getLockedSizeForBundleID(FitnessUtils.getBundleId());
        // Ripple feedback for the three action buttons; Let's Go gets a white ripple color from
        // resources.
        LollipopAndAboveRippleView.on(tvLetsGo).setColor(getResources().getColor(R.color.white_ripple)).create();
        LollipopAndAboveRippleView.on(tvDidIt).create();
        LollipopAndAboveRippleView.on(tvInspiration).create();
        tvLetsGo.setOnClickListener(this);
        tvDidIt.setOnClickListener(this);
        tvInspiration.setOnClickListener(this);
        // Lock events drive the whole details area, so this registration is what makes the screen
        // react to scrolling.
        mScroller.setOnItemLockedListener(this);
        mScroller.setOrientation(RecyclerView.HORIZONTAL);
        mScroller.setOnItemClickListener(this);
        // The scroller is linked to the activity's horizontal scroll view only when the host is
        // MainActivity.
        if (getActivity() instanceof MainActivity) {
            HorizontalScrollView scrollView = ((MainActivity)getActivity()).getScrollView();
            mScroller.setScrollableView(scrollView);
        }

        // Any horizontal scroll marks the activity's live blur as stale so it is redrawn from the
        // new content; the cast assumes a MainActivity host.
        mScroller.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                ((MainActivity)getActivity()).mLiveBlur.setIsUpdated(false);
            }
        });

        rootView.findViewById(R.id.tv_main_fragment_lets_go).setOnClickListener(this);
        rootView.findViewById(R.id.tv_main_fragment_did_it).setOnClickListener(this);

        // Banner view handed to AdHelper in initAd and paused or resumed with the fragment
        // lifecycle.
        mAdView = rootView.findViewById(R.id.mainFragment_ad_view);

        flRemoveAds = rootView.findViewById(R.id.fl_main_fragment_remove_ad);

        ImageView imageView = rootView.findViewById(R.id.iv_main_fragment_remove_ad);
        imageView.setImageResource(R.drawable.ic_close_black_36dp);
        flRemoveAds.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.shape_remove_ads_btn));

        // Stays hidden until the AdHelper subclass in initAd reports a loaded ad.
        flRemoveAds.setVisibility(View.GONE);

        // The premium button lives in the activity's toolbar, so the activity layout must already
        // be in place here.
        addPremiumButton();
        initAd();
        // When the plan has more than one level and no level was ever picked (lastLevelID null or
        // below 0), the level picker opens with back disabled so a level must be chosen first.
        boolean hasManyLevels = DataManager.sharedInstance().currentWorkoutPlan.levelsArray.size() > 1;
        boolean wasLevelPicked = (DataManager.sharedInstance().appSettings.lastLevelID != null && DataManager.sharedInstance().appSettings.lastLevelID > -1);
        if (hasManyLevels && !wasLevelPicked) {
            Intent levelsTabIntent = new Intent(getActivity(), LevelsSelectionActivity.class);
            levelsTabIntent.putExtra(LevelsSelectionActivity.EXTRA_BACK_ENABLED, false);
            getActivity().startActivity(levelsTabIntent);
        }

        // Enlarges the Did-It tap area by 20 dp above, right and below, but not on the left.
        increaseTouchArea((View) tvDidIt.getParent(), tvDidIt, FitnessUtils.dpToPix(20), 0, FitnessUtils.dpToPix(20), FitnessUtils.dpToPix(20));

        // Only the Run21K bundle gets the rest and stretch-day layout and its first popup; those
        // views stay null otherwise, so the rest and stretch-day screens belong to that bundle.
        if (FitnessConsts.BUNDLE_ID.equalsIgnoreCase("Run21K")) {
            inflateViewForSuperDay(rootView);
            A21KFirstPopup.tryToShow(getActivity());
        }

        // Binds the details view, title labels and reps button used by the lock and history
        // handlers.
        initUniqueViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The blocker lives in the activity layout, so it is looked up here rather than in
        // onCreateView.
        blockableView = (BlockableView) getActivity().findViewById(R.id.main_activity_blocker);
        // The launch flow runs once per app launch, because onAppLaunch clears
        // MainActivity.isAppLaunch, and only when no premium flow is already pending.
        if (m_localPremium == null) {
            if (getActivity() != null) {
                if (MainActivity.isAppLaunch) {
                    onAppLaunch();
                }
            }
        }
        if (FitnessUtils.isWorkoutServiceRunning()) {
            // The workout service is running while the workout screen is gone,
            // so just remove the top and bottom without animation so the blur will be visible.
            removeViewsAndAddBlur(false);
            ((MainActivity)getActivity()).registerNavigationBarRemovalListener();
        }
    }

    protected void initAd() {
        // Preloads the full-screen ad shown after a workout ends.
        AdHelper.loadInterstitialAd(getActivity(), getString(R.string.post_end_workout_full_screen_unit_id));
        // The anonymous subclass shows the close-ad button when a banner loads, unless ads are
        // disabled; tapping it opens the premium popup when online, otherwise a no-internet alert.
        mAdHelper = new AdHelper(getActivity()) {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (FitnessUtils.isAdsDisabled()){
                    return;
                }

                flRemoveAds.setVisibility(View.VISIBLE);
                flRemoveAds.setOnClickListener(v -> {
                    if (FitnessUtils.isNetworkAvailable()) {
                        showPremiumPopup("WorkoutsListCloseAd", "WorkoutsListCloseAd");
                    } else {
                        FitnessUtils.showNoInternetAlert(MainFragment.this.getActivity());
                    }
                });
            }
        };
        // Registers for in-app changes so the listener below runs once ads are removed.
        mAdHelper.initAd(mAdView, flRemoveAds);
        mAdHelper.registerAdForInAppChanges();

        // After ads are removed the close button is hidden and the reps button is re-evaluated,
        // since its visibility depends on isAdsDisabled.
        mAdHelper.setOnAdsRemovedUpdateViewsListener(() -> {
            setInspirationGravity();
            setRepsButtonContentAnimated(false, false);
            flRemoveAds.setVisibility(View.GONE);
        });
    }

    private void initUniqueViews(View rootView) {
        mDetailsView = rootView.findViewById(R.id.detailsView);
        mLabelTextContainer  = rootView.findViewById(R.id.ll_main_fragment_workout_label_container);
        tvReps = rootView.findViewById(R.id.tv_main_fragment_reps);
        llRepsButton = rootView.findViewById(R.id.ll_main_fragment_reps);
        // The reps button starts visible only when ads are disabled; setRepsButtonContentAnimated
        // later also hides it while the history holds no reps.
        llRepsButton.setVisibility(FitnessUtils.isAdsDisabled() ? View.VISIBLE : View.GONE);
        llRepsCount = rootView.findViewById(R.id.ll_main_fragment_reps_count);

        LollipopAndAboveRippleView.on(llRepsButton).create();
        llRepsButton.setOnClickListener(this);
    }

    private void inflateViewForSuperDay(View container) {
        // Rest and stretch-day views, bound only for Run21K; the super-day button opens the
        // stretching video link through onClick.
        llRestAndPowerDayView = container.findViewById(R.id.super_day_layout);
        tvSuperDayDescription = llRestAndPowerDayView.findViewById(R.id.tv_super_day_description);
        tvSuperDayTitle = llRestAndPowerDayView.findViewById(R.id.tv_super_day_title);
        ibSuperDayButton = llRestAndPowerDayView.findViewById(R.id.ib_super_day_button);
        ibSuperDayButton.setOnClickListener(this);
    }

    /**
     * Attached by setBadgeClickable only for completed workouts; opens the badge dialog with the
     * history of whichever workout row is locked at click time.
     */
    private View.OnClickListener badgeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object item = mAdapter.getItem(mCurrentCellPosition);
            if (item instanceof WorkoutInfo) {
                FitnessClubAppInfo fitnessClubAppInfo = DataManager.sharedInstance().getFitnessClubAppInfoForThisApp();
                HistoryData history = DataManager.sharedInstance().getHistoryDataForWorkoutID(((WorkoutInfo) item).workoutID);
                BadgeViewDialog dialog = new BadgeViewDialog(getActivity(), history, fitnessClubAppInfo);
                handleDialogState(dialog, true);
            }
        }
    };

    /**
     * Posted to the container so it runs after the pending layout pass, when the view's bounds are
     * known. Example: hit rect (10,10,110,50) with top 20, left 0, right 20, bottom 20 becomes
     * (10,-10,130,70). Setting a new TouchDelegate replaces any earlier one on that container.
     */
    private static void increaseTouchArea(final View container, final View clickableView, final int top, final int left, final int right, final int bottom) {
        container.post(() -> {
            Rect hitRect = new Rect();
            clickableView.getHitRect(hitRect);
            hitRect.top -= top;
            hitRect.left -= left;
            hitRect.right += right;
            hitRect.bottom += bottom;
            container.setTouchDelegate(new TouchDelegate(hitRect, clickableView));
        });
    }

    /**
     * Maps an adapter position to an index in the level's workouts, subtracting 1 when the
     * PREV_LEVEL row is first. Example: with a previous level, position 3 gives index 2 and
     * position 0 gives -1, so null; positions past the workouts (GO_PRO, NEXT_LEVEL) also give
     * null. A level below zero is read as level 0.
     */
    private WorkoutInfo workoutForScrollPosition(int position) {
        if (mCurrentLevel < 0) {
            mCurrentLevel = 0;
        }
        ArrayList<WorkoutInfo> currentLevelWorkouts = DataManager.sharedInstance().currentWorkoutPlan.levelsArray.get(mCurrentLevel).workoutsArray;
        int scrollPositionNormalized = position - (hasPrevLevel() ? 1 : 0);
        if  ((scrollPositionNormalized >= 0) && (scrollPositionNormalized < currentLevelWorkouts.size())) {
            return currentLevelWorkouts.get(scrollPositionNormalized);
        }

        return null;
    }

    /**
     * Fills the two title labels: child 0 in light font with "Week 3 - Day 2 / " style text
     * (compact "W3-D2 / " on rest and power days), child 1 in bold with the time, e.g.
     * estimatedTime 25 gives "25 " plus the min string. Power and rest days show their own strings
     * instead of a time.
     */
    private void setPageTitle(WorkoutInfo workoutInfo, int estimatedTime) {
        String font1 = "titillium_light";
        String font2 = "titillium_bold";
        int week = workoutInfo.weekNumber;
        int day = workoutInfo.dayNumber;
        String estimatedTimeString = !isWorkoutRestOrPowerDay(workoutInfo) ? estimatedTime + " " + getString(R.string.min) :
                isWorkoutIsPowerDay(workoutInfo) ? getResources().getString(R.string.stretch_power_day) :
                isWorkoutIsRest(workoutInfo) ? getResources().getString(R.string.rest_day) :
                estimatedTime + " " + workoutInfo.workoutType + "s";
        FitnessTextView labelStart = (FitnessTextView) mLabelTextContainer.getChildAt(0);
        labelStart.setFont(font1);
        FitnessTextView labelEnd = (FitnessTextView) mLabelTextContainer.getChildAt(1);
        labelEnd.setFont(font2);
        String labelStartText = (isWorkoutRestOrPowerDay(workoutInfo) ?
                "W" + week + "-D" :
                getString(R.string.week) + " " + week + " - " + getString(R.string.day) + " ")
                + day + " / ";
        labelStart.setText(labelStartText);
        labelEnd.setText(estimatedTimeString);
    }

    /**
     * Premium gate first, then a null check for non-workout rows. On Run21K rest or stretch days
     * Let's Go logs the day as done now instead of opening a workout; otherwise touches are
     * blocked, the start time is recorded and the permission request leads to the workout screen.
     */
    private void letsGo() {
        if (!LocalIAManager._isPremium() && mCurrentCellPosition >= abTest_LockItemIndex) {
            showPremiumPopup("WorkoutsListContentItem", "WorkoutsListContentItem");
        } else {
            // No workout at this position
            if (workoutForScrollPosition(mCurrentCellPosition) == null) {
                return;
            }
            if ("Run21K".equalsIgnoreCase(FitnessConsts.BUNDLE_ID) && workoutForScrollPosition(mCurrentCellPosition) != null && isWorkoutRestOrPowerDay(workoutForScrollPosition(mCurrentCellPosition))) {
                saveFromDidIt((WorkoutInfo) mAdapter.getItem(mCurrentCellPosition), new Date());
                tvDidIt.setVisibility(View.VISIBLE);
            } else {
                // Block touches on the screen while the workout screen is opening.
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                // The start time is stored before the permission dialog, so it counts from the tap
                // rather than from the moment the workout screen opens.
                DataManager.sharedInstance().setWorkoutStartDate(System.currentTimeMillis());
                // Ask for location permission.
                checkPermissionAndGoToWorkoutScreen();
                if (mDialogMotivate != null && mDialogMotivate.isShowing()) {
                    mDialogMotivate.hide();
                }
                // Dismisses any dialog from this fragment so it is not left behind the workout
                // screen.
                handleDialogState(null, false);
                mAdHelper.initAd(mAdView, flRemoveAds);
            }
        }
    }

    public void onStretchingYoutubeClick(){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The link comes from string resources and opens in whichever app handles ACTION_VIEW.
        intent.setData(Uri.parse(getString(R.string.stretching_routines_youtube_link)));
        startActivity(intent);
    }

    /**
     * Both branches end in askForLocation; when a rationale is due, an explanation popup with only
     * an OK button comes first. The listener goes to the workout screen whether permission is
     * granted or denied, so location never stops a workout from starting.
     */
    private void checkPermissionAndGoToWorkoutScreen() {
        PermissionsManager permissionsManager = PermissionsManager.getInstance(getActivity());
        if (permissionsManager.shouldShowRationalForLocation()) {
            FitnessUtils.showPopup(getActivity(), FitnessUtils.getResources().getString(R.string.permission_location_dialog_title),
                    FitnessUtils.getResources().getString(R.string.permission_location_dialog_description),
                    FitnessUtils.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PermissionsManager.getInstance(getActivity()).askForLocation(new LocationPermissionRequestListener());
                }
            }).hideCancelButton();
        } else {
            PermissionsManager.getInstance(getActivity()).askForLocation(new LocationPermissionRequestListener());
        }
    }

    private void goToWorkoutScreen() {
        // The workout activity starts first so its slide-in runs while the toolbar and container
        // leave.
        startWorkoutActivity(true);
        removeViewsAndAddBlur(true);
    }

    /**
     * Writes Crashlytics breadcrumbs for each lookup, shows the blur (animated or not), moves the
     * toolbar up by its height and the container down, then sets both to alpha 0 when the
     * animation ends; animateScreenBackInIfNeeded uses that alpha 0 as its sign that the views are
     * hidden. Duration is 0 when not animating.
     */
    private void removeViewsAndAddBlur(boolean shouldAnimate) {
        Crashlytics.log(android.util.Log.INFO, "removeViewsAndAddBlur", "animated ? " + shouldAnimate);
        Crashlytics.log(android.util.Log.INFO, "removeViewsAndAddBlur", "getActivity() == null ?  " + (getActivity() == null));
        Crashlytics.log(android.util.Log.INFO, "removeViewsAndAddBlur", "getActivity() == instance of MainActivity ? " + (getActivity() instanceof MainActivity));

        LiveBlurHandler liveBlurHandler = ((MainActivity)getActivity()).getBlurHandler();
        Crashlytics.log(android.util.Log.INFO, "removeViewsAndAddBlur", "liveBlurHandler == null ?  " + (liveBlurHandler == null));

        if (liveBlurHandler != null) {
            liveBlurHandler.doAction(shouldAnimate ? LiveBlurHandler.DO_SHOW_BLUR : LiveBlurHandler.DO_SHOW_BLUR_WITHOUT_ANIMATION);
        }

        Toolbar actionBarToolbar = ((MainActivity) getActivity()).getActionBarToolbar();
        Crashlytics.log(android.util.Log.INFO, "removeViewsAndAddBlur", "toolbar == null ?  " + (actionBarToolbar == null));

        FrameLayout container = (FrameLayout) getActivity().findViewById(R.id.container);
        // The toolbar or the container may be missing.
        if (actionBarToolbar != null && container != null) {
            Crashlytics.log(android.util.Log.INFO, "removeViewsAndAddBlur", "toolbar.getLayoutParams() == null ? " + (actionBarToolbar.getLayoutParams() == null));
            // The layout-params height is the slide distance for the toolbar and is subtracted
            // from the container's distance.
            int toolbarHeight = actionBarToolbar.getLayoutParams().height;
            Crashlytics.log(android.util.Log.INFO, "removeViewsAndAddBlur", "toolbar.height == " + actionBarToolbar.getLayoutParams().height);

            actionBarToolbar.animate().translationY(-toolbarHeight).setDuration(shouldAnimate ? 500 : 0).setListener(new BaseAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    actionBarToolbar.setAlpha(0);
                }
            }).start();
            // Example: real screen height 1920 and toolbar height 168 move the container down 1752
            // px.
            int container_translate_addition = AppearanceManager.sharedInstance().getRealScreenSize()[1] - toolbarHeight;
            container.animate().translationY(container_translate_addition).setDuration(shouldAnimate ? 500 : 0).setListener(new BaseAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    container.setAlpha(0);
                }
            }).start();
        }
    }

    /**
     * Acts only when no workout is running (BaseManager.isRunning false) and restores each view
     * whose alpha is 0, meaning removeViewsAndAddBlur hid it. Alpha returns to 1 at animation
     * start so the view is visible while it slides back over 500 ms.
     */
    private void animateScreenBackInIfNeeded() {
        if (!BaseManager.isRunning) {
            final Toolbar toolbar = ((MainActivity) getActivity()).getActionBarToolbar();
            if (toolbar.getAlpha() == 0) {
                toolbar.animate().translationY(0).setDuration(500).setListener(new BaseAnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        toolbar.setAlpha(1);
                    }
                });
            }
            final FrameLayout container = (FrameLayout) getActivity().findViewById(R.id.container);
            if (container.getAlpha() == 0) {
                container.animate().translationY(0).setDuration(500).setListener(new BaseAnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        container.setAlpha(1);
                    }
                });
            }
        }
    }

    /**
     * Starts a new activity of the workout class for the workout on the scroller open position.
     * @param shouldAnimate Boolean indicates if the view's animated.
     */

    private void startWorkoutActivity(boolean shouldAnimate) {
        // Stops remote components so no popup opens over the workout, passes the workout id under
        // the intent key, uses the slide-from-top animation only when asked, and stores
        // currentWorkoutID so the next showLevel reselects this row.
        if (workoutForScrollPosition(mCurrentCellPosition) != null) {
            stopAllRemoteComponentsLogics();
            int workoutId = workoutForScrollPosition(mCurrentCellPosition).workoutID;
            Intent workoutIntent = new Intent(getActivity(), WorkoutActivity.class);
            workoutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            workoutIntent.putExtra("extraKeyWorkoutActivity", workoutId);

            ActivityOptions options = ActivityOptions.makeCustomAnimation(getActivity(), shouldAnimate ? R.anim.enter_anim_slide_from_top : 0, 0);
            getActivity().startActivity(workoutIntent, options.toBundle());

            DataManager.sharedInstance().appSettings.currentWorkoutID = workoutId;
            ((MainActivity)getActivity()).registerNavigationBarRemovalListener();
        }
    }

    /**
     * Same premium gate as letsGo. On Run21K rest or stretch days this button reads "clear", so it
     * removes the day's history and redraws; for other workouts it opens a date picker and saves a
     * completion for the chosen date.
     */
    private void didIt() {
        if (!LocalIAManager._isPremium() && mCurrentCellPosition >= abTest_LockItemIndex) {
            showPremiumPopup("WorkoutsListContentItem", "WorkoutsListContentItem");
        } else {
            if ("Run21K".equalsIgnoreCase(FitnessConsts.BUNDLE_ID) && workoutForScrollPosition(mCurrentCellPosition) != null && isWorkoutRestOrPowerDay(workoutForScrollPosition(mCurrentCellPosition))) {
                WorkoutInfo workoutInfo = workoutForScrollPosition(mCurrentCellPosition);
                HistoryData historyData = DataManager.sharedInstance().getHistoryDataForWorkoutID(workoutInfo.workoutID);
                if (historyData != null) {
                    DataManager.sharedInstance().removeHistoryData(historyData);
                }
                if (isWorkoutIsRest(workoutInfo)) {
                    showRestDayDetailsScreen();
                } else if (isWorkoutIsPowerDay(workoutInfo)) {
                    showStretchDayDetailsScreen();
                }
                mAdapter.notifyDataSetChanged();
            } else {
                // The picker opens on today and its max date is today, so a completion cannot be
                // dated in the future.
                Calendar currentCalendar = Calendar.getInstance();
                int day = currentCalendar.get(Calendar.DAY_OF_MONTH);
                int month = currentCalendar.get(Calendar.MONTH);
                int year = currentCalendar.get(Calendar.YEAR);
                MyDatePickerDialog datePickerDialog = new MyDatePickerDialog(getActivity(), (view, selectedYear, monthOfYear, dayOfMonth) -> {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, selectedYear);
                    calendar.set(Calendar.MONTH, monthOfYear);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    // The position is read when the date is picked, not when the dialog opened, so
                    // it saves against whichever row is locked then.
                    saveFromDidIt((WorkoutInfo) mAdapter.getItem(mCurrentCellPosition), calendar.getTime());
                    mAdapter.notifyDataSetChanged();
                }, year, month, day);
                datePickerDialog.setCanceledOnTouchOutside(true);
                datePickerDialog.setMaxDate(currentCalendar.getTimeInMillis());
                datePickerDialog.show();
            }

        }
    }

    /**
     * When you click once on a row on the scrollerList we select it, but the second click is the one that will open the screen.
     * @param position of the row that was clicked
     */
    @Override
    public void onItemClick(View view, int position) {
        if (!(mAdapter != null && position == mAdapter.getCurrentPosition())) {
            return;
        }
        // Workout rows pass the premium gate again before letsGo; special rows are matched by
        // their label text, with GO_PRO also needing a network connection.
        if (mAdapter.getItem(position) instanceof WorkoutInfo) {
            if (!LocalIAManager._isPremium() && position >= abTest_LockItemIndex) {
                showPremiumPopup("WorkoutsListSliderItem", "WorkoutsListSliderItem");
            } else {
                letsGo();
            }
        } else {
            // Special rows are plain strings from resources, so they are compared by text against
            // the adapter's constants.
            String item = String.valueOf(mAdapter.getItem(position));
            if (item.equalsIgnoreCase(MainScrollerAdapter.NEXT_LEVEL)) {
                showOtherLevel(true);
            } else if (item.equalsIgnoreCase(MainScrollerAdapter.PREV_LEVEL)) {
                showOtherLevel(false);
            } else if (item.equalsIgnoreCase(MainScrollerAdapter.GO_PRO)) {
                if (FitnessUtils.isNetworkAvailable()) {
                    showPremiumPopup("WorkoutsListSliderItem", "WorkoutsListSliderItem");
                } else {
                    FitnessUtils.showNoInternetAlert(getActivity());
                }
            }
        }
    }

    //region Rest and Stretch Day

    private boolean isWorkoutRestOrPowerDay(WorkoutInfo workoutInfo) {
        // DataManager decides which workouts are super days; the two checks below tell rest from
        // stretch by the workoutType text, compared case-insensitively.
        return DataManager.sharedInstance().isSuperDayForWorkout(workoutInfo);
    }

    private boolean isWorkoutIsRest(WorkoutInfo workoutInfo) {
        return workoutInfo.workoutType.equalsIgnoreCase("Rest");
    }

    private boolean isWorkoutIsPowerDay(WorkoutInfo workoutInfo) {
        return workoutInfo.workoutType.equalsIgnoreCase("Walk+Streatch");
    }

    /**
     * The new id is lastLevelID plus or minus 1, stored as currentLevelID; callers offer this only
     * when hasNextLevel or hasPrevLevel, since the list lookup is unchecked. PushupsPro also shows
     * a how-to dialog for the first active activity of the level's first workout. Passing workout
     * id 0 to showLevel falls back to the first workout row unless a workout has id 0.
     */
    private void showOtherLevel(boolean nextLevel) {
        int nextLevelId = DataManager.sharedInstance().appSettings.lastLevelID + (nextLevel ? 1 : -1);
        DataManager.sharedInstance().appSettings.currentLevelID = nextLevelId;
        WorkoutInfo workoutInfo = DataManager.sharedInstance().currentWorkoutPlan.levelsArray
                .get(nextLevelId).workoutsArray.get(0);
        ActivityData activityInfo = DataManager.sharedInstance()
                .activeActivitiesFromActivityArray(workoutInfo.activitiesArray).get(0);
        if (FitnessUtils.getBundleId().equals("PushupsPro")) {
            handleDialogState(FitnessUtils.getHowToDialog(getActivity(), workoutInfo, activityInfo), true);
        }
        showLevel(nextLevelId, 0, true);
    }

    @Override
    public void onItemLocked(View view, int position, boolean shouldAnimate) {
        // Each lock clears the special screen, stores the position and moves the adapter's
        // indicator; workout rows then pick the stretch, rest or normal layout, and other rows
        // clear the details and add their special screen.
        mSpecialScreensContainer.removeAllViews();
        mCurrentCellPosition = position;
        mAdapter.setCurrentLockedPosition(position, shouldAnimate);
        Object item = mAdapter.getItem(position);
        if (item instanceof WorkoutInfo) {
            WorkoutInfo workoutInfo = (WorkoutInfo) item;
            if (isWorkoutIsPowerDay(workoutInfo)) {
                showStretchDayDetailsScreen();
                setPageTitle(workoutInfo, 0);
            } else if (isWorkoutIsRest(workoutInfo)) {
                showRestDayDetailsScreen();
                setPageTitle(workoutInfo, 0);
            } else {
                showWorkoutDetailsScreen();
                loadWorkoutScreen(workoutInfo);
            }

            // Saved so the showLevel call in onResume reselects this row.
            DataManager.sharedInstance().appSettings.currentWorkoutID = workoutInfo.workoutID;
        } else {
            clearScreen();

            String itemText = String.valueOf(item);
            if (itemText.equalsIgnoreCase(MainScrollerAdapter.PREV_LEVEL)) {
                showChangeLevelScreen(false);
            } else if (itemText.equalsIgnoreCase(MainScrollerAdapter.NEXT_LEVEL)) {
                showChangeLevelScreen(true);
            } else if (itemText.equalsIgnoreCase(MainScrollerAdapter.GO_PRO)) {
                showUpdateScreen();
            } else if (itemText.equalsIgnoreCase(MainScrollerAdapter.FINISH_LINE)) {
                showFinishLineScreen();
            } else if (itemText.equalsIgnoreCase(MainScrollerAdapter.STAY_FIT)) {
                showStayFitScreen();
            }

            // For a non-workout row the saved value depends on the row: the first workout when it
            // is the first row, otherwise the last workout.
            if (mCurrentCellPosition == 0) {
                // With the PREV_LEVEL row at position 0, item 1 is the level's first workout.
                DataManager.sharedInstance().appSettings.currentWorkoutID = ((WorkoutInfo) mAdapter.getItem(1)).workoutID;
            } else {
                // getLastWorkoutPosition scans from the end and returns 0 when no workout row
                // exists.
                DataManager.sharedInstance().appSettings.currentWorkoutID = ((WorkoutInfo) mAdapter.getItem(mAdapter.getLastWorkoutPosition())).workoutID;
            }
        }
    }

    /**
     * Shows the neighbouring level's difficulty, name and icon. The icon name is "next_level_"
     * plus the difficulty name (one fixed name for PullupsPro); resource id 0 means no drawable,
     * so the icon is hidden. The go button switches level through showOtherLevel.
     */
    private void showChangeLevelScreen(boolean nextLevel) {
        View container = LayoutInflater.from(getActivity()).inflate(R.layout.view_change_level, null);
        final FitnessTextView labelDifficulty = container.findViewById(R.id.tv_change_level_top_label);
        final FitnessTextView labelLevel = container.findViewById(R.id.tv_change_level_bottom_label);
        final FitnessTextView goBtn = container.findViewById(R.id.tv_change_level_go);
        ImageView icon = container.findViewById(R.id.iv_change_level_icon);
        // showLevel keeps lastLevelID equal to mCurrentLevel, so this and showOtherLevel pick the
        // same neighbour.
        LevelData levelInfo = DataManager.sharedInstance().currentWorkoutPlan.levelsArray.get(mCurrentLevel + (nextLevel ? 1 : -1));
        // PullupsPro uses a single icon name for all levels.
        String imageName = FitnessConsts.BUNDLE_ID.equalsIgnoreCase("PullupsPro") ? "next_level_pullups" : "next_level_" + levelInfo.levelDifficultyName;
        int imageId = AppearanceManager.sharedInstance().getDrawableResourceIdFromName(imageName);
        if (imageId != 0) {
            icon.setVisibility(View.VISIBLE);
            icon.setBackgroundResource(imageId);
        } else {
            icon.setVisibility(View.GONE);
        }
        labelDifficulty.setText(levelInfo.levelDifficultyName);
        labelLevel.setText(levelInfo.levelName);
        goBtn.setOnClickListener(v -> {
            showOtherLevel(nextLevel);
        });
        mSpecialScreensContainer.addView(container);

        if (getActivity() != null) {
            ((MainActivity) getActivity()).refreshSideMenu(DataManager.sharedInstance().appSettings.lastLevelID);
        }
    }

    private void showStayFitScreen() {
        // Each special view is added to the container that onItemLocked empties on every lock.
        mSpecialScreensContainer.addView(StayFitView.setupView(getActivity()));
    }

    private void showFinishLineScreen() {
        mSpecialScreensContainer.addView(CertificateView.get(getActivity()));
    }

    private void showUpdateScreen() {
        // The go-pro view's callback opens the premium popup only when online, otherwise a
        // no-internet alert.
        mSpecialScreensContainer.addView(GoProView.get(getActivity(), v-> {
            if (FitnessUtils.isNetworkAvailable()) {
                showPremiumPopup("WorkoutsListContentItem", "WorkoutsListContentItem");
            } else {
                FitnessUtils.showNoInternetAlert(getActivity());
            }
        }));
    }

    /**
     * On super days the buttons swap roles: Let's Go reads "did it" and saves the day through
     * letsGo, while Did-It reads "clear" and removes it through didIt. The rest-day title is shown
     * and the video button hidden; the clear button appears only when the day is already
     * completed.
     */
    private void showRestDayDetailsScreen() {
        llRestAndPowerDayView.setVisibility(View.VISIBLE);
        tvLetsGo.setVisibility(View.VISIBLE);
        tvLetsGo.setText(getString(R.string.did_it));
        tvDidIt.setText(getString(R.string.clear));
        tvSuperDayDescription.setText(getString(R.string.rest_day_description));
        tvSuperDayTitle.setVisibility(View.VISIBLE);
        tvSuperDayTitle.setText(getText(R.string.today_is_a_rest_day));
        ibSuperDayButton.setVisibility(View.GONE);
        handleInspirationButtonVisibility();
        mDetailsView.setVisibility(View.GONE);
        mBadgeView.setVisibility(View.GONE);
        handleDidItBtnVisibility();

    }

    /**
     * Same as the rest-day screen, but without a title and with the button that opens the
     * stretching video link.
     */
    private void showStretchDayDetailsScreen() {
        llRestAndPowerDayView.setVisibility(View.VISIBLE);
        tvLetsGo.setVisibility(View.VISIBLE);
        tvLetsGo.setText(getString(R.string.did_it));
        tvDidIt.setText(getString(R.string.clear));
        tvSuperDayDescription.setText(getResources().getString(R.string.stretch_power_day_description));
        tvSuperDayTitle.setVisibility(View.GONE);
        ibSuperDayButton.setVisibility(View.VISIBLE);
        handleInspirationButtonVisibility();
        mDetailsView.setVisibility(View.GONE);
        mBadgeView.setVisibility(View.GONE);
        handleDidItBtnVisibility();
    }

    private void showWorkoutDetailsScreen() {
        // The super-day layout is bound only for Run21K, hence the null check here.
        if (llRestAndPowerDayView != null) {
            llRestAndPowerDayView.setVisibility(View.GONE);
        }
        tvDidIt.setVisibility(View.VISIBLE);
        tvDidIt.setText(getString(R.string.did_it));
        handleInspirationButtonVisibility();
        tvLetsGo.setVisibility(View.VISIBLE);
        tvLetsGo.setText(getString(R.string.lets_go));
        mDetailsView.setVisibility(View.VISIBLE);
        mBadgeView.setVisibility(View.VISIBLE);
    }

    //endregion

    private void clearScreen() {
        tvInspiration.setVisibility(View.GONE);
        tvDidIt.setVisibility(View.GONE);
        tvLetsGo.setVisibility(View.GONE);
        mDetailsView.setVisibility(View.GONE);
        FitnessTextView labelStart = (FitnessTextView) mLabelTextContainer.getChildAt(0);
        labelStart.setFont("titillium_light");

        FitnessTextView labelEnd = (FitnessTextView) mLabelTextContainer.getChildAt(1);
        labelEnd.setFont("titillium_bold");

        labelStart.setText("");
        labelEnd.setText("");
        mBadgeView.setVisibility(View.GONE);

        if ("Run21K".equalsIgnoreCase(FitnessConsts.BUNDLE_ID)) {
            llRestAndPowerDayView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the clear button only when the locked workout is completed; called from the super-day
     * screens, where the locked row is a workout.
     */
    private void handleDidItBtnVisibility() {
        boolean isCompletedByWorkoutID = DataManager.sharedInstance().isCompletedByWorkoutID(workoutForScrollPosition(mCurrentCellPosition).workoutID);
        if (!isCompletedByWorkoutID) {
            tvDidIt.setVisibility(View.GONE);
        } else {
            tvDidIt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * For Run21K the inspiration button shows only on day 1; for other bundles it always shows,
     * with a 20 dp larger tap area. Locked rows keep it at 40% alpha and unclickable, e.g. lock
     * index 6 and position 6 without premium.
     */
    private void handleInspirationButtonVisibility() {
        Object item = mAdapter.getItem(mCurrentCellPosition);
        if (item instanceof WorkoutInfo) {
            boolean isInspirationVisible = !(FitnessUtils.getBundleId().equalsIgnoreCase("Run21K") && ((WorkoutInfo)item).dayNumber != 1);
            tvInspiration.setVisibility(isInspirationVisible ? View.VISIBLE : View.GONE);
            increaseTouchArea((View) tvInspiration.getParent(), tvInspiration, FitnessUtils.dpToPix(20), FitnessUtils.dpToPix(20), FitnessUtils.dpToPix(20), FitnessUtils.dpToPix(20));
            if (isInspirationVisible) {
                int lockOffset = abTest_LockItemIndex;
                boolean shouldDisable = !LocalIAManager._isPremium() && mCurrentCellPosition >= lockOffset;
                tvInspiration.setAlpha(shouldDisable ? 0.4f : 1f);
                tvInspiration.setEnabled(!shouldDisable);
                tvInspiration.setFocusable(!shouldDisable);
                tvInspiration.setClickable(!shouldDisable);
            }
        }
    }

    /**
     * Draws the badge in completed or pending state; only completed workouts keep a click listener
     * that opens the badge dialog.
     */
    private void setBadgeClickable(WorkoutInfo workoutInfo) {
        boolean isCompleted = DataManager.sharedInstance().isCompletedByWorkoutID(workoutInfo.workoutID);
        mBadgeView.setVisualContentForWorkout(workoutInfo, isCompleted, AppearanceManager.BadgeSize.BadgeSizeMedium, true);
        mBadgeView.setOnClickListener(isCompleted ? badgeClickListener : null);
    }

    /**
     * This method load the new Workout to his ToolView.
     *
     * @param workoutInfo = the workout that the data should be presented of.
     */
    private void loadWorkoutScreen(WorkoutInfo workoutInfo) {
        if (isWorkoutRestOrPowerDay(workoutInfo)) {
            if (isWorkoutIsPowerDay(workoutInfo)) {
                showStretchDayDetailsScreen();
                setPageTitle(workoutInfo, 0);
            } else if (isWorkoutIsRest(workoutInfo)) {
                showRestDayDetailsScreen();
                setPageTitle(workoutInfo, 0);
            }
        } else {
            int estimatedTime = workoutInfo.totalWorkoutTime() / 60;
            setPageTitle(workoutInfo, estimatedTime);
            mDetailsView.loadNewWorkout(workoutInfo, DataManager.sharedInstance().isCompletedByWorkoutID(workoutInfo.workoutID));
            setBadgeClickable(workoutInfo);
        }
    }

    @Override
    public void onResume() {
        // Touch blocking is settled before the lifecycle call, then the screen slides back and the
        // list is rebuilt from the saved level and workout ids without animation.
        blockTouchesIfNeeded();
        super.onResume();
        animateScreenBackInIfNeeded();
        showLevel(DataManager.sharedInstance().appSettings.currentLevelID, DataManager.sharedInstance().appSettings.currentWorkoutID, false);
        setRepsButtonContentAnimated(false, false);
        mAdView.resume();

    }

    /**
     * Disable the touches to the screen while the end workout screen is marked as running and the fragment was restored.
     */
    private void blockTouchesIfNeeded() {
        // The flag comes from shared preferences. On a fresh, non-restored view it is treated as
        // left over, so it is cleared and touches re-enabled; in every other case but a restored
        // view, touches are re-enabled too, undoing the block set by letsGo.
        if ((FitnessUtils.getSharedPreferences().getBoolean(EndWorkoutActivity.IS_END_WORKOUT_ACTIVITY_RUNNING, false))) {
            if (wasRestored) {
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } else {
                FitnessUtils.writeToPreference(EndWorkoutActivity.IS_END_WORKOUT_ACTIVITY_RUNNING, false);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mAdView.pause();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; the reps button opens the history fragment through the activity's
        // drawer navigation.
        switch (v.getId()) {
            case R.id.tv_main_fragment_lets_go:
                letsGo();
                break;

            case R.id.tv_main_fragment_did_it:
                didIt();
                break;

            case R.id.ib_super_day_button:
                onStretchingYoutubeClick();
                break;

            case R.id.tv_main_fragment_inspiration:
                onInspirationClick(v);
                break;

            case R.id.ll_main_fragment_reps:
                ((MainActivity)getActivity()).navigateToFragmentWithDrawerAnimation(getString(R.string.title_history));
                break;
        }
    }

    /**
     * Opens the motivation popup for the locked workout; clearing FLAG_NOT_FOCUSABLE after show
     * lets the dialog window take focus.
     */
    public void onInspirationClick(View v) {
        if (mAdapter.getItem(mCurrentCellPosition) instanceof WorkoutInfo) {
            mDialogMotivate = FitnessUtils.getMotivationPopup(getActivity(), (WorkoutInfo) mAdapter.getItem(mCurrentCellPosition));
            mDialogMotivate.show();
            mDialogMotivate.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * -1 until showLevel sets it; workoutForScrollPosition reads a negative value as level 0.
     */
    private int mCurrentLevel = -1;

    /**
     * Ignores out-of-range levels. Builds [PREV_LEVEL] + workouts (all for premium, else the first
     * locked-size ones) + [GO_PRO] + [NEXT_LEVEL] + [FINISH_LINE] + [STAY_FIT]. Example: level 1
     * of 3, not premium, locked size 5, paid plan: PREV, five workouts, GO_PRO, NEXT, so 8 rows
     * with lock index 6 on GO_PRO. workoutPosition holds a workout id, matched against each row.
     */
    private void showLevel(final int level, int workoutPosition, boolean shouldAnimate) {
        if (level >= DataManager.sharedInstance().currentWorkoutPlan.levelsArray.size() || level < 0) {
            return;
        }
        mCurrentLevel = level;
        // Shifted by one when the PREV_LEVEL row takes position 0.
        abTest_LockItemIndex = LocalIAManager.getLockedSizeForBundleID(FitnessUtils.getBundleId()) + (hasPrevLevel() ? 1 : 0);

        ArrayList<Object> adapterList = new ArrayList<>();
        if (hasPrevLevel()) {
            adapterList.add(MainScrollerAdapter.PREV_LEVEL);
        }
        if (LocalIAManager._isPremium()) {
            adapterList.addAll(DataManager.sharedInstance().currentWorkoutPlan.levelsArray
                    .get(level).workoutsArray);
        } else {
            for (int i = 0; i < LocalIAManager.getLockedSizeForBundleID(FitnessUtils.getBundleId()); i++) {
                adapterList.add(DataManager.sharedInstance().currentWorkoutPlan.levelsArray
                        .get(level).workoutsArray.get(i));
            }

        }

        if (hasUpgradeScreen()) {
            adapterList.add(MainScrollerAdapter.GO_PRO);
        }
        if (hasNextLevel()) {
            adapterList.add(MainScrollerAdapter.NEXT_LEVEL);
        }
        if (hasFinishLine()) {
            adapterList.add(MainScrollerAdapter.FINISH_LINE);
        }
        if (hasStayFit()) {
            adapterList.add(MainScrollerAdapter.STAY_FIT);
        }
        // Defaults to the first workout row when no row matches the given id.
        int currentCellPosition = hasPrevLevel() ? 1 : 0;
        setTitleForLevel(level);
        mAdapter = new MainScrollerAdapter(getActivity(), adapterList);
        for (int i = (hasPrevLevel() ? 1 : 0); i < adapterList.size(); i++) {
            if (adapterList.get(i) instanceof WorkoutInfo && ((WorkoutInfo) adapterList.get(i)).workoutID == workoutPosition) {
                currentCellPosition = i;
                Log.i("Index = " + currentCellPosition);
                break;
            }
        }
        mScroller.setAdapter(mAdapter);
        mScroller.setSelection(currentCellPosition);
        // Stored so showOtherLevel and the side menu work from the level now on screen.
        DataManager.sharedInstance().appSettings.lastLevelID = mCurrentLevel;

        // Refresh the side menu after a delay
        mHandler.postDelayed(() -> {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).refreshSideMenu(mCurrentLevel);
            }
        }, 1000);
    }

    /**
     * True while a higher level index exists in the plan.
     */
    private boolean hasNextLevel() {
        return mCurrentLevel + 1 < DataManager.sharedInstance().currentWorkoutPlan.levelsArray.size();
    }

    private boolean hasPrevLevel() {
        return mCurrentLevel - 1 >= 0;
    }

    /**
     * hasUpgradeScreen and hasFinishLine are exact opposites, so each list built by showLevel
     * holds one of GO_PRO or FINISH_LINE.
     */
    private boolean hasUpgradeScreen() {
        return !DataManager.sharedInstance().currentWorkoutPlan.isFree && !LocalIAManager._isPremium();
    }

    private boolean hasFinishLine() {
        return DataManager.sharedInstance().currentWorkoutPlan.isFree || LocalIAManager._isPremium();
    }

    /**
     * Stay-fit shows outside Run21K, only on the last level, and only for premium users or free
     * builds.
     */
    private boolean hasStayFit() {
        boolean isBundleId21k = FitnessConsts.BUNDLE_ID.equalsIgnoreCase("Run21K");
        return !isBundleId21k & !hasNextLevel() && (LocalIAManager._isPremium() || FitnessConsts.kIsFree);
    }

    /**
     * Uses the upper-cased plan name, or the level's name when the plan has more than one level;
     * the title is set only while attached.
     */
    private void setTitleForLevel(int level) {
        String levelName = DataManager.sharedInstance().currentWorkoutPlan.workoutPlanName.toUpperCase();
        if (DataManager.sharedInstance().currentWorkoutPlan.levelsArray.size() > 1) {
            levelName = DataManager.sharedInstance().currentWorkoutPlan.levelsArray.get(level).levelName.toUpperCase();
        }
        if (getActivity() != null) {
            getActivity().setTitle(levelName);
        }
    }

    //region DidIt

    private void saveFromDidIt(WorkoutInfo workout, Date historyDate) {
        if (workout == null) {
            return;
        }
        if (DataManager.sharedInstance().isSuperDayForWorkout(workout) && DataManager.sharedInstance().isCompletedByWorkoutID(workout.workoutID)) {
            return;
        }

        HistoryData historyData = new HistoryData(workout, null, historyDate);
        DataManager.sharedInstance().saveHistoryData(historyData);

        DataManager.sharedInstance().appSettings.lastLevelID = workout.workoutLevelID;
        DataManager.sharedInstance().appSettings.lastWorkoutID = historyData.workoutID;

        DataManager.sharedInstance().saveSettingsToArchive();

        mAdapter.notifyDataSetChanged();

        if (!DataManager.sharedInstance().isSuperDayForWorkout(workout)) {
            onWorkoutFinished(workout);
        }
    }

    /**
     * Marks the details and badge as completed, refreshes the side menu for the workout's level
     * and animates the reps counter to its new total.
     */
    private void onWorkoutFinished(final WorkoutInfo workoutInfo) {
        mDetailsView.loadNewWorkout(workoutInfo, true);
        mBadgeView.setVisualContentForWorkout(workoutInfo, true, AppearanceManager.BadgeSize.BadgeSizeMedium);
        setBadgeClickable(workoutInfo);

        LevelData levelData = DataManager.sharedInstance().getLevelByWorkout(workoutInfo);
        ((MainActivity)getActivity()).refreshSideMenu(levelData.levelID);

        setRepsButtonContentAnimated(true, true);
    }

    /**
     * Hidden when the history holds no reps; otherwise visible only with ads disabled, with a 20
     * dp larger tap area. Label and counter are updated either way, the counter animating when
     * isAnimate is true.
     */
    private void setRepsButtonContentAnimated(boolean isAnimate, boolean isVisible) {

        if (DataManager.sharedInstance().getRepsInHistoryArray(DataManager.sharedInstance().getHistoryArray()) == 0) {
            llRepsButton.setVisibility(View.GONE);
        } else {
            llRepsButton.setVisibility(FitnessUtils.isAdsDisabled() ? View.VISIBLE : View.GONE);
            increaseTouchArea((View) llRepsButton.getParent(), llRepsButton, FitnessUtils.dpToPix(20), FitnessUtils.dpToPix(20), FitnessUtils.dpToPix(20), FitnessUtils.dpToPix(20));
        }
        tvReps.setText(getTextForRepsButton());
        llRepsCount.switchNumber(numberForRepsButtonCounter(), isAnimate);
    }

    /**
     * Negative totals count as 0, and only exactly 1 is singular. Example: 1 gives the plan's
     * activity type upper-cased; 0 or 7 give the runs string.
     */
    private String getTextForRepsButton() {
        int totalReps =  DataManager.sharedInstance().getRepsInHistoryArray(DataManager.sharedInstance().getHistoryArray());
        return getTextForCurrentWorkoutPlanActivityTypePlural((totalReps < 0 ? 0 : totalReps) != 1);
    }

    private String numberForRepsButtonCounter() {
        int totalReps =  DataManager.sharedInstance().getRepsInHistoryArray(DataManager.sharedInstance().getHistoryArray());
        return String.valueOf(totalReps);
    }

    private String getTextForCurrentWorkoutPlanActivityTypePlural(boolean isPlural) {
        String workoutPlanActivityType = DataManager.sharedInstance().currentWorkoutPlan.workoutActivityType.toUpperCase();
        return isPlural ? FitnessUtils.stringForResourceId(R.string.runs) : workoutPlanActivityType;
    }

    //endregion

    /*
     * Shows the how-to dialog for the pressed exercise row.
     */
    @Override
    public void didPressedOnExerciseRowWithActivity(ActivityData activityData, WorkoutInfo workoutData) {
        // Going through handleDialogState replaces any dialog this fragment already has open.
        handleDialogState(FitnessUtils.getHowToDialog(getActivity(), workoutData, activityData), true);
    }

    private class LocationPermissionRequestListener extends OnPermissionsRequestListener {

        @Override
        public void onGotPermissions() {
            goToWorkoutScreen();
        }

        @Override
        public void onPermissionDenied() {
            // A denied permission still starts the workout.
            goToWorkoutScreen();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so an in-app purchase started from this screen can finish its flow.
        LocalIAManager.getInstance().handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * A new LocalPremium replaces the reference each time, with this fragment receiving its
     * callbacks; forceShow is true from showPremiumPopup and false from the launch flow.
     */
    private void showPremiumPopupIfNeeded(String location, String actionName, boolean forceShow) {
        m_localPremium = new LocalPremium(getActivity(), this);
        m_localPremium.decideShouldPop(location, actionName, forceShow);
    }

    /**
     * The launch flag is cleared first so this runs once. Remote selection picks a component for
     * "AppLaunch" using a parameter JSON; the callback acts only when online, showing the unforced
     * premium popup or the rate popup, and ignores other components.
     */
    private void onAppLaunch() {
        MainActivity.isAppLaunch = false;
        stopAllRemoteComponentsLogics();
        JSONObject json = new JSONObject();
        ParametersCoordinator.fillJsonObjectForRemoteComponentSelection(getActivity(), json, "AppLaunch");
        LocalRemoteComponentSelection.getInstance().selectRemoteComponentWithPosition(getActivity(), "AppLaunch", json, component -> {
            if (Utils.isNetworkAvailable(getActivity())) {
                switch (component) {
                    // Premium popup
                    case LocalRemoteComponentSelection.COMPONENT_PREMIUM_POPUP:
                        showPremiumPopupIfNeeded("AppLaunch", "AppLaunch", false);
                        break;

                    // Rate popup
                    case LocalRemoteComponentSelection.COMPONENT_RATE_US:
                        showRatePopup();
                        break;
                }
            }
        });
    }

    /**
     * Resets every popup flow: stops remote selection, unblocks the overlay, kills the premium
     * helper and hides the rate popup, clearing both references. Runs before a workout starts,
     * before a new premium popup and when a popup is dismissed or fails.
     */
    private void stopAllRemoteComponentsLogics() {
        LocalRemoteComponentSelection.getInstance().stop();
        if (blockableView != null) {
            blockableView.setBlock(false);
        }
        if (m_localPremium != null) {
            m_localPremium.kill();
            m_localPremium = null;
        }
        if (ratePopup != null) {
            if (ratePopup.isShowing()) {
                ratePopup.hide();
            }
            ratePopup = null;
        }
    }

    /**
     * Online, pending flows are cleared and the screen is blocked with a waiting circle until
     * OnPopupFullyLoaded releases it, then the popup is forced. Offline, LocalPremiumPopupUtils
     * supplies an error code that is shown in an alert, only while attached.
     */
    final void showPremiumPopup(String location, String actionName) {
        if (Utils.isNetworkAvailable(getActivity())) {
            stopAllRemoteComponentsLogics();
            if (blockableView != null) {
                blockableView.showThinkCircle();
                blockableView.setBlock(true);
            }
            showPremiumPopupIfNeeded(location, actionName, true);
        } else {
            if (getActivity() != null) {
                int errorCode = LocalPremiumPopupUtils.callOnError(getActivity(), 456, "App");
                com.nortedex.premiumpopup.utilities.Utils.showErrorAlert(getActivity(), errorCode);
            }
        }
    }

    private void showRatePopup() {
        if (getActivity() != null) {
            // Stored so stopAllRemoteComponentsLogics can hide it later.
            ratePopup = RateUsManager.sharedInstance().alertRateUs(getActivity(), "EndWorkout");
        }
    }

    //region Premium Button

    private void addPremiumButton() {
        // The button is found by tag in the toolbar's right container; if no tagged view exists,
        // nothing happens. Non-premium users get the popup on tap, and premium users have it
        // hidden.
        LinearLayout rightButtonsContainer = (LinearLayout) getActivity().findViewById(R.id.toolbar_right_buttons_container);
        premiumBtn = rightButtonsContainer.findViewWithTag("premium_button");
        if (premiumBtn != null) {
            if (!LocalIAManager._isPremium()) {
                premiumBtn.setOnClickListener(v -> {
                    if (getActivity() != null) {
                        showPremiumPopup("WorkoutsListNavGoPro", "WorkoutsListNavGoPro");
                    }
                });
            } else {
                premiumBtn.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void releaseBlockView() {
        // Called directly and from OnPopupFullyLoaded to lift the block set by showPremiumPopup.
        if (blockableView != null) {
            blockableView.setBlock(false);
        }
    }

    @Override
    public void onDecision(boolean isPop, boolean isCheckCode) {

    }

    @Override
    public void onPurchaseComplete(boolean isPurchased, String itemName) {
        // A completed purchase hides the premium button and notifies AdHelper of the removal.
        if (isPurchased) {
            if (premiumBtn != null) {
                premiumBtn.setVisibility(View.GONE);
            }
            AdHelper.notifyOnRemoval();
        }
    }

    @Override
    public void OnPopupFullyLoaded(boolean isFullyLoaded) {
        // Once the popup has loaded, the waiting overlay is no longer needed.
        releaseBlockView();
    }

    @Override
    public void OnPopupDismissed() {
        // Dismissal and errors both reset every popup flow and unblock the screen.
        stopAllRemoteComponentsLogics();
    }

    @Override
    public void onError(int errorCode, boolean isInternetError) {
        stopAllRemoteComponentsLogics();
    }

    private void setInspirationGravity() {
    }

    //endregion

    //region Adapter

    public static class MainScrollerAdapter extends RecyclerView.Adapter<MainScrollerAdapter.ViewHolder> {
        /**
         * Resource strings read once when the class loads; the fragment's handlers compare row
         * text against them case-insensitively.
         */
        static final String PREV_LEVEL = FitnessUtils.stringForResourceId(R.string.prev_level);
        static final String NEXT_LEVEL = FitnessUtils.stringForResourceId(R.string.next_level);
        static final String GO_PRO = FitnessUtils.stringForResourceId(R.string.go_pro);
        static final String FINISH_LINE = FitnessUtils.stringForResourceId(R.string.finish_line);
        static final String STAY_FIT = FitnessUtils.stringForResourceId(R.string.stay_fit);
        /**
         * The locked row's text is lifted by 5 dp.
         */
        private int currentLockedPosition, prevLockedPosition, Y_PIXELS_COUNT = FitnessUtils.dpToPix(5);
        private Context mContext;
        private ArrayList mList;
        /**
         * Cleared when the indicator animation ends, so later rebinds snap instead of animating.
         */
        boolean isShouldAnimate;
        private final int ANIMATION_DURATION = 300;

        MainScrollerAdapter(Context context, ArrayList list) {
            mContext = context;
            mList = list;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.row_main_scroller, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            // Holders are reused between workout and label rows, so every bind starts from the
            // default layout.
            viewHolder.restore();
            if (getItem(position) instanceof WorkoutInfo) {
                WorkoutInfo workout = (WorkoutInfo) getItem(position);
                String cellTitle = getCellWDTitle(workout.weekNumber, workout.dayNumber);
                viewHolder.text.setText(cellTitle);

                boolean isCompleted = DataManager.sharedInstance().isCompletedByWorkoutID(workout.workoutID);
                setWorkoutStatusIndicator(viewHolder.image, position, isCompleted);
            } else {
                ((ViewGroup)viewHolder.image.getParent()).setVisibility(View.GONE);
                viewHolder.image.setVisibility(View.GONE);
                viewHolder.text.setText(String.valueOf(getItem(position)));
                viewHolder.text.setGravity(Gravity.CENTER);
                viewHolder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, FitnessUtils.dpToPix(16));
            }

            // Only the last row shows the right divider.
            viewHolder.rightDivider.setVisibility(position == getItemCount() - 1 ? View.VISIBLE : View.GONE);

            // The new locked row moves up 5 dp and shows its indicator; the previous one starts
            // raised with the indicator shown, then returns to 0 and fades out.
            if (position == currentLockedPosition) {
                animateIndicator(viewHolder.text, -Y_PIXELS_COUNT, viewHolder.indicator, 1);
            } else if (position == prevLockedPosition) {
                viewHolder.text.setY(viewHolder.text.getY() - Y_PIXELS_COUNT);
                viewHolder.indicator.setAlpha(1);
                animateIndicator(viewHolder.text, 0, viewHolder.indicator, 0);
            }
        }

        /**
         * Shows the completed state of a workout cell: a filled circle with a checkmark
         * when completed, an empty circle otherwise.
         */
        void setWorkoutStatusIndicator(ImageView activityStatusView, int position, boolean isCompleted) {
            // The parent frame's background is the filled or empty circle; the checkmark is
            // visible only for completed workouts.
            FrameLayout parent = (FrameLayout) activityStatusView.getParent();
            parent.setBackgroundResource(isCompleted ? R.drawable.circle_filled :
                        R.drawable.circle_not_filled);

            activityStatusView.setVisibility(isCompleted ? View.VISIBLE : View.GONE);
            activityStatusView.setImageResource(R.drawable.checkmark);
        }

        /**
         * notifyDataSetChanged rebinds every row, so both the old and the new locked row update.
         */
        void setCurrentLockedPosition(int position, boolean shouldAnimate) {
            prevLockedPosition = currentLockedPosition;
            currentLockedPosition = position;
            isShouldAnimate = shouldAnimate;
            notifyDataSetChanged();
        }

        /**
         * Animates translation and alpha over 300 ms when animating; otherwise sets Y and alpha at
         * once.
         */
        private void animateIndicator(TextView text, int y, View indicator, int alpha) {
            if (isShouldAnimate) {
                text.animate().translationY(y).setDuration(ANIMATION_DURATION);
                indicator.animate().alpha(alpha).setDuration(ANIMATION_DURATION).setListener(new BaseAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        isShouldAnimate = false;
                    }
                }).start();
            } else {
                text.setY(y);
                indicator.setAlpha(alpha);
            }
        }

        int getCurrentPosition() {
            // onItemClick compares with this to treat a tap on the already locked row as the
            // second, opening tap.
            return currentLockedPosition;
        }

        private String getCellWDTitle(int weekNumber, int dayNumber) {
            // Example: week 3, day 2 gives the week prefix, "3/", the day prefix, then "2".
            return FitnessUtils.stringForResourceId(R.string.main_scroller_week) + weekNumber + "/" + FitnessUtils.stringForResourceId(R.string.main_scroller_day) + dayNumber;
        }

        Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        int getLastWorkoutPosition() {
            // Scans from the end; returns 0 when the list holds no workout.
            for (int i = mList.size() - 1; i >= 0; i--) {
                if (mList.get(i) instanceof WorkoutInfo) {
                    Log.i("getLastWorkoutPosition, i == " + i);
                    return i;
                }
            }
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView image;
            View rightDivider, indicator;
            TextView text;
            private float originalY;

            ViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.v_row_main_scroller_activity_status);
                rightDivider = itemView.findViewById(R.id.v_row_main_scroller_last_divider);
                indicator = itemView.findViewById(R.id.v_row_main_scroller_indicator);
                text = itemView.findViewById(R.id.tv_row_main_scroller_text);
                text.setTypeface(AppearanceManager.sharedInstance().getTypefaceForFontType(AppearanceManager.FontsType.FontTypeRegular));
                originalY = text.getY() - text.getHeight();
            }

            /**
             * Resets indicator, status icon, text gravity, size and Y before each bind.
             */
            void restore() {
                indicator.setAlpha(0);
                ((View)image.getParent()).setVisibility(View.VISIBLE);
                image.setVisibility(View.GONE);
                text.setGravity(Gravity.CENTER | Gravity.BOTTOM);
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, FitnessUtils.dpToPix(20));
                text.setY(originalY);
            }
        }
    }

    //endregion

}
