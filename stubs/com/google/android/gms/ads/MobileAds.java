// Stand-in for Google Mobile Ads (com.google.android.gms.ads): start-up of the ads SDK, which has nothing to do here.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
        Log.i("MobileAds", "initialize " + applicationId);
    }
}
