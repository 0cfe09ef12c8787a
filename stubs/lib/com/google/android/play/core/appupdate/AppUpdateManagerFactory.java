/*
 * Stand-in for Play Core's in-app update API (com.google.android.play:core), which no registry
 * here serves and whose store cannot run here. Written from the app's calls
 * (utility/ThemeUtils): the store answers that no update is available.
 */
package com.google.android.play.core.appupdate;

import android.content.Context;

import com.google.android.play.core.tasks.Task;

public class AppUpdateManagerFactory {
    private static final int UPDATE_NOT_AVAILABLE = 1;

    public static AppUpdateManager create(Context context) {
        // Ignores the context and always answers not available, unlike Play Core, which asks the
        // store.
        return () -> new Task<>(new AppUpdateInfo(UPDATE_NOT_AVAILABLE, 0));
    }
}
