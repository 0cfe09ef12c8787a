/*
 * Reads and writes cache_queue rows through the database field inherited from DatabaseAccess. That
 * field is set by openDatabase, so it must be called before any method here, with closeDatabase
 * afterwards; CacheManager follows this order.
 */
package com.zallenor.asuswebstorage.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zallenor.asuswebstorage.utility.Logger;

public class CacheQueueDao extends DatabaseAccess {
	private final static String TAG = "l";

	private static final String[] COLUMNS = {"fileid",
	    											"size",
	    											"lastmodifytime",
	    											"filename"};
	
	CacheQueueDao(Context context) {
		super(context);
	}

	void deleteAll()
	{
		database.delete("cache_queue", null, null);	
	}
	
	void deleteByFileId(long id) {		
		database.delete("cache_queue", "fileid" + "="+id, null);
	}

	Cursor queryByFileId(long id) {
		final String selection = "fileid" + "=" + id;

		final Cursor c = database.query(
				"cache_queue",
				COLUMNS /* columns */,
				selection /* selection */,
				null /* selectionArgs */,
				null /* groupBy */,
				null /* having */,
				null /* orderBy */,
				"0,1" /* limit */
				);
		return c;
	}

	void insert(long id, long size, long lastmodtime, String filename){
		// fileid is the primary key, so the old row is removed first. Calling insert with id 42
		// twice leaves a single row holding the second call's values.
		deleteByFileId(id);
		ContentValues values = new ContentValues();
		values.put("fileid",  id);
		values.put("size", size);
		values.put("lastmodifytime", lastmodtime);
		values.put("filename", filename);		
		Logger.info(true, TAG, "insert cache", null);
		database.insert("cache_queue",
				null /* nullColumnHack */,
				values);
	}
}
