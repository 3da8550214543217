/*
 * Gathers analytics and targeting values from several managers into one key-value map, then copies
 * a chosen list of field names into a caller's JSONObject and adds install-referrer data. Each
 * public entry point picks its own field list. When in-app products may be needed but are not
 * loaded yet, it starts loading them. A worker thread then polls every 500 ms, at most 10 times
 * (about 5 seconds), before filling the object. Results of that wait are delivered to the main
 * thread through a Runnable or a CoordinatorCallback. The callback reports either success or one
 * of two error codes.
 */
package com.alsavio.fitnessfamily.Managers;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.alsavio.fitnessfamily.Helpers.MyInstallReferrerReceiver;
import com.nortedex.premiumpopup.popup.PremiumPopupParameters;
import com.nortedex.rateusmanager.RateUsManager;
import com.nortedex.sharedutils.version.VersionTracking;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ParametersCoordinator {

    /**
     * Codes passed to onCoordinatorError. 99 means in-app products were still not loaded after the
     * polling window, and 98 means the waiting thread was interrupted.
     */
    public static final int ERROR_CODE_COORDINATOR_IN_APPS_LOAD_FAILED = 99;
    public static final int ERROR_CODE_COORDINATOR_GENERAL_FAILURE = 98;

    public interface CoordinatorCallback{
        void onSuccess();
        void onCoordinatorError(int error_code);
    }

    /**
     * Polling runs on an AsyncTask worker for up to 10 × 500 ms. The fill then happens with
     * isInAppsLoaded passed as true whether or not loading finished in time. If the worker is
     * interrupted, nothing is filled and the runnable never runs. When products are already
     * loaded, the fill and the runnable run synchronously on the calling thread.
     */
    static void fillJsonObjectValuesForAnalyticsEvent(Context context,String[] fieldNames, JSONObject jsonObject, Runnable runnable){
        if (!LocalIAManager.getInstance().inAppsLoaded()){
            LocalIAManager.getInstance().loadIAPList(context);
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        int i = 0;
                        while (!LocalIAManager.getInstance().inAppsLoaded() && i < 10) {
                            Thread.sleep(500);
                            i++;
                        }
                        // This runs on the worker thread, so the caller should not read or change
                        // jsonObject until the runnable fires.
                        fillJsonObjectValues(context,fieldNames,jsonObject,null,true);
                        // Hands control back to the main thread so the runnable can touch UI or
                        // main-thread-only state.
                        new Handler(Looper.getMainLooper()).post(runnable);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            fillJsonObjectValues(context,fieldNames,jsonObject,null,true);
            runnable.run();
        }

    }

    /**
     * Shortcut for callers that have not confirmed in-app loading. It passes isInAppsLoaded as
     * false.
     */
    private static void fillJsonObjectValues(Context context, String[] fieldNames, JSONObject jsonObject, String Klouds_componentSelection_shouldPositionInvokeComponent){
        fillJsonObjectValues(context,fieldNames,jsonObject,Klouds_componentSelection_shouldPositionInvokeComponent,false);
    }

    /**
     * Every source is collected into a map first, and only the requested field names are then
     * copied across. Fields not present in the map yield a null value. For Android's JSONObject,
     * that removes the key rather than storing null. Install-referrer values are added last, after
     * the requested fields.
     */
    private static void fillJsonObjectValues(Context context, String[] fieldNames, JSONObject jsonObject, String Klouds_componentSelection_shouldPositionInvokeComponent, boolean isInAppsLoaded) {
        Map<String, Object> collectedParameters = collectAllParameters(context, Klouds_componentSelection_shouldPositionInvokeComponent, isInAppsLoaded);

        //Get the fields requested from collected map
        for (String field : fieldNames) {
            try {
                jsonObject.put(field, collectedParameters.get(field));
            } catch (JSONException e) {
                // A failure to put one field is printed and skipped, so the rest of the fields are
                // still copied.
                e.printStackTrace();
            }
        }

        //Add install referrer
        MyInstallReferrerReceiver.addInstallReferrerParametersToGivenJson(context, jsonObject);
    }

    /**
     * Each helper writes into the same HashMap in the order shown. If two sources ever use the
     * same key, the value put later replaces the earlier one.
     */
    private static Map<String, Object> collectAllParameters(Context context, String Klouds_componentSelection_shouldPositionInvokeComponent, boolean isInAppsLoaded) {
        Map<String, Object> collectedParameters = new HashMap<>();

        addAppActivityManagerParameters(context, collectedParameters);

        // Only this source receives the component-selection string and the in-apps-loaded flag.
        // Every other source is called with just the map and, where needed, the context.
        addUserActivityManagerParameters(collectedParameters, Klouds_componentSelection_shouldPositionInvokeComponent, isInAppsLoaded);

        addVersionTrackingParamsToGivenJson(collectedParameters);

        addRateComponentParamsToGivenJson(collectedParameters);

        addPremiumPopupParametersToGivenJson(context, collectedParameters);

        addRemoteComponentSelectionParametersToGivenJson(context, collectedParameters);

        // Store parameters come from LocalIAManager. This is the data whose loading the public
        // entry points wait for before filling premium-popup fields.
        addFitnessStoreParamsToGivenJson(collectedParameters);

        return collectedParameters;
    }

    private static void addAppActivityManagerParameters(Context context, Map<String, Object> collectedParameters) {
        LocalActivityManager.getInstance().addCommonParamsToActivityJson(context, collectedParameters);
    }

    private static void addUserActivityManagerParameters(Map<String, Object> collectedParameters, String Klouds_componentSelection_shouldPositionInvokeComponent, boolean isInAppsLoaded) {
        UserActivityManager.getInstance().addActivityParamsToGivenJson(collectedParameters, Klouds_componentSelection_shouldPositionInvokeComponent, isInAppsLoaded);
    }

    private static void addVersionTrackingParamsToGivenJson(Map<String, Object> collectedParameters) {
        VersionTracking.getInstance().addVersionTrackingParamsToGivenJson(collectedParameters);
    }

    private static void addRateComponentParamsToGivenJson(Map<String, Object> collectedParameters) {
        RateUsManager.sharedInstance().addRateComponentParamsToGivenJson(collectedParameters);
    }

    private static void addPremiumPopupParametersToGivenJson(Context context, Map<String, Object> collectedParameters) {
        PremiumPopupParameters.addPremiumPopupParametersToGivenJson(collectedParameters, context);
    }

    private static void addRemoteComponentSelectionParametersToGivenJson(Context context, Map<String, Object> collectedParameters) {
        LocalRemoteComponentSelection.getInstance().addRemoteComponentSelectionParametersToGivenJson(context, collectedParameters);
    }

    private static void addFitnessStoreParamsToGivenJson(Map<String, Object> collectedParameters) {
        LocalIAManager.getInstance().addFitnessStoreParamsToGivenJson(collectedParameters);
    }

    /**
     * Synchronous and non-waiting. It fills whatever is available now, with isInAppsLoaded false,
     * even if in-app products have not loaded.
     */
    public static void fillJsonObjectForRemoteComponentSelection(Context context, JSONObject jsonObject, String Klouds_componentSelection_shouldPositionInvokeComponent) {
        // Field names must match the keys written by the collectors exactly, including spaces, '#'
        // prefixes and spelling. A name with no matching key leaves no entry in the JSON.
        String[] fields = new String[]{
                "#WorkoutsCompleted_Total",
                "#WorkoutsCompleted_Real",
                "#WorkoutsCompleted_Fake",
                "#WorkoutsCompleted_DidIt",
                "Settings_Sounds",
                "#BadgesWon",
                "LatestWorkoutIsReal",
                "LatestWorkoutDuration",
                "LatestWorkoutCals",
                "LatestWorkoutDistance",
                "LatestWorkoutID",
                "LatestWorkoutName",
                "PR_popOrigin",
                "OS",
                "deviceType",
                "deviceid",
                "ScreenWidth",
                "ScreenHeight",
                "BuildNumber",
                "appVersion",
                "OSVersion",
                "App_ID",
                "#Launches",
                "Days Since Install",
                "Days Since Install_CurentVersion",
                "Minutes Since Launch",
                "Is Rooted",
                "densityBucket",
                "versionHistory",
                "rate_callPositionID",
                "rate_lastVersionUserGaveRateOrFeedback",
                "rate_totalInvokeCounter",
                "rate_totalTimesShown",
                "rate_lastShowDate",
                "rate_pressedCloseCount",
                "rate_pressedCloseCount_CurentVersion",
                "rate_pressedFeedbackCount",
                "rate_pressedRateCount",
                "rate_currentInvokeCounterDic",
                "ratePopHistory",
                "rate_didFinishFirstCycle",
                "rate_userBtnPressed",
                "isPremium",
                "Current Premium Id",
                "Current Premium product Id",
                "PR_CurrencySymbol",
                "PR_CurrencyCode",
                "Current Premium Ids",
                "Current Premium Products Ids",
                "premium_callPositionID",
                "premium_currentInvokeCounterDic",
                "premiumPopHistory",
                "premium_totalInvokeCounter",
                "premium_totalTimesShown",
                "premium_lastShowDate",
                "premium_lastUserAction",
                "PR_newPurchase",
                "PR_pageId",
                "PR_pricingID",
                "PR_logicID",
                "PR_VisualID",
                "PR_InAppIds",
                "PR_purchasedProductId",
                "PR_purchasedProductPrice",
                "PR_purchasedProductType",
                "componentSelection_callPositionID",
                "componentSelectionInvokeHistory",
        };

        fillJsonObjectValues(context, fields, jsonObject, Klouds_componentSelection_shouldPositionInvokeComponent);
    }

    /**
     * If products are already loaded, it fills the object and calls onSuccess synchronously on the
     * calling thread. Otherwise it starts loading, waits on a new thread, and reports success or
     * an error code on the main thread.
     */
    public static void fillJsonObjectForPremiumPopup(final Context context, final JSONObject jsonObject, final String Klouds_componentSelection_shouldPositionInvokeComponent, final CoordinatorCallback coordinatorCallback) {
        // Same list as the remote-component-selection fields plus "Premium_lastTimeUntilShown" and
        // "premium_IAP_prices".
        final String[] fields = new String[]{
                "#WorkoutsCompleted_Total",
                "#WorkoutsCompleted_Real",
                "#WorkoutsCompleted_Fake",
                "#WorkoutsCompleted_DidIt",
                "Settings_Sounds",
                "#BadgesWon",
                "LatestWorkoutIsReal",
                "LatestWorkoutDuration",
                "LatestWorkoutCals",
                "LatestWorkoutDistance",
                "LatestWorkoutID",
                "LatestWorkoutName",
                "PR_popOrigin",
                "Premium_lastTimeUntilShown",
                "OS",
                "deviceType",
                "deviceid",
                "ScreenWidth",
                "ScreenHeight",
                "BuildNumber",
                "appVersion",
                "OSVersion",
                "App_ID",
                "#Launches",
                "Days Since Install",
                "Days Since Install_CurentVersion",
                "Minutes Since Launch",
                "Is Rooted",
                "densityBucket",
                "versionHistory",
                "rate_callPositionID",
                "rate_lastVersionUserGaveRateOrFeedback",
                "rate_totalInvokeCounter",
                "rate_totalTimesShown",
                "rate_lastShowDate",
                "rate_pressedCloseCount",
                "rate_pressedCloseCount_CurentVersion",
                "rate_pressedFeedbackCount",
                "rate_pressedRateCount",
                "rate_currentInvokeCounterDic",
                "ratePopHistory",
                "rate_didFinishFirstCycle",
                "rate_userBtnPressed",



                "isPremium",
                "Current Premium Id",
                "Current Premium product Id",
                "PR_CurrencySymbol",
                "PR_CurrencyCode",
                "Current Premium Ids",
                "Current Premium Products Ids",
                "premium_IAP_prices",
                "premium_callPositionID",
                "premium_currentInvokeCounterDic",
                "premiumPopHistory",
                "premium_totalInvokeCounter",
                "premium_totalTimesShown",
                "premium_lastShowDate",
                "premium_lastUserAction",
                "PR_newPurchase",
                "PR_pageId",
                "PR_pricingID",
                "PR_logicID",
                "PR_VisualID",
                "PR_InAppIds",
                "PR_purchasedProductId",
                "PR_purchasedProductPrice",
                "PR_purchasedProductType",
                "componentSelection_callPositionID",
                "componentSelectionInvokeHistory",
        };

        if (LocalIAManager.getInstance().inAppsLoaded()) {
            //If in-apps are loaded go ahead and fill the json object values
            fillJsonObjectValues(context, fields, jsonObject, Klouds_componentSelection_shouldPositionInvokeComponent);
            coordinatorCallback.onSuccess();
        } else {
            //If in-apps are not loaded then load them first and then collect the values
            LocalIAManager.getInstance().loadIAPList(context);

            // A plain thread is used so the sleeps below never block the caller's thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        boolean success = false;
                        int i = 0;

                        // At most 10 checks 500 ms apart, so the wait gives up after roughly 5
                        // seconds.
                        while (!LocalIAManager.getInstance().inAppsLoaded() && i < 10) {
                            Thread.sleep(500);
                            i++;
                        }

                        // Checked again after the loop, because the loop also exits when the count
                        // reaches 10 with products still missing. In that case nothing is filled
                        // and error 99 is reported.
                        if (LocalIAManager.getInstance().inAppsLoaded()) {
                            //Fill json object values
                            fillJsonObjectValues(context, fields, jsonObject, Klouds_componentSelection_shouldPositionInvokeComponent);
                            success = true;
                        }

                        // A final copy lets the main-thread Runnable read the outcome.
                        final boolean finalSuccess = success;

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (finalSuccess) {
                                    coordinatorCallback.onSuccess();
                                } else {
                                    coordinatorCallback.onCoordinatorError(ERROR_CODE_COORDINATOR_IN_APPS_LOAD_FAILED);
                                }
                            }
                        });

                    } catch (InterruptedException e) {
                        e.printStackTrace();

                        // On interruption, error 98 is still delivered on the main thread, so the
                        // caller always hears back.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                coordinatorCallback.onCoordinatorError(ERROR_CODE_COORDINATOR_GENERAL_FAILURE);
                            }
                        });
                    }
                }
            }).start();
        }
    }
}
