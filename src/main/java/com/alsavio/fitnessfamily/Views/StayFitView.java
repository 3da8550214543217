package com.alsavio.fitnessfamily.Views;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.alsavio.fitnessfamily.R;

/**
 * The screen of the STAY FIT cell after the last level.
 */
public class StayFitView {

    public static View setupView(Activity activity) {
        return LayoutInflater.from(activity).inflate(R.layout.view_stay_fit, null);
    }
}
