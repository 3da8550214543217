/*
 * Animates a view's height open from zero or shut to zero by rewriting its layout params on every
 * frame, and also offers static helpers that size a ListView to fit all of its rows. The chained
 * setters store a fixed duration, a start delay and an optional listener, and both expand and
 * collapse read these when they build their Animation. The start is posted to a Handler after the
 * delay. Both methods return the duration in milliseconds, so a caller can schedule work for when
 * the animation ends. When no positive duration was set, the duration comes from the pixel height
 * at one density-independent pixel per millisecond.
 */
package com.alsavio.fitnessfamily.Animations;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ExpandCollapseAnimation {

    /**
     * Fixed duration in milliseconds; zero or a negative value means the duration is derived from
     * the height instead.
     */
    private int mDuration;
    /**
     * Milliseconds to wait before the animation is started; with the default 0 the start is still
     * posted, so it runs on a later turn of the message loop.
     */
    private int mDelay;

    /**
     * Optional; the internal listeners forward to it only when it is non-null, so callers need not
     * set one.
     */
    private Animation.AnimationListener mListener;

    public ExpandCollapseAnimation setDuration(int duration) {
        mDuration = duration;
        return this;
    }

    public ExpandCollapseAnimation setAnimationListener(Animation.AnimationListener listener) {
        mListener = listener;
        return this;
    }

    public ExpandCollapseAnimation setStartDelay(int delay) {
        mDelay = delay;
        return this;
    }


    /**
     * Grows the view linearly from height 0 toward targetHeight and returns the duration, which
     * does not include the start delay.
     */
    public int expand(final View view, final int targetHeight) {

        // Zeroing the height before making the view visible keeps it laid out collapsed during the
        // start delay instead of appearing at its old height.
        view.getLayoutParams().height = 0;

        view.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Example: targetHeight 300 and interpolatedTime 0.5 give 150. On the last frame
                // the height becomes WRAP_CONTENT, so the final size is whatever the content
                // measures, which may differ from targetHeight.
                view.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        int duration = (mDuration > 0) ? mDuration : (int) (targetHeight / view
                .getContext().getResources().getDisplayMetrics().density);
        // Example with no fixed duration: a targetHeight of 300 px at density 2.0 gives 150 ms.
        // The int cast truncates, so a height smaller than the density gives 0 ms.
        a.setDuration(duration);
        a.setInterpolator(new LinearInterpolator());
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (mListener != null)
                    mListener.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mListener != null)
                    mListener.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (mListener != null)
                    mListener.onAnimationRepeat(animation);
            }
        });

        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, normally the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.startAnimation(a);
            }
        }, mDelay);

        return duration;
    }

    /**
     * Shrinks the view linearly from initialHeight toward 0 and returns the duration; on the last
     * frame it sets the view to GONE instead of writing a final height.
     */
    public int collapse(final View view, final int initialHeight) {

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    // Example: initialHeight 200 and interpolatedTime 0.25 give 200 - 50 = 150.
                    // The layout height is left at the last value written here, and a later expand
                    // resets it to 0 before it grows.
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        int duration = (mDuration > 0) ? mDuration : (int) (initialHeight / view
                .getContext().getResources().getDisplayMetrics().density);
        // Same duration rule as expand, here based on initialHeight.
        a.setDuration(duration);
        a.setInterpolator(new LinearInterpolator());
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (mListener != null)
                    mListener.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mListener != null)
                    mListener.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (mListener != null) mListener.onAnimationRepeat(animation);
            }
        });

        // Until the posted start runs, the view stays at its current height.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.startAnimation(a);
            }
        }, mDelay);

        return duration;
    }

    /**
     * Gives a ListView a fixed height that shows every row without scrolling. A result of 0 means
     * there is no adapter or no row, and then the layout is left unchanged.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        int totalHeight = getListViewHeightBasedOnChildren(listView);

        if (totalHeight == 0) {
            return;
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Returns the sum of every row's measured height plus the dividers between rows. It returns 0
     * when there is no adapter and also when the adapter has no rows.
     */
    public static int getListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return 0;
        }

        // AT_MOST with the list's current width lets rows wrap to that width; a list not yet laid
        // out has width 0.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int totalHeight = 0;
        // Passing the previous row back as convertView lets the adapter reuse one view for
        // measuring every row.
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            view = listAdapter.getView(i, view, listView);
            // Gives the first returned row list-width, wrap-content layout params; later rows
            // carry them only if the adapter hands back that same reused view.
            if (i == 0) {
                view.setLayoutParams(new ViewGroup.LayoutParams(listView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // UNSPECIFIED height lets each row report its full natural height.
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        // Example: 3 rows of 100 px with a 2 px divider give 300 + 2 * 2 = 304. Math.max keeps an
        // empty adapter from adding a negative divider count.
        return (totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1)));
    }
}
