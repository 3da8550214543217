/*
 * Sizes an ImageView to fill the offered width and takes its height from the drawable's aspect
 * ratio, rounded up. Without a drawable, it measures like a plain ImageView.
 */
package com.alsavio.fitnessfamily.Views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewForBitmap extends ImageView {


    public ImageViewForBitmap(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public ImageViewForBitmap(Context context) {
        super(context);
    }


    public ImageViewForBitmap(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        if(d!=null){
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // For example, a width of 1080 with a 400x300 drawable gives ceil(1080 * 300 / 400) =
            // 810.
            int height = (int) Math.ceil((float) width * (float) d.getIntrinsicHeight() / (float) d.getIntrinsicWidth());
            setMeasuredDimension(width, height);
        }
        else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
