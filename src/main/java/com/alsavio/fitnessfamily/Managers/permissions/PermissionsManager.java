package com.alsavio.fitnessfamily.Managers.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Map;

/**
 * Asks for the app's runtime permissions for one activity. The answer comes back to this class
 * through the activity's result registry, so the listener is called without the activity having
 * to forward onRequestPermissionsResult.
 */
public class PermissionsManager {

    private static final String[] kLocationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final String kLocationRequestKey = "permissions_manager_location";

    private final Activity activity;

    private PermissionsManager(Activity activity) {
        this.activity = activity;
    }

    public static PermissionsManager getInstance(Activity activity) {
        return new PermissionsManager(activity);
    }

    public boolean locationPermissionAvailable() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean shouldShowRationalForLocation() {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Asks for fine and coarse location. The listener gets onGotPermissions when fine location is
     * granted (at once when it already is), else onPermissionDenied.
     */
    public void askForLocation(final OnPermissionsRequestListener listener) {
        if (locationPermissionAvailable()) {
            listener.onGotPermissions();
            return;
        }
        final ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
        ActivityResultLauncher<String[]> locationLauncher = ((ComponentActivity) activity).getActivityResultRegistry().register(kLocationRequestKey,
                new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> result) -> {
                    launcher[0].unregister();
                    if (Boolean.TRUE.equals(result.get(Manifest.permission.ACCESS_FINE_LOCATION))) {
                        listener.onGotPermissions();
                    } else {
                        listener.onPermissionDenied();
                    }
                });
        launcher[0] = locationLauncher;
        locationLauncher.launch(kLocationPermissions);
    }
}
