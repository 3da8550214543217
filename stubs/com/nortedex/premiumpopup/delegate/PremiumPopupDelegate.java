// Stand-in for the maker's premium popup library (com.nortedex.premiumpopup): the delegate the app gives the popup.
package com.nortedex.premiumpopup.delegate;

import com.nortedex.inappslib.IAManager;

public interface PremiumPopupDelegate {
    void onTrackPremiumPopup();

    void onTrackInAppPurchase();

    IAManager getInAppManager();
}
