package com.alsavio.fitnessfamily.Views;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.alsavio.fitnessfamily.R;

/**
 * The screen of the FINISH LINE cell: the certificate that waits at the end of the plan.
 */
public class CertificateView {

    public static View get(Activity activity) {
        return LayoutInflater.from(activity).inflate(R.layout.view_certificate, null);
    }
}
