package com.alsavio.fitnessfamily.Managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.AtomicFile;

import com.alsavio.fitnessfamily.DataModel.ActivityData;
import com.alsavio.fitnessfamily.DataModel.AppSettings;
import com.alsavio.fitnessfamily.DataModel.FitnessClubAppInfo;
import com.alsavio.fitnessfamily.DataModel.HistoryData;
import com.alsavio.fitnessfamily.DataModel.LevelData;
import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.DataModel.WorkoutPlan;
import com.alsavio.fitnessfamily.Helpers.FitnessApplication;
import com.alsavio.fitnessfamily.Helpers.FitnessConsts;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Helpers.Log;
import com.alsavio.fitnessfamily.Helpers.ManagerDelegate;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Holds the training plan, the user's settings and the workout history.
 *
 * The plan and the family's apps are data files in the assets: "<bundle id>.json" and
 * "fitness_club_apps.json". Settings, history and the pending history of a running workout are
 * JSON files in the app's files folder, so a new process reads them back. The start, adjusted
 * start and pause dates of the running workout are in the app's preferences.
 *
 * Building the singleton reads nothing: FitnessConsts calls sharedInstance() while its class
 * loads, so the constructor must not touch FitnessConsts values that are not constants.
 */
public class DataManager {

    public enum DataManagerPendingHistoryState {
        DataManagerPendingHistoryStateNone,
        DataManagerPendingHistoryStateResumeAble
    }

    private static final String FITNESS_CLUB_APPS_FILE = "fitness_club_apps.json";
    private static final String SETTINGS_FILE = "app_settings.json";
    private static final String HISTORY_FILE = "history.json";
    private static final String PENDING_HISTORY_FILE = "pending_history.json";

    private static final List<String> STRENGTH_ACTIVITY_TYPES = Arrays.asList(
            FitnessConsts.ActivityTypePushup, FitnessConsts.ActivityTypeFullBodyPushups,
            FitnessConsts.ActivityTypeKneePushups, FitnessConsts.ActivityTypeCounterPushups,
            FitnessConsts.ActivityTypeSitUp, FitnessConsts.ActivityTypeRegularSitUp,
            FitnessConsts.ActivityTypeSquat, FitnessConsts.ActivityTypeRegularSquat,
            FitnessConsts.ActivityTypePullUp, FitnessConsts.ActivityTypeRegularPullUp,
            FitnessConsts.ActivityTypeGreatOblique, FitnessConsts.ActivityTypeGreatLunges,
            FitnessConsts.ActivityTypeGreatSideLegLifts, FitnessConsts.ActivityTypeButtRaises,
            FitnessConsts.ActivityTypeGreatReverseCrunch, FitnessConsts.ActivityTypeGreatCrunch,
            FitnessConsts.ActivityTypeReverseLegLifts, FitnessConsts.ActivityTypeReverseKicks,
            FitnessConsts.ActivityTypeGreatSquat);

    // Exercises done once for each side.
    private static final List<String> RIGHT_LEFT_ACTIVITY_TYPES = Arrays.asList(
            FitnessConsts.ActivityTypeGreatOblique, FitnessConsts.ActivityTypeGreatLunges,
            FitnessConsts.ActivityTypeGreatSideLegLifts, FitnessConsts.ActivityTypeReverseKicks);

    // Warm-up, cool-down, rest and stretching are not training time.
    private static final List<String> NOT_ACTIVE_ACTIVITY_TYPES = Arrays.asList(
            FitnessConsts.ActivityTypeWarmup, FitnessConsts.ActivityTypeCooldown,
            FitnessConsts.ActivityTypeRest, FitnessConsts.ActivityTypeStretch);

    private static DataManager instance;

    public AppSettings appSettings;
    public WorkoutPlan currentWorkoutPlan;
    public ArrayList<FitnessClubAppInfo> fitnessClubAppInfos = new ArrayList<>();
    public ArrayList<FitnessClubAppInfo> installedAppsArray = new ArrayList<>();

