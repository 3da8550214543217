package com.alsavio.fitnessfamily.Helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.TypedValue;

import com.alsavio.fitnessfamily.BuildConfig;
import com.alsavio.fitnessfamily.DataModel.ActivityData;
import com.alsavio.fitnessfamily.DataModel.HistoryData;
import com.alsavio.fitnessfamily.DataModel.LevelData;
import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.Managers.AppearanceManager;
import com.alsavio.fitnessfamily.Managers.BaseManager;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.Managers.LocalIAManager;
import com.alsavio.fitnessfamily.Managers.gpsmanager.RunningActivityLocation;
import com.alsavio.fitnessfamily.R;
import com.alsavio.fitnessfamily.Views.BaseDialog;
import com.alsavio.fitnessfamily.Views.DialogMotivate;
import com.alsavio.fitnessfamily.Views.GeneralDialog;
import com.nortedex.f22share.activities.CategorySelectionActivity;
import com.nortedex.f22share.model.LocationPoint;
import com.nortedex.f22share.model.ParamsObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers. Many are used from field and static initialisers, so they work from the
 * application context (FitnessApplication.getContext()) and never need an Activity.
 */
public class FitnessUtils {

    private static final String kAppIDPrefix = "com.alsavio.fitnessfamily.";
    private static final String kExtraParamsObject = "com.nortedex.f22share.EXTRA_PARAMS_OBJECT";
    private static final double kKilometersInMile = 1.609344;

    /***************** App ******************/

    /**
     * The short id of this app, the product flavor ("Run21K"). Needs no Context, FitnessConsts
     * reads it while its class loads.
     */
    public static String getBundleId() {
        return BuildConfig.FLAVOR;
    }

    private static Context getContext() {
        return FitnessApplication.getContext();
    }

    public static Resources getResources() {
        return getContext().getResources();
    }

    /***************** Preferences ******************/

