package com.nortedex.usermanager.model.permissions;

/**
 * A permission request waiting on the user's answer to its rationale: proceed asks for the
 * permission, cancel gives up.
 */
public interface PermissionRequest {
    void proceed();

    void cancel();
}
