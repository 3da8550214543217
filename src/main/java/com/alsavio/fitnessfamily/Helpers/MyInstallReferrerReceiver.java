package com.alsavio.fitnessfamily.Helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the store's INSTALL_REFERRER broadcast and keeps its campaign fields, which are then
 * added to every analytics and popup parameter set.
 */
public class MyInstallReferrerReceiver extends BroadcastReceiver {

    private static final String PREF_KEY_INSTALL_REFERRER = "install_referrer";
    private static final String[] kReferrerFields = {"utm_source", "utm_medium", "utm_campaign", "utm_term", "utm_content"};

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            FitnessUtils.getSharedPreferences().edit().putString(PREF_KEY_INSTALL_REFERRER, referrer).apply();
        }
    }

    /**
     * Copies the stored referrer's fields into jsonObject; nothing when none was received.
     */
    public static void addInstallReferrerParametersToGivenJson(Context context, JSONObject jsonObject) {
        String referrer = FitnessUtils.getSharedPreferences().getString(PREF_KEY_INSTALL_REFERRER, null);
        if (referrer == null) {
            return;
        }
        Uri referrerUri = Uri.parse("?" + referrer);
        try {
            for (String field : kReferrerFields) {
                String value = referrerUri.getQueryParameter(field);
                if (value != null) {
                    jsonObject.put(field, value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
