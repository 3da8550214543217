package com.alsavio.fitnessfamily.Helpers;

import android.content.Context;

import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's host for FitnessApplication (Robolectric picks the Test-prefixed class by name). Unlike a device,
 * Robolectric creates every receiver of the manifest before Application.onCreate, and RemindersBroadcastReceiver reads
 * the app's resources while its class loads: the host hands the app its context as soon as it is attached.
 */
public class TestFitnessApplication extends FitnessApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        ReflectionHelpers.setStaticField(FitnessApplication.class, "context", this);
    }
}
