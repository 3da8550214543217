/*
 * Launches the main screen as in a new process before each test, with the managers reloaded and
 * isAppLaunch set. After each test it deletes every stored file and reloads, so later tests start
 * from a fresh install. The tests click through the toolbar, drawer and settings, then read
 * started intents, dialogs, view visibility and the premium popup's shared preferences, where the
 * last requested call position is kept. Two tests swap IAManager's static instance for a
 * LocalIAManager whose delegate grants the full program, and each restores the unpaid one in a
 * finally block so a failed assert cannot leave the app paid.
 */
package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alsavio.fitnessfamily.AppHost;
import com.alsavio.fitnessfamily.DataModel.HistoryData;
import com.alsavio.fitnessfamily.DataModel.SettingsCellData;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.Managers.LocalIAManager;
import com.alsavio.fitnessfamily.R;
import com.nortedex.inappslib.IAManager;
import com.nortedex.inappslib.IiaManagerDelegate;
import com.nortedex.premiumpopup.popup.PremiumPopUp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Date;
import java.util.HashSet;
import moreapps.clearskyapps.com.moreapps.MoreAppsFragment;

/** J31 more apps, J32 community page, J33 rate the app, J34 premium popup and ads (unpaid): from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PremiumAndRemindersJobsTest {

    private MainActivity main;

    @Before
    public void launch() {
        // as in a new process: the plan and the stored data are loaded, the launch's remote component runs
        DataManager.sharedInstance().loadManagersData();
        // Marks the launch as an app launch, which asks the popup at the AppLaunch position that
        // the first test checks.
        MainActivity.isAppLaunch = true;
        main = (MainActivity) AppHost.launch().get();
    }

    @After
    public void leaveTheDataAsAFreshInstallHasIt() {
        for (String file : main.fileList()) {
            main.deleteFile(file);
        }
        DataManager.sharedInstance().loadManagersData();
    }

    private void openDrawer() {
        main.findViewById(R.id.toolbar_menu_icon).performClick();
        AppHost.showFrames(main, 1000);
    }

    private View premiumButton() {
        return main.findViewById(R.id.toolbar_right_buttons_container).findViewWithTag("premium_button");
    }

    /** The position the premium-popup stand-in was last asked for. */
    private String askedPosition() {
        // Gives null when no position was asked since the data was cleared.
        return main.getSharedPreferences("premium_popup_parameters", Context.MODE_PRIVATE).getString("premium_callPositionID", null);
    }

    /**
     * Visibility of the full-screen blocker shown while the popup loads.
     */
    private int blocker() {
        return main.findViewById(R.id.main_activity_blocker).getVisibility();
    }

    @Test
    public void premiumButtonBlocksTheScreenUntilThePopupLoadsAndOfflineShowsTheAlert() {
        assertEquals("AppLaunch", askedPosition());
        // The launch has already opened a dialog; it is dismissed so the checks that follow see
        // only the popup.
        ShadowDialog.getLatestDialog().dismiss();

        premiumButton().performClick();
        assertEquals(View.VISIBLE, blocker());
        assertEquals("WorkoutsListNavGoPro", askedPosition());
        // The frames let the popup finish loading; once it shows, the blocker is hidden.
        AppHost.showFrames(main, 300);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertEquals(View.GONE, blocker());
        popup.dismiss();

        // With no active network the button shows the no-internet alert instead, and the blocker
        // stays hidden.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        premiumButton().performClick();
        assertEquals(main.getString(R.string.no_internet_connection), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        assertEquals(View.GONE, blocker());
    }

    /** Billing that owns the full program, as after a purchase; set among the tests only. */
    private static final class PaidBilling implements IiaManagerDelegate {
        /**
         * The app's own delegate: every call forwards to it except debug mode, which is false, and
         * the features, which gain FullProgram_ followed by the app's bundle ID.
         */
        private final IiaManagerDelegate app;

        PaidBilling(IiaManagerDelegate app) {
            this.app = app;
        }

        public String getKey() { return app.getKey(); }
        public String getBundleID() { return app.getBundleID(); }
        public boolean isInDebugMode() { return false; }
        public void onBillingInitialized() { app.onBillingInitialized(); }
        public void addAppSpecificFeatures(Context context, HashSet<String> features) {
            features.add("FullProgram_" + app.getBundleID());
        }
    }

    /**
     * Wraps the unpaid manager's delegate, read by reflection, so the paid manager keeps the app's
     * own key and bundle ID.
     */
    private IAManager paid(IAManager unpaid) {
        return ReflectionHelpers.callConstructor(LocalIAManager.class, ClassParameter.from(Context.class, main.getApplicationContext()),
                ClassParameter.from(IiaManagerDelegate.class, new PaidBilling(ReflectionHelpers.getField(unpaid, "delegate"))));
    }

    @Test
    public void removeAdsAsksThePopupAndAPurchaseHidesTheButtonAndTheAds() {
        ShadowDialog.getLatestDialog().dismiss();
        View ad = main.findViewById(R.id.mainFragment_ad_view);
        View removeAds = main.findViewById(R.id.fl_main_fragment_remove_ad);
        assertEquals(View.VISIBLE, ad.getVisibility());
        removeAds.performClick();
        assertEquals("WorkoutsListCloseAd", askedPosition());
        AppHost.showFrames(main, 300);

        IAManager unpaid = LocalIAManager.getInstance();
        // The paid manager goes in before the callback, so the callback finds the full program
        // owned.
        ReflectionHelpers.setStaticField(IAManager.class, "instance", paid(unpaid));
        try {
            MainFragment workouts = (MainFragment) main.getSupportFragmentManager().findFragmentByTag("0");
            // The purchase listener is taken from the popup that the workouts fragment (tag "0")
            // holds and is called with success, as after a completed purchase.
            PremiumPopUp popup = ReflectionHelpers.getField(ReflectionHelpers.getField(workouts, "m_localPremium"), "premiumPopUp");
            ((PremiumPopUp.OnPurchaseCompleteListener) ReflectionHelpers.getField(popup, "purchaseListener"))
                    .onPurchaseComplete(true, "FullProgram_Run21K");
            assertEquals(View.GONE, premiumButton().getVisibility());
            assertEquals(View.GONE, ad.getVisibility());
            assertEquals(View.GONE, removeAds.getVisibility());
        } finally {
            ReflectionHelpers.setStaticField(IAManager.class, "instance", unpaid);
        }
    }

    @Test
    public void settingsRateRowOpensTheStorePage() {
        DataManager data = DataManager.sharedInstance();
        // One completed workout is saved first; the rate row is then found by its title, searching
        // from the last row upwards.
        data.saveHistoryData(new HistoryData(data.getWorkoutInfoByWorkoutID(0, "Run21K"), null, new Date()));
        openDrawer();
        main.findViewById(R.id.drawer_item_settings).performClick();
        AppHost.showFrames(main, 700);
        ListView list = main.findViewById(R.id.lv_settingsListView);
        int row = list.getCount() - 1;
        while (!main.getString(R.string.settings_rate_app).equals(((SettingsCellData) list.getItemAtPosition(row)).title)) {
            row--;
        }
        // Selecting scrolls the row into view; its child index is its position minus the first
        // visible position.
        list.setSelection(row);
        AppHost.showFrames(main, 100);
        View view = list.getChildAt(row - list.getFirstVisiblePosition());
        // Earlier intents are cleared so the next started one comes from the rate row.
        shadowOf(main).clearNextStartedActivities();
        list.performItemClick(view, row, list.getItemIdAtPosition(row));

        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.alsavio.fitnessfamily.Run21K&referrer=utm_source%3DRun21K%26utm_campaign%3Dsettings_rate_us",
                store.getDataString());
    }

    @Test
    public void rateDialogAtLaunchOffersRateAndFeedbackAndRateOpensTheStorePage() {
        IAManager unpaid = LocalIAManager.getInstance();
        ReflectionHelpers.setStaticField(IAManager.class, "instance", paid(unpaid));
        try {
            // Two launches with the paid manager in place; the second one leaves the rate dialog
            // as the latest dialog.
            for (int launch = 0; launch < 2; launch++) {
                MainActivity.isAppLaunch = true;
                main = (MainActivity) AppHost.launch().get();
            }
        } finally {
            ReflectionHelpers.setStaticField(IAManager.class, "instance", unpaid);
        }
        // The buttons sit in the first child of the dialog's content view; child 3 reads Feedback
        // and child 2 is the rate button clicked next.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Feedback", ((TextView) buttons.getChildAt(3)).getText().toString());
        buttons.getChildAt(2).performClick();
        assertEquals("market://details?id=com.alsavio.fitnessfamily.Run21K&referrer=utm_source%3DRun21K%26utm_campaign%3Drate_us",
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void moreAppsFromTheDrawerShowTheEmptyCatalogueUnderTheLogo() {
        openDrawer();
        ListView rows = main.findViewById(R.id.lv_navigation_drawer_list);
        assertEquals(View.GONE, main.findViewById(R.id.toolbar_more_app_badge).getVisibility());
        // Row 5 of the drawer opens the more-apps fragment, tagged "5".
        rows.performItemClick(rows.getChildAt(5), 5, rows.getItemIdAtPosition(5));
        AppHost.showFrames(main, 700);

        assertTrue(main.getSupportFragmentManager().findFragmentByTag("5") instanceof MoreAppsFragment);
        // That screen shows the centered logo with an empty title and no premium button.
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_toolbar_centered_image_view).getVisibility());
        assertEquals("", ((TextView) main.findViewById(R.id.tv_toolbar_title)).getText().toString());
        assertNull(premiumButton());
    }

    @Test
    public void communityItemOpensTheConfiguredWebPage() {
        openDrawer();
        // Earlier intents are cleared so the next one comes from the community item.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.drawer_item_facebook).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.facebook.com/example.apps", page.getDataString());

        // With the social app absent the item opens the web page; once a package under the app's
        // name is installed, the same page opens through the app's own link.
        PackageInfo socialApp = new PackageInfo();
        socialApp.packageName = "com.facebook.katana";
        socialApp.versionCode = 3002850;
        shadowOf(main.getPackageManager()).installPackage(socialApp);
        main.findViewById(R.id.drawer_item_facebook).performClick();
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/example.apps", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