    public static SharedPreferences getSharedPreferences() {
        return getContext().getSharedPreferences(FitnessConsts.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static void writeToPreference(String key, boolean value) {
        getSharedPreferences().edit().putBoolean(key, value).apply();
    }

    public static void writeToPreference(String key, int value) {
        getSharedPreferences().edit().putInt(key, value).apply();
    }

    /***************** Resources ******************/

    public static String stringForResourceId(int resId) {
        return getContext().getString(resId);
    }

    /**
     * A string-array looked up by its resource name. An unknown name gives an empty array.
     */
    public static String[] getStringArrayFromResForName(String name) {
        int resId = getResources().getIdentifier(name, "array", getContext().getPackageName());
        if (resId == 0) {
            return new String[0];
        }
        return getResources().getStringArray(resId);
    }

    /**
     * The id of a clip in res/raw, 0 when there is none of that name.
     */
    public static int resourceIdForSoundFileName(String name) {
        return getResources().getIdentifier(name, "raw", getContext().getPackageName());
    }

    public static int dpToPix(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    /**
     * The fonts of the profile screens, by style name.
     */
    public static Map<String, Typeface> getTypefaceMap() {
        Map<String, Typeface> typefaceMap = new HashMap<>();
        AppearanceManager appearanceManager = AppearanceManager.sharedInstance();
        typefaceMap.put("Regular", appearanceManager.getTypefaceForFontType(AppearanceManager.FontsType.FontTypeRegular));
        typefaceMap.put("Bold", appearanceManager.getTypefaceForFontType(AppearanceManager.FontsType.FontTypeBold));
        typefaceMap.put("SemiBold", appearanceManager.getTypefaceForFontType(AppearanceManager.FontsType.FontTypeSemiBold));
        typefaceMap.put("Light", appearanceManager.getTypefaceForFontType(AppearanceManager.FontsType.FontTypeLight));
        return typefaceMap;
    }

    /***************** Validation ******************/

    public static boolean isValidStringAndHasValue(String string) {
        return string != null && !string.isEmpty();
    }

    public static boolean isValidArrayListAndHasValue(ArrayList<?> arrayList) {
        return arrayList != null && arrayList.size() > 0;
    }

    /***************** Network ******************/

    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Shows the "no internet" alert. A context that is not an Activity cannot hold a dialog, so
     * there the alert is not shown.
     */
    public static void showNoInternetAlert(Context context) {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            showPopup((Activity) context, stringForResourceId(R.string.no_internet_connection_title).toUpperCase(),
                    stringForResourceId(R.string.no_internet_connection),
                    stringForResourceId(R.string.ok), null)
                    .hideCancelButton();
        }
    }

    /***************** Dialogs ******************/

    /**
     * Builds and shows the app's alert. onConfirm may be null, then the confirm button only
     * closes the dialog.
     */
    public static GeneralDialog showPopup(Activity activity, String title, String message, String confirmText, DialogInterface.OnClickListener onConfirm) {
        GeneralDialog generalDialog = new GeneralDialog(activity, title, message, confirmText, onConfirm);
        generalDialog.show();
        return generalDialog;
    }

    /**
     * The "how to" dialog of the given activity of a workout. It is not shown here.
     */
    public static BaseDialog getHowToDialog(Activity activity, WorkoutInfo workoutInfo, ActivityData activityData) {
        return new BaseDialog(activity, getStringForActivityType(activityData.activityType).toUpperCase(),
                stringForResourceIdForName("how_to_" + activityData.activityType.toLowerCase(Locale.US)));
    }

    /**
     * The motivation dialog of a workout. It is not shown here.
     */
    public static DialogMotivate getMotivationPopup(Activity activity, WorkoutInfo workoutInfo) {
        return new DialogMotivate(activity, workoutInfo);
    }

    private static String stringForResourceIdForName(String name) {
        int resId = getResources().getIdentifier(name, "string", getContext().getPackageName());
        return resId == 0 ? "" : stringForResourceId(resId);
    }

    /***************** Premium and service ******************/

    public static boolean isAdsDisabled() {
        return LocalIAManager._isPremium();
    }

    /**
     * True while the workout service runs a workout (started and not yet completed or stopped).
     */
    public static boolean isWorkoutServiceRunning() {
        return BaseManager.isRunning;
    }

    /**
     * The public key of the app's store listing, kept as the string resource "billing_key_<bundle
     * id>". Empty when the build carries none.
     */
    public static String getBillingKey(String bundleId) {
        return stringForResourceIdForName("billing_key_" + bundleId.toLowerCase(Locale.US));
    }

    /***************** Times ******************/

    /**
     * Seconds as a clock text: "m:ss", or "h:mm:ss" from one hour up. Fractions of a second are
     * dropped, so 5.9 gives "0:05"; negative times show as "0:00".
     */
    public static String formattedTimeLeftForTime(double seconds) {
        long totalSeconds = Math.max(0, (long) seconds);
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long secs = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }

    /**
     * The planned length of a workout in seconds: the sum of its time-based activities.
     */
    public static double calculateDurationForWorkoutInfo(WorkoutInfo workoutInfo) {
        double duration = 0;
        if (workoutInfo != null && workoutInfo.activitiesArray != null) {
            for (ActivityData activityData : workoutInfo.activitiesArray) {
                if (DataManager.sharedInstance().isTimeBasedActivity(activityData)) {
                    duration += activityData.value.doubleValue();
                }
            }
        }
        return duration;
    }

    /**
     * Milliseconds from now to the date: positive in the future, negative in the past.
     */
    public static long timeIntervalSinceNow(Date date) {
        if (date != null) {
            return date.getTime() - System.currentTimeMillis();
        }
        return -1;
    }

    /***************** Workouts ******************/

    /**
     * The display name of an activity type, from the string "activity_type_<type>"; the type
     * itself when there is none.
     */
    public static String getStringForActivityType(String activityType) {
        String name = stringForResourceIdForName("activity_type_" + activityType.toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "_"));
        return name.isEmpty() ? activityType : name;
    }

    public static int getTotalRepsInActivities(ArrayList<ActivityData> activities) {
        int totalReps = 0;
        if (activities != null) {
            for (ActivityData activityData : activities) {
                if (!DataManager.sharedInstance().isTimeBasedActivity(activityData)) {
                    totalReps += activityData.value.intValue();
                }
            }
        }
        return totalReps;
    }

    /**
     * The history line of a run: the workout's breakdown lines joined, or its length in minutes
     * when it has none.
     */
    public static String getWorkoutDescription(WorkoutInfo workoutInfo) {
        if (isValidArrayListAndHasValue(workoutInfo.timeBreakdownsArray)) {
            StringBuilder description = new StringBuilder();
            for (String line : workoutInfo.timeBreakdownsArray) {
                if (description.length() > 0) {
                    description.append(", ");
                }
                description.append(line.replace("<br>", " ").trim());
            }
            return description.toString();
        }
        return (int) Math.round(calculateDurationForWorkoutInfo(workoutInfo) / 60) + " " + stringForResourceId(R.string.min);
    }

    /**
     * The count label of a strength workout, e.g. "pushups", from "workout_type_<type>".
     */
    public static String getWorkoutType(String workoutTypeLowerCase, int levelId) {
        String name = stringForResourceIdForName("workout_type_" + workoutTypeLowerCase);
        return name.isEmpty() ? workoutTypeLowerCase : name;
    }

    /**
     * The badge name from "badge_name_<name>"; the name itself when there is no such string.
     */
    public static String getLocalizedBadgeName(String badgeName) {
        if (badgeName == null) {
            return "";
        }
        String name = stringForResourceIdForName("badge_name_" + badgeName.toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "_"));
        return name.isEmpty() ? badgeName : name;
    }

    /**
     * True for the last workout of the plan's last level.
     */
    public static boolean isLastInProgramForWorkout(WorkoutInfo workoutInfo) {
        if (workoutInfo == null || DataManager.sharedInstance().currentWorkoutPlan == null
                || !isValidArrayListAndHasValue(DataManager.sharedInstance().currentWorkoutPlan.levelsArray)) {
            return false;
        }
        ArrayList<LevelData> levels = DataManager.sharedInstance().currentWorkoutPlan.levelsArray;
        ArrayList<WorkoutInfo> workouts = levels.get(levels.size() - 1).workoutsArray;
        return isValidArrayListAndHasValue(workouts)
                && workouts.get(workouts.size() - 1).workoutID.intValue() == workoutInfo.workoutID.intValue();
    }

