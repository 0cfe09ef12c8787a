/*
 * A stateless static check that returns at the first sign found, trying the build tags before the
 * file system.
 */
package com.zallenor.asuswebstorage.utility;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * Detects a rooted device: a test-keys build or a su binary in one of the places rooting tools
 * put it.
 */
public class DeviceSecurityUtil {
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su",
            "/data/local/xbin/su", "/data/local/bin/su", "/system/app/Superuser.apk"
    };

    public static boolean isDeviceRooted(Context context) {
        // Null tags skip straight to the path checks.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            // Only existence is tested; the file is not opened or run.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
