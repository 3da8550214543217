/*
 * Animates a view's layout width linearly from the width it held when the animation was built to a
 * target width, setting the layout params and requesting layout on each frame.
 */
package com.alsavio.fitnessfamily.Animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeWidthAnimation extends Animation {
    private int mWidth;
    private int mStartWidth;
    private View mView;

    public ResizeWidthAnimation(View view, int width) {
        mView = view;
        mWidth = width;
        // The start width is captured once here, so interpolation starts from the width at
        // construction, not from the width when the animation starts.
        mStartWidth = view.getLayoutParams().width;
        mView.clearAnimation();
    }
    
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Example: start 100, target 300 and interpolatedTime 0.5 give 100 + 100 = 200.
        int newWidth = mStartWidth + (int) ((mWidth-mStartWidth) * interpolatedTime);
        mView.getLayoutParams().width = newWidth;
        mView.requestLayout();
    }
    
    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
