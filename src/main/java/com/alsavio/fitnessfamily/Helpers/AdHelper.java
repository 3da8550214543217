/*
 * Manages a banner ad for each screen and one interstitial shared across the app, skipping or
 * hiding ads whenever FitnessUtils reports them disabled. Each instance adds itself to a static
 * list of removal listeners in initAd. The static notifyOnRemoval walks that list so every
 * registered banner hides itself and its remove-ads view. The interstitial is created on the first
 * loadInterstitialAd call, shown only once loaded, and reloaded after each close by its listener.
 * The static list holds each instance until unregisterAdForInAppChanges removes it.
 */
package com.alsavio.fitnessfamily.Helpers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class AdHelper extends AdListener implements OnAdsRemovedListener {

    /**
     * Shared by all callers and created only once, so the adID passed to later loadInterstitialAd
     * calls is ignored.
     */
    private static InterstitialAd interstitial;
    /**
     * Created on the first add; it stays null if nothing has ever registered.
     */
    private static ArrayList<OnAdsRemovedListener> mAdsRemovedListenersList;

    public interface OnAdsRemovedUpdateViewsListener {
        void adsCleared();
    }

    private OnAdsRemovedUpdateViewsListener mOnAdsRemovedUpdateViewsListener;
    private AdView mAdView;
    private View removeAds;
    private Context mContext;

    public void setOnAdsRemovedUpdateViewsListener(OnAdsRemovedUpdateViewsListener adsRemovedUpdateViewsListener) {
        mOnAdsRemovedUpdateViewsListener = adsRemovedUpdateViewsListener;
    }

    @Override
    public void onAdsRemoved() {
        // Relies on initAd having set mAdView; adsCleared is reported only when a remove-ads view
        // was given.
        mAdView.setVisibility(View.GONE);
        if (removeAds != null) {
            removeAds.setVisibility(View.GONE);
            if (mOnAdsRemovedUpdateViewsListener != null) {
                mOnAdsRemovedUpdateViewsListener.adsCleared();
            }
        }
    }

    public static void notifyOnRemoval() {
        // Does nothing unless ads are disabled at the time of the call. Listeners run in
        // registration order, and a listener added twice runs twice.
        if(FitnessUtils.isAdsDisabled() && mAdsRemovedListenersList != null) {
            for(OnAdsRemovedListener listener : mAdsRemovedListenersList) {
                listener.onAdsRemoved();
            }
        }
    }

    public static void addAdRemovedListener(OnAdsRemovedListener listener) {
        if(mAdsRemovedListenersList == null) {
            mAdsRemovedListenersList = new ArrayList<>();
        }
        // There is no duplicate check, so each call to initAd on the same instance adds it again.
        mAdsRemovedListenersList.add(listener);
    }

    public static void removeAdRemovedListener(OnAdsRemovedListener listener) {
        if(mAdsRemovedListenersList == null) {
            return;
        }
        // ArrayList.remove drops only the first matching entry.
        mAdsRemovedListenersList.remove(listener);
    }

    public AdHelper(Context context) {
        mContext = context;
    }

    public void initAd(AdView adView, ViewGroup removeAds) {
        mAdView = adView;
        this.removeAds = removeAds;
        registerAdForInAppChanges();
        if (adView == null) {
            throw new RuntimeException("You must initiate mAdView (could be: mAdView = findViewById(R.id.adView)");
        }
        // When ads are disabled no request is made, and the banner and the remove-ads view are
        // hidden at once.
        if (!FitnessUtils.isAdsDisabled()) {
            adView.setAdListener(this);
            AdRequest adRequest = getAdRequest();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
            if (removeAds != null) {
                removeAds.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns at once when ads are disabled; otherwise every call issues a new load on the shared
     * interstitial.
     */
    public static void loadInterstitialAd(Context context, String adID) {
        if(FitnessUtils.isAdsDisabled())
            return;

        Log.i("loadInterstitialAd");

        if (interstitial == null) {
            interstitial = new InterstitialAd(context);
            interstitial.setAdUnitId(adID);
            interstitial.setAdListener(new InterstitialAdListener());
        }
        AdRequest adRequest = getAdRequest();

        interstitial.loadAd(adRequest);
    }

    public static void showInterstitialAd() {
        // Shows nothing if the interstitial was never created or has not finished loading.
        if(!FitnessUtils.isAdsDisabled() && interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    /**
     * Every request is a fresh default request with no extra options.
     */
    private static AdRequest getAdRequest() {
        return new AdRequest.Builder()
            .build();
    }

    public void unregisterAdForInAppChanges() {
        removeAdRemovedListener(this);
    }

    public void registerAdForInAppChanges() {
        AdHelper.addAdRemovedListener(this);
    }

    /*********************************** AdListener ********************************************/

    @Override
    public void onAdClosed() {
        Log.i("AdHelper onAdClosed");
    }

    @Override
    public void onAdLoaded() {
        Log.i("AdHelper onAdLoaded");
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        Log.i("AdHelper onAdFailedToLoad with code " + errorCode);
    }

    @Override
    public void onAdLeftApplication() {
        Log.i("AdHelper onAdLeftApplication");
    }

    @Override
    public void onAdOpened() {
        Log.i("AdHelper onAdOpened");
    }

    /********************************* InterstitialAdListener **********************************/

    private static class InterstitialAdListener extends AdListener {

        @Override
        public void onAdClosed() {
            // Loads a new ad after each close so one is ready for the next show;
            // showInterstitialAd still checks whether ads are disabled before showing it.
            requestNewInterstitial();
        }

        @Override
        public void onAdLoaded() {
            Log.i("interstitial loaded");
        }

        private void requestNewInterstitial() {
            AdRequest adRequest = getAdRequest();
            interstitial.loadAd(adRequest);
        }
        @Override
        public void onAdFailedToLoad(int errorCode) {
            Log.i("interstitial failed to load");
        }
    }
}
