package com.nortedex.sharedutils.version;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that keeps the app's version history as a JSON list in SharedPreferences. At startup
 * it appends the current version code once, together with its last update time.
 */
public class VersionTracking {
    private SharedPreferences sharedPreferences;

    private static VersionTracking INSTANCE;
    private static final String PREF_KEY_VERSIONS_ARRAY_JSON = "pref_versions_array_key";
    public static final String KEY_VERSIONS_HISTORY = "versionHistory";

    private VersionUtilsDelegate versionUtilsDelegate;
    private ArrayList<AppVersion> versionsArray;

    /**
     * Throws until one of the makeInstance overloads has run.
     */
    public static VersionTracking getInstance(){
        if(INSTANCE == null){
            throw new RuntimeException("you must init with VersionUtils.makeInstance()");
        }
        return INSTANCE;
    }

    private VersionTracking() {
    }

    /**
     * make instance for fresh integrated component.
     * @param context
     */
    public static void makeInstance(Context context, SharedPreferences sharedPreferences, VersionUtilsDelegate versionUtilsDelegate){
        // The delegate's production-integration flag decides which overload is allowed. Calling
        // the other one throws before any state is created.
        if(versionUtilsDelegate.wasVersionUtilsIntegratedDuringProduction()){
            throw new RuntimeException("Component was integrated during production. You need to to call makeInstance(Context , SharedPreferences, VersionUtilsDelegate, boolean)");
        }
        createInstance(context,sharedPreferences,versionUtilsDelegate, true);
    }

    /**
     * make an instance for existing component. that was integrated during production. <br>
     * @param context
     * @param skipPreIntegrationVersion when false and no history is stored yet, a version with code 0
     *                                  dated at the first install time is recorded before the current version.
     */
    public static void makeInstance(Context context, SharedPreferences sharedPreferences, VersionUtilsDelegate versionUtilsDelegate, boolean skipPreIntegrationVersion){
        if(!versionUtilsDelegate.wasVersionUtilsIntegratedDuringProduction()){
            throw new RuntimeException("Component was NOT integrated during production. You need to to call makeInstance(Context , SharedPreferences, VersionUtilsDelegate)");
        }
        createInstance(context,sharedPreferences,versionUtilsDelegate, skipPreIntegrationVersion);
    }

    private static void createInstance(Context context, SharedPreferences sharedPreferences, VersionUtilsDelegate versionUtilsDelegate, boolean skipPreIntegrationVersion){
        // Only the first call builds the instance. Later calls are ignored, even when they pass
        // different preferences or a different delegate.
        if(INSTANCE == null){
            INSTANCE = new VersionTracking();
            INSTANCE.sharedPreferences = sharedPreferences;
            INSTANCE.versionUtilsDelegate = versionUtilsDelegate;
            // The stored history must be loaded before addVersion. Both its empty-history check
            // and its duplicate check read versionsArray.
            INSTANCE.loadVersionsArray();
            INSTANCE.addVersion(context,skipPreIntegrationVersion);
        }
    }

    public ArrayList<AppVersion> getVersionsArray() {
        // Returns a shallow copy, so callers can reorder or remove items without touching the
        // stored list. The AppVersion objects themselves are shared.
        return new ArrayList<>(versionsArray);
    }

    private void loadVersionsArray() {
        String savedArrayJson = sharedPreferences != null ? sharedPreferences.getString(PREF_KEY_VERSIONS_ARRAY_JSON ,null) : null;
        Gson gson = new Gson();
        // A missing preference, or no preferences at all, gives a null JSON string, for which Gson
        // returns null. That case becomes an empty list below.
        versionsArray = gson.fromJson(savedArrayJson, new TypeToken<ArrayList<AppVersion>>() {}.getType());
        if(versionsArray == null){
            versionsArray = new ArrayList<>();
        }
    }

    private void saveToSharedPrefAsJson() {
        Gson gson = new Gson();
        String json = gson.toJson(versionsArray);
        // With null preferences the history is kept only in memory for this process.
        if (sharedPreferences != null) {
            sharedPreferences.edit().putString(PREF_KEY_VERSIONS_ARRAY_JSON, json).apply();
        }
    }

    private boolean addVersion(Context context, boolean skipPreIntegrationVersion){
        try {
            // The code-0 entry, dated at first install, is added only while the history is empty.
            // Once saved, the list is non-empty, so it is never added again.
            if(!skipPreIntegrationVersion && versionsArray.size() == 0){
                AppVersion pre_integration_version = new AppVersion();
                pre_integration_version.versionCode = 0;
                PackageInfo packageInfo = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0);
                pre_integration_version.date = packageInfo.firstInstallTime;
                addNewAppVersion(pre_integration_version);
            }
            AppVersion current_version = new AppVersion();
            current_version.versionCode = versionUtilsDelegate.getAppVersionCode();
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            current_version.date = packageInfo.lastUpdateTime;
            // The duplicate check relies on AppVersion equality. The method returns true only when
            // a new entry was appended and saved.
            if(!versionsArray.contains(current_version)){
                addNewAppVersion(current_version);
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void addNewAppVersion(AppVersion version) {
        if(version == null) return;

        versionsArray.add(version);
        saveToSharedPrefAsJson();
    }

    /**
     * Ask if the current app_version_code was any older version installed in the past.
     * @param app_version_code
     * @return true if there is a version code thats smaller then app_version_code
     */
    public boolean isLowerVersionAvailable(int app_version_code) {
        // A recorded code-0 pre-integration entry counts as lower than any code that passes this
        // check.
        checkVersionCode(app_version_code);
        for(AppVersion version : versionsArray){
            if(version.getVersionCode() < app_version_code){
                return true;
            }
        }
        return false;
    }

    /**
     * Check if a certain version was installed before.
     * @param app_version_code
     * @return true if the version exists in the versions array
     */
    public boolean versionWasInstalled(int app_version_code){
        checkVersionCode(app_version_code);
        for(AppVersion version : versionsArray){
            if(version.getVersionCode() == app_version_code){
                return true;
            }
        }
        return false;
    }

    /**
     * get a version object by it's code.
     * @param version_code
     * @return the the version object that represent this version_code in the versions History, null if not in versions history.
     */
    public AppVersion getVersionByCode(int version_code){
        // No range check here. Returns the first entry with a matching code, or null.
        for(AppVersion version : versionsArray){
            if(version.getVersionCode() == version_code){
                return version;
            }
        }
        return null;
    }

    private void checkVersionCode(int app_version_code){
        // Codes equal to the first supported code pass. For example, with a first code of 120, 119
        // throws and 120 passes.
        if(app_version_code < versionUtilsDelegate.getFirstProductionVersionCodeUsedWithVersionUtilsComponent()){
            throw new RuntimeException("version code "+app_version_code+" is'nt supported. " +
                    "versionCode must be greater than "+versionUtilsDelegate.getFirstProductionVersionCodeUsedWithVersionUtilsComponent()
                    +" which is the first version code used with this component.");
        }
    }

    public void addVersionTrackingParamsToGivenJson(Map<String, Object> eventProperties) {
        JSONObject versionHistory = new JSONObject();
        try {
            for(AppVersion version : VersionTracking.getInstance().getVersionsArray()){
                // Keys are dates as strings and values are version codes as strings. Two entries
                // with the same date leave only the later one, because put replaces the earlier
                // value.
                versionHistory.put(String.valueOf(version.getDate()),String.valueOf(version.getVersionCode()));
            }
            eventProperties.put(KEY_VERSIONS_HISTORY,versionHistory);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
