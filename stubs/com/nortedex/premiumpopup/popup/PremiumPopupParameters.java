// Stand-in for the maker's premium popup library (com.nortedex.premiumpopup): the popup's own history, kept in a
// preference file of its own and handed to the app's parameter maps.
package com.nortedex.premiumpopup.popup;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PremiumPopupParameters {

    private static final String PREFS_NAME = "premium_popup_parameters";

    static final String KEY_CALL_POSITION_ID = "premium_callPositionID";
    static final String KEY_TOTAL_INVOKE_COUNTER = "premium_totalInvokeCounter";
    static final String KEY_TOTAL_TIMES_SHOWN = "premium_totalTimesShown";
    static final String KEY_LAST_SHOW_DATE = "premium_lastShowDate";
    static final String KEY_LAST_USER_ACTION = "premium_lastUserAction";
    static final String KEY_POP_HISTORY = "premiumPopHistory";
    static final String KEY_PAGE_ID = "PR_pageId";

    static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A call of shouldShowWithParams: the position asked for and the count of calls.
     */
    static void recordInvoke(Context context, String position) {
        SharedPreferences prefs = getPreferences(context);
        prefs.edit()
                .putString(KEY_CALL_POSITION_ID, position)
                .putInt(KEY_TOTAL_INVOKE_COUNTER, prefs.getInt(KEY_TOTAL_INVOKE_COUNTER, 0) + 1)
                .apply();
    }

    /**
     * The popup was shown at position: count, date, and the position appended to the history.
     */
    static void recordShown(Context context, String position) {
        SharedPreferences prefs = getPreferences(context);
        String history = prefs.getString(KEY_POP_HISTORY, "");
        prefs.edit()
                .putInt(KEY_TOTAL_TIMES_SHOWN, prefs.getInt(KEY_TOTAL_TIMES_SHOWN, 0) + 1)
                .putLong(KEY_LAST_SHOW_DATE, System.currentTimeMillis())
                .putString(KEY_POP_HISTORY, history.isEmpty() ? position : history + "," + position)
                .putString(KEY_PAGE_ID, position)
                .apply();
    }

    static void recordUserAction(Context context, String action) {
        getPreferences(context).edit().putString(KEY_LAST_USER_ACTION, action).apply();
    }

    /**
     * Adds only the values that have been recorded so far.
     */
    public static void addPremiumPopupParametersToGivenJson(Map<String, Object> json, Context context) {
        SharedPreferences prefs = getPreferences(context);
        json.put(KEY_TOTAL_INVOKE_COUNTER, prefs.getInt(KEY_TOTAL_INVOKE_COUNTER, 0));
        json.put(KEY_TOTAL_TIMES_SHOWN, prefs.getInt(KEY_TOTAL_TIMES_SHOWN, 0));
        for (String key : new String[]{KEY_CALL_POSITION_ID, KEY_LAST_USER_ACTION, KEY_POP_HISTORY, KEY_PAGE_ID}) {
            if (prefs.contains(key)) {
                json.put(key, prefs.getString(key, ""));
            }
        }
        if (prefs.contains(KEY_LAST_SHOW_DATE)) {
            json.put(KEY_LAST_SHOW_DATE, prefs.getLong(KEY_LAST_SHOW_DATE, 0));
        }
    }
}
