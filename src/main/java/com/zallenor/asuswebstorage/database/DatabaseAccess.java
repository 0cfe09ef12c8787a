package com.zallenor.asuswebstorage.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallenor.asuswebstorage.ASUSWebstorage;

/**
 * Base for the DAOs, which all share one helper. ASUSWebstorage.requestCounter is static, so it
 * counts opens across every instance, not per instance.
 */
public class DatabaseAccess {
	protected SQLiteDatabase database;
	protected Context context;
	
	private AwsBackupDbHelper dbHelper;
	
	public DatabaseAccess(Context context) {
		super();
		this.context = context;
		dbHelper = AwsBackupDbHelper.getInstance(context);
	}
	
	public synchronized void closeDatabase() {
		// Only the last outstanding open closes the connection. Every openDatabase call must be
		// matched by exactly one closeDatabase call.
		if (ASUSWebstorage.requestCounter.decrementAndGet() == 0) {
			database.close();
		}
	}
	
	public synchronized SQLiteDatabase openDatabase() {
		// Get the database. If it does not exist, this is where it will
		// also be created.
		if (ASUSWebstorage.requestCounter.incrementAndGet() == 1 || database == null) {
			// A new instance has no handle yet even when others keep the count above one, so the
			// null check still fetches one.
			database = dbHelper.getWritableDatabase();
		}
		return database;
	}
}
