/*
 * A LinearLayout that, on API 21 and above, wraps its background in a translucent black
 * RippleDrawable and moves the ripple to each hotspot the framework reports, so the ripple starts
 * where the touch is.
 */
package com.alsavio.fitnessfamily.Views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RippleLinearLayout extends LinearLayout {

    private RippleDrawable mRippleDrawable;
    /**
     * Black with alpha 0xd3 out of 0xff, in ARGB form.
     */
    private int mColor = Color.parseColor("#d3000000");

    public RippleLinearLayout(Context context) {
        super(context);
        create();
    }

    public RippleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        create();
    }

    public RippleLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        create();
    }

    /**
     * Runs from each constructor after super, so a background set in XML is already in place and
     * becomes the ripple's content layer; each extra call wraps the current background again.
     */
    public boolean create() {
        if (Build.VERSION.SDK_INT >= 21) {
            Drawable background = getBackground();
            mRippleDrawable = new RippleDrawable(ColorStateList.valueOf(mColor), background, null);
            setBackground(mRippleDrawable);
            return true;
        }
        return false;
    }

    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        // mRippleDrawable stays null below API 21, so there the hotspot goes only to the
        // superclass.
        if (mRippleDrawable != null && Build.VERSION.SDK_INT >= 21)
            mRippleDrawable.setHotspot(x, y);
    }

}
