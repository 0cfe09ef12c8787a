/*
 * Wraps UploadQueueDb in static calls that each open a fresh database handle, do one job and close
 * it again, so no connection stays open between calls. In security mode the user id is encrypted
 * with Crypto before it reaches a query, because the rows store that form. Readers then put the
 * caller's plain id back on each returned item. Methods that delete or change rows apply the same
 * condition to the shared ASUSWebstorage.pendingTasks list, so memory keeps matching the table.
 * Whole-queue reads are reordered so status 0 items come first.
 */
package com.zallenor.asuswebstorage.database;

import android.content.Context;
import android.database.Cursor;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.data.records.UploadItem;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.utility.Crypto;
import com.zallenor.asuswebstorage.utility.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class UploadQueueManager2 {
    /**
     * Log tag for every message from this class; it is public and not final, so other code can
     * reassign it.
     */
    public static String TAG;

    static {
        TAG = "z";
    }

    /**
     * Drops every item whose status is above zero, first from the table and then from
     * pendingTasks; items at 0, -1 and -2 stay in both.
     */
    public static void deleteFailedItems(Context context, String userId, String homeId) {
        Logger.info(true, TAG, "deleteAllFailUploadItem:" + userId, null);
        UploadQueueDb db = new UploadQueueDb(context);
        db.openDatabase();
        // In security mode the rows hold the encrypted user id, so the plain id would match
        // nothing.
        if (ConfigResources.isSecurityMode(context)) {
            userId = new Crypto().encrypt(AppPreferences.getBrireRiaStatus(context), userId);
        }
        db.deleteActiveItems(userId, homeId);
        db.closeDatabase();
        // The list is walked after the database is closed, and a null or empty list is skipped.
        // Iterator.remove lets entries be removed during the walk.
        List<UploadItem> upList = ASUSWebstorage.pendingTasks;
        if (!(upList == null || upList.isEmpty())) {
            Iterator<UploadItem> it = upList.iterator();
            while (it.hasNext()) {
                if (((UploadItem) it.next()).uploadStatus > 0) {
                    it.remove();
                }
            }
        }
    }

    public static void deleteNonZeroItems(Context context, String userId, String homeId) {
        Logger.info(true, TAG, "deleteAllFailUploadItem:" + userId, null);
        UploadQueueDb db = new UploadQueueDb(context);
        db.openDatabase();
        if (ConfigResources.isSecurityMode(context)) {
            userId = new Crypto().encrypt(AppPreferences.getBrireRiaStatus(context), userId);
        }
        // The table and the in-memory pass below both lose every status except 0.
        db.deleteFinishedItems(userId, homeId);
        db.closeDatabase();
        List<UploadItem> upList = ASUSWebstorage.pendingTasks;
        if (!(upList == null || upList.isEmpty())) {
            Iterator<UploadItem> it = upList.iterator();
            while (it.hasNext()) {
                if (((UploadItem) it.next()).uploadStatus != 0) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Removes only status 0 items from the table and from pendingTasks; all other statuses stay.
     */
    public static void deleteSuccessItems(Context context, String userId, String homeId) {
        Logger.info(true, TAG, "deleteAllSuccessUploadItem:" + userId, null);
        UploadQueueDb db = new UploadQueueDb(context);
        db.openDatabase();
        if (ConfigResources.isSecurityMode(context)) {
            userId = new Crypto().encrypt(AppPreferences.getBrireRiaStatus(context), userId);
        }
        db.deleteWaitingItems(userId, homeId);
        db.closeDatabase();
        List<UploadItem> upList = ASUSWebstorage.pendingTasks;
        if (!(upList == null || upList.isEmpty())) {
            Iterator<UploadItem> it = upList.iterator();
            while (it.hasNext()) {
                if (((UploadItem) it.next()).uploadStatus == 0) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Returns three counts in fixed slots: [0] is status 0, [1] is any status above zero and [2]
     * is status -2, while status -1 is not counted. If a query throws, the error is logged and the
     * unfilled slots stay 0; for example, a failure on the second query returns {n, 0, 0}. The
     * database is closed on both paths.
     */
    public static int[] getStatusCounts(Context context, String userId, String homeId) {
        Logger.info(true, TAG, "getAllStatusCnt:" + userId, null);
        int[] statusCountArray = new int[]{0, 0, 0};
        UploadQueueDb db = new UploadQueueDb(context);
        try {
            if (ConfigResources.isSecurityMode(context)) {
                userId = new Crypto().encrypt(AppPreferences.getBrireRiaStatus(context), userId);
            }
            db.openDatabase();
            statusCountArray[0] = db.countByStatus(userId, homeId, 0);
            statusCountArray[1] = db.countByStatus(userId, homeId, 999);
            statusCountArray[2] = db.countByStatus(userId, homeId, -2);
        } catch (Exception e) {
            Logger.debug(true, TAG, e.getMessage(), null);
        } finally {
            db.closeDatabase();
        }
        return statusCountArray;
    }

    /**
     * Returns the items of one folder whose status is not 0, oldest _id first, or an empty list
     * when nothing matches. dbUserId is used only for the query, and the items get the plain
     * userId.
     */
    public static List<UploadItem> getNotReadyItemsByFolder(Context context, String userId, String homeId, long uploadFolder) {
        Logger.info(true, TAG, "getAllUploadNoReadyQueueByFolderId:" + userId, null);
        UploadQueueDb db = new UploadQueueDb(context);
        db.openDatabase();
        List<UploadItem> list = new ArrayList();
        Cursor cursor = null;
        try {
            String dbUserId = userId;
            if (ConfigResources.isSecurityMode(context)) {
                dbUserId = new Crypto().encrypt(AppPreferences.getBrireRiaStatus(context), userId);
            }
            cursor = db.queryFolderItems(dbUserId, homeId, uploadFolder);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    UploadItem item = new UploadItem(cursor);
                    // Items carry the caller's user id, not the stored one
                    item.userId = userId;
                    list.add(item);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.closeDatabase();
        }
        return list;
    }

    /**
     * Loads every row of the user and home in _id order, then reorders them with sortUploadList so
     * status 0 items lead.
     */
    public static LinkedList<UploadItem> getUploadQueue(Context context, String userId, String homeId) {
        Logger.info(true, TAG, "getAllUploadQueueItem:" + userId, null);
        UploadQueueDb db = new UploadQueueDb(context);
        db.openDatabase();
        LinkedList<UploadItem> list = new LinkedList();
        Cursor cursor = null;
        try {
            String dbUserId = userId;
            if (ConfigResources.isSecurityMode(context)) {
                dbUserId = new Crypto().encrypt(AppPreferences.getBrireRiaStatus(context), userId);
            }
            cursor = db.queryAllItems(dbUserId, homeId);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    UploadItem item = new UploadItem(cursor);
                    item.userId = userId;
                    list.add(item);
                } while (cursor.moveToNext());
            }
            sortUploadList(list);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.closeDatabase();
        }
        return list;
    }

    /**
     * Gives the same number as slot 0 of getStatusCounts, but exceptions are not caught here.
     */
    public static int getSuccessCount(Context context, String userId, String homeId) {
        Logger.info(true, TAG, "getSuccessCnt:" + userId, null);
        UploadQueueDb db = new UploadQueueDb(context);
        db.openDatabase();
        if (ConfigResources.isSecurityMode(context)) {
            userId = new Crypto().encrypt(AppPreferences.getBrireRiaStatus(context), userId);
        }
        int successCnt = db.countByStatus(userId, homeId, 0);
        db.closeDatabase();
        return successCnt;
    }

    /**
     * Returns the next row to upload, or null when there is no status -1 row with a non-negative
     * folder; with quiesce set, type 6 rows are passed over. The cursor and database are closed on
     * both the normal and the exception path, and the exception is rethrown.
     */
    public static UploadItem getTopItem(Context context, String userId, String homeId, boolean quiesce) {
        Logger.info(true, TAG, "getTopUploadQueueItem:" + userId, null);
        UploadQueueDb db = new UploadQueueDb(context);
        db.openDatabase();
        UploadItem upItem = null;
        Cursor cursor = null;
        try {
            String dbUserId = userId;
            if (ConfigResources.isSecurityMode(context)) {
                dbUserId = new Crypto().encrypt(AppPreferences.getBrireRiaStatus(context), userId);
            }
            cursor = db.queryNextItem(dbUserId, homeId, quiesce);
            if (cursor != null && cursor.moveToFirst()) {
                upItem = new UploadItem(cursor);
                upItem.userId = userId;
            }
            if (cursor != null) {
                cursor.close();
            }
            db.closeDatabase();
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            db.closeDatabase();
            throw th;
        }
        return upItem;
    }

    /**
     * Looks up by _id alone, so there is no encryption step, and the item keeps the user id as
     * stored, which in security mode is the encrypted form. Returns null if no row has that id.
     */
    public static UploadItem getItemById(Context context, long index) {
        Logger.info(true, TAG, "getUploadQueueItem:" + index, null);
        UploadQueueDb db = new UploadQueueDb(context);
        db.openDatabase();
        UploadItem upItem = null;
        Cursor cursor = null;
        try {
            cursor = db.queryById(index);
            if (cursor.moveToFirst()) {
                upItem = new UploadItem(cursor);
            }
            if (cursor != null) {
                cursor.close();
            }
            db.closeDatabase();
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            db.closeDatabase();
            throw th;
        }
        return upItem;
    }

    /**
     * In security mode the caller's item is changed in place: its userId is replaced by the
     * encrypted value and stays that way after the call. Nothing is inserted when the same user,
     * home, path and folder is already at status -1 or -2.
     */
    public static void insertItem(Context context, UploadItem upItem) {
        Logger.info(true, TAG, "insertUploadItem:" + upItem.toString(), null);
        UploadQueueDb db = new UploadQueueDb(context);
        db.openDatabase();
        if (ConfigResources.isSecurityMode(context)) {
            upItem.userId = new Crypto().encrypt(AppPreferences.getBrireRiaStatus(context), upItem.userId);
        }
        boolean hasItem = db.hasItem(upItem.userId, upItem.homeId, upItem.path, upItem.uploadFolder, -1) || db.hasItem(upItem.userId, upItem.homeId, upItem.path, upItem.uploadFolder, -2);
        if (!hasItem) {
            db.insertItem(upItem.userId, upItem.homeId, upItem.path, upItem.uploadFileName, upItem.size, upItem.upType, upItem.uploadFolder, upItem.attr, upItem.uploadMode, upItem.retryCount, upItem.priority);
        }
        db.closeDatabase();
    }

    /**
     * Passes the list to UploadQueueDb.insertItems unchanged; unlike insertItem there is no
     * encryption step, so each user id is stored as given.
     */
    public static void insertItems(Context context, List<UploadItem> upList) {
        Logger.info(true, TAG, "insertUploadItem:" + upList.toString(), null);
        UploadQueueDb db = new UploadQueueDb(context);
        db.openDatabase();
        db.insertItems(upList);
        db.closeDatabase();
    }

    /**
     * Stable two-way split: status 0 items come first, then all others, and each group keeps its
     * order. Example: statuses [2, 0, -1, 0] become [0, 0, 2, -1]. The list is changed in place,
     * so it must be modifiable; an empty list is left as is.
     */
    public static void sortUploadList(List<UploadItem> sourceList) {
        Logger.info(true, TAG, "reSortUploadList:" + sourceList.size(), null);
        if (!sourceList.isEmpty()) {
            List<UploadItem> waitingList = new ArrayList();
            List<UploadItem> doneList = new ArrayList();
            for (int i = 0; i < sourceList.size(); i++) {
                if (((UploadItem) sourceList.get(i)).uploadStatus == 0) {
                    waitingList.add((UploadItem) sourceList.get(i));
                } else {
                    doneList.add((UploadItem) sourceList.get(i));
                }
            }
            sourceList.clear();
            sourceList.addAll(waitingList);
            sourceList.addAll(doneList);
        }
    }

    /**
     * The folder id arrives as text, and an in-memory item matches when its numeric folder, turned
     * into a string, equals it, so 42 matches "42" but not "042".
     */
    public static void removeUploadFolder(Context context, String userId, String homeId, String uploadFolder) {
        Logger.info(true, TAG, "removeUploadFolder:" + userId, null);
        UploadQueueDb db = new UploadQueueDb(context);
        db.openDatabase();
        if (ConfigResources.isSecurityMode(context)) {
            userId = new Crypto().encrypt(AppPreferences.getBrireRiaStatus(context), userId);
        }
        db.deleteUploadFolder(userId, homeId, uploadFolder);
        db.closeDatabase();
        List<UploadItem> upList = ASUSWebstorage.pendingTasks;
        if (!(upList == null || upList.isEmpty())) {
            Iterator<UploadItem> it = upList.iterator();
            while (it.hasNext()) {
                if (String.valueOf(((UploadItem) it.next()).uploadFolder).equals(uploadFolder)) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Removes by _id regardless of user or home, both in the table and in pendingTasks.
     */
    public static void removeItemById(Context context, long index) {
        Logger.info(true, TAG, "removeUploadItem:" + index, null);
        UploadQueueDb db = new UploadQueueDb(context);
        db.openDatabase();
        db.deleteById(index);
        db.closeDatabase();
        List<UploadItem> upList = ASUSWebstorage.pendingTasks;
        if (!(upList == null || upList.isEmpty())) {
            Iterator<UploadItem> it = upList.iterator();
            while (it.hasNext()) {
                if (((UploadItem) it.next()).index == index) {
                    it.remove();
                }
            }
        }
    }

    /**
     * fileId is compared with the uploadfileid column in the table and with uploadTime in memory;
     * uploadTime is the field that updateItemStatus writes into that column.
     */
    public static void removeItemByFileId(Context context, String userId, String homeId, long fileId, String upFolderId) {
        Logger.info(true, TAG, "removeUploadItem:" + userId, null);
        UploadQueueDb db = new UploadQueueDb(context);
        db.openDatabase();
        if (ConfigResources.isSecurityMode(context)) {
            userId = new Crypto().encrypt(AppPreferences.getBrireRiaStatus(context), userId);
        }
        db.deleteByFileId(userId, homeId, fileId, upFolderId);
        db.closeDatabase();
        List<UploadItem> upList = ASUSWebstorage.pendingTasks;
        if (!(upList == null || upList.isEmpty())) {
            Iterator<UploadItem> it = upList.iterator();
            while (it.hasNext()) {
                if (((UploadItem) it.next()).uploadTime == fileId) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Sets every status above zero back to -1 in both the table and pendingTasks, so getTopItem
     * will return those items again.
     */
    public static void resumeAllFailedItems(Context context, String userId, String homeId) {
        Logger.info(true, TAG, "resumeAllFailItems:" + userId, null);
        UploadQueueDb db = new UploadQueueDb(context);
        db.openDatabase();
        if (ConfigResources.isSecurityMode(context)) {
            userId = new Crypto().encrypt(AppPreferences.getBrireRiaStatus(context), userId);
        }
        db.resumeFailedItems(userId, homeId);
        db.closeDatabase();
        List<UploadItem> upList = ASUSWebstorage.pendingTasks;
        if (upList != null && !upList.isEmpty()) {
            for (UploadItem upItem : upList) {
                if (upItem.uploadStatus > 0) {
                    upItem.uploadStatus = -1;
                }
            }
        }
    }

    /**
     * transType is stored as the upload file name and uploadFileId as the file id, in the table
     * and on the in-memory item. The loop returns at the first item with a matching index, so at
     * most one list entry is updated.
     */
    public static void updateItemStatus(Context context, long index, int status, String transType, long uploadFileId) {
        Logger.info(true, TAG, "updateItemStatus:" + status, null);
        UploadQueueDb db = new UploadQueueDb(context);
        db.openDatabase();
        db.updateItemStatus(index, status, transType, uploadFileId);
        db.closeDatabase();
        List<UploadItem> upList = ASUSWebstorage.pendingTasks;
        if (upList != null && !upList.isEmpty()) {
            for (UploadItem upItem : upList) {
                if (upItem.index == index) {
                    upItem.uploadStatus = status;
                    upItem.uploadFileName = transType;
                    upItem.uploadTime = uploadFileId;
                    return;
                }
            }
        }
    }

    /**
     * Only the table changes here; items already in pendingTasks keep their old folder.
     */
    public static void updatePhotoUploadFolder(Context context, String userId, String homeId, String parentId) {
        Logger.info(true, TAG, "updatePhotoUploadFolder:" + userId, null);
        UploadQueueDb db = new UploadQueueDb(context);
        db.openDatabase();
        if (ConfigResources.isSecurityMode(context)) {
            userId = new Crypto().encrypt(AppPreferences.getBrireRiaStatus(context), userId);
        }
        db.updatePhotoFolder(userId, homeId, parentId);
        db.closeDatabase();
    }

    /**
     * Only the table changes, and pendingTasks entries are not updated. No user id is needed
     * because the row is chosen by _id.
     */
    public static void updateTransIdAndOffset(Context context, long index, String transId, long offset, String checksum) {
        Logger.info(true, TAG, "updateTransidAndOffset:" + index, null);
        UploadQueueDb db = new UploadQueueDb(context);
        db.openDatabase();
        db.updateTransIdAndOffset(index, transId, offset, checksum);
        db.closeDatabase();
    }
}
