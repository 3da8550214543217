package com.nortedex.f22share;

import android.content.Context;
import android.util.Log;

/**
 * Reports what was shared where. No analytics service is set up for the share kit, so the events
 * go to the log.
 */
public class ShareKitAnalytics {
	private static final String TAG = "ShareKitAnalytics";
	private static ShareKitAnalytics instance;

	private ShareKitAnalytics() {
	}

	public static ShareKitAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new ShareKitAnalytics();
		}
		return instance;
	}

	/**
	 * The element and stats ids may be null when the picture was not edited.
	 */
	public void sendEventDone(String appBundleSuffix, String appIdentifier, String categoryIdentifier,
			String socialNetwork, String locationName, Number selectedElementID, Number selectedStatsID) {
		Log.i(TAG, "share done: app=" + appBundleSuffix + " id=" + appIdentifier
				+ " category=" + categoryIdentifier + " network=" + socialNetwork
				+ " location=" + locationName + " element=" + selectedElementID
				+ " stats=" + selectedStatsID);
	}
}
