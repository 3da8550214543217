/*
 * Decides whether a premium popup should appear and, if so, loads it, passing each outcome on to a
 * LocalPremiumCallbacks. decideShouldPop builds the popup, fills the request data through
 * ParametersCoordinator and asks the popup whether to show. Only then does it load the popup, with
 * this object as its load listener. While the activity is running, each outcome reaches
 * onDecision. Paths that do not load also call releaseBlockView; after a load, releaseBlockView
 * comes from OnPopupFullyLoaded or onError instead. Error alerts appear only when the forced flag
 * is set.
 */
package com.alsavio.fitnessfamily.Helpers;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.alsavio.fitnessfamily.Managers.InApp.LocalPremiumPopupUtils;
import com.alsavio.fitnessfamily.Managers.InApp.MyPremiumPopupDelegate;
import com.alsavio.fitnessfamily.Managers.ParametersCoordinator;
import com.alsavio.fitnessfamily.Managers.UserActivityManager;
import com.alsavio.fitnessfamily.Views.LocalPremiumPopup;
import com.nortedex.premiumpopup.delegate.OnMessageReceivedListener;
import com.nortedex.premiumpopup.delegate.OnPopupFullyLoadedListener;
import com.nortedex.premiumpopup.popup.PopupLogicResponse;
import com.nortedex.premiumpopup.popup.PremiumPopUp;
import com.nortedex.premiumpopup.utilities.Utils;

import org.json.JSONObject;

public class LocalPremium implements OnPopupFullyLoadedListener {

	private Activity activity;
	private long premiumPopupStartLoadingDate;

	private LocalPremiumCallbacks localPremiumCallbacks;

	private PremiumPopUp premiumPopUp;

	/**
	 * Kept in fields because the asynchronous callbacks read them; a new decideShouldPop call
	 * overwrites both.
	 */
	private String m_position;
	private boolean m_forced;

	public LocalPremium(Activity activity, @NonNull LocalPremiumCallbacks localPremiumCallbacks) {
		this.activity = activity;
		this.localPremiumCallbacks = localPremiumCallbacks;
	}

	public void decideShouldPop(String position, String params, boolean forced) {
		m_position = position;
		m_forced = forced;

		premiumPopUp = new LocalPremiumPopup(activity, (success, purchaseGuid) -> localPremiumCallbacks.onPurchaseComplete(success, purchaseGuid), new MyPremiumPopupDelegate(activity));
		// Start time for the load duration that OnPopupFullyLoaded records.
		premiumPopupStartLoadingDate = System.currentTimeMillis();

		JSONObject dataToSend = new JSONObject();

		ParametersCoordinator.fillJsonObjectForPremiumPopup(activity, dataToSend, params, new ParametersCoordinator.CoordinatorCallback() {

			@Override
			public void onCoordinatorError(int error) {
				int errorCode = LocalPremiumPopupUtils.callOnError(activity, error, "Coordinator");
				if(m_forced) {
					try {
						// Any exception from the alert is swallowed, so the callbacks below still
						// run.
						Utils.showErrorAlert(activity, errorCode);
					} catch (Exception e) { }
				}
				localPremiumCallbacks.onDecision(false, m_forced);
				localPremiumCallbacks.releaseBlockView();
			}


			@Override
			public void onSuccess() {
				// If the activity is finishing, nothing further happens and no callback is made.
				if(activity != null && !activity.isFinishing()) {
					premiumPopUp.shouldShowWithParams(activity, m_position, new OnMessageReceivedListener() {
						@Override
						public void onMessage(PopupLogicResponse popupLogicResponse) {
							if (activity != null && !activity.isFinishing()) {
								if (popupLogicResponse.shouldShow()) {
									if(com.nortedex.sharedutils.Utils.isNetworkAvailable(activity)) {
										// Passes this object as listener, so OnPopupFullyLoaded,
										// OnPopupDismissed and onError below receive the load's
										// outcome. onDecision(true) is reported as soon as the
										// load starts, before it completes.
										premiumPopUp.load(popupLogicResponse, LocalPremium.this, m_forced);
										localPremiumCallbacks.onDecision(true, m_forced);
									} else {
										int errorCode = LocalPremiumPopupUtils.callOnError(activity,456, "PremiumPopUp");
										if(m_forced) {
											try {
												Utils.showErrorAlert(activity, errorCode);
											} catch (Exception e) { }
										}
										localPremiumCallbacks.releaseBlockView();
										localPremiumCallbacks.onDecision(false, m_forced);
									}

								} else {
									localPremiumCallbacks.releaseBlockView();
									// A zero error code is not reported; the popup is simply not
									// shown.
									if ((popupLogicResponse.getErrorCode() != 0)) {
										int errorCode = LocalPremiumPopupUtils.callOnError(activity, popupLogicResponse.getErrorCode(), "PremiumPopUp");
										if(m_forced) {
											try {
												Utils.showErrorAlert(activity, errorCode);
											} catch (Exception e) { }
										}
									}
									localPremiumCallbacks.onDecision(false, m_forced);
								}
							}
						}
					}, dataToSend, false);
				}
			}
		});
	}

	public void kill() {
		// Nulls the reference after killing the popup, so a second call does nothing.
		if(premiumPopUp != null) {
			premiumPopUp.kill();
			premiumPopUp = null;
		}
	}

	@Override
	public void OnPopupFullyLoaded(boolean b) {
		localPremiumCallbacks.releaseBlockView();

		// This value is zero only if decideShouldPop has never run on this instance.
		if(premiumPopupStartLoadingDate != 0) {
			UserActivityManager.saveLastPremiumPopupLoadingDuration(System.currentTimeMillis() - premiumPopupStartLoadingDate);
		}
		localPremiumCallbacks.OnPopupFullyLoaded(b);
	}

	@Override
	public void OnPopupDismissed() {
		localPremiumCallbacks.OnPopupDismissed();
	}


	@Override
	public void onError(int i, boolean b) {
		// The report and alert need a live activity, but the three callbacks below run either way.
		if(activity != null && !activity.isFinishing()) {
			int errorCode = LocalPremiumPopupUtils.callOnError(activity, i, "PremiumPopUp");
			if(b){
				try {
					Utils.showErrorAlert(activity, errorCode);
				} catch (Exception e) { }
			}
		}
		localPremiumCallbacks.onError(i, b);
		localPremiumCallbacks.releaseBlockView();
		localPremiumCallbacks.onDecision(false, b);
	}

	public interface LocalPremiumCallbacks {
		void onPurchaseComplete(boolean success, String purchaseGuid);
		void onDecision(boolean shouldShow, boolean forced);
		void onError(int i, boolean b);
		void releaseBlockView();

		void OnPopupDismissed();

		void OnPopupFullyLoaded(boolean b);
	}
}
