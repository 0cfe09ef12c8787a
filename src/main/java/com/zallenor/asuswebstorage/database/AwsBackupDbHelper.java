/*
 * Creates the awsbackup SQLite database and moves older stored schemas forward. onCreate builds
 * every current table, and onUpgrade runs a chain of steps keyed to the stored version number.
 * getInstance hands out one shared helper, which DatabaseAccess uses to obtain its connection.
 * Before each ALTER TABLE, the upgrade steps call hasColumn, so a step that finds its column
 * already present does nothing. All steps sit inside one try block, so the first failure ends the
 * upgrade and is thrown to the caller.
 */
package com.zallenor.asuswebstorage.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.zallenor.asuswebstorage.utility.Logger;

public class AwsBackupDbHelper extends SQLiteOpenHelper {
	private static final String TAG = AwsBackupDbHelper.class.getSimpleName();

	/**
	 * Shared helper, built lazily by getInstance. It is volatile so that a thread reading it
	 * outside the lock sees a fully constructed object once the reference is non-null.
	 */
	private static volatile AwsBackupDbHelper instance = null;

	/**
	 * Public, so code may also build a separate helper without getInstance; DatabaseAccess gets
	 * its helper through getInstance.
	 */
	public AwsBackupDbHelper(Context context) {

		// Schema version 75. SQLiteOpenHelper calls onCreate for a database with no stored version
		// and onUpgrade when the stored version is lower. A schema change therefore needs both the
		// full definition in onCreate and a matching step at the end of onUpgrade, or fresh and
		// upgraded databases will differ.
		super(context, "awsbackup", null, 75);
	}

	/**
	 * Reports whether tableName has columnToFind by reading the column names of a query over the
	 * table. This works on an empty table because the cursor carries column names even with no
	 * rows. Example: on a config table built before wopi existed, hasColumn(db, "config", "wopi")
	 * is false, so the version 72 step adds it. A missing table makes the query throw
	 * SQLiteException, which onUpgrade prints and rethrows.
	 */
	private boolean hasColumn(SQLiteDatabase db, String tableName,
	        String columnToFind) {
	     Cursor mCursor = db.rawQuery(
	               "SELECT * FROM " + tableName, null);
	     boolean found = (mCursor.getColumnIndex(columnToFind) != -1) ? true
	               : false;
	     // Closed before returning, so the many checks made during one upgrade don't leave cursors
	     // open on the connection.
	     mCursor.close();
	     return found;
	}
	
