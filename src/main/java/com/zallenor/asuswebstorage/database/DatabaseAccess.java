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
	
	// The count is shared by every instance, so both methods lock the class: an open on one
	// thread can't fetch the connection that a close on another is about to shut.
	public void closeDatabase() {
		synchronized (DatabaseAccess.class) {
			// Only the last outstanding open closes the connection. Every openDatabase call must be
			// matched by exactly one closeDatabase call.
			if (ASUSWebstorage.requestCounter.decrementAndGet() == 0) {
				database.close();
			}
		}
	}
	
	public SQLiteDatabase openDatabase() {
		synchronized (DatabaseAccess.class) {
			// Get the database. If it does not exist, this is where it will
			// also be created.
			if (ASUSWebstorage.requestCounter.incrementAndGet() == 1 || database == null || !database.isOpen()) {
				// A new instance has no handle yet even when others keep the count above one, and
				// one kept from an earlier open may have been shut by another instance's close.
				database = dbHelper.getWritableDatabase();
			}
			return database;
		}
	}
}
