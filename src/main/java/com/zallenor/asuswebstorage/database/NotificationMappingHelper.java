/*
 * Static wrappers over NotificationMappingDao; each opens the database, runs one operation and
 * closes it. Reading turns each mapping row into a MessageRecord. Inserting appends the given
 * records without clearing existing ones, so a full replacement needs deleteAllNotifications
 * before it.
 */
package com.zallenor.asuswebstorage.database;

import android.content.Context;
import android.database.Cursor;

import com.zallenor.asuswebstorage.data.records.MessageRecord;
import com.zallenor.asuswebstorage.utility.Logger;

import java.util.ArrayList;
import java.util.List;

public class NotificationMappingHelper
{
	public static String TAG = "t";

	public static void deleteAllNotifications(Context context)
	{
		Logger.info(true, TAG, "deleteAllNotification", null);
		NotificationMappingDao db = new NotificationMappingDao(context);
		db.openDatabase();
		db.clearMappings();
		db.closeDatabase();
	}

	/**
	 * Returns an empty list, never null, when no rows exist. The cursor and database are closed
	 * even if a record constructor throws.
	 */
	public static List<MessageRecord> getNotifications(Context context)
	{
		Logger.info(true, TAG, "getNotification", null);
		List<MessageRecord> items = new ArrayList<MessageRecord>();
		NotificationMappingDao db = new NotificationMappingDao(context);
		db.openDatabase();
		Cursor cursor = null;
		try
		{
			cursor = db.queryMappings();
			if (cursor != null && cursor.moveToFirst() )
			{
				do
				{
					items.add(new MessageRecord(cursor));					
				} while (cursor.moveToNext());
			}
		}
		finally
		{
			if (cursor != null)
				cursor.close();
			db.closeDatabase();
		}
		return items;
	}

	/**
	 * All items are written in one transaction by insertMappings.
	 */
	public static void insertNotifications(Context context, List<MessageRecord> items)
	{
		Logger.info(true, TAG, "insert Notification Items : " + items.size(), null);
		NotificationMappingDao db = new NotificationMappingDao(context);
		db.openDatabase();
		db.insertMappings(items);
		db.closeDatabase();
	}


}
