// Stand-in for the maker's billing library (com.nortedex.inappslib). There is no store here: billing reports ready,
// the product list loads empty and no purchase is owned, so it answers unpaid. Only the features that the app itself
// grants through its delegate count.
package com.nortedex.inappslib;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class IAManager {

    protected static IAManager instance;

    private final Context context;
    private final IiaManagerDelegate delegate;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private volatile boolean inAppsLoaded;

    public static class IACallback {
        public void onRestore(boolean restoreStatus) {
        }

        public void onBillingError(int errorCode, Throwable error) {
        }
    }

    protected IAManager(Context context, IiaManagerDelegate delegate) {
        this.context = context;
        this.delegate = delegate;
    }

    /**
     * Starts billing for the instance the subclass made; the delegate hears onBillingInitialized on the main
     * thread. Returns false when there is no instance yet.
     */
    public static boolean makeInstance() {
        if (instance == null) {
            return false;
        }
        final IAManager manager = instance;
        manager.handler.post(() -> manager.delegate.onBillingInitialized());
        return true;
    }

    /**
     * True only when the app grants the feature itself: no product is owned.
     */
    public boolean isPremiumForFeature(String feature) {
        return getAppSpecificFeatures().contains(feature);
    }

    /**
     * This manager starts no purchase flow, so no result is its own.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * There is nothing to restore: reports so on the main thread.
     */
    public void restore(final IACallback callback) {
        handler.post(() -> callback.onRestore(false));
    }

    public boolean inAppsLoaded() {
        return inAppsLoaded;
    }

    /**
     * The store's product list is empty here, so it is loaded at once.
     */
    public void loadIAPList(Context context) {
        inAppsLoaded = true;
    }

    /**
     * Premium state and ids. Prices and currency come from the store's product list, which is empty, so they are
     * left out.
     */
    public void addFitnessStoreParamsToGivenJson(Map<String, Object> json) {
        HashSet<String> features = getAppSpecificFeatures();
        json.put("isPremium", !features.isEmpty());
        json.put("Current Premium Id", features.isEmpty() ? "" : features.iterator().next());
        json.put("Current Premium Ids", features.toString());
        json.put("Current Premium product Id", "");
        json.put("Current Premium Products Ids", listActiveInApp().toString());
    }

    /**
     * Owned one-time products: none.
     */
    public List<String> listActiveInApp() {
        return new ArrayList<>();
    }

    /**
     * Owned subscriptions: none.
     */
    public List<String> listActiveSubscription() {
        return new ArrayList<>();
    }

    private HashSet<String> getAppSpecificFeatures() {
        HashSet<String> features = new HashSet<>();
        delegate.addAppSpecificFeatures(context, features);
        return features;
    }
}
