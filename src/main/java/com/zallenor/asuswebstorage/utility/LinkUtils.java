/*
 * Plain string helpers: a blank test and a query-string parser that relies only on Uri.decode.
 */
package com.zallenor.asuswebstorage.utility;

import android.net.Uri;

import java.util.HashMap;

/**
 * Helpers for the links the app receives.
 */
public class LinkUtils {

    public static boolean isNullOrEmpty(String value) {
        // Text of only whitespace counts as empty.
        return value == null || value.trim().length() == 0;
    }

    /** The parameters of an encoded query string ("a=1&b=2"), decoded; empty for null. */
    public static HashMap<String, String> parseQuery(String encodedQuery) {
        HashMap<String, String> result = new HashMap<>();
        if (isNullOrEmpty(encodedQuery)) {
            return result;
        }
        for (String pair : encodedQuery.split("&")) {
            // Skips the empty pieces left by "&&" or a trailing "&".
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            // A pair without "=" becomes a key with "" as its value; only the first "=" splits, so
            // "a=b=c" maps a to "b=c".
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            // A repeated key keeps its last value.
            result.put(Uri.decode(key), Uri.decode(value));
        }
        return result;
    }
}
