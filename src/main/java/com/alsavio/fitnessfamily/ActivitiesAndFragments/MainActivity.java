/*
 * Hosts the app's main screen, a left navigation drawer and the toolbar above it. It keeps both in
 * step as the user moves between drawer positions. onCreate builds the views in a fixed order:
 * toolbar, drawer toggle, drawer fragment, then the live blur over a background scroll view.
 * Drawer navigation, fragment attach and detach, back presses and state restore all go through
 * setToolbarForFragment, which records the last position so it can be saved and replayed.
 * Broadcast receivers let other code hide the blur, hide the navigation bar or, on one API level,
 * flip the screen orientation; onDestroy unregisters them.
 */
package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.alsavio.fitnessfamily.Animations.BaseAnimatorListener;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Helpers.Highlighter;
import com.alsavio.fitnessfamily.Helpers.LiveBlurHandler;
import com.alsavio.fitnessfamily.Managers.AppearanceManager;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.Managers.LocalIAManager;
import com.alsavio.fitnessfamily.R;
import com.alsavio.fitnessfamily.Views.LollipopAndAboveRippleView;
import com.alsavio.fitnessfamily.Views.MoreAppsBadge;
import com.alsavio.fitnessfamily.interfaces.IFragmentCallbacks;
import com.nortedex.sharedutils.Utils;

import moreapps.clearskyapps.com.moreapps.MoreAppsManager;

public class MainActivity extends BaseActivity implements IFragmentCallbacks {


    /**
     * Action strings the two dynamic receivers below filter on; a sender must broadcast with the
     * same constant to reach them.
     */
    public static final String MAIN_ACTIVITY_REMOVE_NAVIGATION_BAR_RECEIVER_FILTER = "filter22593";
    public static final String MAIN_ACTIVITY_HIDE_BLUR_RECEIVER_FILTER = "filter70029";


    private Toolbar mToolbar;
    /**
     * Number of more-apps items that carry a badge, refreshed by the badge listener set up in
     * onCreate.
     */
    private int badgeCounter = 0;

    private DrawerLayout mDrawerLayout;
    private FrameLayout mContentViewContainer;
    private MoreAppsBadge moreAppsBadge;
    private HorizontalScrollView mBackgroundScrollView;
    public LiveBlurHandler mLiveBlur;
    /**
     * Once set by hideBadge it stays true; nothing in this class clears it, so shouldBadgeBeHidden
     * reports true for the rest of the activity's life.
     */
    private boolean wasMoreAppsFragmentOpen = false;
    public ActionBarDrawerToggle mDrawerToggle;
    private NavigationDrawerFragment mNavigationDrawerFragment;
    public static boolean isAppLaunch = true;

    /**
     * Drawer position whose toolbar was last applied; onSaveInstanceState writes it and onCreate
     * reads it back to rebuild the toolbar.
     */
    private int lastPosition;
    private ImageView navigationButton;
    private TextView tvActivityTitle;

    private ImageView rightDrawerButton;

