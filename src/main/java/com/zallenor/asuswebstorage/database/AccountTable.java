/*
 * Keeps account sign-in records in the SQLite table named account, one AuthInfo per row addressed
 * by its userId. toContentValues maps all nine AuthInfo fields to columns. insertAccount adds a
 * row with them, and updateAccount rewrites the row matching the record's own userId. The query
 * and delete methods find or remove rows by userId, and queryFirstAccount returns a single row.
 */
package com.zallenor.asuswebstorage.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.core.content.ContentValuesKt;

import com.zallenor.asuswebstorage.data.records.AuthInfo;
import com.zallenor.asuswebstorage.utility.Logger;

import kotlin.Pair;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AccountTable extends DatabaseAccess {


    /**
     * Shared instance of the empty Companion class, with no state.
     */
    public static final Companion companion = new Companion(null);
    private final String logTag = AccountTable.class.getName();
    private final String tableName;


    /**
     * Projection for both queries; its order fixes the cursor positions, with position 0 being
     * userId. It repeats the Column values, so a new column must be added in both places.
     */
    private static final String[] columns = { "userId", "hashPwd", "encryptPwd", "type", "deviceId", "deviceName", "accessCode", "hasShowGuide", "hasShowCameraUploadGuide" };
    private static final class Column {
        public static final String USER_ID = "userId";
        public static final String HASH_PWD = "hashPwd";
        public static final String ENCRYPT_PWD = "encryptPwd";
        public static final String TYPE = "type";
        public static final String DEVICE_ID = "deviceId";
        public static final String DEVICE_NAME = "deviceName";
        public static final String ACCESS_CODE = "accessCode";
        public static final String HAS_SHOW_GUIDE = "hasShowGuide";
        public static final String HAS_SHOW_CAMERA_UPLOAD_GUIDE = "hasShowCameraUploadGuide";
    }

    public AccountTable(Context context) {
        super(context);
        tableName = "account";
    }

    /**
     * Maps every AuthInfo field, userId included, so an update writes back the same userId it
     * matches on.
     */
    private final ContentValues toContentValues(AuthInfo authInfo) {
        ContentValues contentValues = ContentValuesKt.contentValuesOf(new Pair(Column.USER_ID, authInfo.userId),
                new Pair(Column.HASH_PWD, authInfo.hashPwd),
                new Pair(Column.ENCRYPT_PWD, authInfo.encryptPwd),
                new Pair(Column.TYPE, authInfo.type),
                new Pair(Column.DEVICE_ID, authInfo.deviceId),
                new Pair(Column.DEVICE_NAME, authInfo.deviceName),
                new Pair(Column.ACCESS_CODE, authInfo.accessCode),
                new Pair(Column.HAS_SHOW_GUIDE, authInfo.hasShowGuide),
                new Pair(Column.HAS_SHOW_CAMERA_UPLOAD_GUIDE, authInfo.hasShowCameraUploadGuide));
        return contentValues;
    }

    // Only the first stored row
    public final Cursor queryFirstAccount() {
        // The limit "0,1" means offset 0 and count 1; with no orderBy, this code does not fix
        // which row comes first.
        return database.query(tableName, columns, null, null, null, null, null, "0,1");
    }

    /**
     * Cursor over rows whose userId equals the argument. It is empty when none match, and the
     * caller must close it.
     */
    public final Cursor queryByUserId(String userID) {
        Intrinsics.checkNotNullParameter(userID, "userID");
        String whereClause = "userId=?";
        return database.query(tableName, columns, whereClause, new String[]{userID}, null, null, null);
    }

    public final void insertAccount(AuthInfo awsAccount) {
        Intrinsics.checkNotNullParameter(awsAccount, "awsAccount");

        ContentValues contentValues = toContentValues(awsAccount);
        Logger.info(true, this.logTag, "insert Account : " + awsAccount.userId, null);
        database.insert(tableName, null, contentValues);
    }

    /**
     * Deletes only rows matching userID; an unknown id deletes nothing.
     */
    public final void deleteByUserId(String userID) {
        Intrinsics.checkNotNullParameter(userID, "userID");
        String whereClause = "userId=?";
        database.delete(tableName, whereClause, new String[]{userID});
    }

    public final void deleteAll() {
        database.delete(tableName, null, null);
    }

    /**
     * Matches on awsAccount.userId itself, so this cannot change an account's id: a record
     * carrying a new id matches no row and nothing is written.
     */
    public final void updateAccount(AuthInfo awsAccount) {
        Intrinsics.checkNotNullParameter(awsAccount, "awsAccount");

        String whereClause = "userId=?";
        ContentValues contentValues = toContentValues(awsAccount);
        Logger.info(true, this.logTag, "update Account : " + awsAccount.userId, null);
        database.update(tableName, contentValues, whereClause, new String[]{String.valueOf(awsAccount.userId)});

    }

    /**
     * Holds no fields or methods; the marker constructor ignores its argument and delegates to the
     * private one.
     */
    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

    }


}
