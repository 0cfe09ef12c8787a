/*
 * Reads build-time resources through the Context on every call and caches nothing, so each value
 * follows whatever resource the current configuration resolves to. Boolean switches go through
 * bool. Preset texts go through optional, which trims them and turns an empty text into null.
 * Privilege codes and integers are returned exactly as written, with no trimming and no null.
 */
package com.zallenor.asuswebstorage.utility;

import android.content.Context;

import com.asus.userprivatestorage.R;

/**
 * The build configuration of this product (res/values/config.xml): feature switches, preset hosts
 * and links, and the share privilege codes. A preset left empty reads as null.
 */
public class ConfigResources {

    /**
     * getBoolean of a bool resource; a value fixed by the build and its resource qualifiers.
     */
    private static boolean bool(Context context, int id) {
        return context.getResources().getBoolean(id);
    }

    private static String optional(Context context, int id) {
        // Trimmed first, so a preset of only spaces also reads as null, while " host " gives
        // "host".
        String value = context.getString(id).trim();
        return value.length() == 0 ? null : value;
    }

    public static boolean isSecurityMode(Context context) { return bool(context, R.bool.config_security_mode); }
    public static boolean isGovVersion(Context context) { return bool(context, R.bool.config_gov_version); }
    public static boolean isProjectMode(Context context) { return bool(context, R.bool.config_project_mode); }
    public static boolean isRootCheckEnabled(Context context) { return bool(context, R.bool.config_root_check); }
    /**
     * LoginTask2 copies this into ApiConfig.isPrivate for each login attempt.
     */
    public static boolean isBypassSsl(Context context) { return bool(context, R.bool.config_bypass_ssl); }
    public static boolean isOpenIdUsed(Context context) { return bool(context, R.bool.config_open_id); }
    public static boolean isOriginLoginUsed(Context context) { return bool(context, R.bool.config_origin_login); }
    public static boolean isSsoLoginButtonUsed(Context context) { return bool(context, R.bool.config_sso_login_button); }
    public static boolean isSgInputShown(Context context) { return bool(context, R.bool.config_sg_input_shown); }
    public static boolean isMyBackupChecked(Context context) { return bool(context, R.bool.config_my_backup); }
    public static boolean isMyCollectionChecked(Context context) { return bool(context, R.bool.config_my_collection); }
    public static boolean isDefaultBackupFlag(Context context) { return bool(context, R.bool.config_default_backup_flag); }
    public static boolean isDefaultCollFlag(Context context) { return bool(context, R.bool.config_default_coll_flag); }
    public static boolean isDpmEnabled(Context context) { return bool(context, R.bool.config_dpm); }
    public static boolean isOpenDownloadEnabled(Context context) { return bool(context, R.bool.config_open_download); }
    public static boolean isSearchMemberEnabled(Context context) { return bool(context, R.bool.config_search_member); }
    public static boolean isShareCollectionMenuVisible(Context context) { return bool(context, R.bool.config_share_collection_menu); }
    public static boolean isShareEditOptionShown(Context context) { return bool(context, R.bool.config_share_edit_option); }
    public static boolean isSharePrivateEditOptionShown(Context context) { return bool(context, R.bool.config_share_private_edit_option); }
    public static boolean isShareReadOnlyOptionShown(Context context) { return bool(context, R.bool.config_share_read_only_option); }
    public static boolean isShareUploadOnlyOptionShown(Context context) { return bool(context, R.bool.config_share_upload_only_option); }
    public static boolean isSupportCenterShown(Context context) { return bool(context, R.bool.config_support_center); }
    public static boolean isWatermarkEnabled(Context context) { return bool(context, R.bool.config_watermark); }

    /**
     * Each preset below can be null when the build leaves it empty, so callers must handle null.
     */
    public static String getStaticServiceGateway(Context context) { return optional(context, R.string.config_static_service_gateway); }
    public static String getSsoLoginButtonUrl(Context context) { return optional(context, R.string.config_sso_login_button_url); }
    public static String getShareLink(Context context) { return optional(context, R.string.config_share_link); }
    public static String getShareLinkPrefix(Context context) { return optional(context, R.string.config_share_link_prefix); }
    public static String getAccountRegular(Context context) { return optional(context, R.string.config_account_regular); }
    public static String getAuthDomain(Context context) { return optional(context, R.string.config_auth_domain); }
    /** Host and path of the OpenID sign-in page. */
    public static String getOpenIdUrl(Context context) { return optional(context, R.string.config_open_id_url); }

    /**
     * Privilege codes are not trimmed and never null: an empty code comes back as "", and callers
     * compare the exact text.
     */
    public static String getCanEdit(Context context) { return context.getString(R.string.config_can_edit); }
    public static String getCanEditNotShare(Context context) { return context.getString(R.string.config_can_edit_not_share); }
    public static String getCanDownload(Context context) { return context.getString(R.string.config_can_download); }
    public static String getReadOnly(Context context) { return context.getString(R.string.config_read_only); }
    public static String getUploadOnly(Context context) { return context.getString(R.string.config_upload_only); }
    public static String getDeleteOnly(Context context) { return context.getString(R.string.config_delete_only); }
    public static String getCanDoNothing(Context context) { return context.getString(R.string.config_can_do_nothing); }
    public static String getDefaultEntityMode(Context context) { return context.getString(R.string.config_default_entity_mode); }
    public static String getEditablePrivilege(Context context) { return context.getString(R.string.config_editable_privilege); }
    public static String getReadOnlyPrivilege(Context context) { return context.getString(R.string.config_read_only_privilege); }
    public static String getMemberSharePrivilege(Context context) { return context.getString(R.string.config_member_share_privilege); }

    /**
     * Integer resources returned as they are, with no default or range check applied here.
     */
    public static int getConvertFormatCount(Context context) { return context.getResources().getInteger(R.integer.config_convert_format_count); }
    public static int getConvertFormatTime(Context context) { return context.getResources().getInteger(R.integer.config_convert_format_time); }
}
