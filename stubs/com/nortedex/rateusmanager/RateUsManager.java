// Stand-in for the maker's rate-us library (com.nortedex.rateusmanager): decides when to ask the user for a rating,
// counting the calls in the app's preferences, shows the app's RateUsDialog and records the answers.
package com.nortedex.rateusmanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.nortedex.rateusmanager.interfaces.RateUsManagerHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RateUsManager {

    private static final String KEY_FIRST_VERSION_CODE = "rate_firstVersionCode";
    private static final String KEY_CALL_POSITION_ID = "rate_callPositionID";
    private static final String KEY_TOTAL_INVOKE_COUNTER = "rate_totalInvokeCounter";
    private static final String KEY_INVOKE_COUNTER_DIC = "rate_currentInvokeCounterDic";
    private static final String KEY_CYCLE_COUNTER = "rate_cycleCounter";
    private static final String KEY_DID_FINISH_FIRST_CYCLE = "rate_didFinishFirstCycle";
    private static final String KEY_TOTAL_TIMES_SHOWN = "rate_totalTimesShown";
    private static final String KEY_LAST_SHOW_DATE = "rate_lastShowDate";
    private static final String KEY_POP_HISTORY = "ratePopHistory";
    private static final String KEY_PRESSED_CLOSE_COUNT = "rate_pressedCloseCount";
    private static final String KEY_PRESSED_FEEDBACK_COUNT = "rate_pressedFeedbackCount";
    private static final String KEY_PRESSED_RATE_COUNT = "rate_pressedRateCount";
    private static final String KEY_LAST_VERSION_RATE_OR_FEEDBACK = "rate_lastVersionUserGaveRateOrFeedback";
    private static final String KEY_USER_BTN_PRESSED = "rate_userBtnPressed";
    private static final String KEY_LAST_CLOSE_DATE = "rate_lastCloseDate";
    private static final String KEY_INVOKES_SINCE_CLOSE = "rate_invokesSinceClose";

    private static final long DAY = 24 * 60 * 60 * 1000L;

    private static RateUsManager instance;

    private RateUsManagerHelper helper;

    /**
     * Keeps the app's helper. The version first seen tells new customers (installed with this version) from
     * existing ones.
     */
    public static void init(RateUsManagerHelper helper) {
        sharedInstance().helper = helper;
        SharedPreferences prefs = helper.getSharedPreference();
        if (!prefs.contains(KEY_FIRST_VERSION_CODE)) {
            prefs.edit().putInt(KEY_FIRST_VERSION_CODE, helper.getAppVersionCode()).apply();
        }
    }

    public static RateUsManager sharedInstance() {
        if (instance == null) {
            instance = new RateUsManager();
        }
        return instance;
    }

    RateUsManagerHelper getHelper() {
        return helper;
    }

    /**
     * Counts the call and shows the rate dialog when it is time: not after a rating or feedback for this version,
     * not within the "don't show" days and calls after "not now", and once every so many calls (new customers
     * after a ramp-up). Returns the dialog shown, or null.
     */
    public Dialog alertRateUs(Activity activity, String position) {
        SharedPreferences prefs = helper.getSharedPreference();
        int versionCode = helper.getAppVersionCode();

        int cycleCounter = prefs.getInt(KEY_CYCLE_COUNTER, 0) + 1;
        int invokesSinceClose = prefs.getInt(KEY_INVOKES_SINCE_CLOSE, 0) + 1;
        prefs.edit()
                .putString(KEY_CALL_POSITION_ID, position)
                .putInt(KEY_TOTAL_INVOKE_COUNTER, prefs.getInt(KEY_TOTAL_INVOKE_COUNTER, 0) + 1)
                .putString(KEY_INVOKE_COUNTER_DIC, countPosition(prefs.getString(KEY_INVOKE_COUNTER_DIC, "{}"), position))
                .putInt(KEY_CYCLE_COUNTER, cycleCounter)
                .putInt(KEY_INVOKES_SINCE_CLOSE, invokesSinceClose)
                .apply();

        if (prefs.getInt(KEY_LAST_VERSION_RATE_OR_FEEDBACK, 0) == versionCode) {
            return null;
        }
        if (prefs.contains(KEY_LAST_CLOSE_DATE)) {
            long daysSinceClose = (System.currentTimeMillis() - prefs.getLong(KEY_LAST_CLOSE_DATE, 0)) / DAY;
            if (daysSinceClose < helper.getRateUsDontShowDaysLimit() || invokesSinceClose < helper.getRateUsDontShowCounter()) {
                return null;
            }
        }
        boolean newCustomer = prefs.getInt(KEY_FIRST_VERSION_CODE, versionCode) == versionCode;
        int cyclesNeeded = newCustomer ? helper.getNumCyclesBeforeAskingForRatingNewCustomers() : helper.getNumCyclesBeforeAskingForRatingExistingCustomers();
        if (newCustomer && !prefs.getBoolean(KEY_DID_FINISH_FIRST_CYCLE, false)) {
            cyclesNeeded += helper.getNumCyclesRampUpForNewUsers();
        }
        if (cycleCounter < cyclesNeeded) {
            return null;
        }

        RateUsDialog dialog = helper.getRateUsDialog(activity);
        dialog.show();

        String history = prefs.getString(KEY_POP_HISTORY, "");
        prefs.edit()
                .putInt(KEY_CYCLE_COUNTER, 0)
                .putBoolean(KEY_DID_FINISH_FIRST_CYCLE, true)
                .putInt(KEY_TOTAL_TIMES_SHOWN, prefs.getInt(KEY_TOTAL_TIMES_SHOWN, 0) + 1)
                .putLong(KEY_LAST_SHOW_DATE, System.currentTimeMillis())
                .putString(KEY_POP_HISTORY, history.isEmpty() ? position : history + "," + position)
                .apply();
        return dialog;
    }

    void onRateClick(Context context) {
        recordAnswer(KEY_PRESSED_RATE_COUNT, "rate")
                .putInt(KEY_LAST_VERSION_RATE_OR_FEEDBACK, helper.getAppVersionCode())
                .apply();
        helper.reportEventRateUsResponse(context);
        helper.sendUserToAppStore(context);
    }

    void onFeedbackClick(Context context) {
        recordAnswer(KEY_PRESSED_FEEDBACK_COUNT, "feedback")
                .putInt(KEY_LAST_VERSION_RATE_OR_FEEDBACK, helper.getAppVersionCode())
                .apply();
        helper.reportEventRateUsResponse(context);
        helper.onGiveFeedbackClick(context);
    }

    /**
     * "Not now" (or the dialog cancelled): starts the "don't show" days and calls.
     */
    void onCloseClick(Context context) {
        SharedPreferences prefs = helper.getSharedPreference();
        String closeCountThisVersion = closeCountKeyForVersion();
        recordAnswer(KEY_PRESSED_CLOSE_COUNT, "close")
                .putInt(closeCountThisVersion, prefs.getInt(closeCountThisVersion, 0) + 1)
                .putLong(KEY_LAST_CLOSE_DATE, System.currentTimeMillis())
                .putInt(KEY_INVOKES_SINCE_CLOSE, 0)
                .apply();
        helper.reportEventRateUsResponse(context);
    }

    private SharedPreferences.Editor recordAnswer(String countKey, String button) {
        SharedPreferences prefs = helper.getSharedPreference();
        return prefs.edit()
                .putInt(countKey, prefs.getInt(countKey, 0) + 1)
                .putString(KEY_USER_BTN_PRESSED, button);
    }

    private String closeCountKeyForVersion() {
        return KEY_PRESSED_CLOSE_COUNT + "_" + helper.getAppVersionCode();
    }

    public void addRateComponentParamsToGivenJson(Map<String, Object> json) {
        SharedPreferences prefs = helper.getSharedPreference();
        for (String key : new String[]{KEY_TOTAL_INVOKE_COUNTER, KEY_TOTAL_TIMES_SHOWN, KEY_PRESSED_CLOSE_COUNT,
                KEY_PRESSED_FEEDBACK_COUNT, KEY_PRESSED_RATE_COUNT, KEY_LAST_VERSION_RATE_OR_FEEDBACK}) {
            json.put(key, prefs.getInt(key, 0));
        }
        json.put("rate_pressedCloseCount_CurentVersion", prefs.getInt(closeCountKeyForVersion(), 0));
        json.put(KEY_DID_FINISH_FIRST_CYCLE, prefs.getBoolean(KEY_DID_FINISH_FIRST_CYCLE, false));
        json.put(KEY_INVOKE_COUNTER_DIC, prefs.getString(KEY_INVOKE_COUNTER_DIC, "{}"));
        json.put(KEY_POP_HISTORY, prefs.getString(KEY_POP_HISTORY, ""));
        for (String key : new String[]{KEY_CALL_POSITION_ID, KEY_USER_BTN_PRESSED}) {
            if (prefs.contains(key)) {
                json.put(key, prefs.getString(key, ""));
            }
        }
        if (prefs.contains(KEY_LAST_SHOW_DATE)) {
            json.put(KEY_LAST_SHOW_DATE, prefs.getLong(KEY_LAST_SHOW_DATE, 0));
        }
    }

    /**
     * The per-position call counts, a JSON object, with one more call at position.
     */
    private static String countPosition(String counters, String position) {
        try {
            JSONObject dic = new JSONObject(counters);
            dic.put(position, dic.optInt(position, 0) + 1);
            return dic.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
