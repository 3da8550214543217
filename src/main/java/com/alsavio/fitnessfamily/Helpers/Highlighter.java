/*
 * Gives touch feedback by fading a view to 30% opacity on press and back to full on release or
 * cancel, each over 100 ms. An optional second view gets the same listener, and touches on it fade
 * the first view.
 */
package com.alsavio.fitnessfamily.Helpers;

import android.view.MotionEvent;
import android.view.View;

public class Highlighter implements View.OnTouchListener {

    private View view;

    public Highlighter(View view) {
        this(view, null);
    }

    public Highlighter(View firstView, View secondView) {
        this.view = firstView;
        firstView.setOnTouchListener(this);
        if(secondView != null)
            secondView.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            view.animate().alpha(0.3f).setDuration(100).start();
        } else if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            view.animate().alpha(1.0f).setDuration(100).start();
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still
        // runs.
        return false;
    }
}
