package com.alsavio.fitnessfamily.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Full-screen layer over the screens. While blocked it takes every touch, so nothing below can
 * be used, and it may show a spinner. Unblocked it is gone and hides the spinner again.
 */
public class BlockableView extends FrameLayout {

    private ProgressBar thinkCircle;
    private boolean isBlocked;

    public BlockableView(Context context) {
        super(context);
        init();
    }

    public BlockableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BlockableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        thinkCircle = new ProgressBar(getContext());
        thinkCircle.setIndeterminate(true);
        thinkCircle.setVisibility(GONE);
        addView(thinkCircle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setBlock(false);
    }

    public void setBlock(boolean block) {
        isBlocked = block;
        if (!block) {
            thinkCircle.setVisibility(GONE);
        }
        setVisibility(block ? VISIBLE : GONE);
    }

    public void showThinkCircle() {
        thinkCircle.setVisibility(VISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isBlocked;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isBlocked;
    }
}
