/*
 * Both helpers are static and stateless: logEvent writes one info line per event, and
 * getFolderName builds a label to put in an event's parameters.
 */
package com.zallenor.asuswebstorage.utility;

import android.content.Context;

import androidx.collection.ArrayMap;

/**
 * Usage events. The app has no analytics service, so each event is written to the log with its
 * parameters.
 */
public class AnalyticsUtil {

    public static void logEvent(Context context, ArrayMap<String, String> params, String event) {
        // The parameters are printed through ArrayMap's toString, after the event name.
        Logger.info(false, "Analytics", event + " " + params, null);
    }

    /** The folder label of an event: the browse type of the screen, marked when the item is shared. */
    public static String getFolderName(int browseType, boolean isShared) {
        // For example, browse type 3 gives "shared:3" when shared and "3" when not.
        return (isShared ? "shared:" : "") + browseType;
    }
}
