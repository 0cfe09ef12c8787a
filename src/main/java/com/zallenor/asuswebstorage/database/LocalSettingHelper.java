/*
 * Loads and saves DisplaySettings through LocalSettingDao, opening and closing the database around
 * each call. Reading takes only the first row of localsetting. Saving deletes every row before
 * inserting one, so after a save the table holds at most one row.
 */
package com.zallenor.asuswebstorage.database;

import android.content.Context;
import android.database.Cursor;

import com.zallenor.asuswebstorage.data.records.DisplaySettings;
import com.zallenor.asuswebstorage.utility.Logger;

public class LocalSettingHelper
{
	public static String TAG = "r";

	/**
	 * Returns null when the table has no row; the cursor and database are closed even if building
	 * the settings throws.
	 */
	public static DisplaySettings getSetting(Context context)
	{
		Logger.info(true, TAG, "getSetting", null);
		LocalSettingDao db = new LocalSettingDao(context);
		db.openDatabase();
		Cursor cursor = null;
		DisplaySettings settings = null;
		try
		{
			cursor = db.querySetting();
			if (cursor != null && cursor.moveToFirst() )
			{
				settings = new DisplaySettings(cursor);
			}
		}
		finally
		{
			if (cursor != null)
				cursor.close();
			db.closeDatabase();
		}
		return settings;
	}

	/**
	 * Returns the id of the inserted row. The delete and the insert do not run in one transaction.
	 */
	public static long saveSetting(Context context, DisplaySettings displaySetting)
	{
		Logger.info(true, TAG, "saveSetting:" + displaySetting.toString(), null);
		LocalSettingDao db = new LocalSettingDao(context);
		db.openDatabase();
		db.clearSettings();
		long l = db.insertSetting(displaySetting.showMyBackup, displaySetting.showMyCollection);
		db.closeDatabase();
		return l;
	}
}
