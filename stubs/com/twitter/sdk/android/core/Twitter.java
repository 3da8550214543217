// Stand-in for Twitter Kit (com.twitter.sdk.android.core): start-up of the kit, which has nothing to do here.
package com.twitter.sdk.android.core;

import android.content.Context;

public class Twitter {

    public static void initialize(Context context) {
    }
}