    private ArrayList<HistoryData> historyArray = new ArrayList<>();
    private HistoryData pendingHistory;
    private volatile boolean isLoaded;

    // Dates are stored as epoch milliseconds, which no locale changes.
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, (JsonSerializer<Date>) (date, type, context) -> new JsonPrimitive(date.getTime()))
            .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, type, context) -> new Date(json.getAsLong()))
            .create();

    public static synchronized DataManager sharedInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    /**
     * True until the data has been loaded in this process, e.g. after the process was killed.
     */
    public static boolean isNull() {
        return instance == null || !instance.isLoaded;
    }

    //region Loading and saving

    /**
     * Loads plan, settings and history on the calling thread.
     */
    public void loadManagersData() {
        loadAllData();
    }

    /**
     * Loads plan, settings and history on a background thread, then tells the delegate on the main
     * thread.
     */
    public void initialLoadWithDelegate(final ManagerDelegate delegate) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            loadAllData();
            mainHandler.post(delegate::managerDidFinishLoading);
        }).start();
    }

    /**
     * Reads the stored settings and history again.
     */
    public void reloadData() {
        loadStoredData();
    }

    private void loadAllData() {
        Context context = FitnessApplication.getContext();
        currentWorkoutPlan = readAsset(context, FitnessUtils.getBundleId() + ".json", WorkoutPlan.class);
        fitnessClubAppInfos = readAsset(context, FITNESS_CLUB_APPS_FILE, new TypeToken<ArrayList<FitnessClubAppInfo>>() {}.getType());
        installedAppsArray = new ArrayList<>();
        for (FitnessClubAppInfo appInfo : fitnessClubAppInfos) {
            if (appInfo.bundleID.equals(FitnessUtils.getBundleId()) || FitnessUtils.isAppInstalled(appInfo.bundleID)) {
                installedAppsArray.add(appInfo);
            }
        }
        loadStoredData();
        isLoaded = true;
    }

    private synchronized void loadStoredData() {
        AppSettings settings = readFile(SETTINGS_FILE, AppSettings.class);
        appSettings = settings != null ? settings : new AppSettings();
        ArrayList<HistoryData> history = readFile(HISTORY_FILE, new TypeToken<ArrayList<HistoryData>>() {}.getType());
        historyArray = history != null ? history : new ArrayList<>();
        pendingHistory = readFile(PENDING_HISTORY_FILE, HistoryData.class);
    }

    private <T> T readAsset(Context context, String name, Type type) {
        try (Reader reader = new InputStreamReader(context.getAssets().open(name), StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, type);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the data file " + name, e);
        }
    }

    private static AtomicFile dataFile(String name) {
        return new AtomicFile(new File(FitnessApplication.getContext().getFilesDir(), name));
    }

    /**
     * The stored object, or null when nothing is stored.
     */
    private <T> T readFile(String name, Type type) {
        try (Reader reader = new InputStreamReader(dataFile(name).openRead(), StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, type);
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            Log.i("DataManager: cannot read " + name + ": " + e);
            return null;
        }
    }

    /**
     * Writes the object in place of the stored one; null removes the stored one.
     */
    private void writeFile(String name, Object object) {
        AtomicFile file = dataFile(name);
        if (object == null) {
            file.delete();
            return;
        }
        FileOutputStream outputStream = null;
        try {
            outputStream = file.startWrite();
            outputStream.write(gson.toJson(object).getBytes(StandardCharsets.UTF_8));
            file.finishWrite(outputStream);
        } catch (IOException e) {
            Log.i("DataManager: cannot write " + name + ": " + e);
            if (outputStream != null) {
                file.failWrite(outputStream);
            }
        }
    }

    public synchronized void saveSettingsToArchive() {
        writeFile(SETTINGS_FILE, appSettings);
    }

    private synchronized void saveHistoryArray() {
        writeFile(HISTORY_FILE, historyArray);
    }

    //endregion

    //region Plan and activities

    /**
     * The workout with that id in the plan of planID (the bundle id), or null.
     */
    public WorkoutInfo getWorkoutInfoByWorkoutID(int workoutID, String planID) {
        if (currentWorkoutPlan == null || !currentWorkoutPlan.workoutPlanID.equals(planID)) {
            return null;
        }
        for (LevelData levelData : currentWorkoutPlan.levelsArray) {
            for (WorkoutInfo workoutInfo : levelData.workoutsArray) {
                if (workoutInfo.workoutID == workoutID) {
                    return workoutInfo;
                }
            }
        }
        return null;
    }

    /**
     * The level that holds a workout of the same id, or null.
     */
    public LevelData getLevelByWorkout(WorkoutInfo workout) {
        for (LevelData levelData : currentWorkoutPlan.levelsArray) {
            for (WorkoutInfo workoutInfo : levelData.workoutsArray) {
                if (workoutInfo.workoutID.equals(workout.workoutID)) {
                    return levelData;
                }
            }
        }
        return null;
    }

    private LevelData getCurrentLevel() {
        int currentLevelID = appSettings.currentLevelID != null ? appSettings.currentLevelID : 0;
        for (LevelData levelData : currentWorkoutPlan.levelsArray) {
            if (levelData.levelID == currentLevelID) {
                return levelData;
            }
        }
        // -1 and other unknown ids count as the first level.
        return currentWorkoutPlan.levelsArray.get(0);
    }

    /**
     * The activities of the list that are training time, in order.
     */
    public ArrayList<ActivityData> activeActivitiesFromActivityArray(ArrayList<ActivityData> activities) {
        ArrayList<ActivityData> activeActivities = new ArrayList<>();
        for (ActivityData activityData : activities) {
            if (isActiveActivity(activityData)) {
                activeActivities.add(activityData);
            }
        }
        return activeActivities;
    }

    /**
     * Run, FastRun, Walk and the exercises are training time; warm-up, cool-down, rest and
     * stretching are not.
     */
    public boolean isActiveActivity(ActivityData activityData) {
        return !NOT_ACTIVE_ACTIVITY_TYPES.contains(activityData.activityType);
    }

    /**
     * Whether the activity's value is seconds rather than a count of repetitions.
     */
    public boolean isTimeBasedActivity(ActivityData activityData) {
        return !isStrengthActivityType(activityData.activityType);
    }

    public boolean isStrengthActivityType(String activityType) {
        return STRENGTH_ACTIVITY_TYPES.contains(activityType);
    }

    public boolean isRightLeftActivity(ActivityData activityData) {
        return RIGHT_LEFT_ACTIVITY_TYPES.contains(activityData.activityType);
    }

    /**
     * True when the activity starts a series of the same exercise: the activity before it, not
     * counting rests, is another exercise or there is none.
     */
    public boolean isFirstInSeriesActivity(ActivityData activityData, WorkoutInfo workoutInfo) {
        int index = workoutInfo.activitiesArray.indexOf(activityData);
        for (int i = index - 1; i >= 0; i--) {
            String activityType = workoutInfo.activitiesArray.get(i).activityType;
            if (!FitnessConsts.ActivityTypeRest.equals(activityType)) {
                return !activityType.equals(activityData.activityType);
            }
        }
        return true;
    }

    /**
     * Rest days and walk and stretch days of the 21K plan.
     */
    public boolean isSuperDayForWorkout(WorkoutInfo workoutInfo) {
        return FitnessConsts.ActivityTypeRest.equalsIgnoreCase(workoutInfo.workoutType)
                || FitnessConsts.ActivityTypeWalkAndStretch.equalsIgnoreCase(workoutInfo.workoutType);
    }

    /**
     * The kind of app the plan belongs to, or null for an unknown plan.
     */
    public FitnessClubAppInfo.AppInfoAppType checkAppTypeByWorkoutPlan(String workoutPlanID) {
        FitnessClubAppInfo appInfo = getFitnessClubAppInfoForBundle(workoutPlanID);
        return appInfo != null ? appInfo.appType : null;
    }

    public int getNumberOfBadgesInLevel(int levelID) {
        int badges = 0;
        for (LevelData levelData : currentWorkoutPlan.levelsArray) {
            if (levelData.levelID == levelID) {
                for (WorkoutInfo workoutInfo : levelData.workoutsArray) {
                    if (workoutInfo.badgeID != null) {
                        badges++;
                    }
                }
            }
        }
        return badges;
    }

    /**
     * Percentage of the current level's workouts that are done.
     */
    public int reloadProgress() {
        int workouts = getNumberOfWorkoutsForCurrentLevel();
        return workouts == 0 ? 0 : getNumberOfUniqueHistoryForCurrentLevelInCurrentWorkoutPlan() * 100 / workouts;
    }

    /**
     * Workouts of the current level that have at least one history entry.
     */
    public int getNumberOfUniqueHistoryForCurrentLevelInCurrentWorkoutPlan() {
        int done = 0;
        for (WorkoutInfo workoutInfo : getCurrentLevel().workoutsArray) {
            if (isCompletedByWorkoutID(workoutInfo.workoutID)) {
                done++;
            }
        }
        return done;
    }

    public int getNumberOfWorkoutsForCurrentLevel() {
        return getCurrentLevel().workoutsArray.size();
    }

    //endregion

    //region History

    public ArrayList<HistoryData> getHistoryArray() {
        return historyArray;
    }

    /**
     * The entries that earned a badge, one for each badge (the first entry of its workout).
     * Called from background threads too.
     */
    public synchronized ArrayList<HistoryData> getWinsArray() {
        ArrayList<HistoryData> wins = new ArrayList<>();
        Set<Integer> workoutIDs = new HashSet<>();
        for (HistoryData historyData : historyArray) {
            if (historyData.workOutInfo.badgeID != null && workoutIDs.add(historyData.workOutInfo.workoutID)) {
                wins.add(historyData);
            }
        }
        return wins;
    }

    /**
     * The number of runs among the entries; rest and walk and stretch days are not runs.
     */
    public int getRepsInHistoryArray(ArrayList<HistoryData> history) {
        int runs = 0;
        for (HistoryData historyData : history) {
            if (!isSuperDayForWorkout(historyData.workOutInfo)) {
                runs++;
            }
        }
        return runs;
    }

    public synchronized HistoryData getHistoryDataForWorkoutID(int workoutID) {
        for (HistoryData historyData : historyArray) {
            if (historyData.workOutInfo.workoutID == workoutID) {
                return historyData;
            }
        }
        return null;
    }

    public synchronized HistoryData getHistoryDataForHistoryID(String historyID) {
        for (HistoryData historyData : historyArray) {
            if (historyData.historyID != null && historyData.historyID.equals(historyID)) {
                return historyData;
            }
        }
        return null;
    }

    public boolean isCompletedByWorkoutID(int workoutID) {
        return getHistoryDataForWorkoutID(workoutID) != null;
    }

    /**
     * Adds the entry and saves the history. An entry without a history id gets the current time.
     */
    public synchronized void saveHistoryData(HistoryData historyData) {
        if (historyData.historyID == null) {
            historyData.historyID = String.valueOf(System.currentTimeMillis());
        }
        historyArray.add(historyData);
        saveHistoryArray();
    }

    /**
     * Removes the entry, or the entry of the same history id, and saves the history.
     */
    public synchronized void removeHistoryData(HistoryData historyData) {
        for (int i = historyArray.size() - 1; i >= 0; i--) {
            HistoryData savedData = historyArray.get(i);
            if (savedData == historyData || (savedData.historyID != null && savedData.historyID.equals(historyData.historyID))) {
                historyArray.remove(i);
            }
        }
        saveHistoryArray();
    }

    /**
     * Saves a changed entry in place of the saved entry of the same history id.
     */
    public synchronized void updateHistoryData(HistoryData historyData) {
        for (int i = 0; i < historyArray.size(); i++) {
            if (historyArray.get(i) == historyData || historyArray.get(i).historyID.equals(historyData.historyID)) {
                historyArray.set(i, historyData);
            }
        }
        saveHistoryArray();
    }

    //endregion

    //region Pending history of the running workout

    /**
     * A workout can be resumed while its pending entry was made after the workout's start date,
     * i.e. by the workout screen of the workout that was started last (the entry's completion
     * date is the time it was made until savePendingHistory sets it). An entry left from an
     * earlier start is not resumable.
     */
    public synchronized DataManagerPendingHistoryState pendingHistoryState() {
        long workoutStartDate = getPreferences().getLong(FitnessConsts.kWorkoutStartDate, 0);
        if (pendingHistory != null && workoutStartDate != 0 && pendingHistory.completionDate.getTime() >= workoutStartDate) {
            return DataManagerPendingHistoryState.DataManagerPendingHistoryStateResumeAble;
        }
        return DataManagerPendingHistoryState.DataManagerPendingHistoryStateNone;
    }

    /**
     * Sets the entry of the running workout and stores it; null clears it.
     */
    public synchronized void setPendingHistory(HistoryData historyData) {
        pendingHistory = historyData;
        writeFile(PENDING_HISTORY_FILE, historyData);
    }

    public HistoryData getPendingHistory() {
        return pendingHistory;
    }

    /**
     * Moves the entry of the finished workout into the history, completed now, and saves the
     * history before returning.
     */
    public synchronized void savePendingHistory(Context context) {
        if (pendingHistory == null) {
            return;
        }
        pendingHistory.completionDate = new Date();
        saveHistoryData(pendingHistory);
        setPendingHistory(null);
    }

    public void setWorkoutStartDate(long millis) {
        getPreferences().edit().putLong(FitnessConsts.kWorkoutStartDate, millis).apply();
    }

    public void setPendingHistoryAdjustedStartDate(long millis) {
        getPreferences().edit().putLong(FitnessConsts.kAdjustedActiveWorkoutStartDate, millis).apply();
    }

    public void setPendingHistoryPauseDate(long millis) {
        getPreferences().edit().putLong(FitnessConsts.kCurrentActiveWorkoutPauseDateKey, millis).apply();
    }

    private static SharedPreferences getPreferences() {
        return FitnessUtils.getSharedPreferences();
    }

    //endregion

    //region Family apps and profile figures

    public FitnessClubAppInfo getFitnessClubAppInfoForThisApp() {
        return getFitnessClubAppInfoForBundle(FitnessUtils.getBundleId());
    }

    /**
     * The app of that bundle id, or null.
     */
    public FitnessClubAppInfo getFitnessClubAppInfoForBundle(String bundleId) {
        for (FitnessClubAppInfo appInfo : fitnessClubAppInfos) {
            if (appInfo.bundleID.equalsIgnoreCase(bundleId)) {
                return appInfo;
            }
        }
        return null;
    }

    /**
     * The display name of an app of the family, or null.
     */
    public String getAppName(String bundleId) {
        FitnessClubAppInfo appInfo = getFitnessClubAppInfoForBundle(bundleId);
        return appInfo != null ? appInfo.appName : null;
    }

    /**
     * Opens the family app of that bundle id; false when it is not installed.
     */
    public boolean openApp(Activity activity, String bundleId) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(FitnessConsts.kAppIDPrefix + bundleId);
        if (intent == null) {
            return false;
        }
        activity.startActivity(intent);
        return true;
    }

    public int getWinsNumber() {
        return getWinsArray().size();
    }

    /**
     * The number of calendar days with at least one history entry.
     */
    public synchronized int getDaysActive() {
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        Set<String> days = new HashSet<>();
        for (HistoryData historyData : historyArray) {
            days.add(dayFormat.format(historyData.completionDate));
        }
        return days.size();
    }

    /**
     * "h:mm:ss", e.g. 3725 gives "1:02:05".
     */
    public String formatTimeFromSeconds(int seconds) {
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    //endregion
}
