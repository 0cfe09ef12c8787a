/*
 * Gives access to the localsetting table, which holds display flags for backup and collection plus
 * a service gateway field. clearSettings empties the table and insertSetting adds a row; the
 * helper calls them in that order to keep one row.
 */
package com.zallenor.asuswebstorage.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zallenor.asuswebstorage.utility.Logger;

public class LocalSettingDao extends DatabaseAccess
{
	private static final String TAG = "q";
	private static final String[] COLUMNS = { "showmybackup", 
											  "showmycollection",
											  "userdefineservicegateway" };

	LocalSettingDao(Context paramContext)
	{
		super(paramContext);
	}

	void clearSettings()
	{
		database.delete("localsetting", null, null);
	}

	public Cursor querySetting()
	{
		String table = "localsetting";
		return database.query(table, COLUMNS, null, null, null, null, null);
	}

	/**
	 * Always writes an empty gateway value, so each save replaces whatever gateway text the
	 * previous row held. Returns the new row id.
	 */
	long insertSetting(int showMyBackup, int showMyCollection)
	{
		ContentValues cv = new ContentValues();
		cv.put("showmybackup", showMyBackup);
		cv.put("showmycollection", showMyCollection);
		cv.put("userdefineservicegateway", "");
		Logger.info(true, TAG, "insert local setting", null);
		return database.insert("localsetting", null, cv);
	}
}
