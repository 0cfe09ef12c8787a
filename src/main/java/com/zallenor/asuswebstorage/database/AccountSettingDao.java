/*
 * Reads and writes rows of the accsetting table, one row per account, keyed by the id column.
 * COLUMNS fixes the column layout: every method addresses a column by its index in that array, so
 * the query, the insert and each partial update share one order. queryAccount returns a cursor
 * over all listed columns for one id. insertAccount creates a row with the browse, folder and
 * navigation fields, and each update method rewrites its own group of columns for an existing id.
 * The database field comes from DatabaseAccess, so callers open it before these calls and close it
 * afterwards, as SettingRepository does.
 */
package com.zallenor.asuswebstorage.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zallenor.asuswebstorage.data.records.AccountSettings;
import com.zallenor.asuswebstorage.utility.Logger;

public class AccountSettingDao extends DatabaseAccess {
    public static final String TAG = "a";
    /**
     * Order matters because indexes are used everywhere. For example, 3 and 7 are the quick-upload
     * folder id and name, 8 and 9 the recent-upload pair, and 21 is firstautoupload.
     * COLUMNS.length - 1 is how the insert and updateSetting reach auto_upload_time_minute, so
     * appending a column would point them at the new one.
     */
    private static final String COLUMNS[] = new String[]{
            "id",
            "browsesort",
            "browsesortbydesc",
            "quickuploadfolder",
            "offlinerootid",
            "filefilter",
            "sharecollectionfolder",
            "quickuploadfoldername",
            "recentuploadfolder",
            "recentuploadfoldername",
            "autouploadphoto",
            "autouploadvideo",
            "uploadoldmedia",
            "photostartuploadid",
            "photoenduploadid",
            "photouploadfolder",
            "videostartuploadid",
            "videoenduploadid",
            "videouploadfolder",
            "recentautouploadfolder",
            "navigate",
            "firstautoupload",
            "uploadHomeid",
            "uploadHomeAccesscode",
            "auto_upload_time_minute"
    };

    AccountSettingDao(Context context) {
        super(context);
    }

