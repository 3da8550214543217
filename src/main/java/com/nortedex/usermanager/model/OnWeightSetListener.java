package com.nortedex.usermanager.model;

public interface OnWeightSetListener {

    /**
     * @param weightKg the weight chosen, in kg
     */
    void onSet(double weightKg);
}
