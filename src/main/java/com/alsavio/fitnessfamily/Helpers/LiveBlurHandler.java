/*
 * Renders one view into a downscaled bitmap, cuts out the area under a second view, blurs that
 * area with a stack blur and sets it as the second view's background. Callers use doAction with a
 * DO_ code. Show rebuilds the blur at one-eighth scale and fades the view in, waiting for the next
 * layout pass if the view has no width yet. Hide fades the view out. The last drawn bitmap stays
 * in dest and is reused when its size still fits. isUpdated lets the unforced path skip work until
 * setIsUpdated(false) is called.
 */
package com.alsavio.fitnessfamily.Helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.renderscript.RenderScript;
import android.view.View;
import android.view.ViewTreeObserver;

import com.alsavio.fitnessfamily.Views.blur.algorithms.StackBlur;

import java.util.concurrent.atomic.AtomicBoolean;

public class LiveBlurHandler {

    private static final int IN_SAMPLE_SIZE = 50;
    private static final int RADIUS = 6;
    static {
        // Loads the native library once, when the class is initialized, before any constructor
        // calls RenderScript.create.
        System.loadLibrary("RSSupport");
    }


    public static final int DO_UPDATE_BLUR = 1;
    public static final int DO_HIDE_BLUR = 2;
    public static final int DO_SHOW_BLUR = 3;
    public static final int DO_SET_ALPHA = 4;
    public static final int DO_SHOW_BLUR_WITHOUT_ANIMATION = 5;

    public static class BlurUtil {
        /**
         * The RenderScript and Context arguments are not used; StackBlur blurs the given bitmap
         * with the given radius.
         */
        public static Bitmap blur(RenderScript rs, Context context, Bitmap in, int radius) {
            StackBlur sb = new StackBlur();
            return sb.blur(radius, in);
        }
    }

    private Context mCtx;
    private View view;
    private Bitmap dest;
    private RenderScript renderScript;

    /**
     * Set while a blur is being computed, so an overlapping call returns false instead of starting
     * a second one.
     */
    private AtomicBoolean isWorking = new AtomicBoolean(false);

    private View bluredView;
    /**
     * True after a successful blur; only the unforced path through updateBlurViewIfNeeded checks
     * it.
     */
    private boolean isUpdated = false;


    public LiveBlurHandler(Context ctx, View v, View bluredView) {
        this.view = v;
        this.bluredView = bluredView;
        this.mCtx = ctx;

        renderScript = RenderScript.create(mCtx);
    }

    private View getView() {
        return view;
    }
    private boolean updateBlurViewIfNeeded() {
        return updateBlur(false, IN_SAMPLE_SIZE);
    }
    private boolean updateBlurView(int inSampleSize) {
        return updateBlur(true, inSampleSize);
    }
    private boolean updateBlur(boolean force, int inSampleSize) {

        // Forced calls go on to the checks below; unforced ones return false once a blur has been
        // made.
        if(!isUpdated || force) {
            try {
                // A blurred view with zero width or height has not been laid out yet, so there is
                // nothing to crop and the call returns false.
                if(getView() != null && !isWorking.get() && bluredView.getWidth() != 0 && bluredView.getHeight() != 0) {

                    isWorking.compareAndSet(false,true);
                    dest = drawViewToBitmap(dest, this.view, inSampleSize);

                    // The crop is taken from a mutable copy, so dest itself stays intact for reuse
                    // by the next drawViewToBitmap call.
                    final Bitmap croppedBitmap = crop(
                            dest.copy(dest.getConfig(), true)
                    ,this.bluredView, inSampleSize);

                    Bitmap blured = BlurUtil.blur(renderScript, mCtx, croppedBitmap, RADIUS);
                    bluredView.setBackground(new BitmapDrawable(mCtx.getResources(), blured));

                    isWorking.compareAndSet(true,false);
                    isUpdated = true;
                    return true;
                }
            } catch (Exception e) {
                // Clearing the flag here stops one failed attempt from blocking every later
                // update.
                isWorking.set(false);
                android.util.Log.e("", "Could not create blur view", e);
            }
        }
        return false;
    }



