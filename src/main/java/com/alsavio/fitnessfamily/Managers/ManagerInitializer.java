/*
 * Starts the app's shared managers on one of two paths. The foreground path calls every manager's
 * setup in sequence and marks the app initialized at once, without waiting for any load to finish.
 * The background path builds one instance that acts as the listener for data, configuration and
 * billing completion, and records each as a flag. Only when all three flags are set does it mark
 * the app initialized and notify the caller. A 3-second timer counts configuration as done when
 * the fetch is slow, so a missing configuration response alone cannot hold up startup.
 */
package com.alsavio.fitnessfamily.Managers;

import android.content.Context;
import android.os.Handler;

import com.alsavio.fitnessfamily.Helpers.ConfigurationFetcherDefaults;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Helpers.LocalRateUsManagerHelper;
import com.alsavio.fitnessfamily.Helpers.ManagerDelegate;
import com.alsavio.fitnessfamily.Helpers.UserVoiceUtils;
import com.alsavio.fitnessfamily.Managers.InApp.InAppManagerDelegate;
import com.nortedex.configurationfetcher.ConfigurationFetcher;
import com.nortedex.rateusmanager.RateUsManager;
import com.nortedex.sharedutils.Log;
import com.nortedex.sharedutils.version.VersionTracking;

import moreapps.clearskyapps.com.moreapps.MoreAppsManager;

/**
 * One instance serves as the completion listener for the data manager, the configuration fetcher
 * and the more-apps loader, so the flags below are state shared between those callbacks.
 */
public class ManagerInitializer implements ManagerDelegate, ConfigurationFetcher.DidFinishLoadingAndInBackgroundListener, MoreAppsManager.DidFinishLoadingAndInBackgroundListener {
    private Context context;
    private OnAllManagersInitialized onAllManagersInitialized;

    /**
     * Per-run readiness flags. Each is set by its own callback, and checkProgress needs all three
     * to be true.
     */
    private boolean dataManagerInitialized;
    private boolean configurationFetcherInitialized;
    private boolean inAppsManagerInitialized;

    /**
     * Static and shared by every path. The foreground path sets it straight away, while the
     * background path sets it only after all three flags are true.
     */
    private static boolean isInitialized;

    public static boolean isInitialized() {
        return isInitialized;
    }

    /**
     * Synchronous variant. Data, more-apps and configuration are started with no completion
     * listener, and the empty billing delegate means nothing waits for billing.
     */
    public static void initializedInForeground(Context context) {
        if (!isInitialized) {
            saveAppVersion(context);
            RateUsManager.init(new LocalRateUsManagerHelper());
            ConfigurationFetcher.getInstance().initConfigurationFetcher(context, new ConfigurationFetcherDefaults());
            DataManager.sharedInstance().loadManagersData();
            MoreAppsManager.sharedInstance().initManager(context, FitnessUtils.getSharedPreferences(), FitnessUtils.getBundleId(), false, false);
            MoreAppsManager.sharedInstance().loadMoreApps(null);
            LocalIAManager.makeInstance(context, new InAppManagerDelegate() {
                @Override
                public void onBillingInitialized() {

                }
            });
            UserVoiceUtils.initializeUserVoice(context);
            LocalActivityManager.getInstance().init(context);
            LocalRemoteComponentSelection.getInstance().init(context);
            LocalPremiumPopupLogic.getInstance().preLoad(context);
            isInitialized = true;
        }
    }

    /**
     * When initialization already happened, the callback runs immediately on the caller's thread.
     * Otherwise a fresh instance tracks this run's progress and calls back later.
     */
    public static void initializedInBackground(Context context, OnAllManagersInitialized onAllManagersInitialized) {
        if (!isInitialized) {
            new ManagerInitializer(context, onAllManagersInitialized).execute();
        } else {
            onAllManagersInitialized.onManagersInitialized();
        }
    }

    private ManagerInitializer(Context context, OnAllManagersInitialized onAllManagersInitialized) {
        this.context = context;
        this.onAllManagersInitialized = onAllManagersInitialized;
    }

    private void execute() {

        saveAppVersion(context);

        RateUsManager.init(new LocalRateUsManagerHelper());
        ConfigurationFetcher.getInstance().initConfigurationFetcher(context, new ConfigurationFetcherDefaults());
        ConfigurationFetcher.getInstance().loadConfigurationWithCallbackInBackground(this);

        DataManager.sharedInstance().initialLoadWithDelegate(this);

        MoreAppsManager.sharedInstance().initManager(context, FitnessUtils.getSharedPreferences(), FitnessUtils.getBundleId(), false, false);
        MoreAppsManager.sharedInstance().loadMoreAppsWithCallbackInBackground(this);
        LocalActivityManager.getInstance().init(context);
        LocalRemoteComponentSelection.getInstance().init(context);
        LocalPremiumPopupLogic.getInstance().preLoad(context);

        Log.i("rate us analytics manager initialized");

        // The guard makes repeated billing callbacks count only once toward progress. UserVoice
        // setup still runs on every callback.
        LocalIAManager.makeInstance(context, new InAppManagerDelegate() {
            @Override
            public void onBillingInitialized() {
                if (!inAppsManagerInitialized) {
                    inAppsManagerInitialized = true;
                    checkProgress();
                }
                UserVoiceUtils.initializeUserVoice(context);
            }
        });

        // new Handler() binds to the calling thread's Looper, so execute must run on a thread that
        // has one. After 3000 ms the configuration step counts as done even if the fetch has not
        // returned, and the late fetch callback then skips its own count.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!configurationFetcherInitialized) {
                    configurationFetcherInitialized = true;
                    checkProgress();
                }
            }
        }, 3000);
    }

    /**
     * Reached from each of the three completion callbacks in any order. Only the call that finds
     * all three flags true marks initialization and notifies the caller. The null check allows a
     * run with no listener.
     */
    private void checkProgress() {
        if (dataManagerInitialized && configurationFetcherInitialized && inAppsManagerInitialized) {
            isInitialized = true;
            if (onAllManagersInitialized != null) {
                onAllManagersInitialized.onManagersInitialized();
            }
        }
    }

    //Data Manager Delegate
    @Override
    public void managerDidFinishLoading() {
        Log.i("data manager initialized");
        dataManagerInitialized = true;
        checkProgress();
    }

    //Configuration Fetcher Delegate
    @Override
    public void onLoadingDoneAndStillInBackground() {
        Log.i("configuration fetcher initialized");
        // A fetch that returns after the timeout has already been counted.
        if (!configurationFetcherInitialized) {
            configurationFetcherInitialized = true;
            checkProgress();
        }
    }

    //Only here to complete implementing the interface, nothing is done on this callback
    @Override
    public void onLoadingFinishAndStillInBackground() {

    }

    /**
     * The app counts as a new install when the "app_install_event_tracked" preference is absent,
     * because the lookup defaults to false. This method only reads that key and never writes it.
     */
    private static void saveAppVersion(Context context){
        boolean isNewInstall = !FitnessUtils.getSharedPreferences().getBoolean("app_install_event_tracked",false);
        VersionTracking.makeInstance(context,FitnessUtils.getSharedPreferences(), new VersionUtilsDelegate(), isNewInstall);
    }

    public interface OnAllManagersInitialized {
        void onManagersInitialized();
    }
}
