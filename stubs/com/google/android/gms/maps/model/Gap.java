// Stand-in for Google Maps (com.google.android.gms.maps.model): an empty piece of a stroke pattern.
package com.google.android.gms.maps.model;

public final class Gap extends PatternItem {

    public Gap(float length) {
        super(length);
    }
}