    /**
     * measure(0,0) asks for the view's unspecified size; the bitmap takes the larger of that and
     * the laid-out size, so the crop stays inside it. At inSampleSize 8, 1080x1920 gives a
     * 135x240 bitmap. The passed bitmap is reused only if it already has exactly that size.
     */
    private Bitmap drawViewToBitmap(Bitmap bitmap, View v, int inSampleSize)  {
        float scale = 1F / inSampleSize;


        v.measure(0,0);
        int measuredWidth = Math.max(v.getMeasuredWidth(), v.getWidth());
        int measuredHeight = Math.max(v.getMeasuredHeight(), v.getHeight());


        int nWidth = Math.round((measuredWidth * scale));
        int nHeight = Math.round((measuredHeight * scale));

        if(bitmap == null || bitmap.getWidth() != nWidth || bitmap.getHeight() != nHeight ) {
            bitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
        }
        Canvas c = new Canvas(bitmap);


        if(inSampleSize > 1) {
            c.scale(scale, scale);
        }


        // Drawing through the scaled canvas shrinks the whole view into the small bitmap in one
        // pass.
        v.draw(c);

        return bitmap;
    }




    /**
     * Scales the blurred view's position and size by 1/inSampleSize, floors each value and cuts
     * that rectangle out of the bitmap. At inSampleSize 8, a view at x=100, y=200 sized 500x300
     * gives the rectangle 12, 25, 62x37.
     */
    private Bitmap crop(Bitmap bitmap, View v, int inSampleSize)  {
        float scale = 1F / inSampleSize;

        // TODO Perform a round Up
        return Bitmap.createBitmap(bitmap,
                (int) Math.floor(v.getX() * scale),
                (int) Math.floor(v.getY() * scale),
                (int) Math.floor(v.getWidth() * scale),
                (int) Math.floor(v.getHeight() * scale)
        );
    }


    private void setAlpha(float alpha) {
        bluredView.setAlpha(alpha);
    }


    private void showBlur(final boolean animated) {
        // The Blur view is invisible the bluredView.getWidth() will be 0 if needed
        if(bluredView.getWidth() == 0) {
            // Execute displaying of the blur after layout pass

            bluredView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so the blur is built only once, on the
                    // first layout pass after showing.
                    bluredView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // Forced at sample size 8, so every show redraws the blur even if one already
                    // exists.
                    updateBlurView(8);
                    if (animated) {
                        bluredView.animate().alpha(1.0f).setDuration(500).start();
                    } else {
                        bluredView.setAlpha(1.0f);
                    }

                }
            });


        } else {


            updateBlurView(8);
            if (animated) {
                bluredView.animate().alpha(1.0f).setDuration(500).start();
            } else {
                bluredView.setAlpha(1.0f);
            }

        }


    }
    private void hideBlur() {
        // Only fades the view out over 500 ms; the blurred background stays set.
        bluredView.animate().alpha(0.0f).setDuration(500).start();
    }



    /**
     * The alpha of the displayed blur view
     */
    public float getAlpha() {
        return bluredView.getAlpha();
    }


    public void doAction(int action) {
        doAction(action, 0);
    }
    public void doAction(int action, float extra) {
        // Unknown codes fall through and do nothing. For DO_UPDATE_BLUR, extra is truncated to an
        // int and used as the sample size; for DO_SET_ALPHA it is the alpha.
        switch (action) {
            case DO_UPDATE_BLUR:
                updateBlurView((int)extra);
                break;

            case DO_SET_ALPHA:
                setAlpha(extra);
                break;

            case DO_SHOW_BLUR:
                showBlur(true);
                break;
            case DO_SHOW_BLUR_WITHOUT_ANIMATION:
                showBlur(false);
                break;
            case DO_HIDE_BLUR:
                hideBlur();
                break;
        }
    }

    public void setIsUpdated(boolean b) {
        // Passing false lets the next unforced update redraw the blur.
        isUpdated = b;
    }
}
