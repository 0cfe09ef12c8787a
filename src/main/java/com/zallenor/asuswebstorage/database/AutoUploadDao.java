/*
 * Reads and writes rows of the autoupload table through the database handle inherited from
 * DatabaseAccess, which UploadItemInserter opens before and closes after these calls.
 * hasPendingUpload checks whether a row with a given status already exists. insertUploads calls it
 * twice per item, once for status -1 and once for -2, and inserts the item only when neither finds
 * a row. Every row inserted here starts at status -1.
 */
package com.zallenor.asuswebstorage.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zallenor.asuswebstorage.data.records.UploadItem;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.utility.Crypto;
import com.zallenor.asuswebstorage.utility.Logger;

import java.util.List;

public class AutoUploadDao extends DatabaseAccess {
	private static final String tag = "g";
	private static final String[] columns = { "_id", "userid", "homeid",
			"path", "uploadfilename", "size", "uptype", "uploadfolder",
			"status", "attr", "uploadfileid", "delafterupload", "isgroupware",
			"isAutoUpload", "transid", "offset", "checksum" };

	AutoUploadDao(Context context) {
		super(context);
	}

	/**
	 * Only the three string keys are bound as arguments; uploadfolder and status are numbers
	 * written straight into the clause. The limit "0,1" reads at most one row, since only
	 * existence matters. The cursor is closed in finally, even when the query throws.
	 */
	boolean hasPendingUpload(String userid, String homeid, String path, long uploadfolder, int status) {
		String whereexp = "userid=? and homeid=? and path=? and uploadfolder="
				+ uploadfolder + " and status =" + status;
		String[] whereArgs = { String.valueOf(userid), String.valueOf(homeid), String.valueOf(path) };
		Cursor cursor = null;
		try {
			cursor = database.query("autoupload", columns, whereexp, whereArgs,
					null, null, "_id asc ", "0,1");
			if ((cursor != null) && (cursor.getCount() > 0)) {
				return true;
			}
			return false;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}
	void insertUpload(String userid, String homeid, String path, String uploadFileName, long size,
					  int uptype, long uploadFolder, String attr, int delafterupload,
					  int isgroupware, int isAutoUpload)
	{
	      ContentValues values = new ContentValues();
	      values.put("userid", userid);
	      values.put("homeid", homeid);
	      values.put("path", path);
	      values.put("uploadfilename", uploadFileName);
	      values.put("size", size);
	      values.put("uptype", uptype);
	      values.put("uploadfolder", uploadFolder);
	      // -1 is one of the two statuses hasPendingUpload is asked about, so a later insert for
	      // the same user, home, path and folder is skipped.
	      values.put("status", Integer.valueOf(-1));
	      values.put("attr", attr);
	      values.put("delafterupload", delafterupload);
	      values.put("isgroupware", isgroupware);
	      values.put("isAutoUpload", isAutoUpload);
	      long id = database.insert("autoupload", null, values);
	      Logger.info(true, tag, "insertUpload=" + path + "/" + uploadFileName + ":" + id, null);
	}

	void insertUploads(List<UploadItem> uis) {
		// All checks and inserts run in one transaction, and each check sees rows inserted earlier
		// in the same loop, so two list items with the same key yield one row. If anything throws,
		// setTransactionSuccessful is never reached and endTransaction in finally rolls back every
		// insert.
		database.beginTransaction();
		try {
		boolean hasUpload = false;
		for (UploadItem ui : uis) {
			// in security mode the user id is stored encrypted
			if (ConfigResources.isSecurityMode(context)) {
				Crypto encrypt = new Crypto();
				// The item's userId is overwritten in place, so the caller's list holds the
				// encrypted ids afterwards.
				ui.userId = encrypt.encrypt(AppPreferences.getCloudKey(context), ui.userId);
			}
			hasUpload = (hasPendingUpload(ui.userId, ui.homeId, ui.path,
					ui.uploadFolder, -1)) || (hasPendingUpload(ui.userId, ui.homeId, ui.path,
			ui.uploadFolder, -2));

			if (!hasUpload)
				insertUpload(ui.userId, ui.homeId, ui.path, ui.uploadFileName, ui.size, ui.upType,
						ui.uploadFolder, ui.attr, ui.uploadMode, ui.retryCount, ui.priority);
		}
		database.setTransactionSuccessful();
		} finally {
		database.endTransaction();
		}
	}
}
