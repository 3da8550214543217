/*
 * Holds app-wide constants: activity type names, preference keys, referrer campaign names, app
 * bundle names, notification channel ids and storage keys, plus enums for sound, coach gender and
 * workout level. Most are compile-time literals. BUNDLE_ID and kIsFree instead run code when the
 * class is first initialized, and their values then stay fixed for the life of the process.
 */
package com.alsavio.fitnessfamily.Helpers;

import com.alsavio.fitnessfamily.BuildConfig;
import com.alsavio.fitnessfamily.Managers.DataManager;

public class FitnessConsts {

    /***************** Activities related ******************/

    public final static String ActivityTypeWarmup = "Warmup";
    /**
     * These values are compared as plain strings, so spelling and case matter; finished is
     * lowercase, unlike the others.
     */
    public final static String ActivityTypeHalfway = "Halfway";
    public final static String ActivityTypeCooldown = "Cooldown";
    public final static String ActivityTypeFinished = "finished";
    public final static String ActivityTypePushup = "Pushup";
    public final static String ActivityTypeFullBodyPushups = "FullBodyPushups";
    public final static String ActivityTypeKneePushups = "KneePushups";
    public final static String ActivityTypeCounterPushups = "CounterPushups";

    public final static String ActivityTypeSitUp = "SitUp";
    public final static String ActivityTypeRegularSitUp = "RegularSitUp";

    public final static String ActivityTypeSquat = "Squat";
    public final static String ActivityTypeRegularSquat = "RegularSquat";
    public final static String ActivityTypeRest = "Rest";

    /**
     * The value "Pullup" is what matches, regardless of the casing in the constant's name.
     */
    public final static String ActivityTypePullUp = "Pullup";
    public final static String ActivityTypeRegularPullUp = "RegularPullUp";

    public final static String ActivityTypeRun = "Run";
    public final static String ActivityTypeFastRun = "FastRun";
    public final static String ActivityTypeWalk = "Walk";
    /**
     * Matching is on this exact text, plus sign included.
     */
    public final static String ActivityTypeWalkAndStretch = "Walk+Streatch";
    public final static String ActivityTypeStretch = "Stretching";

    /**
     * From here the values are spaced, readable phrases rather than the CamelCase values above.
     */
    public final static String ActivityTypeGreatOblique = "Side Obliques";
    public final static String ActivityTypeGreatLunges = "Lunges";
    public final static String ActivityTypeGreatSideLegLifts = "Side Leg Lifts";
    public final static String ActivityTypeButtRaises = "Butt Raises";
    public final static String ActivityTypeGreatReverseCrunch = "Reverse Crunches";
    public final static String ActivityTypeGreatCrunch = "Crunches";
    public final static String ActivityTypeReverseLegLifts = "Reverse Leg Lifts";
    public final static String ActivityTypeReverseKicks = "Reverse Kicks";
    public final static String ActivityTypeGreatSquat = "Squats";

    /***************** Shared Preference ******************/


    public final static String SHARED_PREFERENCE_NAME = "MyPreferences";
    /**
     * Renaming a key's value makes anything already stored under the old key unreachable.
     */
    public static final String PREF_KEY_IS_SOUND_ON = "pref_is_sound_on";
    public static final String KEY_USER_CLICKED_PLUS_ONE = "user_clicked_google_plus_one";

    /***************** Tracking ******************/

    public static final String REFERRER_CAMPAIGN_APP_SWITCH = "app_switch";
    public static final String REFERRER_CAMPAIGN_TRAINING_PLANS = "training_plans";
    public static final String REFERRER_CAMPAIGN_STAY_FIT = "Stay_Fit";
    public static final String REFERRER_CAMPAIGN_SETTINGS_RATE_US = "settings_rate_us";
    public static final String REFERRER_CAMPAIGN_21K_DIALOG = "21k_runner_download_10k_popup";
    public static final String REFERRER_CAMPAIGN_WINS_SCREEN_DOWNLOAD_APP = "wins_screen_download_app";


    /***************** Constants ******************/

