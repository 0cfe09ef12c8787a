/*
 * Describes one stored transfer record: owner, home and area ids, server file id, local save path,
 * name, size, upload time, status and version. It also holds autoRename and notifyOpenFile flags,
 * which default to 1. A record can be built from a cursor row read by position, from arguments, or
 * from a Parcel. All three use the same order of 13 fields. uploadType is in none of them and
 * stays 0.
 */
package com.zallenor.asuswebstorage.data.records;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class UploadRecord implements Parcelable {

    /**
     * Three distinct codes for upload, download and sync transfers; nothing in this class reads
     * them.
     */
    public static int TYPE_UPLOAD   = 9869;
    public static int TYPE_DOWNLOAD = 9868;
    public static int TYPE_SYNC     = 9867;

    // fields
    // upload record index
    public long index = -1;

    // user id
    public String userId = null;

    // home id
    public String homeId = "";

    // area id
    public int areaId = 0;

    // file id
    public long fileId = -999;

    // file save path
    public String savePath = null;

    // file name
    public String fileName = null;

    // file size
    public long fileSize = 0;

    // file upload time
    public long fileUploadTime = 0;

    // upload status
    public int status = -1;

    // upload type
    public int uploadType = 0;

    // auto rename flag
    public int autoRename = 1;

    // notify open file flag
    public int notifyOpenFile = 1;

    // file version
    public int version = -1;

    // Default constructor
    public UploadRecord() {
    }

    /**
     * Reads columns 0 to 12 by position. autoRename is column 10 and notifyOpenFile is 11, both
     * before version at 12. uploadType has no column and keeps its initial 0.
     */
    public UploadRecord(Cursor cs) {
        this.index              = cs.getLong(0);
        this.userId             = cs.getString(1);
        this.homeId             = cs.getString(2);
        this.areaId             = cs.getInt(3);
        this.fileId             = cs.getLong(4);
        this.savePath           = cs.getString(5);
        this.fileName           = cs.getString(6);
        this.fileSize           = cs.getLong(7);
        this.fileUploadTime     = cs.getLong(8);
        this.status             = cs.getInt(9);
        this.autoRename         = cs.getInt(10);
        this.notifyOpenFile     = cs.getInt(11);
        this.version            = cs.getInt(12);
    }

    // constructor
    public UploadRecord(String userId, String homeId, int areaId,
            long fileId, String savePath, String fileName,
            long fileSize, long fileUploadTime, int version) {

        // set fields to input parameters
        this.userId         = userId;
        // index stays -1, status -1, and autoRename and notifyOpenFile 1, because this constructor
        // does not set them. A record built here therefore has both flags at 1.
        this.homeId         = homeId;
        this.areaId         = areaId;
        this.fileId         = fileId;
        this.savePath       = savePath;
        this.fileName       = fileName;
        this.fileSize       = fileSize;
        this.fileUploadTime = fileUploadTime;
        this.version        = version;
    }

    // constructor with auto rename and notify open file flags
    public UploadRecord(String userId, String homeId, int areaId,
            long fileId, String savePath, String fileName,
            long fileSize, long fileUploadTime, int autoRename, int notifyOpenFile, int version) {

        // set fields to input parameters
        this.userId         = userId;
        this.homeId         = homeId;
        this.areaId         = areaId;
        this.fileId         = fileId;
        this.savePath       = savePath;
        this.fileName       = fileName;
        this.fileSize       = fileSize;
        this.fileUploadTime = fileUploadTime;

        // Unlike the shorter constructor, this one takes both flags from the caller instead of
        // keeping the default 1.
        this.autoRename     = autoRename;
        this.notifyOpenFile = notifyOpenFile;
        this.version        = version;
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Prints every field that the cursor and parcel carry, one per line; uploadType is not
     * included.
     */
    @Override
    public String toString()
    {
        String str = "idx=" + this.index + "\n" +
                     "userid=" + this.userId + "\n" +
                     "homeid=" + this.homeId + "\n" +
                     "areaid=" + this.areaId + "\n" +
                     "fileid=" + this.fileId + "\n" +
                     "savepath=" + this.savePath + "\n" +
                     "filename=" + this.fileName + "\n" +
                     "size=" + this.fileSize + "\n" +
                     "fileuploadtime=" + this.fileUploadTime + "\n" +
                     "status=" + this.status + "\n" +
                     "autoRename=" + this.autoRename + "\n" +
        			 "notifyOpenFile=" + this.notifyOpenFile + "\n" +
    				 "version=" + this.version;

        return str;
    }

    /**
     * CREATOR calls this to rebuild a record from data written by writeToParcel.
     */
    public UploadRecord(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Reads in the same order as writeToParcel. A field added to one method but not the other
     * would shift every later value.
     */
    private void readFromParcel(Parcel in) {
        index           = in.readLong();
        userId          = in.readString();
        homeId          = in.readString();
        areaId          = in.readInt();
        fileId          = in.readLong();
        savePath        = in.readString();
        fileName        = in.readString();
        fileSize        = in.readLong();
        fileUploadTime  = in.readLong();
        status          = in.readInt();
        autoRename      = in.readInt();
        notifyOpenFile  = in.readInt();
        version         = in.readInt();
    }

    /**
     * Writes the 13 fields in cursor column order. Strings may be null, and readString gives null
     * back for them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(index);
        dest.writeString(userId);
        dest.writeString(homeId);
        dest.writeInt(areaId);
        dest.writeLong(fileId);
        dest.writeString(savePath);
        dest.writeString(fileName);
        dest.writeLong(fileSize);
        dest.writeLong(fileUploadTime);
        dest.writeInt(status);
        dest.writeInt(autoRename);
        dest.writeInt(notifyOpenFile);
        dest.writeInt(version);
    }

    /**
     * Android finds this static CREATOR field by name when unparcelling. newArray returns an array
     * of the requested size with every slot null.
     */
    public static final Parcelable.Creator<UploadRecord> CREATOR =
            new Parcelable.Creator<UploadRecord>() {

                @Override
                public UploadRecord createFromParcel(Parcel source) {
                    return new UploadRecord(source);
                }

                @Override
                public UploadRecord[] newArray(int size) {
                    return new UploadRecord[size];
                }
            };
}
