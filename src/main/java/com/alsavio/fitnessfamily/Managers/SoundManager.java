/*
 * Chooses and plays the app's coaching audio clips: spoken workout cues, motivational lines, pause
 * and resume prompts, and a rep-counter click. Callers go through the lazily created shared
 * instance. Workout cues are built as a name from the activity type, the coaching sound setting
 * and the coach gender, then given a "run_" prefix and lowercased. That name is resolved to a raw
 * resource, which is played on a single voice player that replaces any clip still playing. Each
 * play requests transient audio focus and schedules a handler callback after the clip's duration
 * to give the focus up again.
 */
package com.alsavio.fitnessfamily.Managers;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;

import com.alsavio.fitnessfamily.DataModel.ActivityData;
import com.alsavio.fitnessfamily.DataModel.AppSettings;
import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.Helpers.FitnessApplication;
import com.alsavio.fitnessfamily.Helpers.FitnessConsts;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Helpers.Log;
import com.alsavio.fitnessfamily.R;

import java.util.Random;

public class SoundManager implements AudioManager.OnAudioFocusChangeListener {

    // region Constatns
    public static final String TAG = "SoundManager";

    /**
     * Maximum number of times the right/left intro is prepended for one activity type, counted
     * across app runs in shared preferences.
     */
    private static final int kLeftRightSoundPlayLimit = 4;
    /**
     * Delay in milliseconds before a deferred clip starts; postDelayed takes milliseconds.
     */
    private static final long kBipDelayTime = 600;
    /**
     * Identifier used by playMotivationalSoundSample; the gender suffix is appended to it before
     * playback.
     */
    private static final String kIDForMotivationalSoundSample = "Feedback5";
    /**
     * Full volume on both channels; MediaPlayer.setVolume takes values from 0.0 to 1.0.
     */
    private static final float kVolumeLevel = 1.0f;
// endregion

    // region Enums
    public enum AppInfoAppType {
        AppInfoAppTypeIsRun,
        AppInfoAppTypeIsStrength,
        AppInfoAppTypeIsGreat
    }

    public enum SoundManagerStandaloneSoundType {
        SoundManagerStandaloneSoundTypeHalfway,
        SoundManagerStandaloneSoundTypeFinished

    }
// endregion

    // region Private Members
    private static SoundManager instance = null;
    /**
     * Used to request audio focus before each clip and to abandon it after the clip's length has
     * passed.
     */
    private AudioManager mAudioManager;
    /**
     * Created in the constructor, so it posts to the looper of the thread that first calls
     * sharedInstance; the focus-release runnable runs there.
     */
    private Handler mHandler;
    /**
     * Created lazily by playFileWithSoundName and reused, so clearing it cancels an earlier
     * pending delayed clip.
     */
    private Handler delayHandler;
    /**
     * One shared runnable for both players, so scheduling it for a new clip cancels the release
     * scheduled for the previous one.
     */
    private Runnable focusLostDelayRunnable = new Runnable() {
        @Override
        public void run() {
            // Treats the end of a clip as a permanent focus loss so the same handler path abandons
            // focus.
            onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        }
    };
// endregion

    // region Public Members
    public MediaPlayer voicePlayer;
    /**
     * Reserved for a ding clip; nothing in this class assigns it.
     */
    public MediaPlayer dingPlayer;
    /**
     * Kept apart from voicePlayer so a counter click does not cut off a voice cue.
     */
    public MediaPlayer counterPlayer;
// endregion

    // region Static Methods
    public static SoundManager sharedInstance() {
        // Lazy creation on first use; later calls return the same object and its players.
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }
// endregion

    // region Lifecycle
    protected SoundManager() {
        mHandler = new Handler();
        mAudioManager = (AudioManager) FitnessApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
    }
// endregion

    // region Public Methods

