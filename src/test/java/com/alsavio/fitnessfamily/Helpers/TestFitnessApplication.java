package com.alsavio.fitnessfamily.Helpers;

import android.content.Context;

import androidx.core.content.FileProvider;

import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

/**
 * Robolectric's host for FitnessApplication (Robolectric picks the Test-prefixed class by name). Unlike a device,
 * Robolectric creates every receiver of the manifest before Application.onCreate, and RemindersBroadcastReceiver reads
 * the app's resources while its class loads: the host hands the app its context as soon as it is attached.
 * Each test also gets new app folders while FileProvider keeps, in a static cache, the folders of the first test
 * that shared a file: the host empties that cache, as a device's new process starts with it empty.
 */
public class TestFitnessApplication extends FitnessApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        ReflectionHelpers.setStaticField(FitnessApplication.class, "context", this);
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }
}
