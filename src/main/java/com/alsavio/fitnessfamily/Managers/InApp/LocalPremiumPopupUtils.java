package com.alsavio.fitnessfamily.Managers.InApp;

import android.content.Context;
import android.util.Log;

import com.alsavio.fitnessfamily.Managers.UserActivityManager;
import com.alsavio.fitnessfamily.R;

public class LocalPremiumPopupUtils {

    public static final String ERROR_POSITION_COORDINATOR = "Coordinator";
    public static final String ERROR_POSITION_APP = "App";
    public static final String ERROR_POSITION_PREMIUM_POPUP_COMPONENT = "PremiumPopUp";

    /**
     *
     * this method is used to map specific error position and id to appropriate error and message for the client's necessity
     *
     * @param errorPosition - the error pos from within supported app's
     * @return the string resource id of the message to show
     */
    public static int callOnError(Context appContext, int errorId, String errorPosition) {
        String errorMessage;
        // Error ids 123 and 234 keep the timeout message, 456 maps to no internet, and every other
        // id maps to the unknown error.
        int stringToReturn = R.string.timeout_error_message;

        if (errorId == 123) {
            errorMessage = "visual timeout reached";
        } else if (errorId == 234) {
            errorMessage = "decideShouldPop timeout reached";
        } else if (errorId == 456) {
            errorMessage = "no internet connection";
            stringToReturn = R.string.no_internet_connection;
        } else if (errorId == 99) {
            errorMessage = "coordinator could not load in apps prices";
            stringToReturn = R.string.unknown_error_message;
        } else if (errorId == 98) {
            errorMessage = "coordinator background thread, that should load all in apps prices, is failed for unknown reason";
            stringToReturn = R.string.unknown_error_message;
        } else {
            // Any id not listed above, including unexpected ones, is logged as an internal server
            // error.
            errorMessage = "internal server error";
            stringToReturn = R.string.unknown_error_message;
        }

        // Every error resets the last recorded popup loading duration to 0.
        UserActivityManager.saveLastPremiumPopupLoadingDuration(0L);
        Log.i("PREMIUM_CLIENT_ERROR", errorMessage);
        return stringToReturn;
    }
}
