/*
 * Gives direct access to the two-column search_history table through the database handle inherited
 * from DatabaseAccess. SearchHistory opens and closes it around each call.
 */
package com.zallenor.asuswebstorage.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zallenor.asuswebstorage.utility.Logger;

public class SearchHistoryDao extends DatabaseAccess {

	private static final String TAG = "w";	
	/**
	 * Cursor positions follow this order: search_text at 0 and search_time at 1.
	 */
	public static final String[] COLUMNS = {
		"search_text",
		"search_time"
	};

	SearchHistoryDao(Context context) {
		super(context);
	}

	void clearHistory() {		
		// A null where clause deletes every row in the table.
		database.delete("search_history", null, null);		
	}

	void deleteHistory(String name) {
		final String where = COLUMNS[0] + "=?";
		database.delete("search_history", where, new String[] { String.valueOf(name) });
	}

	Cursor queryOldestFirst() {
		// Uses the seven-argument query, with no selection, grouping or having, ordered by
		// search_time.
		return database.query("search_history", COLUMNS, null, null,
				null, null, COLUMNS[1] + " ASC");
	}

	Cursor queryNewestFirst() {
		return database.query("search_history", COLUMNS, null, null,
				null, null, COLUMNS[1] + " DESC");
	}

	void insertHistory(String name, long timeStamp) {
		ContentValues values = new ContentValues();
		values.put(COLUMNS[0], name);
		values.put(COLUMNS[1], timeStamp);
		Logger.info(true, TAG, "insert history", null);
		database.insert("search_history", null, values);
	}

	/**
	 * Every row whose search_text equals name gets the new time.
	 */
	void updateHistoryTime(String name, long timeStamp) {
		final String where = COLUMNS[0] + "=?";
		ContentValues values = new ContentValues();
		values.put(COLUMNS[1], timeStamp);
		Logger.info(true, TAG, "update history", null);
		database.update("search_history", values, where, new String[] { String.valueOf(name) });
	}

}
