/*
 * Gives static entry points to the search_history table through SearchHistoryDao. Each call opens
 * the database, makes one DAO call and closes it. A FileRecord carries the search text through
 * getName and its timestamp through getSize, and reads build one FileRecord per cursor row.
 */
package com.zallenor.asuswebstorage.database;

import android.content.Context;
import android.database.Cursor;

import com.zallenor.asuswebstorage.model.FileRecord;
import com.zallenor.asuswebstorage.utility.Logger;

import java.util.ArrayList;
import java.util.List;

public class SearchHistory {
	public static String TAG = "x";

	/**
	 * Removes every history row.
	 */
	public static void clearAllHistory(Context context) {
		Logger.info(true, TAG, "deleteAllHistory", null);
		SearchHistoryDao dao = new SearchHistoryDao(context);
		dao.openDatabase();
		dao.clearHistory();
		dao.closeDatabase();
	}

	/**
	 * Removes only rows whose search_text equals searchText exactly.
	 */
	public static void deleteHistory(Context context, String searchText) {
		Logger.info(true, TAG, "deleteAllHistory:" + searchText, null);
		SearchHistoryDao dao = new SearchHistoryDao(context);
		dao.openDatabase();
		dao.deleteHistory(searchText);
		dao.closeDatabase();
	}

	/**
	 * Returns entries ordered by search_time from oldest to newest, or an empty list when the
	 * table is empty.
	 */
	public static List<FileRecord> getAllHistoryAsc(Context context) {
		Logger.info(true, TAG, "getAllHistoryByASC", null);
		SearchHistoryDao dao = new SearchHistoryDao(context);
		dao.openDatabase();
		Cursor result = null;
		List<FileRecord> records = new ArrayList<FileRecord>();
		try {
			result = dao.queryOldestFirst();

			if (result != null && result.moveToFirst()) {
				do {
					// FileRecord is built straight from the cursor, whose columns are
					// search_text then search_time.
					records.add(new FileRecord(result));
				} while (result.moveToNext());
			}
		} finally {
			if (result != null)
				result.close();
			dao.closeDatabase();
		}
		return records;
	}

	/**
	 * Same as getAllHistoryAsc, but newest first.
	 */
	public static List<FileRecord> getAllHistoryDesc(Context context) {
		Logger.info(true, TAG, "getAllHistoryByDESC", null);
		SearchHistoryDao dao = new SearchHistoryDao(context);
		dao.openDatabase();
		Cursor result = null;
		List<FileRecord> records = new ArrayList<FileRecord>();
		try {
			result = dao.queryNewestFirst();
			if (result != null && result.moveToFirst()) {
				do {
					records.add(new FileRecord(result));
				} while (result.moveToNext());
			}
		} finally {
			if (result != null)
				result.close();
			dao.closeDatabase();
		}
		return records;
	}

	/**
	 * Inserts each record in list order, opening and closing the database once per record. Unlike
	 * saveHistory, it does not skip null names or zero times. A null or empty list writes nothing.
	 */
	public static void saveAllHistory(Context context, List<FileRecord> records) {
		Logger.info(true, TAG, "saveAllHistory", null);
		if (records != null && records.size() > 0) {
			SearchHistoryDao dao = new SearchHistoryDao(context);
			for (int i = 0; i < records.size(); i++) {
				dao.openDatabase();
				dao.insertHistory(records.get(i).getName(), records.get(i)
						.getSize());
				dao.closeDatabase();
			}
		}
	}

	public static void saveHistory(Context context, FileRecord record) {
		Logger.info(true, TAG,
				"saveHistory:" + record.toString(), null);
		// A record is skipped when its text is null or its time is 0.
		if (record.getName() != null && record.getSize() != 0) {
			SearchHistoryDao dao = new SearchHistoryDao(context);
			dao.openDatabase();
			// Adds a new row rather than touching an existing one for the same text; updateHistory
			// refreshes an existing entry's time.
			dao.insertHistory(record.getName(), record.getSize());
			dao.closeDatabase();
		}
	}

	/**
	 * Sets the new time on every row with this text. If none match, nothing is written and no row
	 * is added.
	 */
	public static void updateHistory(Context context, FileRecord record) {
		Logger.info(true, TAG, "updateHistory:"
				+ record.toString(), null);
		if (record.getName() != null && record.getSize() != 0) {
			SearchHistoryDao dao = new SearchHistoryDao(context);
			dao.openDatabase();
			dao.updateHistoryTime(record.getName(), record.getSize());
			dao.closeDatabase();
		}
	}

}
