/*
 * Loads and saves one account's settings row through AccountSettingDao, wrapping each access in
 * open, query and close. In security mode the account id is encrypted with Crypto before it is
 * used to query the table, and it is decrypted after a load so callers see the id they passed.
 * Every save method takes the same path. It clears fileFilter when homePath is blank and does
 * nothing when the id is null or empty. Otherwise it looks up the row, then runs one narrow DAO
 * update on an existing row, or inserts a full row when none matches. The save methods borrow
 * setting.userId to carry the encrypted id and put the plain id back afterwards.
 */
package com.zallenor.asuswebstorage.database;

import android.content.Context;
import android.database.Cursor;

import com.zallenor.asuswebstorage.data.records.AccountSettings;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.utility.Crypto;
import com.zallenor.asuswebstorage.utility.Logger;

public class SettingRepository {
    public static final String TAG = "b";

    /**
     * Returns null when no row matches; otherwise it builds AccountSettings from the first row
     * only. In security mode the lookup finds a row only if encrypt turns pid into the same string
     * that was stored at save time.
     */
    public static AccountSettings getSetting(Context context, String pid) {
        Logger.info(true, TAG, "getSetting", null);
        AccountSettings setting = null;
        Cursor cur = null;
        AccountSettingDao dao = new AccountSettingDao(context);
        dao.openDatabase();
        try {
            Crypto crypto = new Crypto();
            // Encrypt user id.
            String userId = ConfigResources.isSecurityMode(context) ?
                    crypto.encrypt(AppPreferences.getBrireRiaStatus(context), pid) : pid;
            cur = dao.queryAccount(userId);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    setting = new AccountSettings(cur);

                    // At this point AccountSettings holds the stored, encrypted id; decrypting it
                    // gives callers back the plain id.
                    if (ConfigResources.isSecurityMode(context)) {
                        // Decrypt user id.
                        setting.userId = crypto.decrypt(AppPreferences.getBrireRiaStatus(context), setting.userId);
                    }
                }
            }
            return setting;
        } finally {
            if (cur != null) {
                cur.close();
            }
            dao.closeDatabase();
        }
    }

    /**
     * For an existing row this returns the update's changed-row count. For a new row it returns
     * the insert's row id, which is -1 if the insert fails. It also returns -1 when setting or its
     * id is null or empty. The caller's object is modified: fileFilter may be cleared, and userId
     * is swapped and then restored.
     */
    public static long saveSetting(Context context, AccountSettings setting) {
        if (setting != null) {
            // A blank homePath, such as null or " ", forces fileFilter to the empty string, and
            // that cleared value is what gets saved.
            if (setting.homePath == null || setting.homePath.trim().length() == 0) {
                setting.fileFilter = "";
            }
        }

        if (setting != null) {
            if (setting.userId != null && setting.userId.length() > 0) {
                AccountSettingDao dao = new AccountSettingDao(context);
                dao.openDatabase();
                Cursor cur = null;

                // The plain id is kept so it can be put back. updateSetting reads the id straight
                // from setting.userId, so the field must hold the encrypted form during the DAO
                // calls.
                String userId = setting.userId;
                if (ConfigResources.isSecurityMode(context)) {
                    // Encrypt user id.
                    setting.userId = new Crypto().encrypt(AppPreferences.getBrireRiaStatus(context),
                            setting.userId);
                }
                try {
                    cur = dao.queryAccount(setting.userId);
                    // A count above zero means the row exists. Otherwise the insert maps its
                    // arguments by position: searchKeyword to quickuploadfoldername, lastSyncTime
                    // and sortOrder to the recent-upload id and name, and deviceToken to navigate
                    // (skipped when blank). syncMode goes to firstautoupload and refreshInterval
                    // to auto_upload_time_minute.
                    if (cur != null && cur.getCount() > 0) {
                        // For an existing row, updateSetting writes its column groups from the
                        // object; the browse sort and the photo and video upload ids are left
                        // unchanged.
                        long updateResult = dao.updateSetting(setting);
                        Logger.info(true, TAG, "updateSetting : " + setting.toString(), null);
                        // The plain id is restored on both branches before returning.
                        setting.userId = userId;
                        return updateResult;
                    } else {
                        //insert
                        long insertResult = dao.insertAccount(setting.userId, setting.browseSort,
                                setting.browseSortByDesc, setting.quickUploadFolder,
                                setting.homePath, setting.fileFilter, setting.shareCollectionFolder,
                                setting.searchKeyword, setting.lastSyncTime, setting.sortOrder, setting.deviceToken,
                                setting.syncMode, setting.refreshInterval);
                        Logger.info(true, TAG, "saveSetting : " + setting.toString(), null);
                        setting.userId = userId;
                        return insertResult;
                    }
                } finally {
                    if (cur != null) {
                        cur.close();
                    }
                    dao.closeDatabase();
                }
            }
        }
        return -1;
    }

    /**
     * Uses the same lookup as saveSetting, but an existing row gets only its two browse-sort
     * columns updated, while a missing row gets the full insertAccount row. Nothing is returned,
     * so callers cannot tell whether a row changed.
     */
    public static void saveBrowseSort(Context context, AccountSettings setting) {
        if (setting != null) {
            if (setting.homePath == null || setting.homePath.trim().length() == 0) {
                setting.fileFilter = "";
            }
        }

        if (setting != null) {
            if (setting.userId != null && setting.userId.length() > 0) {
                AccountSettingDao dao = new AccountSettingDao(context);
                dao.openDatabase();
                Cursor cur = null;

                String userId = setting.userId;
                if (ConfigResources.isSecurityMode(context)) {
                    // Encrypt user id.
                    setting.userId = new Crypto().encrypt(AppPreferences.getBrireRiaStatus(context),
                            setting.userId);
                }
                try {
                    cur = dao.queryAccount(setting.userId);
                    if (cur != null && cur.getCount() > 0) {
                        dao.updateBrowseSort(setting.userId,setting.browseSort,setting.browseSortByDesc);
                        Logger.info(true, TAG, "updateBrowseSort : " + setting.toString(), null);
                    } else {
                        //insert
                        dao.insertAccount(setting.userId, setting.browseSort, setting.browseSortByDesc,
                                setting.quickUploadFolder, setting.homePath, setting.fileFilter,
                                setting.shareCollectionFolder, setting.searchKeyword, setting.lastSyncTime,
                                setting.sortOrder, setting.deviceToken, setting.syncMode, setting.refreshInterval);
                        Logger.info(true, TAG, "saveBrowseSort : " + setting.toString(), null);
                    }

                } finally {
                    if (cur != null) {
                        cur.close();
                    }
                    dao.closeDatabase();
                    // Restoring the id in finally puts the plain value back even when a DAO call
                    // throws.
                    setting.userId = userId;
                }
            }
        }
    }

    /**
     * A new row gets only insertAccount's columns, so the auto-upload values passed in are stored
     * only by a later call that finds the row.
     */
    public static void saveMediaAutoUpload(Context context, AccountSettings setting) {
        if (setting != null) {
            if (setting.homePath == null || setting.homePath.trim().length() == 0) {
                setting.fileFilter = "";
            }
        }

        if (setting != null) {
            if (setting.userId != null && setting.userId.length() > 0) {
                AccountSettingDao dao = new AccountSettingDao(context);
                dao.openDatabase();
                Cursor cur = null;

                String userId = setting.userId;
                if (ConfigResources.isSecurityMode(context)) {
                    // Encrypt user id.
                    setting.userId = new Crypto().encrypt(AppPreferences.getBrireRiaStatus(context),
                            setting.userId);
                }
                try {
                    cur = dao.queryAccount(setting.userId);
                    if (cur != null && cur.getCount() > 0) {
                        // The arguments map by position. lastBrowseTime and lastUploadTime go to
                        // the photo start and end ids, photoUploadFolder to photouploadfolder, and
                        // videoUploadFolder and documentUploadFolder to the video start and end
                        // ids. musicUploadFolder goes to videouploadfolder, syncMode to
                        // firstautoupload, and homeFolder and sharedFolder to uploadHomeid and
                        // uploadHomeAccesscode. The -999 cut-off therefore applies to
                        // photoUploadFolder and musicUploadFolder.
                        dao.updateMediaAutoUpload(setting.userId,setting.autoUploadPhoto,setting.autoUploadVideo,
                                setting.autoUploadMode, setting.lastBrowseTime, setting.lastUploadTime,
                                setting.photoUploadFolder, setting.videoUploadFolder,
                                setting.documentUploadFolder, setting.musicUploadFolder,
                                setting.syncMode, setting.homeFolder, setting.sharedFolder);
                        Logger.info(true, TAG, "updateMediaAutoUpload : " + setting.toString(), null);
                    } else {
                        //insert
                        dao.insertAccount(setting.userId, setting.browseSort, setting.browseSortByDesc,
                                setting.quickUploadFolder, setting.homePath, setting.fileFilter,
                                setting.shareCollectionFolder, setting.searchKeyword, setting.lastSyncTime,
                                setting.sortOrder, setting.deviceToken, setting.syncMode, setting.refreshInterval);
                        Logger.info(true, TAG, "saveMediaAutoUpload : " + setting.toString(), null);
                    }

                } finally {
                    if (cur != null) {
                        cur.close();
                    }
                    dao.closeDatabase();
                    setting.userId = userId;
                }
            }
        }
    }

    /**
     * For an existing row only quickuploadfolder and quickuploadfoldername change, and the name is
     * taken from searchKeyword.
     */
    public static void saveQuickUploadSetting(Context context, AccountSettings setting) {
        if (setting != null) {
            if (setting.homePath == null || setting.homePath.trim().length() == 0) {
                setting.fileFilter = "";
            }
        }

        if (setting != null) {
            if (setting.userId != null && setting.userId.length() > 0) {
                AccountSettingDao dao = new AccountSettingDao(context);
                dao.openDatabase();
                Cursor cur = null;

                String userId = setting.userId;
                if (ConfigResources.isSecurityMode(context)) {
                    // Encrypt user id.
                    setting.userId = new Crypto().encrypt(AppPreferences.getBrireRiaStatus(context),
                            setting.userId);
                }
                try {
                    cur = dao.queryAccount(setting.userId);
                    if (cur != null && cur.getCount() > 0) {
                        dao.updateQuickUploadSetting(setting.userId,setting.quickUploadFolder,
                                setting.searchKeyword);
                        Logger.info(true, TAG, "updateQuickUploadSetting : " + setting.toString(), null);
                    } else {
                        //insert
                        dao.insertAccount(setting.userId, setting.browseSort, setting.browseSortByDesc,
                                setting.quickUploadFolder, setting.homePath, setting.fileFilter,
                                setting.shareCollectionFolder, setting.searchKeyword, setting.lastSyncTime,
                                setting.sortOrder, setting.deviceToken, setting.syncMode, setting.refreshInterval);
                        Logger.info(true, TAG, "saveQuickUploadSetting : " + setting.toString(), null);
                    }

                } finally {
                    if (cur != null) {
                        cur.close();
                    }
                    dao.closeDatabase();
                    setting.userId = userId;
                }
            }
        }
    }

    /**
     * For an existing row only the recent-upload pair changes, with lastSyncTime as the folder id
     * and sortOrder as its name.
     */
    public static void saveRecentUploadSetting(Context context, AccountSettings setting) {
        if (setting != null) {
            if (setting.homePath == null || setting.homePath.trim().length() == 0) {
                setting.fileFilter = "";
            }
        }

        if (setting != null) {
            if (setting.userId != null && setting.userId.length() > 0) {
                AccountSettingDao dao = new AccountSettingDao(context);
                dao.openDatabase();
                Cursor cur = null;

                String userId = setting.userId;
                if (ConfigResources.isSecurityMode(context)) {
                    // Encrypt user id.
                    setting.userId = new Crypto().encrypt(AppPreferences.getBrireRiaStatus(context),
                            setting.userId);
                }
                try {
                    cur = dao.queryAccount(setting.userId);
                    if (cur != null && cur.getCount() > 0) {
                        dao.updateRecentUploadSetting(setting.userId, setting.lastSyncTime,
                                setting.sortOrder);
                        Logger.info(true, TAG, "updateQuickUploadSetting : " + setting.toString(), null);
                    } else {
                        //insert
                        dao.insertAccount(setting.userId, setting.browseSort, setting.browseSortByDesc,
                                setting.quickUploadFolder, setting.homePath, setting.fileFilter,
                                setting.shareCollectionFolder, setting.searchKeyword, setting.lastSyncTime,
                                setting.sortOrder, setting.deviceToken, setting.syncMode, setting.refreshInterval);
                        Logger.info(true, TAG, "saveQuickUploadSetting : " + setting.toString(), null);
                    }

                } finally {
                    if (cur != null) {
                        cur.close();
                    }
                    dao.closeDatabase();
                    setting.userId = userId;
                }
            }
        }
    }
}
