package com.alsavio.fitnessfamily.Views;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.alsavio.fitnessfamily.R;

/**
 * The screen of the GO PRO cell: what the full plan gives, and an upgrade button.
 */
public class GoProView {

    public static View get(Activity activity, View.OnClickListener onGoPro) {
        View view = LayoutInflater.from(activity).inflate(R.layout.view_go_pro, null);
        view.findViewById(R.id.tv_go_pro_upgrade).setOnClickListener(onGoPro);
        return view;
    }
}
