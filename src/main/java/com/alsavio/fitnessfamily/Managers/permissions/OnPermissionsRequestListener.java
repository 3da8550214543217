package com.alsavio.fitnessfamily.Managers.permissions;

/**
 * Told how a permission request ended. Override what is needed; both do nothing here.
 */
public class OnPermissionsRequestListener {

    public void onGotPermissions() {
    }

    public void onPermissionDenied() {
    }
}
