/*
 * Badge styled entirely in code. Every constructor, including the ones used when inflating from
 * XML, gives it a filled oval background, white centred 11sp text and an 18dp minimum size.
 * setCounter then puts the number in it.
 */
package com.alsavio.fitnessfamily.Views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.alsavio.fitnessfamily.R;

/**
 * Round counter of the more-apps items that carry a badge, on the toolbar and the drawer row.
 */
public class MoreAppsBadge extends AppCompatTextView {

    public MoreAppsBadge(Context context) {
        super(context);
        init();
    }

    public MoreAppsBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MoreAppsBadge(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The minimum height copies the minimum width, so short text shows as a circle and longer text
     * stretches it into an oval.
     */
    private void init() {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(getResources().getColor(R.color.more_apps_badge));
        setBackground(circle);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        setMinWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics()));
        setMinHeight(getMinWidth());
    }

    /**
     * Any value is shown as its digits, including 0 and negatives; nothing here hides the badge.
     */
    public void setCounter(int counter) {
        setText(String.valueOf(counter));
    }
}
