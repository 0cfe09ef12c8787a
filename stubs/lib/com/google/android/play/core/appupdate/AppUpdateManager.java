/*
 * Stand-in for Play Core's AppUpdateManager (see AppUpdateManagerFactory).
 */
package com.google.android.play.core.appupdate;

import com.google.android.play.core.tasks.Task;

/**
 * Offers only getAppUpdateInfo; Play Core's manager also starts and completes update flows.
 */
public interface AppUpdateManager {
    Task<AppUpdateInfo> getAppUpdateInfo();
}
