/*
 * Reads and writes rows of the download_queue table, each describing one file download for a user
 * id and home id with a numeric status. Rows are keyed by the auto-assigned _id, and the row
 * queries return them oldest first by ascending _id. After each insert, if more than 250 rows of
 * that user and home have status 0, trimOldItems deletes older rows. The helper opens the
 * inherited database before each call and closes it afterwards.
 */
package com.zallenor.asuswebstorage.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zallenor.asuswebstorage.data.records.UploadRecord;
import com.zallenor.asuswebstorage.utility.Logger;

import java.util.List;

public class DownloadQueueDao extends DatabaseAccess
{
	private static final String TAG = "o";
	/**
	 * Projection shared by the row queries, so every returned cursor has these columns in this
	 * order.
	 */
	private static final String[] COLUMNS = {
			"_id",
			"userid",
			"homeid",
			"areaid",
			"fileid",
			"savepath",
			"filename",
			"size",
			"fileuploadtime",
			"status",
			"autorename",
			"notifyopenfile",
			"version"};

	DownloadQueueDao(Context paramContext)
	{
		super(paramContext);
	}

	/**
	 * Deletes rows older than id. For this user and home it removes only rows with status 0, and
	 * for every other user id it removes rows of any status. SQL AND binds tighter than OR, so the
	 * second half reads as userid<>? AND _id<id, and it does not check homeid.
	 */
	private void trimOldItems(String userid, String homeid, long id)
	{
		
		String str1 = "(userid=? and " +
							"homeid=? and " +
							"_id<" + id + " and " +
							"status=0) OR " +
							"userid<> ? and " + 
							"_id<" + id;
		String[] str2 = {userid, homeid, userid};
		database.delete("download_queue", str1, str2);
	}

	/**
	 * Sets the status and filename of one row by _id; no row changes when the id is absent.
	 */
	void updateItemStatusAndFileName(long id, String filename, int status)
	{
		String str1;
		ContentValues cv;
		str1 = "_id=" + id;
		cv = new ContentValues();
		cv.put("status", Integer.valueOf(status));
		cv.put("filename", filename);
		Logger.info(true, TAG, "update download item", null);
		String[] str2 = null;
		database.update("download_queue", cv, str1, str2);
	}

	void updateItemStatus(long id, int status)
	{
		String where = "_id=" + id;		
		ContentValues cv = new ContentValues();
		cv.put("status", Integer.valueOf(status));
		Logger.info(true, TAG, "update download item", null);
		database.update("download_queue", cv, where, null);		
	}
	
	/**
	 * Deletes only rows of this user and home with status 0 or above. Negative statuses, such as
	 * the -1 that insertItem writes and -2, stay in the table.
	 */
	void deleteItemsByUser(String userid, String homeid)
	{
		String where = "userid=? and " +
						"homeid=?" +
						" and status>=0";
		
		database.delete("download_queue", where, new String[]{userid, homeid});
	}
	
	/**
	 * True when at least one row with that _id was removed.
	 */
	public boolean deleteItem(long id)
	{
		String where = "_id=" + id;
		return database.delete("download_queue", where, null)>0;
	}
	

    Cursor queryAllItems(String userid, String homeid)
    {
            String s = "userid=? and " +
                            "homeid=?";
            return this.database.query("download_queue", COLUMNS, s, new String[]{userid, homeid}, null, null, "_id asc ", null);
    }

    /**
     * Limit 0,1 with ascending _id yields at most the oldest row for this file id.
     */
    Cursor queryTopItemByFileId(String userid, String homeid, long fileid)
    {
            String s = "userid=? and " +
                            "homeid=? and " +
                            "fileid=" + fileid;
            return this.database.query("download_queue", COLUMNS, s, new String[]{userid, homeid}, null, null, "_id asc ", "0,1");
    }
    

