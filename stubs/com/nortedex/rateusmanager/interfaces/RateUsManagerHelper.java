// Stand-in for the maker's rate-us library (com.nortedex.rateusmanager): what the app tells the rate-us prompt.
package com.nortedex.rateusmanager.interfaces;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import com.nortedex.rateusmanager.RateUsDialog;

public interface RateUsManagerHelper {
    boolean isAppFree();

    int getAppVersionCode();

    SharedPreferences getSharedPreference();

    void sendUserToAppStore(Context context);

    Typeface getRateUsPopupFont(Context context);

    RateUsDialog getRateUsDialog(Context context);

    String getAppName(Context context);

    void reportEventRateUsResponse(Context context);

    void onGiveFeedbackClick(Context context);

    int getNumCyclesBeforeAskingForRatingExistingCustomers();

    int getNumCyclesBeforeAskingForRatingNewCustomers();

    int getNumCyclesRampUpForNewUsers();

    int getRateUsDontShowCounter();

    int getRateUsDontShowDaysLimit();
}
