/*
 * Keeps the client identity in mutable statics that other classes read when they need it;
 * WebRelayAPI's sid(), for one, reads productName and deviceType on every call, so changes apply
 * to later requests.
 */
package net.obmevia.aws.api.entity;

import android.os.Build;

/**
 * Client identity sent with every request (cookie, x-asc-* headers, product SID). The
 * application may replace these values at start; deviceId is set by the login screens.
 */
public class ApiCookies {
    public static String productName = "android";
    public static int deviceType = 0;
    public static String c_ClientType = "android";
    public static String v_ClientVersion = "1.0";
    /**
     * Both device strings are taken from android.os.Build once, when the class loads.
     */
    public static String EEE_MANU_Maunfactory = Build.MANUFACTURER;
    public static String EEE_PROD_ProductModal = Build.MODEL;
    public static String deviceId = "";
    /** Android hides the real MAC address from apps and reports this constant instead. */
    public static String macaddr = "02:00:00:00:00:00";
}
