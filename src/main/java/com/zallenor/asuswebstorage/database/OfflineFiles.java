/*
 * Gives static entry points to the offline_file_list table. Each method creates its own
 * OfflineFileDao, opens it, makes one or a few DAO calls and closes it. In security mode, the
 * user-id methods except findById encrypt the id with Crypto, using a value from AppPreferences,
 * before querying or storing, so stored ids and query ids are in the same form. readItem turns
 * each cursor row into an OfflineFileItem by column position.
 */
package com.zallenor.asuswebstorage.database;

import android.content.Context;
import android.database.Cursor;

import com.zallenor.asuswebstorage.model.OfflineFileItem;
import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.utility.Crypto;

import java.util.ArrayList;

public class OfflineFiles {

	/**
	 * Deletes by id only; there is no user filter and no encryption step.
	 */
	public static void deleteItem(Context context, String fsItemId) {
		OfflineFileDao dao = new OfflineFileDao(context);
		dao.openDatabase();
		dao.deleteItem(fsItemId);
		dao.closeDatabase();
	}

	public static ArrayList<OfflineFileItem> listDownloaded(Context context,
			String userId, String homeid) {
		ArrayList<OfflineFileItem> list = new ArrayList<OfflineFileItem>();

		OfflineFileDao dao = new OfflineFileDao(context);
		dao.openDatabase();
		Cursor cs = null;
		try {

			// Applies the same user id transform that saveItem used when storing, so the equality
			// test in the DAO can match. The DAO then trims the transformed value.
			String securityUserId = ConfigResources.isSecurityMode(context) ? new Crypto().encrypt(AppPreferences.getBrireRiaStatus(context), userId) : userId;
			
			cs = dao.queryDownloaded(securityUserId, homeid);
			// With no rows the do-while is skipped and an empty list is returned, never null.
			if (cs != null && cs.getCount() > 0 && cs.moveToFirst()) {
				do {
					list.add(readItem(cs));
				} while (cs.moveToNext());
			}
		} finally {
			// The cursor and database are closed even when encryption or the query throws.
			if (cs != null)
				cs.close();
			dao.closeDatabase();
		}

		return list;
	}

	public static ArrayList<OfflineFileItem> listByUser(Context context,
			String userId) {
		ArrayList<OfflineFileItem> list = new ArrayList<OfflineFileItem>();

		OfflineFileDao dao = new OfflineFileDao(context);
		dao.openDatabase();
		Cursor cs = null;
		try {
			
			String securityUserId = ConfigResources.isSecurityMode(context) ? new Crypto().encrypt(AppPreferences.getBrireRiaStatus(context), userId) : userId;			
			cs = dao.queryByUser(securityUserId);
			if (cs != null && cs.getCount() > 0 && cs.moveToFirst()) {
				do {
					OfflineFileItem item = readItem(cs);
					list.add(item);
				} while (cs.moveToNext());
			}
		} finally {
			if (cs != null)
				cs.close();
			dao.closeDatabase();
		}

		return list;
	}

	public static ArrayList<OfflineFileItem> listByUserSorted(Context context,
			String userId, int sortBy) {
		ArrayList<OfflineFileItem> list = new ArrayList<OfflineFileItem>();

		OfflineFileDao dao = new OfflineFileDao(context);
		dao.openDatabase();
		Cursor cs = null;
		try {
			
			String securityUserId = ConfigResources.isSecurityMode(context) ? new Crypto().encrypt(AppPreferences.getBrireRiaStatus(context), userId) : userId;	
			
			cs = dao.queryByUserSorted(securityUserId, sortBy);
			if (cs != null && cs.getCount() > 0 && cs.moveToFirst()) {
				do {
					OfflineFileItem item = readItem(cs);
					list.add(item);
				} while (cs.moveToNext());
			}
		} finally {
			if (cs != null)
				cs.close();
			dao.closeDatabase();
		}

		return list;
	}

	/**
	 * Returns null when no row has this id. Because of the DAO's limit, the loop runs at most
	 * once.
	 */
	public static OfflineFileItem findById(Context context, String fsItemId) {
		OfflineFileDao dao = new OfflineFileDao(context);
		dao.openDatabase();
		Cursor cs = null;
		OfflineFileItem item = null;
		try {

			cs = dao.queryFirstByFsItemId(fsItemId);
			if (cs != null) {
				if (cs.moveToFirst()) {
					do {
						item = readItem(cs);
					} while (cs.moveToNext());
				}
			}
		} finally {
			if (cs != null)
				cs.close();
			dao.closeDatabase();
		}

		return item;
	}

	/**
	 * Each index matches the column's position in OfflineFileDao.COLUMNS, and the getter type
	 * matches how that column is written, for example getString for the "1"/"0" risk flags.
	 */
	private static OfflineFileItem readItem(Cursor cs) {
		OfflineFileItem item = new OfflineFileItem(); 
		item.fsItemId = cs.getString(0);
		item.userId = cs.getString(1);
		item.homeId = cs.getString(2);
		item.itemName = cs.getString(3);
		item.path = cs.getString(4);
		item.parent = cs.getString(5);		
		item.type = cs.getInt(6);
		item.modifyTime = cs.getLong(7);
		
		item.isOriginalDeleted = cs.getInt(8);
		item.isMarked = cs.getInt(9);
		item.isBackup = cs.getInt(10);
		item.mediaType = cs.getInt(11);
		item.lastUpdateTime = cs.getLong(12);
		
		item.isPublic = cs.getInt(13);
		item.isGroupAware = cs.getInt(14);
		item.downloadStatus = cs.getInt(15);
		item.changeSeq = cs.getInt(16);
		item.isOwner = cs.getInt(17);
		
		item.owner = cs.getString(18);
		item.contribute = cs.getString(19);
		item.isInfected = cs.getString(20);
		item.isPrivacyRisk = cs.getString(21);
		item.isPrivacySuspect = cs.getString(22);
		
		item.size = cs.getLong(23);
		item.version = cs.getString(24);
		return item;
	}

