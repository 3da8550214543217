/*
 * Connects the premium popup library to the app. Popup and purchase tracking events go to the
 * shared analytics manager, built from the stored context, and the library gets the app's single
 * in-app manager instance.
 */
package com.alsavio.fitnessfamily.Managers.InApp;

import android.content.Context;

import com.alsavio.fitnessfamily.Managers.FitnessAnalyticsManager;
import com.alsavio.fitnessfamily.Managers.LocalIAManager;
import com.nortedex.inappslib.IAManager;
import com.nortedex.premiumpopup.delegate.PremiumPopupDelegate;

public class MyPremiumPopupDelegate implements PremiumPopupDelegate {

    private Context context;

    public MyPremiumPopupDelegate(Context context) {
        this.context = context;
    }

    @Override
    public void onTrackPremiumPopup() {
        FitnessAnalyticsManager.sharedInstance(context).trackPremiumPopup();
    }

    @Override
    public void onTrackInAppPurchase() {
        FitnessAnalyticsManager.sharedInstance(context).trackInAppPurchase();
    }

    @Override
    public IAManager getInAppManager() {
        return LocalIAManager.getInstance();
    }

}
