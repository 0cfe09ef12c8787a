/*
 * Stores pairs of message id and message key in the notification_mapping table. Single pairs go
 * through insertMapping, while insertMappings writes a whole list inside one transaction.
 * clearMappings removes all rows, and queryMappings returns all of them with no order set.
 */
package com.zallenor.asuswebstorage.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zallenor.asuswebstorage.data.records.MessageRecord;
import com.zallenor.asuswebstorage.utility.Logger;

import java.util.List;

public class NotificationMappingDao extends DatabaseAccess
{
	private static final String TAG = "s";
	private static final String[] COLUMNS = {  "message_id", "message_key" };

	NotificationMappingDao(Context context)
	{
		super(context);
	}

	void clearMappings()
	{
		database.delete("notification_mapping", null, null);
	}

	public Cursor queryMappings()
	{
		String table = "notification_mapping";
		return database.query(table, COLUMNS, null, null, null, null, null);
	}

	/**
	 * Returns the new row id.
	 */
	long insertMapping(String messageId, String messageKey)
	{
		ContentValues cv = new ContentValues();
		cv.put("message_id", messageId);
		cv.put("message_key", messageKey);
		Logger.info(true, TAG, "insert notification mapping", null);
		return database.insert("notification_mapping", null, cv);
	}

	/**
	 * If any insert throws, endTransaction runs without the success mark and the whole batch is
	 * rolled back. In that case the closing log line is skipped.
	 */
	void insertMappings(List<MessageRecord> records)
	{
		Logger.info(true, TAG, "Start insert notification mapping", null);
		database.beginTransaction();
		try {
        for (MessageRecord item : records)
        	insertMapping(item.messageId, item.messageKey);
        database.setTransactionSuccessful();
		} finally {
        database.endTransaction();
		}
        Logger.info(true, TAG, "End insert notification mapping", null);            
	}
}
