/*
 * Plain holder for one listing: its path, a status code, and the file and folder entries.
 */
package com.zallenor.asuswebstorage.model;

import com.zallenor.asuswebstorage.fileentry.FileEntry;

public class FileListResult {
    public FileEntry[] files;
    public FileEntry[] folders;
    public String path;
    public int status;
}
