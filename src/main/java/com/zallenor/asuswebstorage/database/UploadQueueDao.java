/*
 * Data access for the autouploadqueue table, through the database handle inherited from
 * DatabaseAccess that UploadQueueManager opens and closes around each call. Rows are keyed by user
 * id and home id, and the status column drives the operations: inserts start at -1,
 * resetFailedItems turns rows above zero back to -1, and each delete method removes one status
 * range (above zero, not zero, or exactly zero). syncItems reads the table once through
 * queryAllItems and inserts only list items without a matching row at status -1 or -2.
 * UploadQueueManager closes the cursors returned by the query methods after reading them.
 */
package com.zallenor.asuswebstorage.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.zallenor.asuswebstorage.data.records.UploadItem;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.utility.Crypto;
import com.zallenor.asuswebstorage.utility.Logger;

import java.util.ArrayList;
import java.util.List;

public final class UploadQueueDao extends DatabaseAccess {
	/**
	 * The class name is used as the Logger tag for every log call below.
	 */
	private final String tag = UploadQueueDao.class.getName();
	private final String tableName = "autouploadqueue";
	private final int maxQueueSize = 200;
	private final String idColumn = "_id";
	private final String userIdColumn = "userid";
	private final String homeIdColumn = "homeid";
	private final String pathColumn = "path";
	private final String uploadFileNameColumn = "uploadfilename";
	private final String sizeColumn = "size";
	private final String uploadTypeColumn = "uptype";
	private final String uploadFolderColumn = "uploadfolder";
	private final String statusColumn = "status";
	private final String attrColumn = "attr";
	private final String uploadFileIdColumn = "uploadfileid";
	private final String deleteAfterUploadColumn = "delafterupload";
	private final String isGroupwareColumn = "isgroupware";
	private final String isAutoUploadColumn = "isAutoUpload";
	private final String transIdColumn = "transid";
	private final String offsetColumn = "offset";
	private final String checksumColumn = "checksum";
	/**
	 * Projection used by both query methods; UploadItem(cursor) is built from rows in this column
	 * order.
	 */
	private final String[] columns = { 
			idColumn, 
			userIdColumn, 
			homeIdColumn, 
			pathColumn,
			uploadFileNameColumn, 
			sizeColumn, 
			uploadTypeColumn, 
			uploadFolderColumn, 
			statusColumn, 
			attrColumn, 
			uploadFileIdColumn, 
			deleteAfterUploadColumn, 
			isGroupwareColumn, 
			isAutoUploadColumn,
			transIdColumn,
			offsetColumn,
			checksumColumn };

	public UploadQueueDao(Context context) {
		super(context);
	}

	/**
	 * Matches one row by _id, which is written into the clause as a number. fileName goes into
	 * uploadfilename and uploadTime into the uploadfileid column. Nothing changes when no row has
	 * that id.
	 */
	public final void updateStatus(long index, int status, String fileName, long uploadTime){
        String whereClause = idColumn + "=" + index;
	    ContentValues values = new ContentValues();
	    values.put(statusColumn, status);
	    values.put(uploadFileNameColumn, fileName);
	    values.put(uploadFileIdColumn, uploadTime);
	    Logger.info(true, tag, "update upload item status", null);
	    database.update(tableName, values, whereClause, null);
	}

	public final void deleteFinishedItems(String userid, String homeid) {
        // Removes rows with status above zero; rows at 0, -1 or -2 stay.
        String whereClause = userIdColumn + " =? and " + homeIdColumn + " =? and " + statusColumn + ">0";
	    this.database.delete(tableName, whereClause, new String[] { String.valueOf(userid), String.valueOf(homeid) });
	}
	
	public final void deleteNonPendingItems(String userid, String homeid) {
        // Removes every status except 0, including -1 and -2, so only this user's and home's rows
        // at 0 remain.
        String whereClause = userIdColumn + " =? and " + homeIdColumn + " =? and " + statusColumn + "!=0";
	    this.database.delete(tableName, whereClause, new String[] { String.valueOf(userid), String.valueOf(homeid) });
	}
	
	public final void deleteQueuedItems(String userid, String homeid) {
        // Removes rows at status exactly 0; every other status is kept.
        String whereClause = userIdColumn + " =? and " + homeIdColumn + " =? and " + statusColumn + "=0";
	    this.database.delete(tableName, whereClause, new String[] { String.valueOf(userid), String.valueOf(homeid) });
	}

	/**
	 * Returns rows of this user and home whose status is not 0, lowest _id first.
	 */
	public final Cursor queryActiveItems(String userid, String homeid) {
        String whereClause = userIdColumn + " =? and " + homeIdColumn + " =? and " + statusColumn + " != 0";
		String orderBy = idColumn + " asc ";
		return this.database.query(tableName, this.columns, whereClause,
				new String[] { String.valueOf(userid), String.valueOf(homeid) }, null, null, orderBy, null);
	}
	
