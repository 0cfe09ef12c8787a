/*
 * Keeps a queue of uploads for each user and home in the SQLite table "uploadqueue", using the
 * database handle inherited from DatabaseAccess. New rows start at status -1, and queryNextItem
 * hands out the -1 row with the lowest _id, one row at a time. Status, file name, file id,
 * transfer id and offset are then updated by _id. The status column drives every delete, count and
 * resume, with 0, -1, -2 and values above zero forming separate groups. Inserts trim old rows once
 * a user and home hold more than 250. The database must be open before any call, and every
 * returned Cursor must be closed by the caller.
 */
package com.zallenor.asuswebstorage.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zallenor.asuswebstorage.data.records.UploadItem;
import com.zallenor.asuswebstorage.utility.Logger;

import java.util.List;

public class UploadQueueDb extends DatabaseAccess {
    private static final String TAG = "y";
    /**
     * Column list, in this order, for every query here that returns whole rows.
     */
    private static final String[] COLUMNS;

    static {
        COLUMNS = new String[]{"_id", "userid", "homeid", "path", "uploadfilename", "size", "uptype", "uploadfolder", "status", "attr", "uploadfileid", "delafterupload", "isgroupware", "isAutoUpload", "transid", "offset", "checksum"};
    }

    UploadQueueDb(Context context) {
        super(context);
    }

    /**
     * SQL AND binds tighter than OR, so this removes rows below index of two kinds: this user and
     * home's rows with status 0, and any other user's rows whatever their home or status. This
     * user's rows with a nonzero status are kept.
     */
    private void deleteOldItems(String userId, String homeId, long index) {
        String where = "(userid =?" + " and " + "homeid =?" + " and _id<" + index + " and " + "status" + "=" + 0 + ") " + "OR" + " " + "userid" + "<> ?" + " and _id<" + index;
        this.database.delete("uploadqueue", where, new String[]{userId, homeId, userId});
    }

