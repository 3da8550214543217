/*
 * Callback interface with one method, onAdsRemoved, which takes no arguments and returns nothing.
 */
package com.alsavio.fitnessfamily.Helpers;

public interface OnAdsRemovedListener {

    void onAdsRemoved();
}
