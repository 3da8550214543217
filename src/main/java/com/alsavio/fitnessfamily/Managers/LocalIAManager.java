/*
 * App subclass of the in-app purchase library's IAManager. It adds singleton setup through
 * makeInstance, a per-bundle count of locked workouts, and a premium check.
 * getLockedSizeForBundleID looks the bundle id up in a map built fresh on each call: Run21K gives
 * 9, while the other listed ids and any unknown, null or empty id give 4. _isPremium asks the
 * library whether "FullProgram_" plus the current bundle id is unlocked, and returns false before
 * makeInstance has run.
 */
package com.alsavio.fitnessfamily.Managers;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.nortedex.inappslib.IAManager;
import com.nortedex.inappslib.IiaManagerDelegate;

public class LocalIAManager extends IAManager {

    private static final int LOCKED_WORKOUT_SIZE_DEFAULT = 4;
    /**
     * Run21K is the only bundle whose count differs from the default.
     */
    private static final int LOCKED_WORKOUT_SIZE_RUN21K = 9;
    private static final int LOCKED_WORKOUT_SIZE_RUNC210K = LOCKED_WORKOUT_SIZE_DEFAULT;
    private static final int LOCKED_WORKOUT_SIZE_RUN5K = LOCKED_WORKOUT_SIZE_DEFAULT;

    private static final int LOCKED_WORKOUT_SIZE_PUSHUPSPRO = LOCKED_WORKOUT_SIZE_DEFAULT;
    private static final int LOCKED_WORKOUT_SIZE_PULLUPSPRO = LOCKED_WORKOUT_SIZE_DEFAULT;
    private static final int LOCKED_WORKOUT_SIZE_SITUPSPRO = LOCKED_WORKOUT_SIZE_DEFAULT;
    private static final int LOCKED_WORKOUT_SIZE_SQUATSPRO = LOCKED_WORKOUT_SIZE_DEFAULT;
    private static final int LOCKED_WORKOUT_SIZE_GREATABSPRO = LOCKED_WORKOUT_SIZE_DEFAULT;
    private static final int LOCKED_WORKOUT_SIZE_GREATBUTTPRO = LOCKED_WORKOUT_SIZE_DEFAULT;
    private static final int LOCKED_WORKOUT_SIZE_GREATLEGSPRO = LOCKED_WORKOUT_SIZE_DEFAULT;

    private LocalIAManager(Context context, IiaManagerDelegate delegate) {
        super(context, delegate);
    }

    /**
     * This should be called on your subclass to initiate a singleton object.
     *
     * @param context  - The Application context
     * @param delegate - The Application delegate
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static void makeInstance(Context context, IiaManagerDelegate delegate) {
        if (instance == null) {
            // Only the first call creates the instance. Later calls keep the first context and
            // delegate but still run IAManager.makeInstance.
            instance = new LocalIAManager(context, delegate);
        }
        IAManager.makeInstance();
    }

    /**
     * This should be called on your subclass to get an instance of the singleton wrapper
     *
     * @return The singleton instance for IAManagerWrapper
     */

    public static IAManager getInstance() {
        if (instance == null) {
            // getInstance fails until makeInstance has run, so callers such as UserVoiceUtils need
            // makeInstance called at startup.
            throw new RuntimeException("You must call makeInstance() before using this method");
        }
        return instance;
    }

    private static ArrayMap<String, Integer> getLockedSizeMap() {
        // Rebuilt on every lookup, so adding a bundle only needs a new put here.
        ArrayMap<String, Integer> result = new ArrayMap<>();
        result.put("Run5K", LOCKED_WORKOUT_SIZE_RUN5K);
        result.put("RunC210K", LOCKED_WORKOUT_SIZE_RUNC210K);
        result.put("Run21K", LOCKED_WORKOUT_SIZE_RUN21K);
        result.put("PushupsPro", LOCKED_WORKOUT_SIZE_PUSHUPSPRO);
        result.put("PullupsPro", LOCKED_WORKOUT_SIZE_PULLUPSPRO);
        result.put("SitupsPro", LOCKED_WORKOUT_SIZE_SITUPSPRO);
        result.put("SquatsPro", LOCKED_WORKOUT_SIZE_SQUATSPRO);
        result.put("GreatAbsPro", LOCKED_WORKOUT_SIZE_GREATABSPRO);
        result.put("GreatButtPro", LOCKED_WORKOUT_SIZE_GREATBUTTPRO);
        result.put("GreatLegsPro", LOCKED_WORKOUT_SIZE_GREATLEGSPRO);
        return result;
    }

    public static int getLockedSizeForBundleID(String bundleID) {
        // A null or empty id returns the default of 4 without building the map.
        if (TextUtils.isEmpty(bundleID)) {
            return LOCKED_WORKOUT_SIZE_DEFAULT;
        }

        ArrayMap<String, Integer> sizeMap = getLockedSizeMap();
        if (sizeMap.containsKey(bundleID)) {
            // Every value put into the map is a non-null int, so unboxing here cannot hit a null.
            return sizeMap.get(bundleID);
        }

        return LOCKED_WORKOUT_SIZE_DEFAULT;
    }

    public static boolean _isPremium() {
        // For bundle id "Run21K", this checks the feature "FullProgram_Run21K".
        return instance != null && ((LocalIAManager) instance).isPremiumForFeature("FullProgram_" + FitnessUtils.getBundleId());
    }
}
