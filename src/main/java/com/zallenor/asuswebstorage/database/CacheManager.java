/*
 * Static entry points for the cache_queue table. Each call builds a CacheQueueDao, opens the
 * shared connection, runs one operation and closes it again, so callers never open or close
 * anything themselves.
 */
package com.zallenor.asuswebstorage.database;

import android.content.Context;
import android.database.Cursor;

import com.zallenor.asuswebstorage.data.records.FileMetaInfo;
import com.zallenor.asuswebstorage.utility.Logger;

public class CacheManager {
	public static String TAG = "m";
	public static void deleteAllCacheItems(Context context)	{
		Logger.info(true, TAG, "deleteAllCacheItem", null);
		final CacheQueueDao cacheQueueDao = new CacheQueueDao(context);
		cacheQueueDao.openDatabase();
		cacheQueueDao.deleteAll();
		cacheQueueDao.closeDatabase();		
	}

	public static void deleteCacheItem(Context context, long fileId)	{
		Logger.info(true, TAG, "deleteCacheItem", null);
		CacheQueueDao cacheQueueDao = new CacheQueueDao(context);
		cacheQueueDao.openDatabase();
		cacheQueueDao.deleteByFileId(fileId);
		cacheQueueDao.closeDatabase();		
	}

	public static FileMetaInfo getCacheItem(Context context, long fileId) {
		Logger.info(true, TAG, "getCacheItem", null);
		CacheQueueDao cacheQueueDao = new CacheQueueDao(context);
		cacheQueueDao.openDatabase();

		FileMetaInfo resu = null;
		Cursor c = null;
		try {
			c = cacheQueueDao.queryByFileId(fileId);
			if (c != null && c.moveToFirst()) {
				// Only the first row is read, since queryByFileId asks for at most one; when no
				// row matches, the method returns null.
				resu = new FileMetaInfo(c);
			}
		}finally {
			if (c != null) {
				c.close();
			}
			cacheQueueDao.closeDatabase();	
		}
		return resu;
	}
	
	public static void insertCache(Context context, long fileId, long size, long lastmodifytime, String filename){
		Logger.info(true, TAG, "insertCache", null);
		CacheQueueDao cacheQueueDao = new CacheQueueDao(context);
		cacheQueueDao.openDatabase();
		// Replaces any entry already stored for fileId, because the DAO's insert deletes the old
		// row first.
		cacheQueueDao.insert(fileId, size, lastmodifytime, filename);
		cacheQueueDao.closeDatabase();	
	}
}
