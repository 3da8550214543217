package com.alsavio.fitnessfamily.Animations;

import android.animation.Animator;

/**
 * An Animator.AnimatorListener that does nothing, so subclasses override only what they need.
 */
public class BaseAnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
