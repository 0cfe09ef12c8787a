/*
 * Wraps Android SharedPreferences in two ways. An instance is bound to one file and writes
 * strings, booleans and ints with apply, so later reads see a value at once while the disk write
 * happens in the background. The static getters open their file by name on each call and fall back
 * to "", false, 0 or null when a key is missing. Writers and getters meet only through file and
 * key strings, so a writer must use exactly the file name and key a getter reads, or the getter
 * keeps returning its default.
 */
package com.zallenor.asuswebstorage.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zallenor.asuswebstorage.model.KeyCloakClient;
import com.zallenor.asuswebstorage.model.KeyCloakInfo;

/**
 * One named preferences file. Writers use an instance; the static getters read the keys the
 * writers store, each in the file it is written to ("aws", "login_input", "PREF_SESSION").
 */
public class AppPreferences {
    private static final String AWS = "aws";
    private static final String LOGIN_INPUT = "login_input";
    private static final String SESSION = "PREF_SESSION";

    /**
     * Bound at construction to the file the caller names; every write of this instance goes to
     * that one file.
     */
    private final SharedPreferences preferences;

    public AppPreferences(Context context, String name) {
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void saveString(String key, String value) {
        // apply returns at once and commits in the background; each save is its own edit, so
        // several saves are not grouped.
        preferences.edit().putString(key, value).apply();
    }

    public void saveBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void saveInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * Opened again on each call; Android returns its cached instance for the same name within the
     * process.
     */
    private static SharedPreferences file(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static String string(Context context, String name, String key) {
        // A missing key reads as "", never null, so callers can call equals on the result or
        // compare it with "".
        return file(context, name).getString(key, "");
    }

    private static boolean flag(Context context, String key) {
        // Every flag lives in "aws" and reads false until written.
        return file(context, AWS).getBoolean(key, false);
    }

    //region -- "aws" --

    /** The key the stored account ids are encrypted with in security mode. */
    public static String getCloudKey(Context context) {
        // Read under a fixed key name in "aws"; "" until something is stored there.
        return string(context, AWS, "BrireRia_is_Good");
    }

    public static String getBrireRiaStatus(Context context) {
        // Reads the same value as getCloudKey, under the same key.
        return getCloudKey(context);
    }

    /** The device id, stored encrypted with Build.BRAND; "" when none is stored. */
    public static String getDeviceId(Context context) {
        // DeviceIdentifier treats "" as no stored id and creates a new one.
        return string(context, AWS, "device_id");
    }

    /**
     * The version strings read "" until a writer stores them.
     */
    public static String getIrVersion(Context context) {
        return string(context, AWS, "ir_version");
    }

    public static String getWrVersion(Context context) {
        return string(context, AWS, "wr_version");
    }

    public static String getSsVersion(Context context) {
        return string(context, AWS, "ss_version");
    }

    /** Version of the service gateway. */
    public static String getServerVersion(Context context) {
        return string(context, AWS, "sg_version");
    }

    public static int getGooglePlayVersionCode(Context context) {
        // 0 until a value is stored.
        return file(context, AWS).getInt("google_play_version_code", 0);
    }

    /** 0 follows the system, 1 light, 2 dark. */
    public static int getThemeMode(Context context) {
        // A missing key reads 0, so an untouched install follows the system theme.
        return file(context, AWS).getInt("theme_mode", 0);
    }

    /** 1 list, 2 grid (the browse adapter knows no other); a list until the user switches. */
    public static int getRecyclerViewMode(Context context) {
        // The default of 1 is what gives the list layout before the user has chosen.
        return file(context, AWS).getInt("RecyclerViewMode", 1);
    }

    public static boolean isWifiLimit(Context context) {
        return flag(context, "wifi_limit");
    }

    /** Uploads wait: they are limited to Wi-Fi and the device is not on Wi-Fi. */
    public static boolean isWifiLimitActive(Context context) {
        // The && skips the Wi-Fi check when the limit is off, so the connection state matters only
        // with the limit on.
        return isWifiLimit(context) && !ServiceConfigUtil.isWifiConnected(context);
    }

    public static boolean isWifiOfflineDownload(Context context) {
        return flag(context, "wifi_offline_download");
    }

    /** Offline copies wait: they are limited to Wi-Fi and the device is not on Wi-Fi. */
    public static boolean isAccessRestricted(Context context) {
        // The same rule as isWifiLimitActive, applied to the offline-download flag.
        return isWifiOfflineDownload(context) && !ServiceConfigUtil.isWifiConnected(context);
    }

    public static boolean isFilePickerNoticeShown(Context context) {
        return flag(context, "file_picker_notice");
    }

    public static boolean isPrivacyAgreementAccepted(Context context) {
        return flag(context, "is_privacy_agreement");
    }

    public static boolean isServiceAgreement(Context context) {
        return flag(context, "is_service_agreement");
    }

    public static boolean isSsoLoginSuccess(Context context) {
        return flag(context, "sso_login_seccess");
    }

    public static boolean isLoginByOidc(Context context) {
        return flag(context, "isLoginByOIDC");
    }

    /** Relay hosts and clients of the sign-in server; null when none is stored. */
    public static KeyCloakInfo getKeycloakInfo(Context context) {
        // Gson returns null for a null string, which is how a missing key gives null; a stored
        // value that is not valid JSON makes fromJson throw.
        return new Gson().fromJson(file(context, AWS).getString("keycloak_info", null), KeyCloakInfo.class);
    }

    /** Access and refresh token of the OpenID Connect sign-in; null when none is stored. */
    public static KeyCloakClient getOidcToken(Context context) {
        // The same null path as getKeycloakInfo, with a new Gson built on each call.
        return new Gson().fromJson(file(context, AWS).getString("keycloak_client", null), KeyCloakClient.class);
    }

    //endregion

    //region -- "login_input" --

    public static String getUid(Context context) {
        // uid and upw are returned exactly as stored; no decryption happens here.
        return string(context, LOGIN_INPUT, "uid");
    }

    public static String getUpw(Context context) {
        return string(context, LOGIN_INPUT, "upw");
    }

    public static String getUserviceUrl(Context context) {
        return string(context, LOGIN_INPUT, "uservice_url");
    }

    public static String getUserviceUrlSso(Context context) {
        return string(context, LOGIN_INPUT, "uservice_url_sso");
    }

    public static String getSsoSgUrl(Context context) {
        return string(context, LOGIN_INPUT, "sso_sg_url");
    }

    public static String getForgetPwdUrl(Context context) {
        return string(context, LOGIN_INPUT, "forget_pwd_url");
    }

    /** The language the notification channels were last named in; null before the first start. */
    public static String getLanguage(Context context) {
        // Unlike the other getters the default here is null, so a first start can be told apart
        // from any stored language.
        return file(context, LOGIN_INPUT).getString("language", null);
    }

    //endregion

    public static int getBadgeNum(Context context) {
        // The only key read from "PREF_SESSION"; 0 until a value is stored.
        return file(context, SESSION).getInt("badge_num", 0);
    }
}
