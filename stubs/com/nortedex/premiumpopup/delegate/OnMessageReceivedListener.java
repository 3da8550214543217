// Stand-in for the maker's premium popup library (com.nortedex.premiumpopup): the answer to "should the popup show?".
package com.nortedex.premiumpopup.delegate;

import com.nortedex.premiumpopup.popup.PopupLogicResponse;

public interface OnMessageReceivedListener {
    void onMessage(PopupLogicResponse popupLogicResponse);
}
