/*
 * Supplies fallback configuration to the configuration fetcher library: the app id from
 * FitnessUtils, placeholder Facebook page data, analytics sampling percentages and the default
 * in-app products. Every call builds and returns a new map or value.
 */
package com.alsavio.fitnessfamily.Helpers;

import com.nortedex.configurationfetcher.ConfigurationFetcherDefaultsDelegate;
import com.nortedex.configurationfetcher.InAppProduct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ConfigurationFetcherDefaults implements ConfigurationFetcherDefaultsDelegate {

    @Override
    public String getAppID() {
        return FitnessUtils.getBundleId();
    }

    @Override
    public Map<String, String> getDefaultFacebookAppData() {
        Map<String, String> facebookMap = new HashMap<String, String>();
        facebookMap.put("appIdKey", "https://www.facebook.com/example.apps");
        facebookMap.put("WebPageSuffix", "example.apps");
        return facebookMap;
    }

    @Override
    public Map<String, Integer> getDefaultAnalyticsPriority() {
        Map<String, Integer> analyticsMap = new HashMap<String, Integer>();
        // Both values sit at 100, the top of the 0 to 100 range that the keys name.
        analyticsMap.put("ANALYTICS_UNCONFIGURED_EVENTS_PERCENTAGE_0TO100", 100);
        analyticsMap.put("ANALYTICS_APP_LAUNCH_PERCENTAGE_0TO100", 100);
        return analyticsMap;    }

    @Override
    public ArrayList<InAppProduct> getDefaultsInAppPackages() {
        // Returns null rather than an empty list, so there are no default in-app products and
        // callers get null.
        return null;
    }
}
