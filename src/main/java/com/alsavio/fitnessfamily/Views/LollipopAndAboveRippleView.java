/*
 * Static helpers that give a view touch feedback on API 21 and above. setSelectableBackground
 * applies the theme's selectable-item background. RippleBuilder wraps the view's current
 * background in a RippleDrawable with a chosen color, mask and radius. Both return false on older
 * versions and leave the view untouched.
 */
package com.alsavio.fitnessfamily.Views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LollipopAndAboveRippleView {

    private LollipopAndAboveRippleView() {
    }

    public static RippleBuilder on(View view) {
        return on(view, true);
    }

    /**
     * Passing false for set makes create() do nothing and return false, so callers can switch the
     * ripple off with a flag.
     */
    public static RippleBuilder on(View view, boolean set) {
        return new RippleBuilder(view, set);
    }

    public static boolean setSelectableBackground(Context context, View view) {
        return setSelectableBackground(context, view, true);
    }

    /**
     * isOval chooses the borderless attribute, whose ripple can spread past the view's bounds,
     * over the bounded one. It returns true once the theme drawable is read, even when view is
     * null and nothing is set.
     */
    public static boolean setSelectableBackground(Context context, View view, boolean isOval) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.LOLLIPOP && context != null) {
            int[] attrs;
            if (isOval)
                attrs = new int[]{android.R.attr.selectableItemBackgroundBorderless};
            else
                attrs = new int[]{android.R.attr.selectableItemBackground};

            TypedArray ta = context.obtainStyledAttributes(attrs);

            if (ta != null) {
                Drawable selectableBackground = ta.getDrawable(0);
                // Recycled straight after the read, because a TypedArray must not be used once
                // recycled.
                ta.recycle();

                if(view != null) {
                    view.setBackground(selectableBackground);
                }
                return true;
            }
        }
        return false;
    }

    public static class RippleBuilder {

        RippleDrawable mRippleDrawable;
        private View mView;
        /**
         * Default ripple color is opaque black.
         */
        private int mColor = Color.parseColor("#000000");
        private Drawable mMask;
        /**
         * 0 by default, which setRadius treats as "keep the drawable's own radius".
         */
        private int mMaxRadius;
        private boolean mSet;

        public RippleBuilder(View view, boolean set) {
            mView = view;
            mSet = set;
        }

        public RippleBuilder setColor(int color) {
            mColor = color;
            return this;
        }

        public RippleBuilder setMask(Drawable mask) {
            this.mMask = mask;
            return this;
        }

        public RippleBuilder setMaxRadius(int maxRadius) {
            this.mMaxRadius = maxRadius;
            return this;
        }

        public boolean create() {
            if (mView != null && mSet && Build.VERSION.SDK_INT >= 21) {
                Drawable background = mView.getBackground();
                // The old background becomes the ripple's content layer, so it still draws
                // underneath; with a null mask the ripple is clipped by that content.
                mRippleDrawable = new RippleDrawable(ColorStateList.valueOf(mColor), background, mMask);
                setRadius(mMaxRadius);
                mView.setBackground(mRippleDrawable);
                return true;
            }
            return false;
        }

        private void setRadius(int radius) {

            // Zero or negative radii are skipped.
            if (radius > 0) {
                Object radiusObject = mRippleDrawable;

                try {
                    // setRadius(int) is looked up by reflection on the drawable's runtime class;
                    // any failure is only printed, and the ripple keeps its default radius.
                    Class c = Class.forName(radiusObject.getClass().getName());

                    Method setRadius = c.getMethod("setRadius", Integer.TYPE);

                    setRadius.invoke(radiusObject, radius);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

            }
        }
    }

}
