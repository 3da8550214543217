package com.nortedex.usermanager.model.Views;

import android.view.View;

/**
 * One cell of the profile's collection: its place, icon, title, value and what a tap does.
 */
public class ProfileCollectionCellData {
    public int cellPosition;
    public int imageResId;
    public String title;
    public String value;
    private View.OnClickListener onClickListener;

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    View.OnClickListener getOnClickListener() {
        return onClickListener;
    }
}
