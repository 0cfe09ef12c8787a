/*
 * Entry points for the upload queue that keep the autouploadqueue table and the in-memory list
 * ASUSWebstorage.queuedTasks in step. Each helper method opens its own UploadQueueDao and, when
 * security mode is on, encrypts the user id with the cloud key so it matches the stored rows. It
 * then runs one DAO operation, closes the database, and applies the same status change to
 * queuedTasks. Reads turn rows into UploadItem objects, reset their userId to the plain id and
 * order them with sortUploadItems. The outer class holds one shared helper and forwards four of
 * its operations as static methods.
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

public final class UploadQueueManager {
    /**
     * The private constructor leaves the static helper field below as the only instance. The class
     * keeps no state; each call creates its own DAO.
     */
    public static final class UploadQueueHelper {
        private UploadQueueHelper() {
        }

        /**
         * Deletes this user's and home's rows at status exactly 0, then drops status-0 items from
         * queuedTasks. The in-memory filter checks only status, not user or home, so matching
         * items of any account leave the list.
         */
        public final void deleteAllSuccessFinishItems(Context context, String userid, String homeid) {
            Logger.info(true, UploadQueueManager.getTag(), "deleteAllSuccessUploadItem:" + userid, null);
            UploadQueueDao dao = new UploadQueueDao(context);
            dao.openDatabase();
            if (ConfigResources.isSecurityMode(context)) {
                Crypto decrypt = new Crypto();
                String cloudKey = AppPreferences.getCloudKey(context);
                // From here userid holds the encrypted value; the log line above already used the
                // plain one.
                userid = decrypt.encrypt(cloudKey, userid);
            }
            dao.deleteQueuedItems(userid, homeid);
            dao.closeDatabase();
            List<UploadItem> queuedTasks = ASUSWebstorage.queuedTasks;
            if (queuedTasks != null) {
                // Removing through the iterator lets the list shrink during the walk without a
                // ConcurrentModificationException.
                Iterator<UploadItem> iterator = queuedTasks.iterator();
                while (iterator.hasNext()) {
                    UploadItem ui = iterator.next();
                    if (ui.uploadStatus == 0) {
                        iterator.remove();
                    }
                }
            }
        }

        /**
         * Deletes rows with status above zero, then removes every queuedTasks item with status
         * above zero, regardless of user.
         */
        public final void deleteAllFailFinishItems(Context context, String userid, String homeid) {
            Logger.info(true, UploadQueueManager.getTag(), "deleteAllFailUploadItem:" + userid, null);
            UploadQueueDao dao = new UploadQueueDao(context);
            dao.openDatabase();
            if (ConfigResources.isSecurityMode(context)) {
                Crypto decrypt = new Crypto();
                String cloudKey = AppPreferences.getCloudKey(context);
                userid = decrypt.encrypt(cloudKey, userid);
            }
            dao.deleteFinishedItems(userid, homeid);
            dao.closeDatabase();
            List<UploadItem> queuedTasks = ASUSWebstorage.queuedTasks;
            if (queuedTasks != null) {
                Iterator<UploadItem> iterator = queuedTasks.iterator();
                while (iterator.hasNext()) {
                    UploadItem ui = iterator.next();
                    if (ui.uploadStatus > 0) {
                        iterator.remove();
                    }
                }
            }
        }
        
        /**
         * The table loses every row whose status is not 0, but queuedTasks loses only items above
         * zero, so in-memory items at -1 or -2 stay in the list.
         */
        public final void deleteAllNonPendingbItems(Context context, String userid, String homeid) {
            Logger.info(true, UploadQueueManager.getTag(), "deleteAllFailUploadItem:" + userid, null);
            UploadQueueDao dao = new UploadQueueDao(context);
            dao.openDatabase();
            if (ConfigResources.isSecurityMode(context)) {
                Crypto decrypt = new Crypto();
                String cloudKey = AppPreferences.getCloudKey(context);
                userid = decrypt.encrypt(cloudKey, userid);
            }
            dao.deleteNonPendingItems(userid, homeid);
            dao.closeDatabase();
            List<UploadItem> queuedTasks = ASUSWebstorage.queuedTasks;
            if (queuedTasks != null) {
                Iterator<UploadItem> iterator = queuedTasks.iterator();
                while (iterator.hasNext()) {
                    UploadItem ui = iterator.next();
                    if (ui.uploadStatus > 0) {
                        iterator.remove();
                    }
                }
            }
        }

        /**
         * The query already excludes status 0, so sortUploadItems finds nothing for the front
         * group and keeps the _id order. The cursor and the database are closed in finally, even
         * when a read fails.
         */
        public final LinkedList<UploadItem> getActiveQueueItems(Context context, String userid, String homeid) {
			Logger.info(true, UploadQueueManager.getTag(), "getAllUploadQueueItem:" + userid, null);
            UploadQueueDao dao = new UploadQueueDao(context);
			dao.openDatabase();
			LinkedList<UploadItem> uis = new LinkedList<UploadItem>();
            Cursor cursor = null;
			try {
				// Kept separate from userid so the plain id is still at hand to write back into
				// each item.
				String enUserid = userid;
				if (ConfigResources.isSecurityMode(context)) {
					Crypto decrypt = new Crypto();
					String cloudKey = AppPreferences.getCloudKey(context);
					enUserid = decrypt.encrypt(cloudKey, userid);
				}							
			    cursor = dao.queryActiveItems(enUserid, homeid);
				if (cursor != null && cursor.moveToFirst()) {
					do {
						UploadItem ui = new UploadItem(cursor);
						// items carry the plain user id in memory
						ui.userId = userid;
						uis.add(ui);
					} while (cursor.moveToNext());
				}
				
				return sortUploadItems(uis);
			} finally {
				if (cursor != null)
					cursor.close();
				dao.closeDatabase();
			}			
		}
        
        /**
         * Same as getActiveQueueItems without the status filter, so here the sort does reorder:
         * status-0 items move ahead of the rest.
         */
        public final LinkedList<UploadItem> getAllQueueItems(Context context, String userid, String homeid) {
            Logger.info(true, UploadQueueManager.getTag(), "getAllUploadQueueItem:" + userid, null);
            UploadQueueDao dao = new UploadQueueDao(context);
            dao.openDatabase();
            LinkedList<UploadItem> uis = new LinkedList<UploadItem>();
            Cursor cursor = null;
            try {
                String enUserid = userid;
                if (ConfigResources.isSecurityMode(context)) {
                    Crypto decrypt = new Crypto();
                    String cloudKey = AppPreferences.getCloudKey(context);
                    enUserid = decrypt.encrypt(cloudKey, userid);
                }                           
                cursor = dao.queryAllItems(enUserid, homeid);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        UploadItem ui = new UploadItem(cursor);
                        // items carry the plain user id in memory
                        ui.userId = userid;
                        uis.add(ui);
                    } while (cursor.moveToNext());
                }
                
                return sortUploadItems(uis);
            } finally {
                if (cursor != null)
                    cursor.close();
                dao.closeDatabase();
            }           
        }
		/**
		 * Only the table is updated; queuedTasks is left as it is. An empty list makes syncItems
		 * throw before closeDatabase runs.
		 */
		public final void insertUploadItems(Context context, List<? extends UploadItem> cues) {
			UploadQueueDao mDao = new UploadQueueDao(context);
			mDao.openDatabase();
			mDao.syncItems(cues);
			mDao.closeDatabase();
		}
		
		// queued items (status 0) first, then all others
		public final LinkedList<UploadItem> sortUploadItems(List<? extends UploadItem> uis){
			Logger.info(true, UploadQueueManager.getTag(), "reSortUploadList:" + uis.size(), null);
			LinkedList<UploadItem> sortedList = new LinkedList<UploadItem>();

			// Two passes give a stable split. For statuses [-1, 0, 2, 0] the result is [0, 0, -1,
			// 2], and each group keeps its input order. Empty input returns an empty list.
			if (!uis.isEmpty()) {
				List<UploadItem> pendingList = new ArrayList<UploadItem>();
				List<UploadItem> uploadedList = new ArrayList<UploadItem>();
				int tmpSize = uis.size();
				for (int index = 0; index < tmpSize; index++) 
					if (uis.get(index).uploadStatus == 0)
						pendingList.add(uis.get(index));
					else
						uploadedList.add(uis.get(index));
				sortedList.addAll(pendingList);
				sortedList.addAll(uploadedList);
			}
			return sortedList;
		}

		/**
		 * Rows above zero are set to -1 in the table. Matching queuedTasks items are set to -1 in
		 * place rather than removed, so they stay in the list for any user.
		 */
		public final void resumeAllFailItems(Context context, String userid, String homeid) {
			Logger.info(true, UploadQueueManager.getTag(), "resumeAllFailItems:" + userid, null);
        	UploadQueueDao mDao = new UploadQueueDao(context);
			mDao.openDatabase();
        	if (ConfigResources.isSecurityMode(context)) {
    			Crypto decrypt = new Crypto();
    			String cloudKey = AppPreferences.getCloudKey(context);
    			userid = decrypt.encrypt(cloudKey, userid);
        	}
			mDao.resetFailedItems(userid, homeid);                   
			mDao.closeDatabase();
			List<UploadItem> queuedTasks = ASUSWebstorage.queuedTasks;
            if (queuedTasks != null) {
                Iterator<UploadItem> iterator = queuedTasks.iterator();
                while (iterator.hasNext()) {
                    UploadItem ui = iterator.next();
                    if (ui.uploadStatus > 0) {
                        ui.uploadStatus = -1;
                    }
                }
            }
		}
        
		/**
		 * Only the table changes; items already in queuedTasks keep their old uploadFolder.
		 */
		public final void updatePhotoUploadFolder(Context context, String userid,String homeid,String photoUploadFolder) {		
			Logger.info(true, UploadQueueManager.getTag(), "updatePhotoUploadFolder:" + userid, null);
        	UploadQueueDao mDao = new UploadQueueDao(context);
			mDao.openDatabase();
        	if (ConfigResources.isSecurityMode(context)) {
    			Crypto decrypt = new Crypto();
    			String cloudKey = AppPreferences.getCloudKey(context);
    			userid = decrypt.encrypt(cloudKey, userid);
        	}
			mDao.updatePhotoUploadFolder(userid, homeid, photoUploadFolder);
			mDao.closeDatabase();
		}

		/**
		 * The row is found by its _id alone, with no user filter, so no encryption is needed. Any
		 * exception from the database or the list is caught and printed, and callers never see it.
		 * The list walk stops at the first item whose index matches.
		 */
		public final void updateUploadItemStatus(Context context, long index, int status, String fileName, long uploadTime) {		
			Logger.info(true, UploadQueueManager.getTag(), "updateItemStatus:" + status, null);
        	try{
	    		UploadQueueDao mDao = new UploadQueueDao(context);
				mDao.openDatabase();
				mDao.updateStatus(index, status, fileName, uploadTime);
				mDao.closeDatabase();
				
				List<UploadItem> queuedTasks = ASUSWebstorage.queuedTasks;
	            if (queuedTasks != null) {
	            	Iterator<UploadItem> iterator = queuedTasks.iterator();
                    while (iterator.hasNext()) {
                        UploadItem ui = iterator.next();
                        if (ui.index == index){
                            ui.uploadStatus = status;
                            ui.uploadFileName = fileName;
                            ui.uploadTime = uploadTime;
                            break;
                        }
                    }
	            }
        	} catch (Exception e) {
                e.printStackTrace();
            }
		}
	}
	/**
	 * Created when the class initialises and shared by every static method below.
	 */
	public static final UploadQueueHelper helper = new UploadQueueHelper();
    private static final String tag = UploadQueueManager.class.getName();
	public static final String getTag() {
		return tag;
	}

	/**
	 * These static methods only forward to helper; its other operations are reached through
	 * UploadQueueManager.helper directly.
	 */
	public static final void deleteAllFailFinishItems(Context context, String userid, String homeid) {
		helper.deleteAllFailFinishItems(context, userid, homeid);
	}

	public static final void deleteAllSuccessFinishItems(Context context, String userid, String homeid) {
		helper.deleteAllSuccessFinishItems(context, userid, homeid);
	}

	public static final LinkedList<UploadItem> getAllQueueItems(Context context, String userid, String homeid) {
		return helper.getAllQueueItems(context, userid, homeid);
	}

	public static final void resumeAllFailItems(Context context, String userid, String homeid) {
		helper.resumeAllFailItems(context, userid, homeid);
	}
}
