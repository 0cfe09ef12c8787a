/*
 * A lazily created singleton that passes request signing straight through to ASCAPIUtility and
 * decodes share passwords locally.
 */
package com.zallenor.asuswebstorage.utility;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import net.obmevia.utility.ASCAPIUtility;

import util.bytes.Base64Util;

/**
 * The signing and password calls of the client library (whose native part is not in the tree):
 * getServerAuthorization is ASCAPIUtility's; decryptPasswordFunction reads a share password as
 * the service sends it, Base64 of the UTF-8 text.
 */
public class APIUtility {
    private static APIUtility instance;

    /**
     * synchronized, so two threads asking at the same moment cannot each create an instance; the
     * object holds no state of its own.
     */
    public static synchronized APIUtility getInstance() {
        if (instance == null) instance = new APIUtility();
        return instance;
    }

    public String getServerAuthorization(String scheme, String productName, int deviceType, String method, String url,
            HashMap<String, String> headers, String body, String date) {
        return ASCAPIUtility.getInstance().getServerAuthorization(scheme, productName, deviceType, method, url, headers,
                body, date);
    }

    public String decryptPasswordFunction(String password, String productName, int deviceType) {
        // Base64-decoded and then read as UTF-8, so "aGk=" gives "hi".
        return new String(Base64Util.decode(password), StandardCharsets.UTF_8);
    }
}