	/**
	 * Only the context passed on the very first call is used to build the helper; contexts passed
	 * on later calls are ignored.
	 */
	public static AwsBackupDbHelper getInstance(Context context) {
		// double-checked locking
		if (instance == null) {
			synchronized (AwsBackupDbHelper.class) {
				// Checked again under the lock because another thread may have created the helper
				// between the unlocked check and entering this block; without this check two
				// helpers could be built.
				if (instance == null) {
					instance = new AwsBackupDbHelper(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Every statement uses IF NOT EXISTS, so onUpgrade can also call this method. Tables dropped
	 * there are rebuilt, while tables left in place, such as notification_mapping and
	 * autouploadqueue, keep their rows and existing columns.
	 */
	@Override
	public void onCreate(final SQLiteDatabase db) {
		db.execSQL("create table IF NOT EXISTS accsetting (id text primary key, browsesort integer default 1, browsesortbydesc integer default 0, quickuploadfolder integer default -999, offlinerootid text, filefilter text, sharecollectionfolder integer default -999, quickuploadfoldername text, recentuploadfolder integer default -999, recentuploadfoldername text, autouploadphoto integer default 0, autouploadvideo integer default 0, uploadoldmedia integer default 0, photostartuploadid integer default 0, photoenduploadid integer default 0, photouploadfolder integer default -999, videostartuploadid integer default 0, videoenduploadid integer default 0, videouploadfolder integer default -999, recentautouploadfolder default -999, navigate text, firstautoupload integer default 0,uploadHomeid text NOT NULL default '', uploadHomeAccesscode text NOT NULL default '', auto_upload_time_minute integer default 60); ");
		// autoupload, uploadqueue and autouploadqueue are declared with the same column list. The
		// version 71 upgrade step repeats the autouploadqueue list, so those two copies must
		// change together.
		db.execSQL("create table IF NOT EXISTS autoupload (_id integer primary key autoincrement, userid text, homeid text NOT NULL default '', path text, "
					+ "uploadfilename text, size integer, "
					+ "uptype integer, "
					+ "uploadfolder integer, "
					+ "status integer default -1, " 
					+ "attr text, "
					+ "uploadfileid integer default -999, "
					+ "delafterupload integer default 1, "
					+ "isgroupware integer default 0,"
					+ "isAutoUpload integer default 0, "
					+ "transid text default '', "
					+ "offset integer default 0, "
					+ "checksum text default ''); ");	
		db.execSQL("create table IF NOT EXISTS account"
				+ "(userId text DEFAULT '', hashPwd text  DEFAULT '', "
					+ "encryptPwd text DEFAULT '', type text DEFAULT '', "
					+ "deviceId text DEFAULT '', deviceName text DEFAULT '', "
					+ "accessCode text DEFAULT '', hasShowGuide text DEFAULT '', hasShowCameraUploadGuide text DEFAULT '');");
		// The composite primary key allows one row per userid and areaid pair. The version 74
		// upgrade step drops this table and recreates it from a copy of this statement, so both
		// copies must be edited together.
		db.execSQL("create table IF NOT EXISTS config"
					 + "(userid text DEFAULT '', deviceId text  DEFAULT '', "
					 		+ "accessCode text DEFAULT '', mySyncFolderId text DEFAULT '', "
					 		+ "packageDisplay text DEFAULT '', serviceGateway text DEFAULT '', "
					 		+ "hashPassword text DEFAULT '', token text DEFAULT '', " 
					 		+"areaid text DEFAULT '0', inforelay text DEFAULT '', "
					 		+ "mediarelay text DEFAULT '', searchserver text DEFAULT '', " 
					 		+ "webrelay text DEFAULT '', cpacity text DEFAULT '', " 
					 		+ "expireDate text DEFAULT '', startOnUrl text DEFAULT '', "
					 		+ "spsUrl text DEFAULT '', navigat text DEFAULT '', " 
					 		+ "chameleonDB text DEFAULT '', omniSearch text DEFAULT '', "  
					 		+ "offlinePreview integer DEFAULT 0, collaborationOffline integer DEFAULT 0, " 
					 		+ "filesizeLimit integer DEFAULT -999, inforelay_index integer DEFAULT 0, " 
					 		+ "webrelay_index integer DEFAULT 0, maxFileSize long DEFAULT -1, " 
					 		+ "diskfreespace long DEFAULT 0, homecloudusedspacemb long DEFAULT 0, " 
					 		+ "usedcapacity text DEFAULT '', commercialid text DEFAULT '', " 
					 		+ "enableCreatePublicShare integer DEFAULT 1, enableDownloadAndOpen integer DEFAULT 1, " 
					 		+ "enableOmniApp integer DEFAULT 0, enableSps text DEFAULT '0', " 
					 		+ "shareGroup integer DEFAULT 0, isAdministrator integer DEFAULT -1, " 
					 		+ "isFullTxtSearch integer DEFAULT 0, enablePrivacyRiskAlarm integer DEFAULT 0, "
					 		+ "blockPrivacyRiskDownload integer DEFAULT 0, privacyThreshold integer DEFAULT 30, "
					 		+ "activatedDate text DEFAULT '', packageAttrs text DEFAULT '',"
					 		+ "mailrelay text DEFAULT '', mailrelay_index integer DEFAULT 0, "
					 		+ "account_type text DEFAULT '', pwd_expired_time long DEFAULT 0,"
					 		+ "enableOfficeDocOnlineEdit integer DEFAULT 0,"
					 		+ "enableDownloadWhiteList integer DEFAULT 0,"
					 		+ "downloadWhiteList text DEFAULT '',"
					 		+ "nickname text DEFAULT '',"
					 		+ "avatarid text DEFAULT '',"
					 		+ "myRecycleBinId text DEFAULT '',"
					 		+ "dpm text DEFAULT '',"
					 		+ "accountid text DEFAULT '',"
					 		+ "wopi text DEFAULT '',"
					 		+ "refreshticket text DEFAULT '',"
					 		+ "PRIMARY KEY (userid,areaid)); ");
		// fileid is the primary key, so a second row with the same id is rejected;
		// CacheQueueDao.insert deletes the old row first in order to replace it.
		db.execSQL("create table IF NOT EXISTS cache_queue (fileid integer primary key, "
				+ "size integer DEFAULT -1, " 
				+ "lastmodifytime integer, " 
				+ "filename text); ");
		db.execSQL("create table IF NOT EXISTS download_queue (_id integer primary key autoincrement, " 
				+ "userid text, homeid text NOT NULL default '', areaid integer DEFAULT 0, "
				+ "fileid integer, "
				+ "savepath text, "
				+ "filename text, "
				+ "size integer DEFAULT -1, " 
				+ "fileuploadtime integer, "
				+ "status int DEFAULT -1, "
				+ "autorename integer DEFAULT 1, "
				+ "notifyopenfile integer DEFAULT 1, "
				+ "version integer DEFAULT -1); ");
		db.execSQL("create table IF NOT EXISTS localsetting (showmybackup integer default 0, showmycollection default 0, userdefineservicegateway text); ");
		// The version 75 upgrade step recreates this table from a copy of this statement, so both
		// copies must change together.
		db.execSQL("create table IF NOT EXISTS offline_file_list(fsitem_id text primary key, "
				+ "user_id text, homeid text NOT NULL default '', "
				+ "item_name text, "
				+ "path text, "
				+ "parent text, "
				+ "type integer, "
				+ "modifytime integer, "
				+ "is_original_deleted integer, "
				+ "is_marked integer, "
				+ "is_backup integer, "
				+ "media_type integer, "
				+ "last_update_time integer, "
				+ "is_public integer, "
				+ "is_groupaware integer, "
				+ "download_status integer default 0, "
				+ "change_seq integer default -1, "
				+ "is_owner integer default 1, "
				+ "owner text, "
				+ "contribute text, "
				+ "is_infected text, "
				+ "is_privacy_risk text, "
				+ "is_privacy_suspect text, "
				+ "size long default 0, "
				+ "version text default '1');");
		db.execSQL("CREATE TABLE IF NOT EXISTS search_history ("
				+ "search_text TEXT, "
				+ "search_time long);");
		db.execSQL("create table IF NOT EXISTS uploadqueue (_id integer primary key autoincrement, userid text, homeid text NOT NULL default '', path text, "
				+ "uploadfilename text, " 
				+ "size integer, "
				+ "uptype integer, "
				+ "uploadfolder integer, "
				+ "status integer default -1, "
				+ "attr text, "
				+ "uploadfileid integer default -999, "
				+ "delafterupload integer default 1, "
				+ "isgroupware integer default 0, "
				+ "isAutoUpload integer default 0, "
				+ "transid text default '', "
				+ "offset integer default 0, "
				+ "checksum text default ''); ");
		db.execSQL("CREATE TABLE IF NOT EXISTS widget_list (widget_id integer, "
				+ "browse_id TEXT, "
				+ "browse_display TEXT);");
		// The version 69 step also creates this table for databases stored before it existed.
		db.execSQL("CREATE TABLE IF NOT EXISTS notification_mapping (message_id TEXT, "
				+ "message_key TEXT);");
		// The version 71 step also creates this table for databases stored before it existed.
		db.execSQL("create table IF NOT EXISTS autouploadqueue (_id integer primary key autoincrement, userid text, homeid text NOT NULL default '', path text, "
				+ "uploadfilename text, " 
				+ "size integer, "
				+ "uptype integer, "
				+ "uploadfolder integer, "
				+ "status integer default -1, "
				+ "attr text, "
				+ "uploadfileid integer default -999, "
				+ "delafterupload integer default 1, "
				+ "isgroupware integer default 0, "
				+ "isAutoUpload integer default 0, "
				+ "transid text default '', "
				+ "offset integer default 0, "
				+ "checksum text default ''); ");
	}

	/**
	 * Each step tests oldVersion < N rather than an exact version, so every step above the stored
	 * version runs, in ascending order, within one call. Example: a database at 70 runs the steps
	 * for 71, 72, 73, 74 and 75, while one at 74 runs only the step for 75. newVersion is read
	 * only by the log message.
	 */
	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		try {
			// Handle database upgrade here; any failure stops the remaining steps

			Logger.warn(false, TAG, "Upgrading database from version " + oldVersion
					+ " to " + newVersion + ", which will destroy all old data", null);
			// Databases older than 62 are wiped: the listed tables are dropped, including several
			// that onCreate no longer makes, and onCreate then builds the current schema. The
			// later steps still run afterwards, because their conditions hold as well.
			if (oldVersion < 62) {
				db.execSQL("DROP TABLE IF EXISTS accinfo");			
				db.execSQL("DROP TABLE IF EXISTS uploadqueue");
				db.execSQL("DROP TABLE IF EXISTS autoupload");						
				db.execSQL("DROP TABLE IF EXISTS accsetting");
				db.execSQL("DROP TABLE IF EXISTS offline_file_list");
				db.execSQL("DROP TABLE IF EXISTS message_info_list");
				db.execSQL("DROP TABLE IF EXISTS message_entry_list");
				db.execSQL("DROP TABLE IF EXISTS apicfg_data");
				db.execSQL("DROP TABLE IF EXISTS areatoken");
				db.execSQL("DROP TABLE IF EXISTS accfeature");
				db.execSQL("DROP TABLE IF EXISTS localsetting");
				db.execSQL("DROP TABLE IF EXISTS mac");
				db.execSQL("DROP TABLE IF EXISTS download_queue");
				db.execSQL("DROP TABLE IF EXISTS cache_queue");
				db.execSQL("DROP TABLE IF EXISTS email_auto_complete");
				db.execSQL("DROP TABLE IF EXISTS oobe_flag");
				db.execSQL("DROP TABLE IF EXISTS account");
				db.execSQL("DROP TABLE IF EXISTS config");
				db.execSQL("DROP TABLE IF EXISTS browser_list");
				db.execSQL("DROP TABLE IF EXISTS search_history");
				db.execSQL("DROP TABLE IF EXISTS widget_list");
				
				// After this rebuild, the hasColumn guards below find every column present and
				// skip their ALTERs. The version 75 check keeps the new offline_file_list, and the
				// version 74 step drops and recreates account and config, which are still empty at
				// that point.
				onCreate(db);
			}
		
			// SQLite rejects ADD for a column that already exists, so each ALTER is guarded by
			// hasColumn. This makes the step harmless on a schema that already has the column, as
			// after the rebuild above.
			if(oldVersion < 64){
				if(!hasColumn(db, "config", "enableOfficeDocOnlineEdit")){
					db.execSQL("ALTER TABLE config ADD enableOfficeDocOnlineEdit long DEFAULT 0");
				}
				if(!hasColumn(db, "config", "enableDownloadWhiteList")){
					db.execSQL("ALTER TABLE config ADD enableDownloadWhiteList long DEFAULT 0");
				}
				if(!hasColumn(db, "config", "downloadWhiteList")){
					db.execSQL("ALTER TABLE config ADD downloadWhiteList text DEFAULT ''");
				}
				if(!hasColumn(db, "config", "nickname")){
					db.execSQL("ALTER TABLE config ADD nickname text DEFAULT ''");
				}
				if(!hasColumn(db, "config", "avatarid")){
					db.execSQL("ALTER TABLE config ADD avatarid text DEFAULT ''");
				}
				if(!hasColumn(db, "config", "account_type")){
					db.execSQL("ALTER TABLE config ADD account_type DEFAULT ''");
				}
				db.execSQL("DROP TABLE IF EXISTS oobe_flag");
			}
			if(oldVersion < 65){
				if(!hasColumn(db, "config", "myRecycleBinId")){
					db.execSQL("ALTER TABLE config ADD myRecycleBinId text DEFAULT ''");
				}
			}
			if(oldVersion < 66) {
				if(!hasColumn(db, "download_queue", "version")){
					db.execSQL("ALTER TABLE download_queue ADD version integer DEFAULT -1");
				}
			}
			if(oldVersion < 67) {
				if(!hasColumn(db, "config", "dpm")){
					db.execSQL("ALTER TABLE config ADD dpm text DEFAULT ''");
				}
			}
			// Removes tables left from older schemas that onCreate no longer defines; IF EXISTS
			// turns each drop into a no-op when the table is absent.
			if(oldVersion < 68) {
				db.execSQL("DROP TABLE IF EXISTS accinfo");			
				db.execSQL("DROP TABLE IF EXISTS accfeature");				
				db.execSQL("DROP TABLE IF EXISTS apicfg_data");
				db.execSQL("DROP TABLE IF EXISTS mac");
				db.execSQL("DROP TABLE IF EXISTS uploadfolder");
				db.execSQL("DROP TABLE IF EXISTS areatoken");
				db.execSQL("DROP TABLE IF EXISTS email_auto_complete");
				db.execSQL("DROP TABLE IF EXISTS browser_list");
				db.execSQL("DROP TABLE IF EXISTS message_info_list");
				db.execSQL("DROP TABLE IF EXISTS message_entry_list");
			}
			if(oldVersion < 69) {
				db.execSQL("CREATE TABLE IF NOT EXISTS notification_mapping (message_id TEXT, "
						+ "message_key TEXT);");
			}
			if(oldVersion < 70) {
				if(!hasColumn(db, "config", "accountid")){
					db.execSQL("ALTER TABLE config ADD accountid text DEFAULT ''");
				}
			}
			if(oldVersion < 71) {
				db.execSQL("create table IF NOT EXISTS autouploadqueue (_id integer primary key autoincrement, userid text, homeid text NOT NULL default '', path text, "
						+ "uploadfilename text, " 
						+ "size integer, "
						+ "uptype integer, "
						+ "uploadfolder integer, "
						+ "status integer default -1, "
						+ "attr text, "
						+ "uploadfileid integer default -999, "
						+ "delafterupload integer default 1, "
						+ "isgroupware integer default 0, "
						+ "isAutoUpload integer default 0, "
						+ "transid text default '', "
						+ "offset integer default 0, "
						+ "checksum text default ''); ");
			}
			if(oldVersion < 72) {
				if(!hasColumn(db, "config", "wopi")){
					db.execSQL("ALTER TABLE config ADD wopi text DEFAULT ''");
				}
			}
			if(oldVersion < 73) {
				if(!hasColumn(db, "config", "refreshticket")){
					db.execSQL("ALTER TABLE config ADD refreshticket DEFAULT ''");
				}
			}
			// Drops account and config outright and recreates them with the current definition.
			// Any rows they held are lost, and the config columns added by the steps for 64 to 73
			// are superseded by this full definition. Example: a database at 73 loses its stored
			// account and config rows here.
			if(oldVersion < 74) {
				db.execSQL("DROP TABLE IF EXISTS account");
				db.execSQL("DROP TABLE IF EXISTS config");
				db.execSQL("create table IF NOT EXISTS account"
						+ "(userId text DEFAULT '', hashPwd text  DEFAULT '', "
							+ "encryptPwd text DEFAULT '', type text DEFAULT '', "
							+ "deviceId text DEFAULT '', deviceName text DEFAULT '', "
							+ "accessCode text DEFAULT '', hasShowGuide text DEFAULT '', hasShowCameraUploadGuide text DEFAULT '');");
				db.execSQL("create table IF NOT EXISTS config"
							 + "(userid text DEFAULT '', deviceId text  DEFAULT '', "
							 		+ "accessCode text DEFAULT '', mySyncFolderId text DEFAULT '', "
							 		+ "packageDisplay text DEFAULT '', serviceGateway text DEFAULT '', "
							 		+ "hashPassword text DEFAULT '', token text DEFAULT '', " 
							 		+"areaid text DEFAULT '0', inforelay text DEFAULT '', "
							 		+ "mediarelay text DEFAULT '', searchserver text DEFAULT '', " 
							 		+ "webrelay text DEFAULT '', cpacity text DEFAULT '', " 
							 		+ "expireDate text DEFAULT '', startOnUrl text DEFAULT '', "
							 		+ "spsUrl text DEFAULT '', navigat text DEFAULT '', " 
							 		+ "chameleonDB text DEFAULT '', omniSearch text DEFAULT '', "  
							 		+ "offlinePreview integer DEFAULT 0, collaborationOffline integer DEFAULT 0, " 
							 		+ "filesizeLimit integer DEFAULT -999, inforelay_index integer DEFAULT 0, " 
							 		+ "webrelay_index integer DEFAULT 0, maxFileSize long DEFAULT -1, " 
							 		+ "diskfreespace long DEFAULT 0, homecloudusedspacemb long DEFAULT 0, " 
							 		+ "usedcapacity text DEFAULT '', commercialid text DEFAULT '', " 
							 		+ "enableCreatePublicShare integer DEFAULT 1, enableDownloadAndOpen integer DEFAULT 1, " 
							 		+ "enableOmniApp integer DEFAULT 0, enableSps text DEFAULT '0', " 
							 		+ "shareGroup integer DEFAULT 0, isAdministrator integer DEFAULT -1, " 
							 		+ "isFullTxtSearch integer DEFAULT 0, enablePrivacyRiskAlarm integer DEFAULT 0, "
							 		+ "blockPrivacyRiskDownload integer DEFAULT 0, privacyThreshold integer DEFAULT 30, "
							 		+ "activatedDate text DEFAULT '', packageAttrs text DEFAULT '',"
							 		+ "mailrelay text DEFAULT '', mailrelay_index integer DEFAULT 0, "
							 		+ "account_type text DEFAULT '', pwd_expired_time long DEFAULT 0,"
							 		+ "enableOfficeDocOnlineEdit integer DEFAULT 0,"
							 		+ "enableDownloadWhiteList integer DEFAULT 0,"
							 		+ "downloadWhiteList text DEFAULT '',"
							 		+ "nickname text DEFAULT '',"
							 		+ "avatarid text DEFAULT '',"
							 		+ "myRecycleBinId text DEFAULT '',"
							 		+ "dpm text DEFAULT '',"
							 		+ "accountid text DEFAULT '',"
							 		+ "wopi text DEFAULT '',"
							 		+ "refreshticket text DEFAULT '',"
							 		+ "PRIMARY KEY (userid,areaid)); ");
			}
			if(oldVersion < 75) {
				// offline_file_list is rebuilt only when at least one of is_infected,
				// is_privacy_risk and is_privacy_suspect is missing. The rebuild discards all its
				// rows, while a table that already has all three columns keeps them.
				if(!hasColumn(db, "offline_file_list", "is_infected") || !hasColumn(db, "offline_file_list", "is_privacy_risk") || !hasColumn(db, "offline_file_list", "is_privacy_suspect")){
					db.execSQL("DROP TABLE IF EXISTS offline_file_list");
					db.execSQL("create table IF NOT EXISTS offline_file_list(fsitem_id text primary key, "
							+ "user_id text, homeid text NOT NULL default '', "
							+ "item_name text, "
							+ "path text, "
							+ "parent text, "
							+ "type integer, "
							+ "modifytime integer, "
							+ "is_original_deleted integer, "
							+ "is_marked integer, "
							+ "is_backup integer, "
							+ "media_type integer, "
							+ "last_update_time integer, "
							+ "is_public integer, "
							+ "is_groupaware integer, "
							+ "download_status integer default 0, "
							+ "change_seq integer default -1, "
							+ "is_owner integer default 1, "
							+ "owner text, "
							+ "contribute text, "
							+ "is_infected text, "
							+ "is_privacy_risk text, "
							+ "is_privacy_suspect text, "
							+ "size long default 0, "
							+ "version text default '1');");
				}
			}
		}
		catch (SQLiteException e) {
			// Errors are printed and rethrown, so the helper rolls back the upgrade and keeps
			// the old version for the next open.
			e.printStackTrace();
			// SQLiteException is a RuntimeException, so it is rethrown unchanged. This catch has
			// to stay above catch (Exception), because a subclass catch may not follow the broader
			// one.
			throw e;
		}
		catch (Exception e) {
			e.printStackTrace();
			// Any other exception is wrapped because onUpgrade declares no checked exceptions; the
			// wrapper still propagates out and ends the upgrade.
			throw new RuntimeException(e);
		}
	}
}
