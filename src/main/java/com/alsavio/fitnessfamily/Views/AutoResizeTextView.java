/*
 * Fits the text by picking the largest pixel size, from the last size the caller set down to
 * MIN_TEXT_SIZE_PX, at which the wrapped text is no taller than the padded area and no word is
 * wider than it. The fit is redone when the text, the view's size or the requested size changes.
 */
package com.alsavio.fitnessfamily.Views;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * A FitnessTextView that shrinks its text size, one pixel at a time down to MIN_TEXT_SIZE_PX,
 * until the text fits inside its bounds. The size it started with is the largest it uses.
 */
public class AutoResizeTextView extends FitnessTextView {

    private static final float MIN_TEXT_SIZE_PX = 8;

    /**
     * The ceiling for the fit. Only the constructors and setTextSize set it. fitText applies its
     * result through super, so a shrunk size never becomes the new ceiling.
     */
    private float mMaxTextSize;

    public AutoResizeTextView(Context context) {
        super(context);
        mMaxTextSize = getTextSize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText(w, h);
    }

    private void fitText(int width, int height) {
        int availableWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int availableHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
        CharSequence text = getText();
        // Returns early while nothing can be measured. Before the first layout, width and height
        // are 0. Text set during TextView's constructor arrives before mMaxTextSize is assigned,
        // so the size is still 0.
        if (availableWidth <= 0 || availableHeight <= 0 || text == null || text.length() == 0 || mMaxTextSize <= 0) {
            return;
        }

        // A copy, so trying sizes leaves the view's own paint unchanged.
        TextPaint paint = new TextPaint(getPaint());
        float size = mMaxTextSize;
        // Tries one pixel smaller each round. For example, from 20 px with a first fit at 17 px,
        // it tries 20, 19, 18 and 17. If nothing fits, the last size, no longer above the minimum,
        // is used.
        while (size > MIN_TEXT_SIZE_PX) {
            paint.setTextSize(size);
            if (textHeight(text, paint, availableWidth) <= availableHeight && widestWord(text, paint) <= availableWidth) {
                break;
            }
            size -= 1;
        }
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    private int textHeight(CharSequence text, TextPaint paint, int width) {
        // Wraps with the view's own spacing and padding, so the height matches what the view
        // draws.
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
                .setIncludePad(getIncludeFontPadding())
                .build();
        return layout.getHeight();
    }

    /**
     * A word wider than the view would be broken inside, so it must fit on its own.
     */
    private float widestWord(CharSequence text, TextPaint paint) {
        float widest = 0;
        for (String word : text.toString().split("\\s+")) {
            widest = Math.max(widest, paint.measureText(word));
        }
        return widest;
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // getTextSize gives pixels whatever unit was passed.
        mMaxTextSize = getTextSize();
        fitText(getWidth(), getHeight());
    }
}