    /**
     * Counts all rows of one user and home, whatever their status; a cursor with no first row
     * gives 0, and the cursor is closed on both the normal and the exception path.
     */
    private int countItems(String userId, String homeId) {
        String[] columns = new String[]{"count(_id)"};
        String where = "userid =?" + " and " + "homeid =?";
        Cursor cursor = null;
        try {
            cursor = this.database.query("uploadqueue", columns, where, new String[]{userId, homeId}, null, null, null);
            int i = cursor.moveToFirst() ? cursor.getInt(0) : 0;
            if (cursor != null) {
                cursor.close();
            }
            return i;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * The uploadTime value is written into the uploadfileid column, which deleteByFileId later
     * matches on.
     */
    void updateItemStatus(long index, int status, String uploadFileName, long uploadTime) {
        String where = "_id=" + index;
        ContentValues values = new ContentValues();
        values.put("status", Integer.valueOf(status));
        values.put("uploadfilename", uploadFileName);
        values.put("uploadfileid", Long.valueOf(uploadTime));
        Logger.info(true, TAG, "update upload item status", null);
        this.database.update("uploadqueue", values, where, null);
    }

    /**
     * Removes only rows whose status is above zero; rows at 0, -1 and -2 stay.
     */
    void deleteActiveItems(String userId, String homeId) {
        String where = "userid =?" + " and " + "homeid =?" + " and " + "status" + ">" + 0;
        this.database.delete("uploadqueue", where, new String[]{userId, homeId});
    }

    /**
     * Removes every status other than 0, including rows still queued at -1 or -2.
     */
    void deleteFinishedItems(String userId, String homeId) {
        String where = "userid =?" + " and " + "homeid =?" + " and " + "status" + "!=" + 0;
        this.database.delete("uploadqueue", where, new String[]{userId, homeId});
    }

    void deleteWaitingItems(String userId, String homeId) {
        String where = "userid =?" + " and " + "homeid =?" + " and " + "status" + "=" + 0;
        this.database.delete("uploadqueue", where, new String[]{userId, homeId});
    }

    void deleteUploadFolder(String userId, String homeId, String uploadFolder) {
        String where = "userid =?" + " and " + "homeid =?" + " and " + "uploadfolder" + "=?";
        this.database.delete("uploadqueue", where, new String[]{userId, homeId, uploadFolder});
    }

    void deleteByFileId(String userId, String homeId, long fileId, String upFolderId) {
        String where = "userid =?" + " and " + "homeid =?" + " and " + "uploadfileid" + " = " + fileId + " and " + "uploadfolder" + "=?";
        this.database.delete("uploadqueue", where, new String[]{userId, homeId, upFolderId});
    }

    /**
     * Rows at status 0 are left out, and the folder number is written into the SQL text rather
     * than bound. The caller owns the returned cursor and must close it.
     */
    Cursor queryFolderItems(String userId, String homeId, long uploadFolder) {
        String where = "userid =?" + " and " + "homeid =?" + " and " + "uploadfolder" + " ='" + uploadFolder + "'" + " and " + "status" + " <> " + 0;
        return this.database.query("uploadqueue", COLUMNS, where, new String[]{userId, homeId}, null, null, "_id asc ", null);
    }

    Cursor queryAllItems(String userId, String homeId) {
        String where = "userid =?" + " and " + "homeid =?";
        return this.database.query("uploadqueue", COLUMNS, where, new String[]{userId, homeId}, null, null, "_id asc ", null);
    }

    int countByStatus(String userId, String homeId, int status) {
        String[] columns = new String[]{"count(_id)"};
        String where = "userid =?" + " and " + "homeid =?" + " and " + "status";
        // 999 counts every failed item (status above zero)
        switch (status) {
            case -2:
                where = new StringBuilder(String.valueOf(where)).append(" = -2").toString();
                break;
            case 0:
                where = new StringBuilder(String.valueOf(where)).append(" = 0").toString();
                break;
            case 999:
                where = new StringBuilder(String.valueOf(where)).append(" > 0").toString();
                break;
        }
        Cursor cursor = null;
        try {
            // As in countItems, a cursor with no first row gives 0, and the cursor is closed
            // before returning or rethrowing.
            cursor = this.database.query("uploadqueue", columns, where, new String[]{userId, homeId}, null, null, null, null);
            int i = cursor.moveToFirst() ? cursor.getInt(0) : 0;
            if (cursor != null) {
                cursor.close();
            }
            return i;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Matches the path exactly and a single status value; the query stops after one row, so the
     * result only says whether at least one match exists.
     */
    boolean hasItem(String userId, String homeId, String path, long uploadFolder, int status) {
        String where = "userid =?" + " and " + "homeid =?" + " and " + "path" + "=?" + " and " + "uploadfolder" + "=" + uploadFolder + " and " + "status" + " =" + status;
        Cursor cursor = null;
        try {
            cursor = this.database.query("uploadqueue", COLUMNS, where, new String[]{userId, homeId, path}, null, null, "_id asc ", "0,1");
            boolean found = (cursor == null || cursor.getCount() <= 0) ? false : true;
            if (cursor != null) {
                cursor.close();
            }
            return found;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Returns at most one row, chosen by _id alone with no user or home check; the caller closes
     * the cursor.
     */
    Cursor queryById(long index) {
        return this.database.query("uploadqueue", COLUMNS, "_id=" + index, null, null, null, "_id asc ", "0,1");
    }

    /**
     * Every new row starts at status -1, the value queryNextItem picks up; transid, offset and
     * checksum stay unset until updateTransIdAndOffset.
     */
    void insertItem(String userId, String homeId, String path, String uploadFileName, long size, int upType, long uploadFolder, String attr, int delAfterUpload, int isGroupWare, int isAutoUpload) {
        ContentValues values = new ContentValues();
        values.put("userid", userId);
        values.put("homeid", homeId);
        values.put("path", path);
        values.put("uploadfilename", uploadFileName);
        values.put("size", Long.valueOf(size));
        values.put("uptype", Integer.valueOf(upType));
        values.put("uploadfolder", Long.valueOf(uploadFolder));
        values.put("status", Integer.valueOf(-1));
        values.put("attr", attr);
        values.put("delafterupload", Integer.valueOf(delAfterUpload));
        values.put("isgroupware", Integer.valueOf(isGroupWare));
        values.put("isAutoUpload", Integer.valueOf(isAutoUpload));
        Logger.info(true, TAG, "insert upload item", null);
        long insert = this.database.insert("uploadqueue", null, values);
        // Trim old entries once the queue holds more than 250 items
        if (countItems(userId, homeId) > 250) {
            // Example: if the new row got _id 1000 and this user and home now hold 251 rows,
            // deleteOldItems removes the rows below _id 800 that match its condition.
            deleteOldItems(userId, homeId, insert - 200L);
        }
    }

    /**
     * All inserts run in one transaction, so an exception rolls back the whole batch, and
     * endTransaction in finally ends it either way. An item is skipped when a row with the same
     * user, home, path and folder is already at status -1 or -2. The item's uploadMode, retryCount
     * and priority fill the delafterupload, isgroupware and isAutoUpload columns.
     */
    void insertItems(List<UploadItem> itemList) {
        this.database.beginTransaction();
        try {
        for (UploadItem upItem : itemList) {
            boolean hasItem;
            if (!hasItem(upItem.userId, upItem.homeId, upItem.path, upItem.uploadFolder, -1) && !hasItem(upItem.userId, upItem.homeId, upItem.path, upItem.uploadFolder, -2)) {
                hasItem = false;
            } else {
                hasItem = true;
            }
            if (!hasItem) {
                insertItem(upItem.userId, upItem.homeId, upItem.path, upItem.uploadFileName, upItem.size, upItem.upType, upItem.uploadFolder, upItem.attr, upItem.uploadMode, upItem.retryCount, upItem.priority);
            }
        }
        this.database.setTransactionSuccessful();
        } finally {
        this.database.endTransaction();
        }
    }

    /**
     * Returns the oldest queued row: status -1, a folder that is not negative, lowest _id first,
     * and at most one row.
     */
    Cursor queryNextItem(String userId, String homeId, boolean isQuiesce) {
        String where = "userid =?" + " and " + "homeid =?" + " and " + "uploadfolder" + ">=" + 0 + " and " + "status" + "=" + -1;
        // When quiesced, items of upload type 6 are skipped
        if (isQuiesce) {
            where = new StringBuilder(String.valueOf(where)).append(" and ").append("uptype").append("!=").append(6).toString();
        }
        return this.database.query("uploadqueue", COLUMNS, where, new String[]{userId, homeId}, null, null, "_id asc ", "0,1");
    }

    /**
     * Deletes by _id with no user or home check.
     */
    void deleteById(long index) {
        String where = "_id=" + index;
        this.database.delete("uploadqueue", where, null);
    }

    /**
     * Sets every row above zero back to -1, so queryNextItem will pick those rows up again.
     */
    void resumeFailedItems(String userId, String homeId) {
        String where = "userid =?" + " and " + "homeid =?" + " and " + "status" + ">" + 0;
        ContentValues values = new ContentValues();
        values.put("status", Integer.valueOf(-1));
        Logger.info(true, TAG, "update upload resume all failed item", null);
        this.database.update("uploadqueue", values, where, new String[]{userId, homeId});
    }

    /**
     * Moves every auto-upload row of this user and home (isAutoUpload = 1) to the given folder,
     * whatever its status.
     */
    void updatePhotoFolder(String userId, String homeId, String parentId) {
        String where = "userid =?" + " and " + "homeid =?" + " and " + "isAutoUpload" + "=" + 1;
        ContentValues values = new ContentValues();
        values.put("uploadfolder", parentId);
        Logger.info(true, TAG, "update photo upload folder", null);
        this.database.update("uploadqueue", values, where, new String[]{userId, homeId});
    }

    /**
     * Stores the resume data of a partly sent file; the status is left unchanged.
     */
    void updateTransIdAndOffset(long index, String transId, long offset, String checksum) {
        String where = "_id=" + index;
        ContentValues values = new ContentValues();
        values.put("transid", transId);
        values.put("offset", Long.valueOf(offset));
        values.put("checksum", checksum);
        Logger.info(true, TAG, "update upload trans id and offset", null);
        this.database.update("uploadqueue", values, where, null);
    }
}
