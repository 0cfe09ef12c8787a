/*
 * Reports the app as backgrounded unless the ActivityManager lists a process named like the
 * package with foreground importance; the Activity overload delegates.
 */
package com.zallenor.asuswebstorage.utility;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Whether the app's process is in the background (none of its screens is in front).
 */
public class AppProcessUtil {

    public static boolean isAppInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager or a null process list counts as background.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())) {
                // Only IMPORTANCE_FOREGROUND counts as in front, so a merely visible process is
                // reported as background.
                return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        // No process named exactly like the package was listed.
        return true;
    }

    public static boolean isActivityInBackground(Activity activity) {
        return isAppInBackground(activity);
    }
}
