// Stand-in for the maker's remote configuration library (com.nortedex.configurationfetcher). There is no
// configuration server here: every value comes from the defaults the app hands over, and a load ends at once.
package com.nortedex.configurationfetcher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class ConfigurationFetcher {

    private static final String KEY_FACEBOOK_APP_ID = "appIdKey";
    private static final String KEY_FACEBOOK_WEB_PAGE_SUFFIX = "WebPageSuffix";
    private static final String KEY_UNCONFIGURED_EVENTS_PERCENTAGE = "ANALYTICS_UNCONFIGURED_EVENTS_PERCENTAGE_0TO100";
    private static final String KEY_APP_LAUNCH_PERCENTAGE = "ANALYTICS_APP_LAUNCH_PERCENTAGE_0TO100";

    private static ConfigurationFetcher instance;

    private ConfigurationFetcherDefaultsDelegate defaults;

    public interface DidFinishLoadingAndInBackgroundListener {
        void onLoadingDoneAndStillInBackground();
    }

    /**
     * The community page to open: the page address and the part of the web address after the host.
     */
    public static class FacebookAppPageData {
        private final String appID;
        private final String webPageSuffix;

        FacebookAppPageData(String appID, String webPageSuffix) {
            this.appID = appID;
            this.webPageSuffix = webPageSuffix;
        }

        public String getAppID() {
            return appID;
        }

        public String getWebPageSuffix() {
            return webPageSuffix;
        }
    }

    /**
     * Percentages (0 to 100) of the events that are reported.
     */
    public static class AnalyticsPriority {
        private final int unConfiguredEventsPercentage;
        private final int appLaunchPercentage;

        AnalyticsPriority(int unConfiguredEventsPercentage, int appLaunchPercentage) {
            this.unConfiguredEventsPercentage = unConfiguredEventsPercentage;
            this.appLaunchPercentage = appLaunchPercentage;
        }

        public int getUnConfiguredEventsPercentage() {
            return unConfiguredEventsPercentage;
        }

        public int getAppLaunchPercentage() {
            return appLaunchPercentage;
        }
    }

    public static ConfigurationFetcher getInstance() {
        if (instance == null) {
            instance = new ConfigurationFetcher();
        }
        return instance;
    }

    public void initConfigurationFetcher(Context context, ConfigurationFetcherDefaultsDelegate defaults) {
        this.defaults = defaults;
    }

    /**
     * Nothing to fetch: the listener hears that loading is done, on the main thread.
     */
    public void loadConfigurationWithCallbackInBackground(final DidFinishLoadingAndInBackgroundListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onLoadingDoneAndStillInBackground());
    }

    /**
     * Nothing to fetch; a listener, when given, hears that loading is done.
     */
    public void loadConfigurationWithCallbackOnForeground(DidFinishLoadingAndInBackgroundListener listener) {
        if (listener != null) {
            listener.onLoadingDoneAndStillInBackground();
        }
    }

    public FacebookAppPageData getFacebookAppPageData() {
        Map<String, String> data = defaults.getDefaultFacebookAppData();
        return new FacebookAppPageData(data.get(KEY_FACEBOOK_APP_ID), data.get(KEY_FACEBOOK_WEB_PAGE_SUFFIX));
    }

    public AnalyticsPriority getAnalyticsPriority() {
        Map<String, Integer> priority = defaults.getDefaultAnalyticsPriority();
        return new AnalyticsPriority(priority.get(KEY_UNCONFIGURED_EVENTS_PERCENTAGE), priority.get(KEY_APP_LAUNCH_PERCENTAGE));
    }
}
