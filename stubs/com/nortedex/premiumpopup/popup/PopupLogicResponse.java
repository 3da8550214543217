// Stand-in for the maker's premium popup library (com.nortedex.premiumpopup): the popup logic's decision.
package com.nortedex.premiumpopup.popup;

public class PopupLogicResponse {

    private final boolean shouldShow;
    private final int errorCode;
    private final String position;

    PopupLogicResponse(boolean shouldShow, int errorCode, String position) {
        this.shouldShow = shouldShow;
        this.errorCode = errorCode;
        this.position = position;
    }

    public boolean shouldShow() {
        return shouldShow;
    }

    /**
     * 0 when there was no error.
     */
    public int getErrorCode() {
        return errorCode;
    }

    String getPosition() {
        return position;
    }
}
