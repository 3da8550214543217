package com.alsavio.fitnessfamily.Managers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alsavio.fitnessfamily.Helpers.FitnessUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Picks the component to show at a position of the app: 1 the premium popup, 2 the rate-us
 * dialog, 4 the workout's badge, 0 nothing. The choice is made by a fixed rule per position and
 * handed back on the main thread, unless stop() cancels it first.
 */
public class LocalRemoteComponentSelection {

    public static final int COMPONENT_NONE = 0;
    public static final int COMPONENT_PREMIUM_POPUP = 1;
    public static final int COMPONENT_RATE_US = 2;
    public static final int COMPONENT_BADGE = 4;

    private static final String PREF_KEY_INVOKE_HISTORY = "component_selection_invoke_history";

    public interface OnComponentSelectedListener {
        void onComponentSelected(int component);
    }

    private static LocalRemoteComponentSelection instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pendingSelection;
    private String lastPosition;

    private LocalRemoteComponentSelection() {
    }

    public static LocalRemoteComponentSelection getInstance() {
        if (instance == null) {
            instance = new LocalRemoteComponentSelection();
        }
        return instance;
    }

    public void init(Context context) {
        stop();
    }

    /**
     * At app launch a user who has not bought the program gets the premium popup, others the
     * rate-us dialog; at the end of a workout the rate-us dialog, which shows the badge when it is
     * not its turn. Other positions get nothing.
     */
    public void selectRemoteComponentWithPosition(Activity activity, String position, JSONObject params, OnComponentSelectedListener listener) {
        stop();
        lastPosition = position;
        addInvocation(position);

        final int component;
        if ("AppLaunch".equals(position)) {
            component = LocalIAManager._isPremium() ? COMPONENT_RATE_US : COMPONENT_PREMIUM_POPUP;
        } else if ("EndWorkout".equals(position)) {
            component = COMPONENT_RATE_US;
        } else {
            component = COMPONENT_NONE;
        }

        pendingSelection = () -> {
            pendingSelection = null;
            listener.onComponentSelected(component);
        };
        handler.post(pendingSelection);
    }

    /**
     * Cancels a selection whose answer has not been handed back yet.
     */
    public void stop() {
        if (pendingSelection != null) {
            handler.removeCallbacks(pendingSelection);
            pendingSelection = null;
        }
    }

    public void addRemoteComponentSelectionParametersToGivenJson(Context context, Map<String, Object> params) {
        if (lastPosition != null) {
            params.put("componentSelection_callPositionID", lastPosition);
        }
        params.put("componentSelectionInvokeHistory", loadInvokeHistory());
    }

    private static JSONObject loadInvokeHistory() {
        String json = FitnessUtils.getSharedPreferences().getString(PREF_KEY_INVOKE_HISTORY, null);
        if (json != null) {
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONObject();
    }

    /**
     * Counts the selections per position in the stored history.
     */
    private static void addInvocation(String position) {
        JSONObject history = loadInvokeHistory();
        try {
            history.put(position, history.optInt(position, 0) + 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SharedPreferences preferences = FitnessUtils.getSharedPreferences();
        preferences.edit().putString(PREF_KEY_INVOKE_HISTORY, history.toString()).apply();
    }
}
