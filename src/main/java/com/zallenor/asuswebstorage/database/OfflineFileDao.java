/*
 * Reads and writes the offline_file_list table through the database handle inherited from
 * DatabaseAccess, naming every column by its position in COLUMNS. Queries return raw cursors over
 * all columns in COLUMNS order, which OfflineFiles.readItem then reads by index. Inserts and
 * updates copy a FileEntry or an OfflineFileItem into ContentValues. Every update and delete is
 * keyed by fsitem_id alone. OfflineFiles opens the database before each call here and closes it
 * afterwards.
 */
package com.zallenor.asuswebstorage.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zallenor.asuswebstorage.model.OfflineFileItem;
import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.utility.Logger;

public class OfflineFileDao extends DatabaseAccess {
	/**
	 * The tag is taken from OfflineFiles, so log lines from this DAO appear under the facade's
	 * class name.
	 */
	public static final String TAG = OfflineFiles.class.getSimpleName();
	/**
	 * The order of this array fixes each column's cursor position. readItem and every COLUMNS[n]
	 * below depend on these indexes, so inserting or reordering an entry shifts all of them.
	 */
	public static final String[] COLUMNS = { "fsitem_id", // 0
			"user_id", // 1
			"homeid", // 2
			"item_name", // 3
			"path", // 4
			"parent", // 5
			"type", // 6
			"modifytime", // 7
			"is_original_deleted", // 8
			"is_marked", // 9
			"is_backup", // 10
			"media_type", // 11
			"last_update_time", // 12
			"is_public", // 13
			"is_groupaware", // 14
			"download_status", // 15
			"change_seq", // 16
			"is_owner", // 17
			"owner", // 18
			"contribute", // 19
			"is_infected", // 20
			"is_privacy_risk", // 21
			"is_privacy_suspect", // 22
			"size", // 23
			"version" // 24
	};

	OfflineFileDao(Context context) {
		super(context);
	}

