/*
 * Stateless helpers for the storage screens; none of them throws on zero, null or text that is not
 * a number.
 */
package com.zallenor.asuswebstorage.utility;

import java.util.Locale;

/**
 * Sizes and shares of storage for display.
 */
public class FileSizeUtils {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /** A byte count in the largest unit that keeps it at least 1, e.g. 1536 gives "1.5 KB". */
    public static String formatFileSize(double bytes) {
        int unit = 0;
        // Stops at TB, so 2048 TB prints as "2048.0 TB" rather than moving to a larger unit.
        while (bytes >= 1024 && unit < UNITS.length - 1) {
            bytes /= 1024;
            unit++;
        }
        // Plain bytes print as a whole number, so 1000 gives "1000 B"; larger units keep one
        // decimal, so 1048576 gives "1.0 MB".
        return unit == 0 ? String.format(Locale.US, "%d %s", Math.round(bytes), UNITS[0])
                : String.format(Locale.US, "%.1f %s", bytes, UNITS[unit]);
    }

    /** used as a percentage of total; 0 without a total. */
    public static float percentage(float used, float total) {
        // 25 of 200 gives 12.5; a zero or negative total gives 0 instead of dividing.
        return total <= 0 ? 0 : used * 100f / total;
    }

    /** The number in the text, or 0 when there is none. */
    public static float parseFloatSafe(String text) {
        try {
            // Surrounding spaces are allowed, but text such as "12 GB" is not a number and gives
            // 0.
            return text == null ? 0 : Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
