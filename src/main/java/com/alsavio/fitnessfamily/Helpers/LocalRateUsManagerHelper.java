/*
 * Supplies the app-specific values and actions the rate-us library asks for: preferences, font,
 * dialog, store link, analytics, feedback action and fixed cycle and limit counts.
 */
package com.alsavio.fitnessfamily.Helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import com.alsavio.fitnessfamily.BuildConfig;
import com.alsavio.fitnessfamily.Managers.FitnessAnalyticsManager;
import com.alsavio.fitnessfamily.R;
import com.alsavio.fitnessfamily.Views.FitnessTextView;
import com.nortedex.rateusmanager.RateUsDialog;
import com.nortedex.rateusmanager.interfaces.RateUsManagerHelper;
import com.nortedex.sharedutils.Utils;
import com.uservoice.uservoicesdk.UserVoice;

public class LocalRateUsManagerHelper implements RateUsManagerHelper {

	@Override
	public boolean isAppFree() {
		// Always reports the app as free.
		return true;
	}

	@Override
	public int getAppVersionCode() {
		// From the build, not read from the installed package.
		return BuildConfig.APP_VERSION_CODE;
	}

	@Override
	public SharedPreferences getSharedPreference() {
		return FitnessUtils.getSharedPreferences();
	}

	@Override
	public void sendUserToAppStore(Context activity) {
		// The store package name is "com.alsavio.fitnessfamily." followed by the bundle id.
		FitnessUtils.openGooglePlayForApp(activity, "com.alsavio.fitnessfamily." + FitnessUtils.getBundleId(), "rate_us", FitnessUtils.getBundleId());
	}

	@Override
	public Typeface getRateUsPopupFont(Context context) {
		// The font is looked up by the name stored in the font_normal string resource.
		return FitnessTextView.getFont(context.getString(R.string.font_normal));
	}

	@Override
	public RateUsDialog getRateUsDialog(Context context) {
		return new RateUsDialog(context);
	}

	@Override
	public String getAppName(Context activity) {
		return activity.getString(R.string.app_name);
	}

	@Override
	public void reportEventRateUsResponse(Context activity) {
		// Each rate-us response is tracked as one analytics event.
		FitnessAnalyticsManager.sharedInstance(activity).trackRateUs();
	}

	@Override
	public void onGiveFeedbackClick(Context activity) {
		// Without a network the contact form is not opened; a no-internet alert is shown instead.
		if(Utils.isNetworkAvailable(activity)){
			UserVoiceUtils.initializeUserVoice(activity);
			UserVoice.launchContactUs(activity);
		} else {
			FitnessUtils.showNoInternetAlert(activity);
		}
	}

	@Override
	public int getNumCyclesBeforeAskingForRatingExistingCustomers() {
		// Fixed counts returned to the library; this method and the four below hold no logic of
		// their own.
		return 999;
	}

	@Override
	public int getNumCyclesBeforeAskingForRatingNewCustomers() {
		return 1;
	}

	@Override
	public int getNumCyclesRampUpForNewUsers() {
		return 1;
	}

	@Override
	public int getRateUsDontShowCounter() {
		return 10;
	}

	@Override
	public int getRateUsDontShowDaysLimit() {
		return 15;
	}

}
