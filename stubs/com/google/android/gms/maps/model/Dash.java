// Stand-in for Google Maps (com.google.android.gms.maps.model): a drawn piece of a stroke pattern.
package com.google.android.gms.maps.model;

public final class Dash extends PatternItem {

    public Dash(float length) {
        super(length);
    }
}
