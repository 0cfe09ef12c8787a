package com.zallenor.asuswebstorage.data.records;

import android.database.Cursor;

/**
 * Per-account settings row. Defaults differ by field: most folder ids start at -999, but the video
 * and document folders start at 0.
 */
public class AccountSettings {

    // fields
    // user id
    public String userId = null;

    // home path
    public String homePath = "";

    // file filter
    public String fileFilter = null;

    // search keyword
    public String searchKeyword;

    // sort order
    public String sortOrder;

    // home folder
    public String homeFolder = "";

    // shared folder
    public String sharedFolder = "";

    // device token
    public String deviceToken = null;

    // browse sort
    public int browseSort = 1;

    // browse sort by desc
    public int browseSortByDesc = 0;

    // auto upload photo
    public int autoUploadPhoto = 0;

    // auto upload video
    public int autoUploadVideo = 0;

    // auto upload mode
    public int autoUploadMode = 0;

    // sync mode
    public int syncMode = 0;

    // refresh interval
    public int refreshInterval = 60;

    // share collection folder id
    public long shareCollectionFolder = -999;

    // quick upload folder id
    public long quickUploadFolder = -999;

    // photo folder id
    public long photoUploadFolder = -999;

    // video folder id
    public long videoUploadFolder = 0;

    // document folder id
    public long documentUploadFolder = 0;

    // music folder id
    public long musicUploadFolder = -999;

    // last sync time
    public long lastSyncTime = -999;

    // last browse time
    public long lastBrowseTime = 0;

    // last upload time
    public long lastUploadTime = 0;

    // last check time
    private long lastCheckTime = -999;

    /**
     * Columns are read by position, 0 to 24. The query must select exactly these columns in this
     * order, or values silently land in the wrong fields.
     */
    public AccountSettings(Cursor cs) {
        this.userId             = cs.getString(0);
        this.browseSort         = cs.getInt(1);
        this.browseSortByDesc   = cs.getInt(2);
        this.quickUploadFolder  = cs.getLong(3);
        this.homePath           = cs.getString(4);
        this.fileFilter         = cs.getString(5);
        this.shareCollectionFolder  = cs.getLong(6);
        this.searchKeyword      = cs.getString(7);
        this.lastSyncTime       = cs.getLong(8);
        this.sortOrder          = cs.getString(9);
        autoUploadPhoto = cs.getInt(10);
        autoUploadVideo = cs.getInt(11);
        autoUploadMode  = cs.getInt(12);

        lastBrowseTime = cs.getLong(13);
        lastUploadTime = cs.getLong(14);

        photoUploadFolder       = cs.getLong(15);
        videoUploadFolder       = cs.getLong(16);
        documentUploadFolder    = cs.getLong(17);
        musicUploadFolder       = cs.getLong(18);

        lastCheckTime           = cs.getLong(19);
        deviceToken             = cs.getString(20);
        syncMode                = cs.getInt(21);

        homeFolder              = cs.getString(22);
        sharedFolder            = cs.getString(23);
        refreshInterval         = cs.getInt(24);

    }

    /**
     * Only userId is set here. Every other field keeps its declared default, e.g. browseSort 1,
     * refreshInterval 60, lastSyncTime -999.
     */
    public AccountSettings(String userId)
    {
        this.userId = userId;
    }

    /**
     * Lists only a subset of the fields. Sync, upload-time and device fields are left out.
     */
    @Override
    public String toString()
    {
        String str = "userid=" + this.userId + "\n" +
                "browsesort=" + this.browseSort + "\n" +
                "browseSortByDesc=" + this.browseSortByDesc + "\n" +
                "quickUploadFolder=" + this.quickUploadFolder + "\n" +
                "autoUploadPhoto=" + this.autoUploadPhoto + "\n" +
                "photoUploadFolder=" + this.photoUploadFolder + "\n" +
                "filefilter=" + this.fileFilter + "\n" +
                "shareCollectionFolder=" + this.shareCollectionFolder;
                
        return str;
    }

}
