/*
 * Carries a file's id, size and last modify time, read from cursor columns 0, 1 and 2 in that
 * order, and prints them as name=value lines.
 */
package com.zallenor.asuswebstorage.data.records;

import android.database.Cursor;

public class FileMetaInfo {

    // fields
    // file id
    public long fileId = 0;
    // file size
    public long size = 0;
    // last modify time
    public long lastModifyTime = 0;

    public FileMetaInfo(Cursor cs) {

        this.fileId     = cs.getLong(0);
        this.size       = cs.getLong(1);
        this.lastModifyTime = cs.getLong(2);
    }
    
    @Override
    public String toString()
    {
        String str = "fileid=" + this.fileId + "\n" +
                "size=" + this.size + "\n" +
                "lastmodifytime=" + this.lastModifyTime;

        
        return str;
    }
}
