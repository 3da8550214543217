/*
 * Opens the UserVoice support screens from an Activity when the network is reachable, and shows a
 * no-internet alert otherwise. Before each launch it rebuilds the SDK config: the forum and idea
 * posting are hidden, the topic comes from build config, and custom fields are attached, then
 * UserVoice.init is called. The fields are app version code and name, OS API level, device model,
 * premium state and any active purchases. Purchase data is read through
 * LocalIAManager.getInstance, which throws unless LocalIAManager.makeInstance ran earlier.
 */
package com.alsavio.fitnessfamily.Helpers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.alsavio.fitnessfamily.BuildConfig;
import com.alsavio.fitnessfamily.Managers.LocalIAManager;
import com.alsavio.fitnessfamily.R;
import com.uservoice.uservoicesdk.Config;
import com.uservoice.uservoicesdk.UserVoice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserVoiceUtils {
    private static final String KEY_VERSION_NAME = "Version name";
    private static final String KEY_APP_VERSION = "App version";
    private static final String KEY_OS_VERSION = "OS version";
    private static final String KEY_DEVICE_TYPE = "Device type";
    private static final String KEY_IS_PREMIUM = "Is Premium";
    private static final String KEY_ACTIVE_IN_APPS = "Active in apps";
    private static final String KEY_APP_NAME = "App Name";

    public static void launchContactUs(Activity activity) {
        if (FitnessUtils.isNetworkAvailable()) {
            initializeUserVoice(activity);
            UserVoice.launchContactUs(activity);
            // Called right after the launch so it applies to that screen change: the support
            // screen slides up while the current one stays still.
            activity.overridePendingTransition(R.anim.slide_in_up, R.anim.no_anim);
        } else {
            FitnessUtils.showNoInternetAlert(activity);
        }
    }

    public static void launchUserVoice(Activity activity) {
        if (FitnessUtils.isNetworkAvailable()) {
            initializeUserVoice(activity);
            UserVoice.launchUserVoice(activity);
            activity.overridePendingTransition(R.anim.slide_in_up, R.anim.no_anim);
        } else {
            FitnessUtils.showNoInternetAlert(activity);
        }
    }

    /**
     * Runs again before every launch, so the fields show the premium and purchase state at that
     * moment rather than at app start.
     */
    public static void initializeUserVoice(Context context) {
        Config config = new Config("helpdesk.example");
        config.setShowForum(false);
        config.setShowPostIdea(false);
        config.setTopicId(BuildConfig.USER_VOICE_TOPIC_ID);

        Map<String, String> data = getDeviceInfoForSupport();

        // Adds its key to the same map that was just filled, so every field goes to UserVoice in
        // one setCustomFields call.
        addActiveInApps(data);

        config.setCustomFields(data);
        UserVoice.init(config, context);
    }

    private static void addActiveInApps(Map<String, String> data) {
        List<String> activeInApps = LocalIAManager.getInstance().listActiveInApp();
        activeInApps.addAll(LocalIAManager.getInstance().listActiveSubscription());

        // The key is left out when there are no in-app items or subscriptions. With two items the
        // value reads like "[a, b]" from List.toString.
        if(activeInApps.size()>0) {
            data.put(KEY_ACTIVE_IN_APPS, activeInApps.toString());
        }
    }

    private static Map<String, String> getDeviceInfoForSupport(){
        // Empty defaults mean a failed package lookup still sends both version fields, just blank.
        String currentVersionCode = "",currentVersionName="";
        boolean isPremium;

        try {
            currentVersionCode = Integer.toString(FitnessApplication.getContext().getPackageManager().getPackageInfo(FitnessApplication.getContext().getPackageName(), 0).versionCode);
            currentVersionName = FitnessApplication.getContext().getPackageManager().getPackageInfo(FitnessApplication.getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Returns false while LocalIAManager has no instance yet, which gives "NO".
        isPremium = LocalIAManager._isPremium();

        String isPremiumString;
        if (isPremium){
            isPremiumString = "YES";
        }else  {
            isPremiumString = "NO";
        }

        Map<String, String> data = new HashMap<>();
        data.put(KEY_APP_VERSION,        currentVersionCode);
        data.put(KEY_VERSION_NAME,        currentVersionName);
        // API level number, such as 33, not the release name.
        data.put(KEY_OS_VERSION,         String.valueOf(android.os.Build.VERSION.SDK_INT));
        data.put(KEY_DEVICE_TYPE,       Build.MODEL);
        data.put(KEY_IS_PREMIUM,        isPremiumString);
        data.put(KEY_APP_NAME,        "21K Runner");
        return data;
    }
}
