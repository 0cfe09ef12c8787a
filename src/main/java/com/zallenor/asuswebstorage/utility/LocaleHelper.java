/*
 * Reads the current locale from a context's resource configuration and formats it as language and
 * country joined by an underscore.
 */
package com.zallenor.asuswebstorage.utility;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

/**
 * Locale of the app's resources.
 */
public final class LocaleHelper {
    public static final LocaleHelper INSTANCE = new LocaleHelper();

    private LocaleHelper() {
    }

    public static String getLocaleString(Context context) {
        Locale locale = getLocale(context);
        // The country part may be empty, so a configuration holding only "en" gives "en_"; the
        // underscore is always present.
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    /**
     * On API 24 and above the configuration holds a locale list whose first entry is the primary
     * locale; older releases only expose the single locale field.
     */
    public static Locale getLocale(Context context) {
        Locale locale;
        int deviceSDKVersion = Build.VERSION.SDK_INT;
        Configuration configuration = context.getResources().getConfiguration();
        if (deviceSDKVersion >= 24) {
            locale = configuration.getLocales().get(0);
            return locale;
        }

        locale = configuration.locale;
        return locale;
    }
}
