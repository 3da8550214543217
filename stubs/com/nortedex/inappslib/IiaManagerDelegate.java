// Stand-in for the maker's billing library (com.nortedex.inappslib): what the app tells the billing manager.
package com.nortedex.inappslib;

import android.content.Context;

import java.util.HashSet;

public interface IiaManagerDelegate {
    String getKey();

    String getBundleID();

    boolean isInDebugMode();

    /**
     * Adds the features the app grants by itself (e.g. to legacy buyers).
     */
    void addAppSpecificFeatures(Context context, HashSet<String> appSpecificFeatureList);

    void onBillingInitialized();
}