    public void playSample() {
        // Uses workout 0 of the current plan only as a template for a ten-unit run cue.
        WorkoutInfo workoutInfo = DataManager.sharedInstance().getWorkoutInfoByWorkoutID(0, DataManager.sharedInstance().currentWorkoutPlan.workoutPlanID);
        // The workout type is set on the object returned by clone(), and the activity built below
        // is a plain "Run". This makes the sample go down the running-cue path whatever the plan's
        // workout type is.
        WorkoutInfo copiedWorkoutInfo = workoutInfo.clone();
        copiedWorkoutInfo.workoutType = "Run";
        ActivityData activityData = new ActivityData();
        activityData.activityType = "Run";
        activityData.value = 10;
        // play workout
        playSoundWithWorkout(copiedWorkoutInfo, activityData);
    }

    public void stopSample() {
        // Only stops playback; the player is released on the next playFileWithName call.
        if (voicePlayer != null) {
            voicePlayer.stop();
        }
    }

    public void playAVSoundWithFileName(String soundName) {
        AppSettings appSettings = DataManager.sharedInstance().appSettings;
        // With no settings loaded the sound still plays; it is skipped only when settings exist
        // and sound is disabled.
        if (appSettings == null || appSettings.isSoundEnabled) {
            // Adds "_Male" or "_Female" before the common prefix, e.g. "Pausing" becomes
            // "run_pausing_female" for a female coach.
            String newName = soundName + getSoundNameGenderSuffix();
            playFileWithName(adjustSoundName(newName));
        }

    }

    public void playSoundWithWorkout(WorkoutInfo workout, ActivityData activityData) {
        String soundName = soundNameForWorkout(workout, activityData);
        // Workout cues pass false, motivational cues pass true; the result then depends only on
        // the sound setting checked in playSoundWithFileName.
        playSoundWithFileName(adjustSoundName(soundName), false);
    }

    public void playSoundWithWorkout(WorkoutInfo workout, SoundManagerStandaloneSoundType soundType) {
        // Turns the standalone type into the activity type string soundNameForWorkout handles;
        // only the halfway and finished types map to a value.
        String activityType = activityTypeForSoundType(soundType);
        // A null mapping plays nothing.
        if (activityType != null) {
            // A fresh activity carries only its type, so cues that read value or list position are
            // not reached for these two types.
            ActivityData activityData = new ActivityData();
            activityData.activityType = activityType;
            playSoundWithWorkout(workout, activityData);
        }
    }

    public void playMotivationalSound(String identifier) {
        String soundName = soundNameForMotivationalSound(identifier);
        playSoundWithFileName(adjustSoundName(soundName), true);
    }

    public void playMotivationalSoundSample() {
        playMotivationalSound(kIDForMotivationalSoundSample);
    }

    public void playIncrementCounterSound() {
        // Reads isSoundEnabled directly from appSettings, with no null check on the settings.
        if (DataManager.sharedInstance().appSettings.isSoundEnabled) {

            // Releases the previous click so each increment restarts the sound and does not leave
            // a player behind.
            if (counterPlayer != null) {
                counterPlayer.release();
            }
            counterPlayer = MediaPlayer.create(FitnessApplication.getContext(), R.raw.incrementrepscounter);
            requestAudioFocus();
            counterPlayer.start();

            // Focus is given up after the click's own duration.
            setFocusLossDelay(counterPlayer);

        }
    }

    public void playResumeSound() {
        playAVSoundWithFileName("Resuming");
    }

    public void playPauseSound() {
        playAVSoundWithFileName("Pausing");
    }

    // endregion

    // region Private Methods

    private String adjustSoundName(String soundName) {
        // Every resource name gets this prefix and is lowercased, e.g. "Rest_Male" becomes
        // "run_rest_male".
        String adjustedSoundName = "run_" + soundName;
        return adjustedSoundName.toLowerCase();
    }

