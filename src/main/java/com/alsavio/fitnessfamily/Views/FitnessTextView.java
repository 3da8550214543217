/*
 * Text view whose typeface is set by name at run time through setFont. getFont is static and reads
 * the assets through the application context, so other code can fetch the same typefaces without a
 * view. Loaded typefaces sit in one map shared by every instance.
 */
package com.alsavio.fitnessfamily.Views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.alsavio.fitnessfamily.Helpers.FitnessApplication;

import java.util.HashMap;

/**
 * Text view of the app that takes its font by name ("titillium_bold", "titillium_regular", ...).
 * The font files are assets/fonts/&lt;name&gt;.ttf; each is loaded once.
 */
public class FitnessTextView extends AppCompatTextView {

    private static final HashMap<String, Typeface> sFonts = new HashMap<>();

    public FitnessTextView(Context context) {
        super(context);
    }

    public FitnessTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FitnessTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFont(String fontName) {
        setTypeface(getFont(fontName));
    }

    /**
     * The lookup and the load both happen under the map's lock, so two threads asking for a new
     * name load it once. The first call for a name reads fonts/<name>.ttf; later calls return that
     * same Typeface.
     */
    public static Typeface getFont(String fontName) {
        synchronized (sFonts) {
            Typeface typeface = sFonts.get(fontName);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(FitnessApplication.getContext().getAssets(), "fonts/" + fontName + ".ttf");
                sFonts.put(fontName, typeface);
            }
            return typeface;
        }
    }
}
