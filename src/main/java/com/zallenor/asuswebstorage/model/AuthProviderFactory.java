/*
 * Maps an authentication method name to the URI callback that handles it: "OpenID" gives an
 * EarnUriHandler, "SSO" gives an SsoTagHandler, and any other name gives null.
 */
package com.zallenor.asuswebstorage.model;

import android.content.Context;

import com.zallenor.asuswebstorage.callback.UriCallback;
import com.zallenor.asuswebstorage.filebrowser.EarnUriHandler;
import com.zallenor.asuswebstorage.filebrowser.SsoTagHandler;

public class AuthProviderFactory {
    /**
     * Matching is exact and case-sensitive, and a null intent throws NullPointerException at the
     * first equals.
     */
    public static UriCallback create(Context context, String intent) {
        if (intent.equals("OpenID")) {
            return new EarnUriHandler(context);
        } else if (intent.equals("SSO")) {
            return new SsoTagHandler(context);
        } else {
            return null;
        }
    }

}