	public static ArrayList<OfflineFileItem> listByUserAndName(Context context,
			String userId, String keyword) {
		ArrayList<OfflineFileItem> list = new ArrayList<OfflineFileItem>();

		OfflineFileDao dao = new OfflineFileDao(context);
		dao.openDatabase();
		Cursor result = null;
		try {
			String securityUserId = ConfigResources.isSecurityMode(context) ? new Crypto().encrypt(AppPreferences.getBrireRiaStatus(context), userId) : userId;	
			result = dao.queryByUserAndName(securityUserId, keyword);
			if (result != null && result.getCount() > 0
					&& result.moveToFirst()) {
				do {
					list.add(readItem(result));
				} while (result.moveToNext());
			}
		} finally {
			if (result != null)
				result.close();
			dao.closeDatabase();
		}

		return list;
	}

	/**
	 * Inserts a new row or updates the existing one. Existence is checked by fsitem_id only, so a
	 * row stored under another user is updated and given this user id. On the update path, two
	 * helpers each open their own DAO: one refreshes the fields and then one sets change_seq.
	 * Owner, is_owner and contribute keep the values from the first insert.
	 */
	public static void saveItem(Context context, FileEntry item, String userId,
			String homeId, String parent, String mediaStorePath, int mediaTypeId,
			long lastUpdateTime, int changeSeq) {
		OfflineFileDao dao = new OfflineFileDao(context);
		dao.openDatabase();
		Cursor result = null;
		try {
			String securityUserId = ConfigResources.isSecurityMode(context) ? new Crypto().encrypt(AppPreferences.getBrireRiaStatus(context), userId) : userId;			
			result = dao.queryByFsItemId(item.fileId);
			// One or more rows with this id means update rather than insert.
			if(result != null && result.getCount() > 0){
				updateItemFields(context, item, securityUserId, homeId, parent, mediaStorePath, mediaTypeId, lastUpdateTime);
				updateChangeSeq(context, item.fileId, changeSeq);
			}else{
				dao.insertItem(item, securityUserId, homeId, parent, mediaStorePath,mediaTypeId, lastUpdateTime, changeSeq);
			}
			
		} finally {
			if (result != null)
				result.close();
			dao.closeDatabase();
		}
	}

	private static void updateChangeSeq(Context context, String fsItemId,
			int changeSeq) {
		OfflineFileDao dao = new OfflineFileDao(context);
		dao.openDatabase();
		dao.updateChangeSeq(fsItemId, changeSeq);
		dao.closeDatabase();
	}

	private static void updateItemFields(Context context, FileEntry item,
			String userId, String homeId, String parent,
			String mediaStorePath, int mediaTypeId, long lastUpdateTime) {
		OfflineFileDao dao = new OfflineFileDao(context);
		dao.openDatabase();
		dao.updateItem(item, userId, homeId, parent, mediaStorePath,
				mediaTypeId, lastUpdateTime);
		dao.closeDatabase();

	}

	public static void updateOfflineItem(Context context, OfflineFileItem item) {
		OfflineFileDao dao = new OfflineFileDao(context);
		dao.openDatabase();
		dao.updateOfflineItem(item);
		dao.closeDatabase();
	}

	public static void renameItem(Context context, FileEntry item, String newName) {
		OfflineFileDao dao = new OfflineFileDao(context);
		dao.openDatabase();
		dao.updateItemName(item, newName);
		dao.closeDatabase();
	}
	
	/**
	 * Encrypts item.userId in security mode and writes the result back into the caller's object,
	 * so the item is changed after the call. The DAO update itself selects the row by fsItemId
	 * only.
	 */
	public static void updateDownloadStatus(Context context, OfflineFileItem item, int status){
		OfflineFileDao dao = new OfflineFileDao(context);
		dao.openDatabase();
		String securityUserId = ConfigResources.isSecurityMode(context) ? new Crypto().encrypt(AppPreferences.getBrireRiaStatus(context), item.userId) : item.userId;	
		item.userId = securityUserId;
		dao.updateDownloadStatus(item, status);
		dao.closeDatabase();
	}
	
	public static void updateMarked(Context context, FileEntry item){
		OfflineFileDao dao = new OfflineFileDao(context);
		dao.openDatabase();
		dao.updateMarked(item);
		dao.closeDatabase();
	}

	
	/**
	 * Passes isGroupAware and isPublic through in the same order the DAO expects.
	 */
	public static void updateShareStatus(Context context, String fsItemId,
			int isGroupAware, int isPublic) {
		OfflineFileDao dao = new OfflineFileDao(context);
		dao.openDatabase();
		dao.updateShareStatus(fsItemId, isGroupAware, isPublic);
		dao.closeDatabase();

	}

}
