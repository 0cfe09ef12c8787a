/*
 * Stores and updates per-account server configuration in the SQLite table named config, where rows
 * are addressed by the pair of user id and area id. An ApiConfig is flattened by toContentValues
 * into column/value pairs. insertConfig writes a new row with every mapped field, updateConfig
 * overwrites the row matched by userid and areaid, and updateTokenAndRefreshTicket rewrites only
 * two columns of that row. queryByUserAndArea reads a row back through the columns projection, and
 * deleteAll empties the table. All statements use the database handle inherited from
 * DatabaseAccess.
 */
package com.zallenor.asuswebstorage.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.core.content.ContentValuesKt;

import net.obmevia.aws.api.ApiConfig;

import com.zallenor.asuswebstorage.utility.Logger;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AccountConfigTable extends DatabaseAccess {

    /**
     * Shared instance of the empty Companion class; it holds no state and offers no members.
     */
    public static final Companion companion = new Companion(null);
    /**
     * Fully qualified class name, passed to Logger as the tag of each message written here.
     */
    private final String logTag = AccountConfigTable.class.getName();
    /**
     * Set to "config" in the constructor; every query, insert, update and delete in this class
     * targets this one table.
     */
    private final String tableName;
    /**
     * Projection for queryByUserAndArea. Its order, not Column's declaration order, fixes the
     * column positions in the returned cursor, so a reader that fetches values by index depends on
     * it: position 0 is userid, position 1 is deviceId, and so on.
     */
    private final String[] columns;

    /**
     * SQLite column names of the config table; the string values, not the constant names, must
     * match the stored table, and both toContentValues and the projection use these constants.
     */
    private static final class Column {

        /**
         * Private constructor: Column only holds constants and is not instantiated anywhere in
         * this class.
         */
        private Column() {
        }

        public static final String USER_ID = "userid";
        public static final String USER_ACCOUNT_ID = "accountid";
        public static final String USER_NICK_NAME = "nickname";
        public static final String USER_AVATAR_ID = "avatarid";
        public static final String USER_DEVICE_ID = "deviceId";
        public static final String USER_ACCESS_CODE = "accessCode";
        public static final String M_SYNC_FOLDER_ID = "mySyncFolderId";
        public static final String M_RECYCLE_FOLDER_ID = "myRecycleBinId";
        public static final String PACKAGE_DISPLAY = "packageDisplay";
        public static final String SERVICE_GATEWAY = "serviceGateway";
        public static final String ACCOUNT_PASSWORD = "hashPassword";
        public static final String ACCOUNT_TOKEN = "token";
        public static final String AREAID = "areaid";
        public static final String INFO_RELAY = "inforelay";
        public static final String INFO_RELAY_INDEX = "inforelay_index";
        public static final String MEDIA_RELAY = "mediarelay";
        public static final String SEARCH_SERVER = "searchserver";
        public static final String WEB_RELAY = "webrelay";
        public static final String WEB_RELAY_INDEX = "webrelay_index";
        public static final String MAIL_RELAY = "mailrelay";
        public static final String MAIL_RELAY_INDEX = "mailrelay_index";
        public static final String C_PACITY = "cpacity";
        public static final String EXPIRE_DATE = "expireDate";
        public static final String START_ON_URL = "startOnUrl";
        public static final String SPS_URL = "spsUrl";
        public static final String NAVIGAT = "navigat";
        public static final String CHAMELEON_DB = "chameleonDB";
        public static final String OMNI_SEARCH = "omniSearch";
        public static final String OFFLINE_PREVIEW = "offlinePreview";
        public static final String COLLABORATION_OFFLINE = "collaborationOffline";
        public static final String REFRESH_TICKET = "refreshticket";
        public static final String FILESIZE_LIMIT = "filesizeLimit";
        public static final String MAX_FILE_SIZE = "maxFileSize";
        public static final String DISK_FREE_SPACE = "diskfreespace";
        public static final String HOMECLOUD_USEDSPACEMB = "homecloudusedspacemb";
        public static final String USED_CAPACITY = "usedcapacity";
        public static final String COMMERCIAL_ID = "commercialid";
        public static final String ENABLE_CREATE_PUBLIC_SHARE = "enableCreatePublicShare";
        public static final String ENABLE_DOWNLOAD_AND_OPEN = "enableDownloadAndOpen";
        public static final String ENABLE_OMNI_APP = "enableOmniApp";
        public static final String ENABLE_SPS = "enableSps";
        public static final String SHARE_GROUP = "shareGroup";
        public static final String IS_ADMINISTRATOR = "isAdministrator";
        public static final String IS_FULL_TXT_SEARCH = "isFullTxtSearch";
        public static final String ENABLE_PRIVACY_RISK_ALARM = "enablePrivacyRiskAlarm";
        public static final String BLOCK_PRIVACY_RISK_DOWNLOAD = "blockPrivacyRiskDownload";
        public static final String PRIVACY_THRESHOLD = "privacyThreshold";
        public static final String ACTIVATED_DATE = "activatedDate";
        public static final String PACKAGE_ATTRS = "packageAttrs";
        public static final String ACCOUNT_TYPE = "account_type";
        public static final String PWD_EXPIRED_TIME = "pwd_expired_time";
        public static final String ENABLE_OFFICEDOC_ONLINE_EDIT = "enableOfficeDocOnlineEdit";
        public static final String ENABLE_DOWNLOAD_WHITE_LIST = "enableDownloadWhiteList";
        public static final String DOWNLOAD_WHITE_LIST = "downloadWhiteList";
        public static final String DPM = "dpm";
        public static final String WOPI = "wopi";
    }

    /**
     * Passes the context to DatabaseAccess, then fixes the table name and projection, both final
     * for the object's lifetime.
     */
    public AccountConfigTable(Context context) {
        super(context);
        tableName = "config";
        // Lists all 56 Column constants in an order of its own. downloadWhiteList is read here,
        // but neither form of toContentValues writes it, so this class does not set that column.
        String[] columns = new String[]{
                Column.USER_ID,
                Column.USER_DEVICE_ID,
                Column.USER_ACCESS_CODE,
                Column.M_SYNC_FOLDER_ID,
                Column.PACKAGE_DISPLAY,
                Column.SERVICE_GATEWAY,
                Column.ACCOUNT_PASSWORD,
                Column.ACCOUNT_TOKEN,
                Column.AREAID,
                Column.INFO_RELAY,
                Column.MEDIA_RELAY,
                Column.SEARCH_SERVER,
                Column.WEB_RELAY,
                Column.C_PACITY,
                Column.EXPIRE_DATE,
                Column.START_ON_URL,
                Column.SPS_URL,
                Column.NAVIGAT,
                Column.CHAMELEON_DB,
                Column.OMNI_SEARCH,
                Column.OFFLINE_PREVIEW,
                Column.COLLABORATION_OFFLINE,
                Column.FILESIZE_LIMIT,
                Column.INFO_RELAY_INDEX,
                Column.WEB_RELAY_INDEX,
                Column.MAX_FILE_SIZE,
                Column.DISK_FREE_SPACE,
                Column.HOMECLOUD_USEDSPACEMB,
                Column.USED_CAPACITY,
                Column.COMMERCIAL_ID,
                Column.ENABLE_CREATE_PUBLIC_SHARE,
                Column.ENABLE_DOWNLOAD_AND_OPEN,
                Column.ENABLE_OMNI_APP,
                Column.ENABLE_SPS,
                Column.SHARE_GROUP,
                Column.IS_ADMINISTRATOR,
                Column.IS_FULL_TXT_SEARCH,
                Column.ENABLE_PRIVACY_RISK_ALARM,
                Column.BLOCK_PRIVACY_RISK_DOWNLOAD,
                Column.PRIVACY_THRESHOLD,
                Column.ACTIVATED_DATE,
                Column.PACKAGE_ATTRS,
                Column.MAIL_RELAY,
                Column.MAIL_RELAY_INDEX,
                Column.ACCOUNT_TYPE,
                Column.PWD_EXPIRED_TIME,
                Column.ENABLE_OFFICEDOC_ONLINE_EDIT,
                Column.ENABLE_DOWNLOAD_WHITE_LIST,
                Column.DOWNLOAD_WHITE_LIST,
                Column.USER_NICK_NAME,
                Column.USER_AVATAR_ID,
                Column.M_RECYCLE_FOLDER_ID,
                Column.DPM,
                Column.USER_ACCOUNT_ID,
                Column.WOPI,
                Column.REFRESH_TICKET
        };
        this.columns = columns;
    }

    // The insert form also carries the user id and area id; the update form leaves them out
    private final ContentValues toContentValues(ApiConfig apiConfig, String userID, boolean insert) {
        ContentValues contentValues;
        // insert is true only from insertConfig and false only from updateConfig; the false branch
        // never reads userID, because updateConfig locates the row through its where clause
        // instead.
        if (insert) {
            // contentValuesOf copies each pair into a ContentValues keyed by column name and
            // throws IllegalArgumentException for a value type ContentValues cannot hold, so a new
            // ApiConfig field of another type needs converting first. The user id comes from the
            // userID argument, while the area id comes from apiConfig.areaid; these 55 pairs are
            // the 53 update pairs plus userid and areaid.
            contentValues = ContentValuesKt.contentValuesOf(new kotlin.Pair(Column.USER_ID, userID)
                    , new kotlin.Pair(Column.USER_ACCOUNT_ID, apiConfig.accountid)
                    , new kotlin.Pair(Column.USER_NICK_NAME, apiConfig.nickname)
                    , new kotlin.Pair(Column.USER_AVATAR_ID, apiConfig.avatarid)
                    , new kotlin.Pair(Column.USER_DEVICE_ID, apiConfig.deviceId)
                    , new kotlin.Pair(Column.USER_ACCESS_CODE, apiConfig.accessCode)
                    , new kotlin.Pair(Column.M_SYNC_FOLDER_ID, apiConfig.MySyncFolderId)
                    , new kotlin.Pair(Column.M_RECYCLE_FOLDER_ID, apiConfig.MyRecycleBinId)
                    , new kotlin.Pair(Column.PACKAGE_DISPLAY, apiConfig.packageDisplay)
                    , new kotlin.Pair(Column.SERVICE_GATEWAY, apiConfig.ServiceGateway)
                    , new kotlin.Pair(Column.ACCOUNT_PASSWORD, apiConfig.hashedPwd)
                    , new kotlin.Pair(Column.ACCOUNT_TOKEN, apiConfig.getToken())
                    , new kotlin.Pair(Column.AREAID, apiConfig.areaid)
                    , new kotlin.Pair(Column.INFO_RELAY, apiConfig.getAllInfoRelay())
                    , new kotlin.Pair(Column.MEDIA_RELAY, apiConfig.mediaRelay)
                    , new kotlin.Pair(Column.SEARCH_SERVER, apiConfig.searchServer)
                    , new kotlin.Pair(Column.WEB_RELAY, apiConfig.getAllWebRelay())
                    , new kotlin.Pair(Column.C_PACITY, apiConfig.capacity)
                    , new kotlin.Pair(Column.EXPIRE_DATE, apiConfig.expireDate)
                    , new kotlin.Pair(Column.START_ON_URL, apiConfig.startOnUrl)
                    , new kotlin.Pair(Column.SPS_URL, apiConfig.spsUrl)
                    , new kotlin.Pair(Column.NAVIGAT, apiConfig.navigat)
                    , new kotlin.Pair(Column.CHAMELEON_DB, apiConfig.chameleonDB)
                    , new kotlin.Pair(Column.OMNI_SEARCH, apiConfig.omniSearch)
                    , new kotlin.Pair(Column.OFFLINE_PREVIEW, apiConfig.offlinePreview)
                    , new kotlin.Pair(Column.COLLABORATION_OFFLINE, apiConfig.collaborationOffline)
                    , new kotlin.Pair(Column.FILESIZE_LIMIT, apiConfig.filesizeLimit)
                    , new kotlin.Pair(Column.INFO_RELAY_INDEX, apiConfig.getInfoIndex())
                    , new kotlin.Pair(Column.WEB_RELAY_INDEX, apiConfig.getWebIndex())
                    , new kotlin.Pair(Column.MAX_FILE_SIZE, apiConfig.maxFileSize)
                    , new kotlin.Pair(Column.DISK_FREE_SPACE, apiConfig.diskFreeSpace)
                    , new kotlin.Pair(Column.HOMECLOUD_USEDSPACEMB, apiConfig.homecloudusedspacemb)
                    , new kotlin.Pair(Column.USED_CAPACITY, apiConfig.usedquota)
                    , new kotlin.Pair(Column.COMMERCIAL_ID, apiConfig.commercialid)
                    , new kotlin.Pair(Column.ENABLE_CREATE_PUBLIC_SHARE, apiConfig.enableCreatePublicShare)
                    , new kotlin.Pair(Column.ENABLE_DOWNLOAD_AND_OPEN, apiConfig.enableDownloadAndOpen)
                    , new kotlin.Pair(Column.ENABLE_OMNI_APP, apiConfig.enableOmniApp)
                    , new kotlin.Pair(Column.ENABLE_SPS, apiConfig.enableSps)
                    , new kotlin.Pair(Column.SHARE_GROUP, apiConfig.shareGroup)
                    , new kotlin.Pair(Column.IS_ADMINISTRATOR, apiConfig.isAdministrator)
                    , new kotlin.Pair(Column.IS_FULL_TXT_SEARCH, apiConfig.isFullTxtSearch)
                    , new kotlin.Pair(Column.ENABLE_PRIVACY_RISK_ALARM, apiConfig.enablePrivacyRiskAlarm)
                    , new kotlin.Pair(Column.BLOCK_PRIVACY_RISK_DOWNLOAD, apiConfig.blockPrivacyRiskDownload)
                    , new kotlin.Pair(Column.PRIVACY_THRESHOLD, apiConfig.privacyThreshold)
                    , new kotlin.Pair(Column.ACTIVATED_DATE, apiConfig.activatedDate)
                    , new kotlin.Pair(Column.PACKAGE_ATTRS, apiConfig.packageAttrs)
                    , new kotlin.Pair(Column.MAIL_RELAY, apiConfig.getAllMailRelay())
                    , new kotlin.Pair(Column.MAIL_RELAY_INDEX, apiConfig.getMailIndex())
                    , new kotlin.Pair(Column.ACCOUNT_TYPE, apiConfig.accountType)
                    , new kotlin.Pair(Column.PWD_EXPIRED_TIME, apiConfig.pwdExpiredTime)
                    , new kotlin.Pair(Column.REFRESH_TICKET, apiConfig.refreshticket)
                    , new kotlin.Pair(Column.ENABLE_OFFICEDOC_ONLINE_EDIT, apiConfig.enableOfficeDocOnlineEdit)
                    , new kotlin.Pair(Column.ENABLE_DOWNLOAD_WHITE_LIST, apiConfig.enableDownloadWhiteList)
                    , new kotlin.Pair(Column.DPM, apiConfig.dpmServer)
                    , new kotlin.Pair(Column.WOPI, apiConfig.wopiServer));
        } else {
            // Leaving out userid and areaid means an update never moves a row to another key: for
            // updateConfig(cfg, "u1", "a1") the row matched by userid='u1' AND areaid='a1' keeps
            // both values, even if cfg.areaid differs. Every other listed column is overwritten,
            // and a null field writes NULL.
            contentValues = ContentValuesKt.contentValuesOf(
                    new kotlin.Pair(Column.USER_ACCOUNT_ID, apiConfig.accountid)
                    , new kotlin.Pair(Column.USER_NICK_NAME, apiConfig.nickname)
                    , new kotlin.Pair(Column.USER_AVATAR_ID, apiConfig.avatarid)
                    , new kotlin.Pair(Column.USER_DEVICE_ID, apiConfig.deviceId)
                    , new kotlin.Pair(Column.USER_ACCESS_CODE, apiConfig.accessCode)
                    , new kotlin.Pair(Column.M_SYNC_FOLDER_ID, apiConfig.MySyncFolderId)
                    , new kotlin.Pair(Column.M_RECYCLE_FOLDER_ID, apiConfig.MyRecycleBinId)
                    , new kotlin.Pair(Column.PACKAGE_DISPLAY, apiConfig.packageDisplay)
                    , new kotlin.Pair(Column.SERVICE_GATEWAY, apiConfig.ServiceGateway)
                    , new kotlin.Pair(Column.ACCOUNT_PASSWORD, apiConfig.hashedPwd)
                    , new kotlin.Pair(Column.ACCOUNT_TOKEN, apiConfig.getToken())
                    , new kotlin.Pair(Column.INFO_RELAY, apiConfig.getAllInfoRelay())
                    , new kotlin.Pair(Column.MEDIA_RELAY, apiConfig.mediaRelay)
                    , new kotlin.Pair(Column.SEARCH_SERVER, apiConfig.searchServer)
                    , new kotlin.Pair(Column.WEB_RELAY, apiConfig.getAllWebRelay())
                    , new kotlin.Pair(Column.C_PACITY, apiConfig.capacity)
                    , new kotlin.Pair(Column.EXPIRE_DATE, apiConfig.expireDate)
                    , new kotlin.Pair(Column.START_ON_URL, apiConfig.startOnUrl)
                    , new kotlin.Pair(Column.SPS_URL, apiConfig.spsUrl)
                    , new kotlin.Pair(Column.NAVIGAT, apiConfig.navigat)
                    , new kotlin.Pair(Column.CHAMELEON_DB, apiConfig.chameleonDB)
                    , new kotlin.Pair(Column.OMNI_SEARCH, apiConfig.omniSearch)
                    , new kotlin.Pair(Column.OFFLINE_PREVIEW, apiConfig.offlinePreview)
                    , new kotlin.Pair(Column.COLLABORATION_OFFLINE, apiConfig.collaborationOffline)
                    , new kotlin.Pair(Column.FILESIZE_LIMIT, apiConfig.filesizeLimit)
                    , new kotlin.Pair(Column.INFO_RELAY_INDEX, apiConfig.getInfoIndex())
                    , new kotlin.Pair(Column.WEB_RELAY_INDEX, apiConfig.getWebIndex())
                    , new kotlin.Pair(Column.MAX_FILE_SIZE, apiConfig.maxFileSize)
                    , new kotlin.Pair(Column.DISK_FREE_SPACE, apiConfig.diskFreeSpace)
                    , new kotlin.Pair(Column.HOMECLOUD_USEDSPACEMB, apiConfig.homecloudusedspacemb)
                    , new kotlin.Pair(Column.USED_CAPACITY, apiConfig.usedquota)
                    , new kotlin.Pair(Column.COMMERCIAL_ID, apiConfig.commercialid)
                    , new kotlin.Pair(Column.ENABLE_CREATE_PUBLIC_SHARE, apiConfig.enableCreatePublicShare)
                    , new kotlin.Pair(Column.ENABLE_DOWNLOAD_AND_OPEN, apiConfig.enableDownloadAndOpen)
                    , new kotlin.Pair(Column.ENABLE_OMNI_APP, apiConfig.enableOmniApp),
                    new kotlin.Pair(Column.ENABLE_SPS, apiConfig.enableSps)
                    , new kotlin.Pair(Column.SHARE_GROUP, apiConfig.shareGroup)
                    , new kotlin.Pair(Column.IS_ADMINISTRATOR, apiConfig.isAdministrator)
                    , new kotlin.Pair(Column.IS_FULL_TXT_SEARCH, apiConfig.isFullTxtSearch)
                    , new kotlin.Pair(Column.ENABLE_PRIVACY_RISK_ALARM, apiConfig.enablePrivacyRiskAlarm)
                    , new kotlin.Pair(Column.BLOCK_PRIVACY_RISK_DOWNLOAD, apiConfig.blockPrivacyRiskDownload)
                    , new kotlin.Pair(Column.PRIVACY_THRESHOLD, apiConfig.privacyThreshold)
                    , new kotlin.Pair(Column.ACTIVATED_DATE, apiConfig.activatedDate)
                    , new kotlin.Pair(Column.PACKAGE_ATTRS, apiConfig.packageAttrs)
                    , new kotlin.Pair(Column.MAIL_RELAY, apiConfig.getAllMailRelay())
                    , new kotlin.Pair(Column.MAIL_RELAY_INDEX, apiConfig.getMailIndex())
                    , new kotlin.Pair(Column.ACCOUNT_TYPE, apiConfig.accountType)
                    , new kotlin.Pair(Column.PWD_EXPIRED_TIME, apiConfig.pwdExpiredTime)
                    , new kotlin.Pair(Column.REFRESH_TICKET, apiConfig.refreshticket)
                    , new kotlin.Pair(Column.ENABLE_OFFICEDOC_ONLINE_EDIT, apiConfig.enableOfficeDocOnlineEdit)
                    , new kotlin.Pair(Column.ENABLE_DOWNLOAD_WHITE_LIST, apiConfig.enableDownloadWhiteList)
                    , new kotlin.Pair(Column.DPM, apiConfig.dpmServer)
                    , new kotlin.Pair(Column.WOPI, apiConfig.wopiServer));
        }
        return contentValues;
    }

    /**
     * Returns a cursor over every row whose userid and areaid both equal the arguments, with
     * columns in projection order. No ordering is requested, and no match gives an empty cursor.
     * The caller owns the cursor and must close it.
     */
    public final Cursor queryByUserAndArea(String userID, String areaID) {
        // Rejects a null argument with an exception before any database access.
        Intrinsics.checkNotNullParameter(userID, "userID");
        Intrinsics.checkNotNullParameter(areaID, "areaID");

        // Values are bound through the ? placeholders, so ids containing quotes are matched
        // literally and are not spliced into the SQL.
        String whereClause = "userid=? AND areaid=?";
        return database.query(tableName, columns, whereClause, new String[]{userID, areaID}, null, null, null);
    }


    /**
     * Adds a new row holding every mapped field of apiConfig under userID. Nothing here checks for
     * an existing row with the same user and area, so two calls can leave two matching rows unless
     * the table itself forbids it; updateConfig is the in-place path.
     */
    public final void insertConfig(ApiConfig apiConfig, String userID) {
        Intrinsics.checkNotNullParameter(apiConfig, "apiConfig");
        Intrinsics.checkNotNullParameter(userID, "userID");
        ContentValues contentValues = toContentValues(apiConfig, userID, true);
        Logger.info(true, logTag, "insert account config", null);
        database.insert(tableName, null, contentValues);
    }

    /**
     * Removes every row for every user and area; a null where clause matches all rows.
     */
    public final void deleteAll() {
        database.delete(tableName, null, null);
    }

    /**
     * Overwrites the stored config for the given user and area with apiConfig. If no row matches,
     * update changes nothing and creates no row, so a first save has to go through insertConfig.
     */
    public final void updateConfig(ApiConfig apiConfig, String userID, String areaID) {
        Intrinsics.checkNotNullParameter(apiConfig, "apiConfig");
        Intrinsics.checkNotNullParameter(userID, "userID");
        Intrinsics.checkNotNullParameter(areaID, "areaID");

        String whereClause = "userid=? AND areaid=?";
        // The false flag drops userid and areaid from the values; the row's key comes only from
        // the where arguments below.
        ContentValues contentValues = toContentValues(apiConfig, userID, false);
        Logger.info(true, this.logTag, "update account config", null);
        database.update(tableName, contentValues, whereClause, new String[]{userID, areaID});
    }

    /**
     * Writes only the token and refresh ticket columns and leaves the other 54 columns of the
     * matched row untouched; both values must be non-null, and a missing row makes this a no-op.
     */
    public final void updateTokenAndRefreshTicket(String userID, String areaID, String token, String refreshTicket) {
        Intrinsics.checkNotNullParameter(userID, "userID");
        Intrinsics.checkNotNullParameter(areaID, "areaID");
        Intrinsics.checkNotNullParameter(token, "token");
        Intrinsics.checkNotNullParameter(refreshTicket, "refreshTicket");

        String whereClause = "userid=? AND areaid=?";
        ContentValues contentValues = ContentValuesKt.contentValuesOf(new kotlin.Pair(Column.ACCOUNT_TOKEN, token),
                new kotlin.Pair(Column.REFRESH_TICKET, refreshTicket));
        Logger.info(true, this.logTag, "update account token and refresh ticket", null);
        database.update(tableName, contentValues, whereClause, new String[]{userID, areaID});
    }

    /**
     * Holds no fields or methods. The public constructor ignores its marker argument and delegates
     * to the private one, and the static companion field is built that way with null.
     */
    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }


    }


}