    /**
     * The end-of-workout subtitles of an app, the string-array "completion_lines_<bundle id>".
     */
    public static String[] getCompletionLines(String bundleId) {
        return getStringArrayFromResForName("completion_lines_" + bundleId.toLowerCase(Locale.US));
    }

    /***************** Units ******************/

    /**
     * The user's distance unit; until it is chosen in Settings, the unit of the device locale.
     */
    public static boolean isDistanceUnitMetric() {
        DataManager dataManager = DataManager.sharedInstance();
        if (dataManager.appSettings != null && dataManager.appSettings.isDistanceUnitMetric != null) {
            return dataManager.appSettings.isDistanceUnitMetric;
        }
        return isDeviceLocaleMetric();
    }

    /**
     * The countries that measure roads in miles use miles, all others kilometres.
     */
    public static boolean isDeviceLocaleMetric() {
        String country = Locale.getDefault().getCountry().toUpperCase(Locale.US);
        return !(country.equals("US") || country.equals("GB") || country.equals("LR") || country.equals("MM"));
    }

    public static double convertKiloToMiles(double km) {
        return km / kKilometersInMile;
    }

    /**
     * The unit of distances in the user's unit: upper case for titles ("KM"), lower case after a
     * value ("km") when isLowerCase is true.
     */
    public static String getDistanceUnitSuffix(boolean isLowerCase) {
        String suffix = stringForResourceId(isDistanceUnitMetric() ? R.string.km_short : R.string.miles);
        return isLowerCase ? suffix.toLowerCase() : suffix.toUpperCase();
    }

    /**
     * True when the device language is not English and the app's texts come in that language.
     */
    public static boolean isDeviceLocaleSupported() {
        if (Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage())) {
            return false;
        }
        Configuration englishConfiguration = new Configuration(getResources().getConfiguration());
        englishConfiguration.setLocale(Locale.ENGLISH);
        String englishText = getContext().createConfigurationContext(englishConfiguration).getString(R.string.lets_go);
        return !englishText.equals(stringForResourceId(R.string.lets_go));
    }

    /***************** Store ******************/

    /**
     * Opens the store page of a package; the referrer tells the campaign and the app it came from.
     */
    public static void openGooglePlayForApp(Context context, String packageName, String campaign, String sourceBundleId) {
        String referrer = Uri.encode("utm_source=" + sourceBundleId + "&utm_campaign=" + campaign);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName + "&referrer=" + referrer));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName + "&referrer=" + referrer));
            if (!(context instanceof Activity)) {
                webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(webIntent);
            } catch (ActivityNotFoundException ignored) {
                Log.i("No app can open the store page of " + packageName);
            }
        }
    }

    public static boolean isAppInstalled(String bundleId) {
        try {
            getContext().getPackageManager().getPackageInfo(kAppIDPrefix + bundleId, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /***************** Share ******************/

    /**
     * Starts the share kit for a history record. code and originName tell where it was started.
     */
    public static void share(Context context, HistoryData historyData, String code, String originName) {
        String bundleId = getBundleId();
        boolean isMetric = isDistanceUnitMetric();

        ParamsObject paramsObject = new ParamsObject();
        paramsObject.setAppName(DataManager.sharedInstance().getAppName(bundleId));
        paramsObject.setAppIdentifier(bundleId);
        paramsObject.setAppLogoResourceID(AppearanceManager.sharedInstance().getAppIcon(context, bundleId, true, false));
        paramsObject.setLocationIdentifier(code);
        paramsObject.setLocationName(originName);
        paramsObject.setIsMeasurementUnitMetric(isMetric);
        paramsObject.setWeight(0);
        paramsObject.setReps(0);
        paramsObject.setDurationInMillis((long) (calculateDurationForWorkoutInfo(historyData.workOutInfo) * 1000));
        if (historyData.healthData != null) {
            double distance = historyData.healthData.distanceRunInKilometers;
            paramsObject.setDistanceInLongUnits(isMetric ? distance : convertKiloToMiles(distance));
            paramsObject.setCalories((int) Math.round(historyData.healthData.kilocaloriesBurnedDuringWorkout));
        }

        ArrayList<LocationPoint> route = new ArrayList<>();
        if (historyData.runLocationPointsArray != null) {
            for (RunningActivityLocation location : historyData.runLocationPointsArray) {
                if (location.getLocation() != null) {
                    route.add(new LocationPoint(location.getLocation().getLatitude(), location.getLocation().getLongitude(),
                            location.getRunningActivityLocationStatus() != RunningActivityLocation.RunningActivityLocationStatus.RunningActivityLocationStatusActive ? 1 : 0));
                }
            }
        }
        paramsObject.setRouteArray(route);

        Intent intent = new Intent(context, CategorySelectionActivity.class);
        intent.putExtra(kExtraParamsObject, paramsObject);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
