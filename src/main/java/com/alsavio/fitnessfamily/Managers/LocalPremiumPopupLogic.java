package com.alsavio.fitnessfamily.Managers;

import android.content.Context;

/**
 * Gets the premium popup ready before it is first asked for.
 */
public class LocalPremiumPopupLogic {

    private static LocalPremiumPopupLogic instance;

    private LocalPremiumPopupLogic() {
    }

    public static LocalPremiumPopupLogic getInstance() {
        if (instance == null) {
            instance = new LocalPremiumPopupLogic();
        }
        return instance;
    }

    /**
     * Builds the user-activity manager the popup's parameters are read from, so the first popup
     * does not wait for it.
     */
    public void preLoad(Context context) {
        UserActivityManager.getInstance();
    }
}
