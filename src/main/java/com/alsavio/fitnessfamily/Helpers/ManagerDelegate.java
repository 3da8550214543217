package com.alsavio.fitnessfamily.Helpers;

/**
 * Told by DataManager.initialLoadWithDelegate when the plan, settings and history are loaded. The
 * call may come from a background thread.
 */
public interface ManagerDelegate {
    void managerDidFinishLoading();
}
