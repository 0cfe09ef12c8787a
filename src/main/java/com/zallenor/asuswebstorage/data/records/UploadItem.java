/*
 * Describes one queued upload: the local path, the upload name, the target folder, plus status,
 * retry count and priority. An item can be built from a cursor row read by position, from
 * constructor arguments, or rebuilt from a Parcel. The cursor columns, readFromParcel and
 * writeToParcel all use the same order of 17 fields. uploadFlag is in none of them, so after
 * loading or a parcel round trip it is back to 0.
 */
package com.zallenor.asuswebstorage.data.records;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class UploadItem implements Parcelable {

    // fields
    // upload record index
    public long index = 0;

    // user id
    public String userId = null;

    // home id
    public String homeId = "";

    // file path
    public String path = null;

    // file upload name
    public String uploadFileName = null;

    // file size
    public long size = -1;

    // upload type
    public int upType = 3;

    // upload status
    public int uploadStatus = -1;

    //upload flag
    public int uploadFlag = 0;

    //upload mode
    public int uploadMode = 1;

    // retry count
    public int retryCount = 0;

    // upload priority
    public int priority = 0;

    // attribute of file
    public String attr = "";

    // upload tag
    public String uploadTag = "";

    // file modify time at local
    public long lastModifyTime = 0;

    // extra data for upload
    public String uploadExtra = "";

    // folder id which upload to
    public long uploadFolder = -999;

    // upload time
    public long uploadTime = -999;

    // Default constructor
    public UploadItem() {
    }

    /**
     * Reads columns 0 to 16 by position, so the query must select them in exactly this order. For
     * example, column 7 is uploadFolder and column 8 is uploadStatus; swapping them in the query
     * would put a status value into the folder id without any error.
     */
    public UploadItem(Cursor cs) {
        this.index          = cs.getLong(0);
        this.userId         = cs.getString(1);
        this.homeId         = cs.getString(2);
        this.path           = cs.getString(3);
        this.uploadFileName = cs.getString(4);
        this.size           = cs.getLong(5);
        this.upType         = cs.getInt(6);
        this.uploadFolder   = cs.getLong(7);
        this.uploadStatus   = cs.getInt(8);
        this.attr           = cs.getString(9);
        this.uploadTime     = cs.getLong(10);
        this.uploadMode     = cs.getInt(11);
        this.retryCount     = cs.getInt(12);
        this.priority		= cs.getInt(13);
        this.uploadTag      = cs.getString(14);
        this.lastModifyTime = cs.getLong(15);
        this.uploadExtra    = cs.getString(16);
    }

    // constructor
    public UploadItem(String userId, String homeId, String path,
            String uploadFileName, long size, int upType, long uploadFolder, String attr) {

        // set fields to input parameters
        this.userId         = userId;
        // index stays 0, uploadStatus -1, uploadMode 1 and retryCount 0, the values from their
        // initializers, because this constructor does not assign them.
        this.homeId         = homeId;
        this.path           = path;
        this.uploadFileName = uploadFileName;
        this.size           = size;
        this.upType         = upType;
        this.uploadFolder   = uploadFolder;
        this.attr           = attr;
    }

    /**
     * Assigns the same eight values as the shorter constructor, plus retryCount. It also sets
     * uploadMode to 1, which matches its initializer, so the result differs only in the retry
     * count.
     */
    public UploadItem(String userId, String homeId, String path,
            String uploadFileName, long size, int upType, long uploadFolder, String attr, int retryCount) {

        // set fields to input parameters
        this.userId         = userId;
        this.homeId         = homeId;
        this.path           = path;
        this.uploadFileName = uploadFileName;
        this.size           = size;
        this.upType         = upType;
        this.uploadFolder   = uploadFolder;
        this.attr           = attr;
        this.uploadMode     = 1;
        this.retryCount     = retryCount;
    }


    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Prints the identifying fields (index through uploadFolder, plus attr). Status, retry,
     * priority, tag, times and extra are left out.
     */
    @Override
    public String toString()
    {
        String str = "idx=" + this.index + "\n" +
                     "userid=" + this.userId + "\n" +
                     "homeid=" + this.homeId + "\n" +
                     "path=" + this.path + "\n" +
                     "uploadFileName=" + this.uploadFileName + "\n" +
                     "size=" + this.size + "\n" +
                     "uptype=" + this.upType + "\n" +
                     "uploadFolder=" + this.uploadFolder + "\n" +
                     "attr=" + this.attr;

        return str;
    }

    /**
     * CREATOR calls this to rebuild an item from data written by writeToParcel.
     */
    public UploadItem(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Parcel values have no names, so this must read in exactly the write order. A new field must
     * be added at the same place in both methods; otherwise every later field is read from the
     * wrong bytes.
     */
    private void readFromParcel(Parcel in) {
        index           = in.readLong();
        userId          = in.readString();
        homeId          = in.readString();
        path            = in.readString();
        uploadFileName  = in.readString();
        size            = in.readLong();
        upType          = in.readInt();
        uploadFolder    = in.readLong();
        uploadStatus    = in.readInt();
        attr            = in.readString();
        uploadTime      = in.readLong();
        uploadMode      = in.readInt();
        retryCount      = in.readInt();
        priority		= in.readInt();
        uploadTag       = in.readString();
        lastModifyTime  = in.readLong();
        uploadExtra     = in.readString();
    }

    /**
     * Writes 17 values in the same order as the cursor columns. Strings may be null, and
     * readString gives null back for them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(index);
        dest.writeString(userId);
        dest.writeString(homeId);
        dest.writeString(path);
        dest.writeString(uploadFileName);
        dest.writeLong(size);
        dest.writeInt(upType);
        dest.writeLong(uploadFolder);
        dest.writeInt(uploadStatus);
        dest.writeString(attr);
        dest.writeLong(uploadTime);
        dest.writeInt(uploadMode);
        dest.writeInt(retryCount);
        dest.writeInt(priority);
        dest.writeString(uploadTag);
        dest.writeLong(lastModifyTime);
        dest.writeString(uploadExtra);
    }

    /**
     * Android finds this static CREATOR field by name when unparcelling. newArray returns an array
     * of the requested size with every slot null.
     */
    public static final Parcelable.Creator<UploadItem> CREATOR =
            new Parcelable.Creator<UploadItem>() {

                @Override
                public UploadItem createFromParcel(Parcel source) {
                    return new UploadItem(source);
                }

                @Override
                public UploadItem[] newArray(int size) {
                    return new UploadItem[size];
                }
            };

}