    private void playFileWithSoundName(final String soundName, double withDelay) {
        // Any positive value only selects the deferred path; the wait itself is always
        // kBipDelayTime.
        if (withDelay > 0.0) {
            if (delayHandler == null) {
                delayHandler = new Handler();
            } else {
                // Drops every pending callback, so a burst of delayed requests plays only the last
                // one.
                delayHandler.removeCallbacksAndMessages(null);
            }

            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playFileWithName(soundName);
                }
            }, kBipDelayTime);

        } else {
            playFileWithName(soundName);
        }
    }

    private void playSoundWithFileName(String soundName, boolean isMotivationalSound) {
        AppSettings appSettings = DataManager.sharedInstance().appSettings;
        // When settings exist and sound is off, nothing plays, motivational cues included; missing
        // settings allow playback.
        if (appSettings != null && !appSettings.isSoundEnabled) {
            return;
        }
        if (appSettings != null && !appSettings.isSoundEnabled && !isMotivationalSound) {
            Log.i(TAG, "sound is off");
            return;
        }
        playFileWithName(soundName);
    }

    public String activityTypeForSoundType(SoundManagerStandaloneSoundType soundType) {
        // The returned strings match the "finished" and "Halfway" branches in soundNameForWorkout.
        switch (soundType) {
            case SoundManagerStandaloneSoundTypeFinished:
                return "finished";
            case SoundManagerStandaloneSoundTypeHalfway:
                return "Halfway";
            default:
                return null;
        }
    }

    private String getSoundNameGenderSuffix() {
        AppSettings appSettings = DataManager.sharedInstance().appSettings;
        // Female is the default voice when no settings are loaded.
        if (appSettings == null) {
            return "_Female";
        } else {
            // coachGenderType is stored as the enum's ordinal, so it is compared with ordinal()
            // values.
            if (appSettings.coachGenderType == FitnessConsts.CoachGenderType.CoachGenderTypeMale.ordinal()) {
                return "_Male";
            } else if (appSettings.coachGenderType == FitnessConsts.CoachGenderType.CoachGenderTypeFemale.ordinal()) {
                return "_Female";
            } else {
                // Neither ordinal matched, so the method returns null and the caller concatenates
                // that result.
                Log.i(TAG, "# AUDIO_COACH - setting undefined! #");
                return null;
            }
        }

    }

    /**
     * Builds a resource name without the "run_" prefix by matching the activity type string
     * against fixed groups. A gender suffix is added unless the coaching sound is bip-only or the
     * type is unknown.
     */
    public String soundNameForWorkout(WorkoutInfo workout, ActivityData activityData) {
        boolean shouldOmitGenderSuffix = false;
        AppSettings appSettings = DataManager.sharedInstance().appSettings;
        // A bip-only setting has no spoken variants, so no gender suffix is added.
        if (appSettings != null && DataManager.sharedInstance().appSettings.coachingSoundType == FitnessConsts.SoundType.SoundTypeBip.ordinal()) {
            shouldOmitGenderSuffix = true;
        }
        String sound = "";
        String activityType = activityData.activityType;
        if (activityType.equals("Rest")) {
            sound = "Rest";
        } else if (activityType.equals("Stretching")) {
            // Reference comparison: only the exact last object in the workout's activity list
            // selects the finishing stretch cue.
            if (activityData == workout.activitiesArray.get(workout.activitiesArray.size() - 1)) {
                sound = "StreatchingFinish";
            } else {
                sound = "StreatchingStart";
            }
        } else if (activityType.equals("RegularSitUp") || activityType.equals("CounterPushups") || activityType.equals("KneePushups") || activityType.equals("FullBodyPushups") || activityType.equals("RegularPullUp") || activityType.equals("RegularSquat")) {
            // The clip family comes from the workout type, not the activity type. For example,
            // "RegularSitUp" in a "SitUp" workout with value 10 gives "Situps_10". Any other
            // workout type leaves the family empty, giving "_10".
            String sound_activity = "";
            if (workout.workoutType.equals("Pushup")) {
                sound_activity = "Pushups";
            } else if (workout.workoutType.equals("SitUp")) {
                sound_activity = "Situps";
            } else if (workout.workoutType.equals("Pullup")) {
                sound_activity = "Pullups";
            } else if (workout.workoutType.equals("Squat")) {
                sound_activity = "Squats";
            }
            // intValue() truncates, so a value of 12.9 is voiced as 12.
            sound = sound_activity + "_" + String.valueOf(activityData.value.intValue());
        } else if (activityType.equals("Crunches") || activityType.equals("Side Obliques") || activityType.equals("Reverse Crunches") || activityType.equals("Reverse Leg Lifts") || activityType.equals("Reverse Kicks") || activityType.equals("Butt Raises") || activityType.equals("Squats") || activityType.equals("Side Leg Lifts") || activityType.equals("Lunges")) {

            String sound_activity = "";
            if (activityType.equals("Crunches")) {
                sound_activity = "Crunches";
            } else if (activityType.equals("Side Obliques")) {
                sound_activity = "Obliques";
            } else if (activityType.equals("Reverse Crunches")) {
                sound_activity = "Rvs_Crunch";
            } else if (activityType.equals("Reverse Leg Lifts")) {
                sound_activity = "rvsleglift";
            } else if (activityType.equals("Reverse Kicks")) {
                sound_activity = "rvskick";
            } else if (activityType.equals("Butt Raises")) {
                sound_activity = "buttraise";
            } else if (activityType.equals("Squats")) {
                sound_activity = "squats";
            } else if (activityType.equals("Side Leg Lifts")) {
                sound_activity = "sideleglift";
            } else if (activityType.equals("Lunges")) {
                sound_activity = "lunges";
            }

            //get right left prefix
            StringBuilder stringBuilder = new StringBuilder();
            // Empty unless this is a right/left activity that still has intro plays left, e.g.
            // "RightLeftIntro_lunges_8".
            stringBuilder.append(getSoundNameRightLeftIntroPrefixForActivity(activityData, workout));

            stringBuilder.append(sound_activity);
            stringBuilder.append("_");
            stringBuilder.append(String.valueOf(activityData.value.intValue()));
            sound = stringBuilder.toString();
        } else if (activityType.equals("Run") || activityType.equals("FastRun") || activityType.equals("Walk") || activityType.equals("Cooldown") || activityType.equals("Warmup") || activityType.equals("Halfway")) {
            // Every running type, including Halfway, is handled here through the ding/voice
            // combination in soundNameForRunningActivity.
            sound = soundNameForRunningActivity(activityData, workout);
        } else if (activityType.equals("FastRun")) {
            sound = "SlightlyFaster";
        } else if (activityType.equals("Walk")) {
            sound = "Walk";
        } else if (activityType.equals("Cooldown")) {
            sound = "Cooldown";
        } else if (activityType.equals("Warmup")) {
            sound = "Warmup";
        } else if (activityType.equals("Halfway")) {
            sound = "Halfway";
        } else if (activityType.equals("finished")) {
            // create a dummy activity of type done and use the regular
            // method soundNameForRunningActivity as it does the check we need
            ActivityData someActivity = new ActivityData();
            someActivity.activityType = "finished";
            sound = soundNameForRunningActivity(someActivity, workout);
        } else {
            // The name stays empty and no suffix is added, so the caller ends up with just "run_".
            shouldOmitGenderSuffix = true;
            Log.i(TAG, "Error in sounds.m no default sound in settings");

        }
        if (!shouldOmitGenderSuffix) {
            sound = sound + getSoundNameGenderSuffix();
        }
        return sound;
    }

    private String getSoundNameRightLeftIntroPrefixForActivity(ActivityData activityData, WorkoutInfo workout) {
        // The intro is offered only for activities DataManager classifies as right/left.
        if (DataManager.sharedInstance().isRightLeftActivity(activityData)) {

            // Counter key is per activity type, so each exercise has its own limit.
            String userPlayedThisSoundSoManyTimesKey = String.format("%s_%s", FitnessConsts.BUNDLE_ID, activityData.activityType);
            int numberOfTimesSoundPlayed = FitnessUtils.getSharedPreferences().getInt(userPlayedThisSoundSoManyTimesKey, 0);

            boolean isFirstSoundPlayed = (numberOfTimesSoundPlayed == 0);
            // Counts 0 through 3 pass this check and 4 or more do not; a count of 0 also passes
            // isFirstSoundPlayed.
            boolean didPlayValidNumberOfSounds = (numberOfTimesSoundPlayed < kLeftRightSoundPlayLimit);

            if ((isFirstSoundPlayed || didPlayValidNumberOfSounds)) {
                // Only the first activity of a series gets the intro and is counted, so later sets
                // in the same series stay unprefixed.
                if (DataManager.sharedInstance().isFirstInSeriesActivity(activityData, workout)) {
                    // Both branches store count plus one, e.g. 0 becomes 1 and 3 becomes 4. After
                    // the fourth intro the check above fails.
                    int increment = numberOfTimesSoundPlayed != 0 ? ++numberOfTimesSoundPlayed : 1;
                    // apply() writes asynchronously, but the in-memory preferences already return
                    // the new count to the next read.
                    FitnessUtils.getSharedPreferences().edit().putInt(userPlayedThisSoundSoManyTimesKey, increment).apply();

                    return "RightLeftIntro_";
                }
            }
        }
        return "";
    }

    private String soundNameForMotivationalSound(String identifier) {
        return identifier + getSoundNameGenderSuffix();
    }

    /**
     * Combines the ding prefix with the spoken word. VoicePlusBip and "Run" give "1Ding_Run",
     * Voice gives "Run", and Bip returns the prefix alone, "1Ding".
     */
    private String soundNameForRunningActivity(ActivityData activity, WorkoutInfo workout) {
        String activityType = activity.activityType;
        // With no settings, voice plus bip is assumed.
        int soundType = DataManager.sharedInstance().appSettings != null ? DataManager.sharedInstance().appSettings.coachingSoundType : FitnessConsts.SoundType.SoundTypeVoicePlusBip.ordinal();
        String prefix = dingPrefixForRunningActivityType(activityType, soundType);
        if (soundType != FitnessConsts.SoundType.SoundTypeBip.ordinal()) {
            if (soundType == FitnessConsts.SoundType.SoundTypeVoicePlusBip.ordinal()) {
                prefix = prefix + "_";
            }
            if (activityType.equals("Run")) {
                prefix = prefix + "Run";
            } else if (activityType.equals("FastRun")) {
                prefix = prefix + "SlightlyFaster";
            } else if (activityType.equals("Walk")) {
                prefix = prefix + "Walk";
            } else if (activityType.equals("Cooldown")) {
                prefix = prefix + "Cooldown";
            } else if (activityType.equals("Warmup")) {
                prefix = prefix + "Warmup";
            } else if (activityType.equals("Halfway")) {
                prefix = prefix + "Halfway";
            } else if (activityType.equals("finished")) {
                // For "finished", the ding prefix is discarded in every non-bip mode.
                if (shouldPlayFinishedProgramSoundForWorkout(workout)) {
                    prefix = "CompleteRunProgram";
                } else {
                    Random rand = new Random();
                    // Picks one of Done0, Done1 or Done2 at random.
                    int n = rand.nextInt(3);
                    prefix = "Done" + n;
                }
            }
        }
        return prefix;
    }

    /**
     * Public form of the running-cue name builder; it runs the same steps as
     * soundNameForRunningActivity and returns a name without gender suffix or "run_" prefix.
     */
    public String runningSoundNameForActivity(ActivityData activity, WorkoutInfo workout) {

        String activityType = activity.activityType;
        int soundType = DataManager.sharedInstance().appSettings != null ? DataManager.sharedInstance().appSettings.coachingSoundType : FitnessConsts.SoundType.SoundTypeVoicePlusBip.ordinal();
        String prefix = dingPrefixForRunningActivityType(activityType, soundType);
        if (soundType != FitnessConsts.SoundType.SoundTypeBip.ordinal()) {
            if (soundType == FitnessConsts.SoundType.SoundTypeVoicePlusBip.ordinal()) {
                prefix = prefix + "_";
            }
            if (activityType.equals("Run")) {
                prefix = prefix + "Run";
            } else if (activityType.equals("FastRun")) {
                prefix = prefix + "SlightlyFaster";
            } else if (activityType.equals("Walk")) {
                prefix = prefix + "Walk";
            } else if (activityType.equals("Cooldown")) {
                prefix = prefix + "Cooldown";
            } else if (activityType.equals("Warmup")) {
                prefix = prefix + "Warmup";
            } else if (activityType.equals("Halfway")) {
                prefix = prefix + "Halfway";
            } else if (activityType.equals("finished")) {
                if (shouldPlayFinishedProgramSoundForWorkout(workout)) {
                    prefix = "CompleteRunProgram";
                } else {
                    Random rand = new Random();
                    // Random choice among Done0 to Done2, so two calls for the same finished
                    // activity can return different names.
                    int n = rand.nextInt(3);
                    prefix = "Done" + n;
                }
            }
        }
        return prefix;
    }

    /**
     * Voice-only mode uses no ding. Warmup, Run and FastRun get "1Ding". Halfway gets
     * "HalfWayDing" only in bip mode. Every other case, including Halfway with voice plus bip,
     * gets "3Ding".
     */
    private String dingPrefixForRunningActivityType(String activityType, int soundType) {


        if (soundType == FitnessConsts.SoundType.SoundTypeVoice.ordinal()) {
            return "";
        } else if (activityType.equals("Warmup") || activityType.equals("Run") || activityType.equals("FastRun")) {
            return "1" + "Ding";
        } else if (activityType.equals("Halfway") && soundType == FitnessConsts.SoundType.SoundTypeBip.ordinal()) {
            return ("HalfWay" + "Ding");
        } else {
            return "3" + "Ding";
        }
    }

    private void playFileWithName(final String soundName) {
        // Only one voice clip exists at a time; a new cue stops and frees the one still playing.
        if (voicePlayer != null) {
            voicePlayer.release();
            voicePlayer = null;
        }
        int resourceId = FitnessUtils.resourceIdForSoundFileName(soundName);
        // A non-positive id means no raw resource matched the name, and nothing is played.
        if (resourceId > 0) {
            voicePlayer = MediaPlayer.create(FitnessApplication.getContext(), resourceId);
            voicePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            voicePlayer.setVolume(kVolumeLevel, kVolumeLevel);

            // Focus is requested before start so other apps can duck their audio for the clip.
            requestAudioFocus();
            voicePlayer.start();

            setFocusLossDelay(voicePlayer);

        } else {
            Log.i(TAG, "BAD SOUND FILE ID");
        }
    }

    private boolean shouldPlayFinishedProgramSoundForWorkout(WorkoutInfo workout) {
        // True when the workout is the last one in its program, which selects the program-complete
        // clip.
        return FitnessUtils.isLastInProgramForWorkout(workout);
    }

    private int requestAudioFocus() {
        // Transient may-duck focus lets other audio keep playing at lower volume; a denied request
        // is only logged and playback still starts.
        int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.i(TAG, "could not get audio focus.");
        }
        return result;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Only a permanent loss abandons focus; transient losses and gains are ignored.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            mAudioManager.abandonAudioFocus(this);
        }
    }

    private void setFocusLossDelay(MediaPlayer player) {
        if (player != null) {
            // Cancels any earlier scheduled release so focus is held until the most recently
            // started clip ends.
            mHandler.removeCallbacks(focusLostDelayRunnable);
            // Delay is the clip length in milliseconds from getDuration.
            mHandler.postDelayed(focusLostDelayRunnable, player.getDuration());
        }
    }
// endregion
}
