/*
 * Collects one folder listing: folder and file lists plus the browsed folder's details, owner and
 * total count.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder listing: its folders and files, the browsed folder (parentfolder: id and name), its
 * own path entry (selffolder: display), the owner and the total count of entries.
 */
public class BrowseFolderResponse extends ApiResponse {
    public String parent, owner;
    public int totalcount;
    public FolderInfo parentFolder, selfFolder;
    /**
     * Both lists are final and start empty, and the getters return them as they are, so changes
     * made through a getter alter this response.
     */
    public final List<FolderInfo> folderList = new ArrayList<>();
    public final List<FileInfo> fileList = new ArrayList<>();

    public String getParent() { return parent; }
    public String getOwner() { return owner; }
    public int getTotalcount() { return totalcount; }
    public FolderInfo getParentFolder() { return parentFolder; }
    public FolderInfo getSelfFolder() { return selfFolder; }
    public List<FolderInfo> getFolderList() { return folderList; }
    public List<FileInfo> getFileList() { return fileList; }
}
