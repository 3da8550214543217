package com.alsavio.fitnessfamily.Animations;

import android.view.animation.Animation;

/**
 * An Animation.AnimationListener that does nothing, so subclasses override only what they need.
 */
public class BaseAnimationListener implements Animation.AnimationListener {

    public BaseAnimationListener() {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
