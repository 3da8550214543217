/*
 * Gives the in-app library its billing key and bundle ID, both from FitnessUtils, and always
 * reports debug mode as off. It also adds a full-program feature for users who count as legacy
 * premium. Legacy status comes from two stored preference flags. One of them is first written from
 * isProgramUnlocked when it has no stored value yet. Subclasses supply the rest of the interface.
 */
package com.alsavio.fitnessfamily.Managers.InApp;

import android.content.Context;

import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.nortedex.inappslib.IiaManagerDelegate;

import java.util.HashSet;

public abstract class InAppManagerDelegate implements IiaManagerDelegate {

    private static final String PREF_KEY_FITNESS_IS_OLD_VERSION = "fitness.old.version.key";
    private static final String PREF_KEY_FITNESS_PROMO_UNLOCK_ALL = "fitness_promo_unlock_all";

    @Override
    public String getKey() {
        return FitnessUtils.getBillingKey(getBundleID());
    }

    @Override
    public String getBundleID() {
        return FitnessUtils.getBundleId();
    }

    @Override
    public boolean isInDebugMode() {
        return false;
    }

    @Override
    public void addAppSpecificFeatures(Context context, HashSet<String> mAppSpecificFeatureList) {
        // Handle legacy
        // --------------------------------------
        if (isLegacyPremium()) {
            // Add unlock all to features
            mAppSpecificFeatureList.add("FullProgram_" + FitnessUtils.getBundleId());
        }
    }

    /**
     * Returns true when the old-version flag or the promo unlock-all flag is stored as true; each
     * defaults to false when absent. The promo flag is written only if no value is stored yet, so
     * an existing value, even false, is kept.
     */
    private static boolean isLegacyPremium() {
        boolean isLegacyPremium = isProgramUnlocked();

        if (isLegacyPremium && !FitnessUtils.getSharedPreferences().contains(PREF_KEY_FITNESS_PROMO_UNLOCK_ALL)) {
            FitnessUtils.writeToPreference(PREF_KEY_FITNESS_PROMO_UNLOCK_ALL, isLegacyPremium);
        }

        boolean isOldVersion = FitnessUtils.getSharedPreferences().getBoolean(PREF_KEY_FITNESS_IS_OLD_VERSION, false);
        boolean oldPromo = FitnessUtils.getSharedPreferences().getBoolean(PREF_KEY_FITNESS_PROMO_UNLOCK_ALL, false);

        //noinspection RedundantIfStatement
        if (isOldVersion || oldPromo) {
            return true;
        }

        return false;
    }

    public static boolean isProgramUnlocked() {
        return false;
    }
}