    public static final boolean kIsRun = true;
    /**
     * Static final boolean literals are compile-time constants that get inlined into the code
     * reading them, so changing one needs that code rebuilt.
     */
    public static final boolean kIsCompact = true;
    public static final boolean kAppIsRun = true;
    public static final boolean kAppIsGreat = false;
    public static final boolean kAppIsStrength = false;

    /**
     * Calls FitnessUtils during class initialization, so it is not a compile-time constant and is
     * read at run time.
     */
    public static final String BUNDLE_ID = FitnessUtils.getBundleId();
    public static final String kAppIDPrefix = "com.alsavio.fitnessfamily.";
    /**
     * Evaluated once, when FitnessConsts is first initialized. It is false if DataManager has no
     * current plan at that moment, and otherwise takes that plan's isFree. Later plan changes are
     * not reflected.
     */
    public static final boolean kIsFree = DataManager.sharedInstance().currentWorkoutPlan != null && DataManager.sharedInstance().currentWorkoutPlan.isFree;
    public static final int USER_VOICE_TOPIC_ID = BuildConfig.USER_VOICE_TOPIC_ID;
    public static final String USER_VOICE_SITE = "app-support.example";

    /**
     * Short bundle names without kAppIDPrefix.
     */
    public static final String kAppBundle_5KForever = "5KForever";
    public static final String kAppBundle_10KForever = "10KForever";
    public static final String kAppBundle_RunC210K = "RunC210K";
    public static final String kAppBundle_Run21K = "Run21K";
    public static final String kAppBundle_Run5K = "Run5K";
    public static final String kAppBundle_Run5KFree = "Run5K-Free";

    public static final String kAppBundle_SitupsPro = "SitupsPro";
    public static final String kAppBundle_SitupsLite = "SitupsLite";
    public static final String kAppBundle_PushupsLite = "PushupsLite";
    public static final String kAppBundle_PushupsPro = "PushupsPro";
    public static final String kAppBundle_PullupsPro = "PullupsPro";
    public static final String kAppBundle_SquatsPro = "SquatsPro";

    public static final String kAppBundle_GreatAbsPro = "GreatAbsPro";
    public static final String kAppBundle_GreatButtPro = "GreatButtPro";
    public static final String kAppBundle_GreatLegsPro = "GreatLegsPro";


    /***************** Notification Consts ******************/
    public static final String CHANNEL_ID_ACTIVE_WORKOUT = "fitness_workout_notifications_channel_01";
    /**
     * On Android a notification channel is identified by its id string, so changing this value
     * creates a different channel.
     */
    public static final String CHANNEL_ID_PROMOTION = "notifications_channel_promote";

    public static final String kWorkoutStartDate = "key_for_workout_start_time_in_milliseconds";
    public static final String kAdjustedActiveWorkoutStartDate = "AdjustedActiveWorkoutStartDate";
    public static final String kCurrentActiveWorkoutPauseDateKey = "CurrentActiveWorkoutPauseDateKey";
    public static final String kExtraWorkoutId = "extraKeyWorkoutActivity";
    public static final String kUserDisableSilentModeAlert = "UserDisableSilentModeAlert";

    /**
     * Declared order fixes ordinal(), so inserting a constant in the middle shifts the ordinals of
     * all later ones.
     */
    public enum SoundType {
        SoundTypeVoice,
        SoundTypeBip,
        SoundTypeVoicePlusBip,
        SoundTypeNone;
    }

    public enum CoachGenderType {
        CoachGenderTypeFemale,
        CoachGenderTypeMale;
    }

    public enum LevelType {
        /**
         * getValue is 1-based while ordinal() is 0-based: LevelType2.getValue() is 2 but its
         * ordinal is 1, and LevelTypeAll has value 4.
         */
        LevelType1(1),
        LevelType2(2),
        LevelType3(3),
        LevelTypeAll(4);

        private final int value;

        LevelType(int level) {
            this.value = level;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Forms the prefix of an android.resource URI for this package's raw resources; appending a
     * raw resource name gives a full URI.
     */
    public static final String RAW_FOLDER_PATH = "android.resource://" + BuildConfig.APPLICATION_ID + "/raw/";

    // AB Test:
    public static final String AB_TESTING_UNLOCK_LIST_WITH_PREMIUM_ICON = "pref_unlock_list_showPremiumIcon";
}