    /**
     * Guards against registering the same receiver twice and lets unregister skip the call when
     * nothing is registered.
     */
    private boolean navigationRemovalReceiverRegistered;
    private final BroadcastReceiver navigationRemovalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideNavigationBarIfPossible();
        }
    };

    private BroadcastReceiver rotationReceiver;
    private final BroadcastReceiver blurHideReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getBlurHandler() != null) {
                getBlurHandler().doAction(LiveBlurHandler.DO_HIDE_BLUR);
            }
        }
    };

    /**
     * Any navigation-bar receiver registered while the activity was in the background is dropped
     * on return, so it only listens between a register call and the next resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        unregisterNavigationBarRemovalListener();
    }

    /**
     * Idempotent: a second call while registered does nothing, because the flag is already true.
     */
    public void registerNavigationBarRemovalListener() {
        if (!navigationRemovalReceiverRegistered)
        {
            registerReceiver(navigationRemovalReceiver, new IntentFilter(MAIN_ACTIVITY_REMOVE_NAVIGATION_BAR_RECEIVER_FILTER));
            navigationRemovalReceiverRegistered = true;
        }
    }

    private void unregisterNavigationBarRemovalListener() {
        try {
            if (navigationRemovalReceiverRegistered) {
                // The flag is cleared before unregistering, so it reads false even if the
                // unregister call throws.
                navigationRemovalReceiverRegistered = false;
                unregisterReceiver(navigationRemovalReceiver);
            }
        } catch (IllegalArgumentException e) {
            // nothing to do here.
        }
    }

    /**
     * No flag here; a second registration is not guarded, and onDestroy relies on the catch in
     * unregisterHideBlurListener.
     */
    public void registerHideBlurListener()
    {
        try {
            registerReceiver(blurHideReceiver, new IntentFilter(MAIN_ACTIVITY_HIDE_BLUR_RECEIVER_FILTER));
        } catch (IllegalArgumentException e) {
            // nothing to do here.
        }
    }

    private void unregisterHideBlurListener()
    {
        try {
            // Throws IllegalArgumentException when the receiver is not registered; it is caught so
            // onDestroy can call this unconditionally.
            unregisterReceiver(blurHideReceiver);
        } catch (IllegalArgumentException e) {
            // Nothing to do here
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackCanExitApp();
        registerHideBlurListener();
        registerRotationReceiver();

        setContentView(R.layout.activity_main);

        // The drawer fragment comes from the inflated layout, so setContentView must run first.
        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mContentViewContainer = findViewById(R.id.container);
        mDrawerLayout = findViewById(R.id.drawer_layout);

        // initToolbar must come before setToolbarForFragment and the badge lookup, which read
        // navigationButton, tvActivityTitle and mToolbar. initDrawerToggle must come before setUp,
        // which receives mDrawerToggle.
        initToolbar();
        initDrawerToggle();
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), mDrawerToggle);

        // Every drawer navigation restyles the toolbar; the following call applies the main-screen
        // style, so lastPosition starts at the main position.
        mNavigationDrawerFragment.setOnDrawerNavigateListener(this::setToolbarForFragment);
        setToolbarForFragment(NavigationDrawerFragment.MAIN_SCREEN_LIST_POSITION);

        // init the background scroll view
        mBackgroundScrollView = findViewById(R.id.sv_main_background);
        // The container is emptied before the shared base background image is inserted as its
        // first child.
        mBackgroundScrollView.removeAllViews();

        ImageView baseBGImageView = AppearanceManager.sharedInstance().getBaseBGImageView();
        mBackgroundScrollView.addView(baseBGImageView, 0);
        FrameLayout blurView = findViewById(R.id.bluredView);
        moreAppsBadge = mToolbar.findViewById(R.id.toolbar_more_app_badge);
        // The blur works on the scroll view's parent frame and draws into the layout's blurred
        // frame.
        mLiveBlur = new LiveBlurHandler(this, (FrameLayout) mBackgroundScrollView.getParent(), blurView);
        MoreAppsManager.sharedInstance().preloadFirstBadgeImageURL();
        // The badge shows the count of badged items. For example, 3 items set the counter to 3 and
        // make the badge visible, while 0 items hide it. The drawer list is refreshed so its own
        // badges match.
        MoreAppsManager.sharedInstance().setOnBadgeUpdateListener(() -> {
            badgeCounter = MoreAppsManager.sharedInstance().createMoreAppsItemArrayWithBadgesForDisplay().size();
            moreAppsBadge.setCounter(badgeCounter);
            moreAppsBadge.setVisibility(badgeCounter > 0 ? View.VISIBLE : View.GONE);
            notifyNavigationDrawerAdapterDataSetChanged();
        });
        // The inherited restored flag is consumed once. If no bundle is present, lastPosition
        // keeps the main position set above.
        if (restored) {
            restored = false;
            if (savedInstanceState != null) {
                lastPosition = savedInstanceState.getInt("lastFragmentPosition");
            }
            restoreAppUI(lastPosition);
        }
    }

    private void registerRotationReceiver() {
        // Registered only when the device runs exactly API level 26; on every other level
        // rotationReceiver stays null.
        if (Build.VERSION_CODES.O == Build.VERSION.SDK_INT) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("toggle_rotation");
            intentFilter.addAction("reset_rotation");
            rotationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if ("toggle_rotation".equalsIgnoreCase(intent.getAction())) {
                        // Flips between portrait and reverse portrait: any orientation other than
                        // reverse portrait becomes reverse portrait, and reverse portrait goes
                        // back to portrait.
                        setRequestedOrientation(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT ?
                                ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT :
                                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else if ("reset_rotation".equalsIgnoreCase(intent.getAction())) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            };
            registerReceiver(rotationReceiver, intentFilter);
        }
    }

    public int getBadgeCounter() {
        return badgeCounter;
    }

    public MoreAppsBadge getMainMoreAppsBadge() {
        return moreAppsBadge;
    }


    public boolean shouldBadgeBeHidden() {
        return wasMoreAppsFragmentOpen;
    }

    /**
     * Only sets the flag; the caller is expected to change the badge view's visibility itself, as
     * the more-apps case of setToolbarForFragment does.
     */
    public void hideBadge() {
        wasMoreAppsFragmentOpen = true;
    }

    public void refreshSideMenu(int position) {
        mNavigationDrawerFragment.refresh(position);
    }

    public LiveBlurHandler getBlurHandler()
    {
        return mLiveBlur;
    }

    /**
     * Initialize the Toolbar
     */
    public void initToolbar() {
        // The built-in title is switched off because the toolbar's own text view shows the title
        // through the overridden setTitle.
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        tvActivityTitle = mToolbar.findViewById(R.id.tv_toolbar_title);
        tvActivityTitle.setTextColor(Color.BLACK);
        navigationButton = mToolbar.findViewById(R.id.toolbar_menu_icon);
        navigationButton.setOnClickListener(v -> MainActivity.this.openNavigationDrawer());
    }

    /**
     * Get the Toolbar
     */
    public Toolbar getActionBarToolbar() {
        return mToolbar;
    }

    /**
     * Also serves setTitle(int), which the platform routes here with the resolved text. Null
     * titles and calls made before initToolbar are ignored.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (title != null && tvActivityTitle != null) {
            tvActivityTitle.setText(title);
        }
    }

    public void notifyNavigationDrawerAdapterDataSetChanged() {
        mNavigationDrawerFragment.notifyListDataSetChanged();
    }


    public HorizontalScrollView getScrollView() {
        return mBackgroundScrollView;
    }

    public void navigateToFragmentWithDrawerAnimation(String fragmentTag) {
        mNavigationDrawerFragment.navigateWithoutClickTo(fragmentTag);
    }


    public void openNavigationDrawer() {
        mDrawerLayout.openDrawer(Gravity.LEFT);
    }

    /**
     * Initialize the drawer toggle
     */
    private void initDrawerToggle() {
        // Built only once; later calls keep the existing toggle.
        if (mDrawerToggle == null) {
            mDrawerLayout.setScrimColor(Color.parseColor("#80000000"));
            mDrawerLayout.setDrawerShadow(R.drawable.shadow_right, Gravity.RIGHT);
            mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.LEFT);
            mDrawerToggle = new ActionBarDrawerToggle(
                    this,                  /* host Activity */
                    mDrawerLayout,         /* DrawerLayout object */
                    null, /* nav drawer image to replace 'Up' caret */
                    R.string.navigation_drawer_open,  /* "open drawer" description for accessibility */
                    R.string.navigation_drawer_close  /* "close drawer" description for accessibility */
            ) {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    // The real offset is withheld from the base class, so the toggle's indicator
                    // stays in its closed state while the drawer slides.
                    super.onDrawerSlide(drawerView, 0);
                    getBlurHandler().doAction(LiveBlurHandler.DO_UPDATE_BLUR, 50.0F);
                    boolean isWorkouts = mNavigationDrawerFragment.getCurrentSelectedPosition() == NavigationDrawerFragment.MAIN_SCREEN_LIST_POSITION;
                    // On the main screen the blur fades in with the drawer. For example, an offset
                    // of 0.25 gives alpha 0.5, and full opacity is reached at half-open. Other
                    // screens always keep the blur fully opaque.
                    getBlurHandler().doAction(LiveBlurHandler.DO_SET_ALPHA, (isWorkouts) ? slideOffset * 2 : 1.0F);
                }

                @Override
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                    // Unlocks every edge, undoing the lock that onDrawerOpened put on the opposite
                    // drawer.
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    // If the navigation drawer closes while its fragment is detached, the options
                    // menu is not invalidated.
                    if (view.getId() == R.id.navigation_drawer) {
                        if (!mNavigationDrawerFragment.isAdded()) {
                            return;
                        }
                    }
                    supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    // While one drawer is open the other is locked closed, so at most one drawer
                    // can be opened by the user at a time.
                    if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
                    } else if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
                    }

                    if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        if (!mNavigationDrawerFragment.isAdded()) {
                            return;
                        }
                        // Runs the drawer fragment's manual navigation only after the left drawer
                        // has fully opened and while its fragment is still attached.
                        mNavigationDrawerFragment.doManualNavigation();
                    }
                    supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
                }
            };
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The in-app purchase manager gets the result first; the base class sees it only when that
        // manager does not handle it.
        if (!LocalIAManager.getInstance().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterNavigationBarRemovalListener();
        unregisterHideBlurListener();
        // Null on every API level except the one that registered it.
        if (rotationReceiver != null) {
            unregisterReceiver(rotationReceiver);
        }
        super.onDestroy();
    }

    private void restoreAppUI(int lastPos) {
        // Waits for the first layout pass so that getHeight returns measured sizes. The listener
        // removes itself, so the body runs once.
        mContentViewContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mContentViewContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (FitnessUtils.getSharedPreferences().getBoolean(EndWorkoutActivity.IS_END_WORKOUT_ACTIVITY_RUNNING, false)) {
                    mLiveBlur.doAction(LiveBlurHandler.DO_SHOW_BLUR);
                    // A zero-duration slide moves the toolbar up by its own height and the content
                    // down by its own height. Each is then made transparent, leaving only the blur
                    // visible while the end-workout screen is flagged as running.
                    mToolbar.animate().translationYBy(-mToolbar.getHeight()).setDuration(0).setListener(new BaseAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mToolbar.setAlpha(0);
                        }
                    });
                    mContentViewContainer.animate().translationYBy(mContentViewContainer.getHeight()).setDuration(0).setListener(new BaseAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mContentViewContainer.setAlpha(0);
                        }
                    });
                } else {
                   // Tag "0" is the main screen's fragment tag. If it is missing or not visible,
                   // the blur is shown at full strength, as the drawer does on non-main screens.
                   MainFragment mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag("0");
                   if (mainFragment == null || !mainFragment.isVisible()) {
                       mLiveBlur.doAction(LiveBlurHandler.DO_UPDATE_BLUR, 50.0F);
                       mLiveBlur.doAction(LiveBlurHandler.DO_SET_ALPHA, 1.0F);
                   }
                   setToolbarForFragment(lastPos);
                }
            }
        });
    }


    public void setToolbarForFragment(int fragmentPos) {
        lastPosition = fragmentPos;

        ImageView centeredImageView = findViewById(R.id.iv_toolbar_centered_image_view);
        LinearLayout rightButtonsContainer = Utils.findView(this, R.id.toolbar_right_buttons_container);
        // The right-side button area is cleared for every position except help and info, which
        // keeps whatever it already holds.
        if (fragmentPos != NavigationDrawerFragment.HELP_INFO_SCREEN_LIST_POSITION) {
            rightButtonsContainer.removeAllViewsInLayout();
        }

        // A position that matches no case leaves the toolbar as it was, apart from the cleared
        // button area.
        switch (fragmentPos) {
            case NavigationDrawerFragment.MAIN_SCREEN_LIST_POSITION:
                String title = DataManager.sharedInstance().getAppName(FitnessUtils.getBundleId())
                        .toUpperCase();
                setTitle(title);
                // setToolbarHamburgerIcon resets the icon, the title colour and the background, so
                // the cases that restyle the toolbar call it first and override afterwards.
                setToolbarHamburgerIcon();
                centeredImageView.setVisibility(View.GONE);
                addPremiumButton();
                break;
            case NavigationDrawerFragment.WINS_SCREEN_LIST_POSITION:
                setTitle(R.string.title_wins);
                setToolbarHamburgerIcon();
                centeredImageView.setVisibility(View.GONE);
                addPremiumButton();
                break;
            case NavigationDrawerFragment.HISTORY_SCREEN_LIST_POSITION:
                setTitle(R.string.title_history);
                setToolbarHamburgerIcon();
                centeredImageView.setVisibility(View.GONE);
                addPremiumButton();
                break;
            case NavigationDrawerFragment.TRAINING_PLANS_SCREEN_LIST_POSITION:
                setTitle(R.string.title_plans);
                setToolbarHamburgerIcon();
                navigationButton.setImageResource(R.drawable.ic_menu_white_24dp);
                tvActivityTitle.setTextColor(Color.WHITE);
                // Falls back to a Highlighter on the button when the ripple background cannot be
                // applied.
                if (!LollipopAndAboveRippleView.setSelectableBackground(this, navigationButton)) {
                    new Highlighter(navigationButton);
                }
                mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.action_bar_web_view));
                centeredImageView.setVisibility(View.GONE);
                break;
            case NavigationDrawerFragment.MORE_APPS_SCREEN_LIST_POSITION:
                // The empty title and the centred image replace the text title; hiding the badge
                // here also marks it to stay hidden through hideBadge.
                setTitle("");
                moreAppsBadge.setVisibility(View.GONE);
                hideBadge();
                setToolbarHamburgerIcon();
                mNavigationDrawerFragment.notifyListDataSetChanged();
                mToolbar.setBackgroundColor(Color.WHITE);
                navigationButton.setImageResource(R.drawable.ic_side_menu_black);
                centeredImageView.setVisibility(View.VISIBLE);
                centeredImageView.setImageResource(R.drawable.fitness22logo_black);
                break;
            case NavigationDrawerFragment.SETTINGS_SCREEN_LIST_POSITION:
                setTitle(R.string.title_settings);
                setToolbarHamburgerIcon();
                centeredImageView.setVisibility(View.GONE);
                addPremiumButton();
                break;
            case NavigationDrawerFragment.PROFILE_SCREEN_LIST_POSITION:
                setTitle(getText(R.string.title_profile).toString().toUpperCase());
                setToolbarHamburgerIcon();
                centeredImageView.setVisibility(View.GONE);
                break;
        }
    }

    private void addPremiumButton() {
        // Premium users get no button. Otherwise the container is emptied first, so repeated calls
        // still leave a single premium button.
        if (!LocalIAManager._isPremium()) {
            ImageView premiumButton = new ImageView(this);
            premiumButton.setTag("premium_button");
            premiumButton.setBackgroundResource(R.drawable.premium_btn_round);
            LinearLayout rightButtonsContainer = Utils.findView(this, R.id.toolbar_right_buttons_container);
            rightButtonsContainer.removeAllViewsInLayout();
            rightButtonsContainer.addView(premiumButton);
        }
    }


    private void setToolbarHamburgerIcon() {
        navigationButton.setVisibility(View.VISIBLE);
        LollipopAndAboveRippleView.on(navigationButton);
        navigationButton.setImageResource(R.drawable.ic_side_menu);
        tvActivityTitle.setTextColor(Color.BLACK);
        mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.action_bar));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The key must match the one read in onCreate.
        outState.putInt("lastFragmentPosition", lastPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onFragmentDetach(Class<?> fragmentClass) {
        // Leaving the profile screen restores the toolbar of the drawer's selected position, unless
        // the next screen has already set (and wired) its own toolbar: the detach comes after it.
        if (fragmentClass.equals(FitnessClubProfileFragment.class) && lastPosition == NavigationDrawerFragment.PROFILE_SCREEN_LIST_POSITION) {
            setToolbarForFragment(mNavigationDrawerFragment.getCurrentSelectedPosition());
        }
    }

    @Override
    public void onFragmentAttached(Class<?> fragmentClass) {
        // Attaching the profile screen always switches the toolbar to the profile style, whichever
        // drawer position was active.
        if (fragmentClass.equals(FitnessClubProfileFragment.class)) {
            setToolbarForFragment(NavigationDrawerFragment.PROFILE_SCREEN_LIST_POSITION);
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first: both drawers close and nothing else happens.
        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT) || mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawers();
            return;
        } else if (getSupportFragmentManager().findFragmentByTag(FitnessClubProfileFragment.class.getSimpleName()) == null) {
            super.onBackPressed();
        } else {
            setToolbarForFragment(NavigationDrawerFragment.SETTINGS_SCREEN_LIST_POSITION);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new SettingsFragment(), String.valueOf(NavigationDrawerFragment.SETTINGS_SCREEN_LIST_POSITION)).commit();
        }
    }
}