	/**
	 * Has no status filter. syncItems uses it for its duplicate check and getAllQueueItems uses it
	 * for its listing.
	 */
	public final Cursor queryAllItems(String userid, String homeid) {
        String whereClause = userIdColumn + " =? and " + homeIdColumn + " =?";
		String orderBy = idColumn + " asc ";
		return this.database.query(tableName, this.columns, whereClause,
				new String[] { String.valueOf(userid), String.valueOf(homeid) }, null, null, orderBy, null);
	}
	
	/**
	 * userid is stored exactly as given, so callers pass the encrypted form in security mode. The
	 * new row starts at status -1, and its _id is assigned by the database.
	 */
	public final void insertItem(String userid, String homeid, String path, String uploadfilename, long size,
			int uploadtype, long uploadFolder, String attr, int deleteAfterUpload, int isgroupware, 
			int isAutoUpload) {
		ContentValues values = new ContentValues();
		values.put(this.userIdColumn, userid);
		values.put(this.homeIdColumn, homeid);
		values.put(this.pathColumn, path);
		values.put(this.uploadFileNameColumn, uploadfilename);
		values.put(this.sizeColumn, Long.valueOf(size));
		values.put(this.uploadTypeColumn, Integer.valueOf(uploadtype));
		values.put(this.uploadFolderColumn, uploadFolder);
		values.put(this.statusColumn, Integer.valueOf(-1));
		values.put(this.attrColumn, attr);
		values.put(this.deleteAfterUploadColumn, deleteAfterUpload);
		values.put(this.isGroupwareColumn, isgroupware);
		values.put(this.isAutoUploadColumn, isAutoUpload);
		Logger.info(true, this.tag, "insert upload item", null);
		this.database.insert(tableName, null, values); 
	}
	
	/**
	 * Adds each item unless the table already had a pending row (status -1 or -2) with a matching
	 * path and folder. All items are taken to share the user and home of the first one. An empty
	 * list throws IndexOutOfBoundsException at list.get(0).
	 */
	public final void syncItems(List<? extends UploadItem> list){
		// If an insert throws, setTransactionSuccessful is skipped and endTransaction in finally
		// rolls back every row added by this call.
		this.database.beginTransaction();
		try {
		boolean hasPendingItem;
		String enUserid;
		// in security mode the user id is stored encrypted
		if ( ConfigResources.isSecurityMode(context) )
			enUserid = new Crypto().encrypt(AppPreferences.getCloudKey(context), list.get(0).userId);
		else
			enUserid = list.get(0).userId;
		// A snapshot of stored rows, taken once before the loop. Rows inserted below are not added
		// to it, so two list items with the same path and folder are both inserted.
		List<UploadItem> alluis = new ArrayList<UploadItem>();
		Cursor cursor = this.queryAllItems(enUserid, list.get(0).homeId);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				alluis.add(new UploadItem(cursor));
			} while (cursor.moveToNext());
		}
		
		// For example, if a stored row has path /a, folder 5 and status -1, an item /a in folder 5
		// is skipped. The same item is inserted for folder 6, or when the stored row is at status
		// 0.
		for ( UploadItem ui : list ){
			hasPendingItem = false;
			for ( UploadItem localui : alluis ){
				// A stored row counts as a match only when the stored row's own status is -1 or
				// -2. Stored rows with any other status do not prevent the insert.
				if ( TextUtils.equals(ui.path, localui.path) && (ui.uploadFolder == localui.uploadFolder) && ((localui.uploadStatus == -1) || (localui.uploadStatus == -2)))
					hasPendingItem = true;
			}
			
			if (!hasPendingItem){
				Logger.info(true, tag, "insertUploadItem:" + ui, null);
				// Each item keeps its own homeId in the insert, although the lookup above used
				// only the first item's homeId.
				insertItem(enUserid, ui.homeId, ui.path, ui.uploadFileName, ui.size, ui.upType, ui.uploadFolder, ui.attr, 
						   ui.uploadMode, ui.retryCount, ui.priority);
			}
		}
		this.database.setTransactionSuccessful();
		} finally {
		this.database.endTransaction();
		}
	}
	
	/**
	 * Rows above zero return to -1, the status new rows start at. A later syncItems therefore
	 * treats them as pending and does not insert them again.
	 */
	public final void resetFailedItems(String userid, String homeid){
        String whereClause = userIdColumn + " =? and " + homeIdColumn + " =? and " + statusColumn + ">0";
        ContentValues values = new ContentValues();
	    values.put(statusColumn, -1);
	    Logger.info(true, tag, "update upload resume all failed item", null);
	    database.update(tableName, values, whereClause, new String[] { String.valueOf(userid), String.valueOf(homeid) });
	}
	
	/**
	 * Changes uploadfolder only on rows with isAutoUpload=1; all other rows of this user and home
	 * keep their folder.
	 */
	public final void updatePhotoUploadFolder(String userid, String homeid, String photoUploadFolder) {
        String whereClause = userIdColumn + " =? and " + homeIdColumn + " =? and " + isAutoUploadColumn + "=1";
        ContentValues values = new ContentValues();
	    values.put(uploadFolderColumn, photoUploadFolder);
	    Logger.info(true, tag, "update photo upload folder", null);
	    database.update(tableName, values, whereClause, new String[] { String.valueOf(userid), String.valueOf(homeid) });
	}
}
