package com.alsavio.fitnessfamily.Helpers;

import android.graphics.Color;

public class CSColor {

    /**
     * A colour from components between 0 and 1, e.g. rgba(1, 1, 1, .24) is white at 24 % opacity.
     */
    public static int rgba(float r, float g, float b, float a) {
        return Color.argb(Math.round(a * 255), Math.round(r * 255), Math.round(g * 255), Math.round(b * 255));
    }
}
