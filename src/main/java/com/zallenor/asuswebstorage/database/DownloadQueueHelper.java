/*
 * Static entry points for the download queue; each opens a fresh DownloadQueueDao, runs one
 * operation and closes it again. When security mode is on, the reads and the single-item insert
 * first encrypt the user id with Crypto, and rows read back become UploadRecord objects. Writes by
 * row id also patch the matching entry in the shared ASUSWebstorage.transferTasks list, so
 * in-memory tasks follow the table. In each case the database is written before the list.
 */
package com.zallenor.asuswebstorage.database;

import android.content.Context;
import android.database.Cursor;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.data.records.UploadRecord;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.utility.Crypto;
import com.zallenor.asuswebstorage.utility.Logger;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DownloadQueueHelper
{
	public static String TAG = "p";
	
	/**
	 * Returns every queued row of the user and home in ascending _id order, or an empty list. The
	 * cursor and database are closed even if building a record throws.
	 */
	public static LinkedList<UploadRecord> getAllDownloadItems(Context context, String userid, String homeid)
	{
		LinkedList<UploadRecord> list =  new LinkedList<UploadRecord>();
		
		DownloadQueueDao db = new DownloadQueueDao(context);
		db.openDatabase();
		Cursor cursor = null;

		try
		{
			String username;
			
			// In security mode rows are inserted with the encrypted user id, so the lookup key is
			// encrypted the same way to match them.
			if( ConfigResources.isSecurityMode(context) )
			{
				Crypto crypto = new Crypto();
				username = crypto.encrypt(AppPreferences.getBrireRiaStatus(context), userid);
			}
			else
				username = userid;
			
			cursor = db.queryAllItems(username, homeid);
			
			if( cursor.moveToFirst() )
			{
				do
				{
					UploadRecord item = new UploadRecord(cursor);
					Logger.info(true, TAG, "getAllDownloadItems File-->" + item.fileName, null);
	                list.add(item);
				}while( cursor.moveToNext() );
			}

		}
		finally
		{
			if( cursor != null )
				cursor.close();

			db.closeDatabase();
		}
		
		return list;
	}
	

    /**
     * Returns three counts: index 0 for status 0, index 1 for any positive status, index 2 for
     * status -2. Exceptions are logged and swallowed, so any count not yet filled stays 0.
     */
    public static int[] getStatusCounts(Context context, String userid, String homeid)
    {
            Logger.info(true, TAG, "getAllStatusCnt:" + userid, null);
            String username 	 = null;
            DownloadQueueDao db	 = null;
            int[] iArray = {0,0,0};
            
            if( ConfigResources.isSecurityMode(context) )
            {
                    Crypto crypto = new Crypto();
                    username = crypto.encrypt(AppPreferences.getBrireRiaStatus(context), userid);
            }
            else
                    username = userid;
            
            db = new DownloadQueueDao(context);

            try
            {
                    db.openDatabase();
                    iArray[0] = db.countItemsByStatus(username, homeid, 0);
                    iArray[1] = db.countItemsByStatus(username, homeid, 999);
                    iArray[2] = db.countItemsByStatus(username, homeid, -2);
            }
            catch( Exception ex )
            {
                    Logger.debug(true, TAG, ex.getMessage(), null);
            }
            finally
            {
                    db.closeDatabase();
            }

            return iArray;
    }
	

    /**
     * Returns the oldest row for this file id, or null when none exists.
     */
    public static UploadRecord getTopDownloadItemByFileId(Context context, String userid, String homeid, long fileid)
    {
            DownloadQueueDao db 	= new DownloadQueueDao(context);
            Cursor cursor 			= null;
            UploadRecord item 		= null;
            
            db.openDatabase();

            try
            {
                    String username;

                    if( ConfigResources.isSecurityMode(context) )
                    {
                            Crypto crypto = new Crypto();
                            username = crypto.encrypt(AppPreferences.getBrireRiaStatus(context), userid);
                    }
                    else
                            username = userid;

                    cursor = db.queryTopItemByFileId(username, homeid, fileid);

                    if( cursor.moveToFirst() )
                    {
                            item = new UploadRecord(cursor);
                            Logger.info(true, TAG, "getTopDownloadQueueItem File-->" + item.fileId, null);
                    }
            }
            finally
            {
                    if( cursor != null )
                            cursor.close();

                    db.closeDatabase();
            }

            return item;
    }
	
	
	/**
	 * Returns the oldest row with status -1, or null when there is none.
	 */
	public static UploadRecord getFirstFailedItem(Context context, String userid, String homeid)
	{
		DownloadQueueDao db 	= new DownloadQueueDao(context);
		Cursor cursor 			= null;
		UploadRecord item 		= null;
        
		db.openDatabase();
		
        try
        {
            String username;

            if( ConfigResources.isSecurityMode(context) )
            {
                Crypto crypto = new Crypto();
                username = crypto.encrypt(AppPreferences.getBrireRiaStatus(context), userid);
            }
            else
            	username = userid;

            cursor = db.queryFirstFailedItem(username, homeid);

            if( ((cursor != null) && cursor.moveToFirst()) )
            {
                item = new UploadRecord(cursor);
                Logger.info(true, TAG, "getTopDownloadQueueItem File-->" + item.index, null);
            }
	    }
	    finally
	    {
	        if( cursor != null )
	        	cursor.close();
	
	        db.closeDatabase();
	    }

	    return item;
	}
	
	/**
	 * Works like getFirstFailedItem, but for status 9.
	 */
	public static UploadRecord getFirstStatus9Item(Context context, String userid, String homeid)
	{
		DownloadQueueDao db 	= new DownloadQueueDao(context);
		Cursor cursor 			= null;
		UploadRecord item 		= null;
        
		db.openDatabase();
		
        try
        {
            String username;

            if( ConfigResources.isSecurityMode(context) )
            {
                Crypto crypto = new Crypto();
                username = crypto.encrypt(AppPreferences.getBrireRiaStatus(context), userid);
            }
            else
            	username = userid;

            cursor = db.queryFirstStatus9Item(username, homeid);

            if( ((cursor != null) && cursor.moveToFirst()) )
            {
                item = new UploadRecord(cursor);
                Logger.info(true, TAG, "getTopDownloadQueueItem File-->" + item.index, null);
            }
	    }
	    finally
	    {
	        if( cursor != null )
	        	cursor.close();
	
	        db.closeDatabase();
	    }

	    return item;
	}
	
	
	/**
	 * In security mode the caller's item is changed in place: its userId is replaced by the
	 * encrypted id before the insert and stays so afterwards. The stored status may become -1, as
	 * insertItem decides.
	 */
	public static void insertDownloadItem(Context context, UploadRecord item)
	{
		Logger.info(true, TAG, "insertDownloadItem : " + item.toString(), null);
		DownloadQueueDao db = new DownloadQueueDao(context);
		db.openDatabase();
		
		if( ConfigResources.isSecurityMode(context) )
		{
			Crypto crypto = new Crypto();
			item.userId = crypto.encrypt(AppPreferences.getBrireRiaStatus(context), item.userId);
		}
		
		db.insertItem(
					item.userId, item.homeId, 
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

		db.closeDatabase();
	}
	
	/**
	 * Passes the items straight to the batch insert, which runs in one transaction. User ids are
	 * written as they appear in the records, with no encryption step here.
	 */
	public static void insertDownloadItems(Context context, List<UploadRecord> items)
	{
		Logger.info(true, TAG, "insertDownloadItems : " + items.size(), null);
		DownloadQueueDao db = new DownloadQueueDao(context);
		db.openDatabase();
		
		db.insertItems(items);

		db.closeDatabase();		
	}
	
	
	/**
	 * Deletes table rows with any status of 0 or above, but removes from transferTasks only
	 * entries whose userId equals userid and whose status is exactly 0. The list ignores homeid,
	 * and userid goes to the query as given, without the encryption that the read methods apply.
	 */
	public static void deleteCompleteItems(Context context, String userid, String homeid)
	{
		Logger.info(true, TAG, "deleteAllCompleteItem : " + userid, null);
		DownloadQueueDao db = new DownloadQueueDao(context);
		db.openDatabase();
		
		db.deleteItemsByUser(userid, homeid);
		
		db.closeDatabase();		
		
		List<UploadRecord> items = ASUSWebstorage.transferTasks;
		
		if( items != null )
		{
			// Removal goes through the iterator so the list can shrink during the walk without a
			// ConcurrentModificationException.
			Iterator<UploadRecord> itr = items.iterator();
			
			while( itr.hasNext() )
			{
				UploadRecord item = itr.next();
				if( item.userId.equals(userid) && 
					(item.status==0) )
				{
					itr.remove();
				}
			}
		}
	}
	
	/**
	 * Deletes the row by _id, then drops the first transferTasks entry whose index equals that id.
	 */
	public static void removeDownloadItem(Context context, long id)
	{
		Logger.info(true, TAG, "removeDownloadItem : " + id, null);
		DownloadQueueDao db = new DownloadQueueDao(context);
		db.openDatabase();
		
		db.deleteItem(id);
		
		db.closeDatabase();		

		List<UploadRecord> items = ASUSWebstorage.transferTasks;
		
		if( items != null )
		{
			Iterator<UploadRecord> itr = items.iterator();
			
			while( itr.hasNext() )
			{
				UploadRecord item = itr.next();
				if( item.index==id )
				{
					itr.remove();
					break;
				}
			}
		}		
	}
	
	
	/**
	 * Updates the stored size, then copies it onto the first in-memory task whose index equals the
	 * row _id.
	 */
	public static void setItemSize(Context context, long id, long size)
	{
		Logger.info(true, TAG, "setItemSize : " + id + "/" + size, null);
		DownloadQueueDao db = new DownloadQueueDao(context);
		db.openDatabase();

		db.updateItemSize(id, size);
		
		db.closeDatabase();
		
		List<UploadRecord> items = ASUSWebstorage.transferTasks;
		
		if( items != null )
		{
			Iterator<UploadRecord> itr = items.iterator();
			
			while( itr.hasNext() )
			{
				UploadRecord item = itr.next();
				if( item.index==id )
				{
					item.fileSize = size;
					break;
				}
			}
		}
		
	}

	/**
	 * Writes the new file name and status to the row, then copies both onto the matching in-memory
	 * task, so readers of transferTasks see them without a query.
	 */
	public static void updateItemSavedFileName( Context context, 
	                                            long id, 
	                                            String filename, 
	                                            int status )
	{
		Logger.info(true, TAG, "updateItemSavedFileName : " + id + "/" + status, null);
		DownloadQueueDao db = new DownloadQueueDao(context);
		db.openDatabase();
		
		db.updateItemStatusAndFileName(id, filename, status);
		
		db.closeDatabase();
		
		
        List<UploadRecord> items = ASUSWebstorage.transferTasks;
		
		if( items != null )
		{
			Iterator<UploadRecord> itr = items.iterator();
			
			while( itr.hasNext() )
			{
				UploadRecord item = itr.next();
				if( item.index==id )
				{
					item.fileName = filename;
					item.status = status;
					break;
				}
			}
		}
	}
	
	/**
	 * Status-only form of updateItemSavedFileName, keeping the same database-then-list order.
	 */
	public static void updateItemStatus( Context context, 
	                                     long id,
	                                     int status )
	{
		Logger.info(true, TAG, "updateItemStatus : " + id + "/" + status, null);
		DownloadQueueDao db = new DownloadQueueDao(context);
		db.openDatabase();
		
		db.updateItemStatus(id, status);
		
		db.closeDatabase();			
		
        List<UploadRecord> items = ASUSWebstorage.transferTasks;
		
		if( items != null )
		{
			Iterator<UploadRecord> itr = items.iterator();
			
			while( itr.hasNext() )
			{
				UploadRecord item = itr.next();
				if( item.index==id )
				{
					item.status = status;
					break;
				}
			}
		}
	}
}
