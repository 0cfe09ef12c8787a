/*
 * Carries one offline-copy record between storage and the browse lists. Its public fields are
 * filled either one by one after the empty constructor or all at once by the full one. toFileItem
 * converts the record into the FileEntry the lists show. Identity, name, type, flags, owner data,
 * size, version and local path carry over. userId, homeId, owner, mediaType, lastUpdateTime,
 * changeSeq and downloadStatus stay behind.
 */
package com.zallenor.asuswebstorage.model;

import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.utility.FileTypeHelper;

import net.obmevia.aws.api.entity.Attribute;

/**
 * One row of the offline_file_list table (see database/OfflineFileDao.COLUMNS), also the value type
 * of ASUSWebstorage.fileCache. path is the local directory of the offline copy and downloadStatus
 * the last download result: 0 while queued, 1 once downloaded, otherwise the failure code that
 * OfflineDownloadManager stored.
 */
public class OfflineFileItem {
    public String fsItemId;
    public String userId;
    public String homeId;
    public String itemName;
    public String path;
    public String parent;
    public int type;
    public long modifyTime;
    public int isOriginalDeleted;
    public int isMarked;
    public int isBackup;
    public int mediaType;
    public long lastUpdateTime;
    public int isPublic;
    public int isGroupAware;
    public int downloadStatus;
    public int changeSeq;
    public int isOwner;
    public String owner;
    public String contribute;
    public String isInfected;
    public String isPrivacyRisk;
    public String isPrivacySuspect;
    public long size;
    public String version;

    public OfflineFileItem() {
    }

    /**
     * The parameters are not in field order: changeSeq comes before isPublic, and downloadStatus
     * comes after contribute. Callers must follow this signature, not the field list, or int
     * values land in the wrong fields without a compile error.
     */
    public OfflineFileItem(String fsItemId, String userId, String homeId, String itemName, String path, String parent,
                           int type, long modifyTime, int isOriginalDeleted, int isMarked, int isBackup, int mediaType,
                           long lastUpdateTime, int changeSeq, int isPublic, int isGroupAware, int isOwner, String owner,
                           String contribute, int downloadStatus, String isInfected, String isPrivacyRisk,
                           String isPrivacySuspect, long size, String version) {
        this.fsItemId = fsItemId;
        this.userId = userId;
        this.homeId = homeId;
        this.itemName = itemName;
        this.path = path;
        this.parent = parent;
        this.type = type;
        this.modifyTime = modifyTime;
        this.isOriginalDeleted = isOriginalDeleted;
        this.isMarked = isMarked;
        this.isBackup = isBackup;
        this.mediaType = mediaType;
        this.lastUpdateTime = lastUpdateTime;
        this.changeSeq = changeSeq;
        this.isPublic = isPublic;
        this.isGroupAware = isGroupAware;
        this.isOwner = isOwner;
        this.owner = owner;
        this.contribute = contribute;
        this.downloadStatus = downloadStatus;
        this.isInfected = isInfected;
        this.isPrivacyRisk = isPrivacyRisk;
        this.isPrivacySuspect = isPrivacySuspect;
        this.size = size;
        this.version = version;
    }

    /**
     * Builds the browse entry for this row, as OfflineFileDao.insertItem reads it back: numeric
     * flags become decimal strings and the three risk flags are true only for "1".
     */
    public FileEntry toFileItem() {
        FileEntry item = new FileEntry();
        // Created before the fields are copied, because the modify time is stored in it below.
        item.attribute = new Attribute();
        item.fileId = fsItemId;
        item.displayName = itemName;
        item.parentId = parent;
        item.entryType = FileEntry.EntryType.fromCode(type);
        // The modify time goes into the creation time attribute as a decimal string, so 1500
        // becomes "1500".
        item.attribute.setCreationtime(Long.toString(modifyTime));
        item.origDeleted = Integer.toString(isOriginalDeleted);
        // Only 1 stars the entry. Any other value, such as 2, reads as not starred.
        item.starred = isMarked == 1;
        item.backupFlag = Integer.toString(isBackup);
        item.publicFlag = Integer.toString(isPublic);
        item.groupAware = isGroupAware;
        // Computed after displayName and entryType are set, because it reads them from the entry.
        item.iconRes = FileTypeHelper.getIconResId(item.displayName, item.entryType);
        item.localPath = path;
        item.isOwner = Integer.toString(isOwner);
        item.contributor = contribute;
        // The three risk strings are dereferenced, so a record must hold them non-null before this
        // is called. The string "true" gives false.
        item.infected = isInfected.equals("1");
        item.privacyRisk = isPrivacyRisk.equals("1");
        item.privacySuspect = isPrivacySuspect.equals("1");
        item.size = size;
        item.version = version;
        return item;
    }
}
