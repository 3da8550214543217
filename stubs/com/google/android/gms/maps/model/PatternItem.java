// Stand-in for Google Maps (com.google.android.gms.maps.model): one piece of a line's stroke pattern.
package com.google.android.gms.maps.model;

public class PatternItem {

    private final float length;

    PatternItem(float length) {
        this.length = length;
    }

    /**
     * Length in pixels.
     */
    public float getLength() {
        return length;
    }
}
