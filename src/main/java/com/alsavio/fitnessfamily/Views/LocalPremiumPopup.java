package com.alsavio.fitnessfamily.Views;

import android.app.Activity;

import com.nortedex.premiumpopup.delegate.PremiumPopupDelegate;
import com.nortedex.premiumpopup.popup.PremiumPopUp;

/**
 * The app's premium ("Go Pro") popup: the popup library's logic and offer, with the app's
 * purchase listener and delegate.
 */
public class LocalPremiumPopup extends PremiumPopUp {

    public LocalPremiumPopup(Activity activity, OnPurchaseCompleteListener purchaseListener, PremiumPopupDelegate delegate) {
        super(activity, purchaseListener, delegate);
    }
}