	/**
	 * Yields 1 when isOwner is "1" or empty and 0 for anything else, for example "0" gives 0 and
	 * "" gives 1. A null isOwner throws NullPointerException.
	 */
	private int ownerFlag(FileEntry item) {
		if (item.isOwner.equals("1") || item.isOwner.length() == 0) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Removes every row with this fsitem_id, whichever user owns it, and returns the delete call's
	 * result.
	 */
	public long deleteItem(String fsItemId) {
		final String where = COLUMNS[0] + "=?";
		return database.delete("offline_file_list", where, new String[] { String.valueOf(fsItemId) });
	}

	/**
	 * Selects rows with download_status 0, is_original_deleted 0 and type 0 for one user and home.
	 * The user id is trimmed to match the trimmed value that insertItem stores.
	 */
	Cursor queryDownloaded(String userId, String homeid) {
		String selection = COLUMNS[15] + "=0 and " + COLUMNS[8] + "=0 and "
				+ COLUMNS[6] + "=0 and " + COLUMNS[1] + "=? and " + COLUMNS[2] + "=?";
		String[] selectionArgs = { userId.trim(), String.valueOf(homeid) };

		return database.query("offline_file_list", COLUMNS, selection, selectionArgs,
				null, null, null, null);
	}

	Cursor queryByUser(String userId) {
		String selection = COLUMNS[1] + "=?";
		String[] selectionArgs = { userId.trim() };

		return database.query("offline_file_list", COLUMNS, selection, selectionArgs,
				null, null, null, null);
	}

	/**
	 * The keyword is wrapped in % for a substring match. Any % or _ inside the keyword also acts
	 * as a LIKE wildcard.
	 */
	Cursor queryByUserAndName(String userId, String keyword) {
		String selection = COLUMNS[1] + "=? and " + COLUMNS[3] + " like ?";
		String[] selectionArgs = { userId.trim(), "%" + keyword + "%" };

		return database.query("offline_file_list", COLUMNS, selection, selectionArgs,
				null, null, null, null);
	}

	/**
	 * sortBy 1 orders by name ascending and 3 by modifytime descending. Any other value leaves
	 * orderBy empty, so the row order is not specified.
	 */
	Cursor queryByUserSorted(String userId, int sortBy) {
		String selection = COLUMNS[1] + "=?";
		String[] selectionArgs = { userId.trim() };
		String orderBy = "";

		switch (sortBy) {
		case 1:
			orderBy = COLUMNS[3] + " asc ";
			break;
		case 3:
			orderBy = COLUMNS[7] + " desc ";
			break;
		}

		return database.query("offline_file_list", COLUMNS, selection, selectionArgs,
				null, null, orderBy, null);
	}

	public Cursor queryFirstByFsItemId(String fsItemId) {
		String selection = COLUMNS[0] + "=?";
		String[] selectionArgs = { String.valueOf(fsItemId) };
		// A limit of "0,1" means offset 0 and count 1, so at most one row comes back.
		String limit = "0,1";

		return database.query("offline_file_list", COLUMNS, selection, selectionArgs,
				null, null, null, limit);
	}

	/**
	 * Has no limit; saveItem uses it only to test whether any row with this id exists.
	 */
	Cursor queryByFsItemId(String fsItemId) {
		String selection = COLUMNS[0] + "=?";
		String[] selectionArgs = { String.valueOf(fsItemId) };

		return database.query("offline_file_list", COLUMNS, selection, selectionArgs,
				null, null, null, null);
	}

	/**
	 * Stores user_id trimmed and always sets download_status to 0, so a new non-deleted row of
	 * type 0 is matched at once by queryDownloaded. Non-numeric origDeleted, backupFlag or
	 * publicFlag strings throw NumberFormatException before anything is inserted.
	 */
	void insertItem(FileEntry item, String userId, String homeid, String parent, String mediaStorePath, int mediaType, long lastUpdateTime, int changeSeq) {
		ContentValues values = new ContentValues();
		values.put(COLUMNS[0], item.fileId);
		values.put(COLUMNS[1], userId.trim());
		values.put(COLUMNS[2], homeid);
		values.put(COLUMNS[3], item.displayName);
		values.put(COLUMNS[4], mediaStorePath);
		values.put(COLUMNS[5], parent);
		values.put(COLUMNS[6], item.entryType.getCode());
		// A null creation time falls back to the current time in milliseconds, and any other value
		// must parse as a long.
		values.put(COLUMNS[7],item.attribute.getCreationtime() == null ? System.currentTimeMillis() : Long.parseLong(item.attribute.getCreationtime()));
		values.put(COLUMNS[8], Integer.parseInt(item.origDeleted));
		values.put(COLUMNS[9], item.starred ? 1: 0);
		values.put(COLUMNS[10], Integer.parseInt(item.backupFlag));
		values.put(COLUMNS[11], mediaType);
		values.put(COLUMNS[12], lastUpdateTime);

		values.put(COLUMNS[13], Integer.parseInt(item.publicFlag));
		values.put(COLUMNS[14], item.groupAware);
		values.put(COLUMNS[15], 0);
		values.put(COLUMNS[16], changeSeq);

		values.put(COLUMNS[17], ownerFlag(item));
		// Uses the same test as ownerFlag, so owner is filled with the trimmed user id only when
		// is_owner is 1. Otherwise the column is not written.
		if(item.isOwner.equals("1") || item.isOwner.length() == 0){
			values.put(COLUMNS[18], userId.trim());
		}

		values.put(COLUMNS[19], item.contributor);
		// The three risk flags are stored as the strings "1" and "0", and readItem reads them back
		// with getString.
		values.put(COLUMNS[20], item.infected ? "1" : "0");
		values.put(COLUMNS[21], item.privacyRisk ? "1" : "0");
		values.put(COLUMNS[22], item.privacySuspect ? "1" : "0");
		values.put(COLUMNS[23], item.size);
		values.put(COLUMNS[24], item.version);
		Logger.info(true, TAG, "insert offline item", null);
		database.insert("offline_file_list", null, values);
	}

	/**
	 * Changes only change_seq; saveItem calls this right after updateItem, which leaves that
	 * column untouched.
	 */
	void updateChangeSeq(String fsItemId, int changeSeq) {
		final String where = COLUMNS[0] + "=?";

		ContentValues values = new ContentValues();
		values.put(COLUMNS[16], changeSeq);
		Logger.info(true, TAG, "update offline change seq", null);
		database.update("offline_file_list", values, where, new String[] { String.valueOf(fsItemId) });
	}
	void updateMarked(FileEntry item) {
		final String where = COLUMNS[0] + "=?";

		ContentValues values = new ContentValues();
		values.put(COLUMNS[9], item.starred ? 1: 0);
		Logger.info(true, TAG, "update offline isMark", null);
		database.update("offline_file_list", values, where, new String[] { String.valueOf(item.fileId) });
	}

	/**
	 * Rewrites a row that already exists from a FileEntry. fsitem_id, change_seq, is_owner, owner
	 * and contribute keep their stored values.
	 */
	void updateItem(FileEntry item, String userId, String homeid, String parent, String mediaStorePath, int mediaType, long lastUpdateTime) {

		final String where = COLUMNS[0] + "=?";

		ContentValues values = new ContentValues();
		values.put(COLUMNS[1], userId.trim());
		values.put(COLUMNS[2], homeid);
		values.put(COLUMNS[3], item.displayName);
		values.put(COLUMNS[4], mediaStorePath);
		values.put(COLUMNS[5], parent);
		values.put(COLUMNS[6], item.entryType.getCode());
		// As in insertItem, a missing creation time falls back to the current time in milliseconds.
		// A present but non-numeric one throws NumberFormatException.
		values.put(COLUMNS[7], item.attribute.getCreationtime() == null ? System.currentTimeMillis() : Long.parseLong(item.attribute.getCreationtime()));
		values.put(COLUMNS[8], Integer.parseInt(item.origDeleted));
		values.put(COLUMNS[9], item.starred ?  1 : 0);
		values.put(COLUMNS[10], Integer.parseInt(item.backupFlag));
		values.put(COLUMNS[11], mediaType);
		values.put(COLUMNS[12], lastUpdateTime);

		values.put(COLUMNS[13], Integer.parseInt(item.publicFlag));
		values.put(COLUMNS[14], item.groupAware);
		// Every field refresh resets download_status to 0, the value that queryDownloaded selects.
		values.put(COLUMNS[15], 0);
		values.put(COLUMNS[20], item.infected ? "1" : "0");
		values.put(COLUMNS[21], item.privacyRisk ? "1" : "0");
		values.put(COLUMNS[22], item.privacySuspect ? "1" : "0");
		values.put(COLUMNS[23], item.size);
		values.put(COLUMNS[24], item.version);
		Logger.info(true, TAG, "update offline item", null);
		database.update("offline_file_list", values, where, new String[] { String.valueOf(item.fileId) });
	}

	/**
	 * Writes an OfflineFileItem back in full, including its own download_status. change_seq,
	 * is_owner, owner and contribute are not written.
	 */
	void updateOfflineItem(OfflineFileItem item) {

		final String where = COLUMNS[0] + "=?";

		ContentValues values = new ContentValues();
		values.put(COLUMNS[1], item.userId.trim());
		values.put(COLUMNS[2], item.homeId);
		values.put(COLUMNS[3], item.itemName);
		values.put(COLUMNS[4], item.path);
		values.put(COLUMNS[5], item.parent);
		values.put(COLUMNS[6], item.type);
		values.put(COLUMNS[7], item.modifyTime);
		values.put(COLUMNS[8], item.isOriginalDeleted);
		values.put(COLUMNS[9], item.isMarked);
		values.put(COLUMNS[10], item.isBackup);
		values.put(COLUMNS[11], item.mediaType);
		values.put(COLUMNS[12], item.lastUpdateTime);

		values.put(COLUMNS[13], item.isPublic);
		values.put(COLUMNS[14], item.isGroupAware);
		values.put(COLUMNS[15], item.downloadStatus);
		values.put(COLUMNS[20], item.isInfected);
		values.put(COLUMNS[21], item.isPrivacyRisk);
		values.put(COLUMNS[22], item.isPrivacySuspect);
		values.put(COLUMNS[23], item.size);
		values.put(COLUMNS[24], item.version);
		Logger.info(true, TAG, "update offline item", null);
		database.update("offline_file_list", values, where, new String[] { String.valueOf(item.fsItemId) });
	}

	void updateItemName(FileEntry item, String newName) {

		final String where = COLUMNS[0] + "=?";

		ContentValues values = new ContentValues();
		values.put(COLUMNS[3], newName);
		Logger.info(true, TAG, "update offline item name", null);
		database.update("offline_file_list", values, where, new String[] { String.valueOf(item.fileId) });
	}

	/**
	 * Only the item's fsItemId is used to pick the row; its other fields are ignored.
	 */
	void updateDownloadStatus(OfflineFileItem item, int status) {
		final String where = COLUMNS[0] + "=?";

		ContentValues values = new ContentValues();
		values.put(COLUMNS[15], status);
		Logger.info(true, TAG, "update offline download status", null);
		database.update("offline_file_list", values, where, new String[] { String.valueOf(item.fsItemId) });

	}

	/**
	 * The parameters come as group-aware then public, while the columns are is_public (13) and
	 * is_groupaware (14); each value is put under its matching name.
	 */
	void updateShareStatus(String fsItemId, int isGroupAware, int isPublic) {
		final String where = COLUMNS[0] + "=?";
		ContentValues values = new ContentValues();
		values.put(COLUMNS[13], isPublic);
		values.put(COLUMNS[14], isGroupAware);
		Logger.info(true, TAG, "update offline share status", null);
		database.update("offline_file_list", values, where, new String[] { String.valueOf(fsItemId) });
	}

}
