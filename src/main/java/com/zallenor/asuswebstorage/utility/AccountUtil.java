/*
 * Reads the app-lock PIN from the private "pwdkey" preferences file and tells whether one is set.
 */
package com.zallenor.asuswebstorage.utility;

import android.content.Context;

import com.zallenor.asuswebstorage.settings.SettingsKeys;

/**
 * The app lock of the account: the PIN the PIN screen stores in the "pwdkey" preferences.
 */
public class AccountUtil {

    /** The value stored under key by the PIN screen; "" when none is set. */
    public static String getDefaultFolder(Context context, String userId, String key) {
        String value = context.getSharedPreferences("pwdkey", Context.MODE_PRIVATE).getString(key, "");
        // Callers always get a non-null string, "" meaning no value.
        return value == null ? "" : value;
    }

    /** True while the app lock is on, so returning to the app asks for the PIN. */
    public static boolean hasSession(Context context) {
        // A PIN of only spaces counts as unset, because isNullOrEmpty trims before checking the
        // length.
        return !LinkUtils.isNullOrEmpty(getDefaultFolder(context, null, SettingsKeys.passwordKey));
    }
}
