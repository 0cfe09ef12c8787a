package com.zallenor.asuswebstorage.model;

import com.zallenor.asuswebstorage.entity.fileentry.FileListEntry;

/**
 * Listing result, with files and folders kept in separate arrays beside the listed path and
 * status.
 */
public class FileListResult {
    public FileListEntry[] files;
    public FileListEntry[] folders;
    public String path;
    public int status;
}
