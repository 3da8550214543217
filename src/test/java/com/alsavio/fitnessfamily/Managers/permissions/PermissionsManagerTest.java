/*
 * Drives PermissionsManager.askForLocation on a bare AppCompatActivity and answers its request by
 * calling the activity's onRequestPermissionsResult directly. Robolectric's shadow supplies the
 * grant state that locationPermissionAvailable reads. The listener stores the name of the last
 * callback it received in outcome, and each test checks that name along with the grant state.
 */
package com.alsavio.fitnessfamily.Managers.permissions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The location request of LET'S GO: the host activity forwards no permission result, yet the
 * listener hears every outcome.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionsManagerTest {

    private AppCompatActivity activity;
    /**
     * Stays "none" until one of the listener's callbacks fires.
     */
    private String outcome = "none";

    private final OnPermissionsRequestListener listener = new OnPermissionsRequestListener() {
        @Override
        public void onGotPermissions() {
            outcome = "granted";
        }

        @Override
        public void onPermissionDenied() {
            outcome = "denied";
        }
    };

    @Before
    public void setUp() {
        // A bare AppCompatActivity, so any callback has to come through PermissionsManager itself.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * Answers the last request, which must ask for fine location first, with the same result for
     * both requested permissions.
     */
    private void answer(int fineResult) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{fineResult, fineResult});
    }

    @Test
    public void grantCallsOnGotPermissions() {
        PermissionsManager.getInstance(activity).askForLocation(listener);
        // Asking alone must not call the listener.
        assertEquals("none", outcome);

        // The grant is recorded before the answer is delivered, so the availability check
        // afterwards reads true.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        answer(PackageManager.PERMISSION_GRANTED);

        assertEquals("granted", outcome);
        assertEquals(true, PermissionsManager.getInstance(activity).locationPermissionAvailable());
    }

    @Test
    public void denialCallsOnPermissionDenied() {
        PermissionsManager.getInstance(activity).askForLocation(listener);
        answer(PackageManager.PERMISSION_DENIED);

        assertEquals("denied", outcome);
        assertEquals(false, PermissionsManager.getInstance(activity).locationPermissionAvailable());
    }

    @Test
    public void alreadyGrantedAnswersAtOnce() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PermissionsManager.getInstance(activity).askForLocation(listener);

        // When permission is already held, the listener is called during askForLocation, with no
        // request to answer.
        assertEquals("granted", outcome);
    }
}
