// Stand-in for the maker's remote configuration library (com.nortedex.configurationfetcher): the app's defaults.
package com.nortedex.configurationfetcher;

import java.util.ArrayList;
import java.util.Map;

public interface ConfigurationFetcherDefaultsDelegate {
    String getAppID();

    Map<String, String> getDefaultFacebookAppData();

    Map<String, Integer> getDefaultAnalyticsPriority();

    ArrayList<InAppProduct> getDefaultsInAppPackages();
}