    /**
     * The id is bound as a selection argument. String.valueOf on a null String yields the text
     * "null", so a null id matches only a row stored with that literal id. The caller must close
     * the returned cursor.
     */
    Cursor queryAccount(String userId) {
        // Where id=???
        String whereClause = COLUMNS[0] + "=?";

        return database.query("accsetting", COLUMNS,
                whereClause, new String[]{String.valueOf(userId)}, null, null, null);
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 when the insert fails. Columns 10
     * to 19, 22 and 23 are not put here, so a new row holds table defaults for the media
     * auto-upload settings until updateMediaAutoUpload runs.
     */
    long insertAccount(String userId, int browseSort, int browseSortByDesc, long quickUploadFolder,
                       String offlineRoot, String fileFilter, long sharedCollectionFolder, String quickUploadName,
                       long recentUploadFolder, String recentUploadFolderName, String navigate, int syncAutoUpload, int autoUploadTime) {
        ContentValues values = new ContentValues();
        values.put(COLUMNS[0], userId);
        values.put(COLUMNS[1], browseSort);
        values.put(COLUMNS[2], browseSortByDesc);
        values.put(COLUMNS[3], quickUploadFolder);
        values.put(COLUMNS[4], offlineRoot);
        values.put(COLUMNS[5], fileFilter);
        values.put(COLUMNS[6], sharedCollectionFolder);
        values.put(COLUMNS[7], quickUploadName);
        values.put(COLUMNS[8], recentUploadFolder);
        values.put(COLUMNS[9], recentUploadFolderName);
        // A null or blank navigate leaves the column out of the insert rather than storing an
        // empty value.
        if (navigate != null && navigate.trim().length() > 0) {
            values.put(COLUMNS[20], navigate);
        }
        values.put(COLUMNS[21], syncAutoUpload);
        values.put(COLUMNS[COLUMNS.length - 1], autoUploadTime);

        Logger.info(true, TAG, "insert account Setting", null);
        return database.insert("accsetting", null, values);
    }

    /**
     * Only the two sort columns change; an unknown id updates nothing, and the row count is
     * dropped.
     */
    void updateBrowseSort(String userId, int browseSort, int browseSortByDesc) {
        // Where id=???
        String whereClause = COLUMNS[0] + "=?";

        ContentValues values = new ContentValues();
        values.put(COLUMNS[1], browseSort);
        values.put(COLUMNS[2], browseSortByDesc);

        Logger.info(true, TAG, "update Browse Sort", null);
        database.update("accsetting", values, whereClause, new String[]{String.valueOf(userId)});
    }

    void updateMediaAutoUpload(String userId, int autoUploadPhoto, int autoUploadVideo, int uploadOldMedia,
                               long photoStartUploadId, long photoEndUploadId, long photoUploadFolder,
                               long videoStartUploadId, long videoEndUploadId, long videoUploadFolder, int firstAutoUpload,
                               String uploadHomeId, String uploadHomeAccessCode) {
        // Where id=???
        String whereClause = COLUMNS[0] + "=?";

        ContentValues values = new ContentValues();
        values.put(COLUMNS[10], autoUploadPhoto);
        values.put(COLUMNS[11], autoUploadVideo);
        values.put(COLUMNS[12], uploadOldMedia);
        values.put(COLUMNS[13], photoStartUploadId);
        values.put(COLUMNS[14], photoEndUploadId);
        // Values of -999 or lower leave the stored folder untouched. So -999 keeps the current
        // folder, while -1 overwrites it with -1.
        if (photoUploadFolder > -999) {
            values.put(COLUMNS[15], photoUploadFolder);
        }
        values.put(COLUMNS[16], videoStartUploadId);
        values.put(COLUMNS[17], videoEndUploadId);
        // Same -999 cut-off as the photo folder.
        if (videoUploadFolder > -999) {
            values.put(COLUMNS[18], videoUploadFolder);
        }
        values.put(COLUMNS[21], firstAutoUpload);
        values.put(COLUMNS[22], uploadHomeId);
        values.put(COLUMNS[23], uploadHomeAccessCode);

        Logger.info(true, TAG, "update media upload Setting", null);
        database.update("accsetting", values, whereClause, new String[]{String.valueOf(userId)});
    }

    void updateQuickUploadSetting(String userId, long quickUploadFolder, String quickUploadFolderName) {
        // Where id=???
        String whereClause = COLUMNS[0] + "=?";

        ContentValues values = new ContentValues();
        values.put(COLUMNS[3], quickUploadFolder);
        values.put(COLUMNS[7], quickUploadFolderName);
        Logger.info(true, TAG, "update quick upload Setting", null);
        database.update("accsetting", values, whereClause, new String[]{String.valueOf(userId)});
    }

    void updateRecentUploadSetting(String userId, long recentUploadFolder, String recentUploadFolderName) {
        // Where id=???
        String whereClause = COLUMNS[0] + "=?";

        ContentValues values = new ContentValues();
        values.put(COLUMNS[8], recentUploadFolder);
        values.put(COLUMNS[9], recentUploadFolderName);
        Logger.info(true, TAG, "update recent upload Setting", null);
        database.update("accsetting", values, whereClause, new String[]{String.valueOf(userId)});
    }

    /**
     * Returns the number of rows changed, which is 0 when no row has setting.userId; that id must
     * already be in its stored form. This method never writes browsesort or the photo and video
     * start, end and folder columns.
     */
    long updateSetting(AccountSettings setting) {
        // Where id=???
        String whereClause = COLUMNS[0] + "=?";

        ContentValues values = new ContentValues();
        // A negative quickUploadFolder skips both the folder id and its name. The name comes from
        // searchKeyword and is written only next to a non-negative id and only when it is not
        // null. For example, quickUploadFolder -1 with searchKeyword "x" changes neither column.
        if (setting.quickUploadFolder >= 0) {
            values.put(COLUMNS[3], setting.quickUploadFolder);
            if (setting.searchKeyword != null) {
                values.put(COLUMNS[7], setting.searchKeyword);
            }
        }
        // The recent-upload columns use the same pairing, with lastSyncTime as the id and
        // sortOrder as the name.
        if (setting.lastSyncTime >= 0) {
            values.put(COLUMNS[8], setting.lastSyncTime);
            if (setting.sortOrder != null) {
                values.put(COLUMNS[9], setting.sortOrder);
            }
        }
        values.put(COLUMNS[4], setting.homePath);
        values.put(COLUMNS[5], setting.fileFilter);
        values.put(COLUMNS[6], setting.shareCollectionFolder);
        values.put(COLUMNS[21], setting.syncMode);
        values.put(COLUMNS[10], setting.autoUploadPhoto);
        values.put(COLUMNS[11], setting.autoUploadVideo);
        values.put(COLUMNS[12], setting.autoUploadMode);
        values.put(COLUMNS[22], setting.homeFolder);
        values.put(COLUMNS[23], setting.sharedFolder);
        values.put(COLUMNS[COLUMNS.length - 1], setting.refreshInterval);

        Logger.info(true, TAG, "update account Setting", null);
        return database.update("accsetting", values, whereClause, new String[]{String.valueOf(setting.userId)});
    }
}