	/**
	 * Counts rows of the user and home by status code: 0 and -2 match exactly, while 999 selects
	 * every status greater than zero. Returns 0 when the cursor has no first row, and the cursor
	 * is closed even if the query throws.
	 */
	int countItemsByStatus(String userid, String homeid, int enumStatus)
	{
		String[] ss = {"count(_id)"};
		String s = "userid =?"+ " and " + 
						"homeid" + " =?"+ " and " + 
						"status";
		

		switch( enumStatus )
		{
			case 0:
				s += " = 0";
				break;
				
			case -2:
				s += " = -2";
				break;
				
			case 999:
				s += " >0";
				break;
		}
		
		int i=0;
		Cursor cursor = null;
		
		try
		{
			cursor = database.query("download_queue", ss, s, new String[]{userid, homeid}, null, null, null, null);
			if( cursor.moveToFirst() )
				i = cursor.getInt(0);
		}
		finally
		{
			if( cursor != null )
				cursor.close();
		}
		
		return i;
	}

	/**
	 * Inserts one row, then trims. Example: if the new row gets _id 1000 and 251 rows with status
	 * 0 exist, trimOldItems receives 800. It then removes this user and home's status-0 rows below
	 * _id 800, plus other users' rows below 800.
	 */
	void insertItem( String userid, String homeid,
					int areaid, 
					long fileid, 
					String sqvepath,
					String filename, 
					long filesize,
					long fileuploadtime,
					int autoRename,
					int notifyOpenFile,
					int status,
					int version )
	{

		ContentValues cv = new ContentValues();
		
		cv.put("userid", userid);
		cv.put("homeid", homeid);
		cv.put("areaid", Integer.valueOf(areaid));
		cv.put("fileid", Long.valueOf(fileid));
		cv.put("savepath", sqvepath);
		cv.put("filename", filename);
		cv.put("size", Long.valueOf(filesize));
		cv.put("fileuploadtime", Long.valueOf(fileuploadtime));
		// The status is kept only when it equals UploadRecord.TYPE_DOWNLOAD; any other value is
		// stored as -1.
		cv.put("status", Integer.valueOf( status==UploadRecord.TYPE_DOWNLOAD ? status : -1 ));
		cv.put("autorename", Integer.valueOf(autoRename));
		cv.put("notifyopenfile", Integer.valueOf(notifyOpenFile));
		cv.put("version", Integer.valueOf(version));
		
		Logger.info(true, TAG, "insert download item", null);

		long id = database.insert("download_queue", null, cv);
		// trim old finished items once too many have piled up
		if( countItemsByStatus(userid, homeid, 0) > 250 )
		{
			trimOldItems(userid, homeid, id-200);
		}
	}
	
	/**
	 * Runs every insertItem, including its trims, in one transaction, so an exception from any
	 * insert rolls back all rows of the batch.
	 */
	void insertItems( List<UploadRecord> items )
	{
		database.beginTransaction();
		try
		{
		for( UploadRecord item : items )
		{
			this.insertItem(item.userId, item.homeId, 
							item.areaId, 
							item.fileId, 
							item.savePath, 
							item.fileName, 
							item.fileSize, 
							item.fileUploadTime, 
							item.autoRename, 
							item.notifyOpenFile, 
							item.status, 
							item.version);
			
		}
		
			database.setTransactionSuccessful();
		}
		finally
		{
			database.endTransaction();
		}
		
	}

	/**
	 * Oldest row with status -1, the value insertItem writes for any status other than
	 * TYPE_DOWNLOAD.
	 */
	Cursor queryFirstFailedItem(String userid, String homeid)
	{
		String s = "userid=? and " +
                   "homeid=? and " +
                   "status= -1";
		return database.query("download_queue", COLUMNS, s, new String[]{userid, homeid}, null, null, "_id asc ", "0,1");
	}
	
	Cursor queryFirstStatus9Item(String userid, String homeid)
	{
		String s = "userid=? and " +
                   "homeid=? and " +
                   "status= 9";
		return database.query("download_queue", COLUMNS, s, new String[]{userid, homeid}, null, null, "_id asc ", "0,1");
	}
	
	/**
	 * Replaces only the size column of one row.
	 */
	void updateItemSize(long id, long size)
	{
		String str1 = "_id=" + id;
		ContentValues cv = new ContentValues();
		cv.put("size", size);
		
		database.update("download_queue", cv, str1, null);
	}
}
