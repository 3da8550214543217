/*
 * Supplies this app's event parameters and tracking settings to a shared analytics library's
 * AnalyticsManager. Each event lists the parameter keys it needs and passes them, with an empty
 * JSONObject and a Runnable, to ParametersCoordinator.fillJsonObjectValuesForAnalyticsEvent. The
 * event is sent from inside that Runnable, never straight after the call. Launch, install and
 * rate-us parameters reach the base class through overridden hooks. End-workout, premium popup and
 * purchase events are sent here with trackEvent. Sampling percentages come from
 * ConfigurationFetcher, and the token from a string resource. The context is held through the
 * inherited weak reference, which every sharedInstance call updates.
 */
package com.alsavio.fitnessfamily.Managers;

import android.content.Context;

import com.alsavio.fitnessfamily.Helpers.Log;
import com.alsavio.fitnessfamily.R;
import com.nortedex.analyticsmanager.AnalyticsManager;
import com.nortedex.configurationfetcher.ConfigurationFetcher;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class FitnessAnalyticsManager extends AnalyticsManager {

    private static final String TAG = "FitnessAnalyticsManager";

    /**
     * Created on the first sharedInstance call and kept for the life of the process.
     */
    private static FitnessAnalyticsManager instance;

    public static final String PREF_KEY_APP_INSTALL = "app_install_event_tracked";

    private FitnessAnalyticsManager(Context context) {
        super(context);

    }

    /**
     * Later calls keep the existing instance but store the caller's context. The reference is
     * weak, so an older Activity may already be gone, and every context.get() uses the most recent
     * context passed in.
     */
    public static FitnessAnalyticsManager sharedInstance(Context context){
        if (instance == null) {
            instance = new FitnessAnalyticsManager(context);
        }else{
            instance.context = new WeakReference<>(context);
        }
        return instance;
    }


    /**
     * Package-private, so only classes in the Managers package can send the End Workout event.
     */
    void trackEndWorkoutEvent() {
        // Final so the anonymous Runnable can capture it and send the object the coordinator
        // filled.
        final JSONObject jsonObject = new JSONObject();

        // This key list is the same as in getAppLaunchParams, so End Workout and app launch events
        // carry the same user and device profile.
        String[] paramsNames =
                {
                        "#WorkoutsCompleted_Total", "#WorkoutsCompleted_Real", "#WorkoutsCompleted_Fake",
                        "#WorkoutsCompleted_DidIt", "Settings_Sounds", "#BadgesWon", "LatestWorkoutIsReal",
                        "LatestWorkoutDuration", "LatestWorkoutCals", "LatestWorkoutDistance", "LatestWorkoutID",
                        "LatestWorkoutName", "OSVersion", "App_ID", "#Launches", "#Launches_CurentVersion",
                        "Days Since Install", "Days Since Install_CurentVersion", "Minutes Since Launch",
                        "Is Rooted", "densityBucket",
                        "Age", "Gender", "Weight",
                        "isPremium", "Current Premium Id", "Current Premium product Id", "Current Premium Ids", "Current Premium Products Ids",
                        "PR_pageId", "PR_pricingID", "PR_logicID", "PR_VisualID"
                };

        // Reads the context stored by the latest sharedInstance call.
        ParametersCoordinator.fillJsonObjectValuesForAnalyticsEvent(context.get(), paramsNames, jsonObject, new Runnable() {
            @Override
            public void run() {
                trackEvent("End Workout", jsonObject);
            }
        });

    }

    @Override
    protected void getAppLaunchParams(final JSONObject jsonObject, Runnable runnable) {
        String[] paramsNames =
                {
                        "#WorkoutsCompleted_Total", "#WorkoutsCompleted_Real", "#WorkoutsCompleted_Fake",
                        "#WorkoutsCompleted_DidIt", "Settings_Sounds", "#BadgesWon", "LatestWorkoutIsReal",
                        "LatestWorkoutDuration", "LatestWorkoutCals", "LatestWorkoutDistance", "LatestWorkoutID",
                        "LatestWorkoutName", "OSVersion", "App_ID", "#Launches", "#Launches_CurentVersion",
                        "Days Since Install", "Days Since Install_CurentVersion", "Minutes Since Launch",
                        "Is Rooted", "densityBucket",
                        "Age", "Gender", "Weight",
                        "isPremium", "Current Premium Id", "Current Premium product Id", "Current Premium Ids", "Current Premium Products Ids",
                        "PR_pageId", "PR_pricingID", "PR_logicID", "PR_VisualID"
                };

        ParametersCoordinator.fillJsonObjectValuesForAnalyticsEvent(context.get(), paramsNames, jsonObject, runnable);
    }

    @Override
    protected void getAppInstallParams(JSONObject jsonObject, Runnable runnable) {
        // The install event carries only four device and app keys: no workout counts, launch
        // counters, profile or premium data.
        String[] paramsNames =
                {
                    "OSVersion", "App_ID", "Is Rooted", "densityBucket"
                };

        ParametersCoordinator.fillJsonObjectValuesForAnalyticsEvent(context.get(), paramsNames, jsonObject, runnable);
    }

    @Override
    protected void getRateUsParams(final JSONObject jsonObject, Runnable runnable) {
        // Same as the launch list but without Age, Gender and Weight, and with ten rate_ keys
        // about the rating prompt's history and the button the user pressed.
        String[] paramsNames =
                {
                        "#WorkoutsCompleted_Total", "#WorkoutsCompleted_Real", "#WorkoutsCompleted_Fake",
                        "#WorkoutsCompleted_DidIt", "Settings_Sounds", "#BadgesWon", "LatestWorkoutIsReal",
                        "LatestWorkoutDuration", "LatestWorkoutCals", "LatestWorkoutDistance", "LatestWorkoutID",
                        "LatestWorkoutName", "OSVersion", "App_ID", "#Launches", "#Launches_CurentVersion",
                        "Days Since Install", "Days Since Install_CurentVersion", "Minutes Since Launch",
                        "Is Rooted", "densityBucket",
                        "rate_callPositionID", "rate_lastVersionUserGaveRateOrFeedback",
                        "rate_totalInvokeCounter", "rate_totalTimesShown", "rate_lastShowDate",
                        "rate_pressedCloseCount", "rate_pressedCloseCount_CurentVersion",
                        "rate_pressedFeedbackCount", "rate_pressedRateCount", "rate_userBtnPressed",
                        "isPremium", "Current Premium Id", "Current Premium product Id", "Current Premium Ids", "Current Premium Products Ids",
                        "PR_pageId", "PR_pricingID", "PR_logicID", "PR_VisualID"
                };


        ParametersCoordinator.fillJsonObjectValuesForAnalyticsEvent(context.get(), paramsNames, jsonObject,runnable);
    }


    public void trackPremiumPopup() {
        final JSONObject jsonObject = new JSONObject();

        // Adds popup origin, currency, premium_ prompt counters, purchased product prices and the
        // last server errors to the launch-style keys.
        String[] paramsNames =
                {
                        "#WorkoutsCompleted_Total", "#WorkoutsCompleted_Real", "#WorkoutsCompleted_Fake",
                        "#WorkoutsCompleted_DidIt", "Settings_Sounds", "#BadgesWon", "LatestWorkoutIsReal",
                        "LatestWorkoutDuration", "LatestWorkoutCals", "LatestWorkoutDistance", "LatestWorkoutID",
                        "LatestWorkoutName",
                        "PR_popOrigin", "Premium_lastTimeUntilShown",
                        "OSVersion", "App_ID", "#Launches", "#Launches_CurentVersion",
                        "Days Since Install", "Days Since Install_CurentVersion", "Minutes Since Launch",
                        "Is Rooted", "densityBucket",
                        "Age", "Gender", "Weight",
                        "isPremium", "Current Premium Id", "Current Premium product Id", "PR_CurrencySymbol", "PR_CurrencyCode",
                        "Current Premium Ids", "Current Premium Products Ids",
                        "premium_callPositionID", "premium_totalInvokeCounter",
                        "premium_totalTimesShown", "premium_lastShowDate",
                        "premium_lastUserAction",  "PR_newPurchase",
                        "PR_pageId", "PR_pricingID", "PR_logicID", "PR_VisualID",
                        "PR_InAppIds",
                        "PR_purchasedProductId", "PR_purchasedProductPrice", "PR_purchasedProductUSDPrice",
                        "PR_purchasedProductUSDRecurringPrice",
                        "premium_LastServerErrors"
                };


        ParametersCoordinator.fillJsonObjectValuesForAnalyticsEvent(context.get(), paramsNames, jsonObject, new Runnable() {
            @Override
            public void run() {
                // Sent as "Premium Pop Up" once the coordinator runs the callback.
                trackEvent("Premium Pop Up", jsonObject);
            }
        });
    }

    public void trackInAppPurchase() {
        final JSONObject jsonObject = new JSONObject();

        // The key list is the same as in trackPremiumPopup, so a purchase and the popup before it
        // can be compared field by field. Only the event name differs.
        String[] paramsNames =
                {
                        "#WorkoutsCompleted_Total", "#WorkoutsCompleted_Real", "#WorkoutsCompleted_Fake",
                        "#WorkoutsCompleted_DidIt", "Settings_Sounds", "#BadgesWon", "LatestWorkoutIsReal",
                        "LatestWorkoutDuration", "LatestWorkoutCals", "LatestWorkoutDistance", "LatestWorkoutID",
                        "LatestWorkoutName",
                        "PR_popOrigin", "Premium_lastTimeUntilShown",
                        "OSVersion", "App_ID", "#Launches", "#Launches_CurentVersion",
                        "Days Since Install", "Days Since Install_CurentVersion", "Minutes Since Launch",
                        "Is Rooted", "densityBucket",
                        "Age", "Gender", "Weight",
                        "isPremium", "Current Premium Id", "Current Premium product Id", "PR_CurrencySymbol", "PR_CurrencyCode",
                        "Current Premium Ids", "Current Premium Products Ids",
                        "premium_callPositionID", "premium_totalInvokeCounter",
                        "premium_totalTimesShown", "premium_lastShowDate",
                        "premium_lastUserAction",  "PR_newPurchase",
                        "PR_pageId", "PR_pricingID", "PR_logicID", "PR_VisualID",
                        "PR_InAppIds",
                        "PR_purchasedProductId", "PR_purchasedProductPrice", "PR_purchasedProductUSDPrice",
                        "PR_purchasedProductUSDRecurringPrice",
                        "premium_LastServerErrors"
                };

        ParametersCoordinator.fillJsonObjectValuesForAnalyticsEvent(context.get(), paramsNames, jsonObject, new Runnable() {
            @Override
            public void run() {
                trackEvent("Premium Purchased", jsonObject);
            }
        });
    }

    @Override
    protected int getUnConfiguredTrackPercentage() {
        // Read from ConfigurationFetcher on every call, so an updated remote configuration takes
        // effect without rebuilding this object.
        return ConfigurationFetcher.getInstance().getAnalyticsPriority().getUnConfiguredEventsPercentage();
    }

    @Override
    protected int getAppLaunchTrackPercentage() {
        // Fetched on each call, like the unconfigured-event percentage.
        return ConfigurationFetcher.getInstance().getAnalyticsPriority().getAppLaunchPercentage();
    }

    @Override
    protected String getToken() {
        // Logged every time the base class asks for the token.
        Log.i(TAG, "reporting in release mode");
        // Needs a live context from the weak reference to resolve the string resource.
        return context.get().getString(R.string.mixp_token);
    }
}
