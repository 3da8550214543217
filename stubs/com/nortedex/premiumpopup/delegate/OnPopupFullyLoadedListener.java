// Stand-in for the maker's premium popup library (com.nortedex.premiumpopup): the outcome of a popup load.
package com.nortedex.premiumpopup.delegate;

public interface OnPopupFullyLoadedListener {
    void OnPopupFullyLoaded(boolean fullyLoaded);

    void OnPopupDismissed();

    void onError(int errorCode, boolean forced);
}
