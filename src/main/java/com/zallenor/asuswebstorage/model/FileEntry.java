/*
 * Holds the metadata of one storage entry as public fields and moves it between Android components
 * through a Parcel. createFromParcel and the Parcel constructor both go through readFromParcel.
 * That method must read the same fields, in the same order and with the same types, as
 * writeToParcel writes them. toFileItem converts the record into the fileentry.FileEntry form used
 * by the tasks, turning numeric fields into strings or boolean flags.
 */
package com.zallenor.asuswebstorage.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zallenor.asuswebstorage.utility.FileTypeHelper;

import net.obmevia.aws.api.entity.Attribute;

public class FileEntry implements Parcelable {
    public static final String TAG = FileEntry.class.getSimpleName();

    /**
     * Rebuilds an entry from a Parcel written by writeToParcel; newArray only allocates, leaving
     * every slot null.
     */
    public static final Parcelable.Creator<FileEntry> CREATOR = new Creator<FileEntry>() {
        @Override
        public FileEntry createFromParcel(Parcel source) {
            return new FileEntry(source);
        }

        @Override
        public FileEntry[] newArray(int size) {
            return new FileEntry[size];
        }
    };



    public String name;
    public String parentPath;
    public String owner;
    public String displayName;
    public String extension;
    public String mimeType;
    public int fileType;
    public long creationTime;
    public int size;
    public int isPublic;
    public int revision;
    public int sortIndex;
    public long modifiedTime;
    public int versionCount;
    public int shareCount;
    public int status;
    public int rank;
    public int localState;
    public int thumbnailCount;
    public String description;
    public String url;
    public String isFavorite;
    public String isOffline;
    public String isHidden;
    public long serverTime;
    public String hash;

    /**
     * Every field keeps its Java default, so localState is 0 here rather than the -1 the full
     * constructor sets.
     */
    public FileEntry(){
    }

    /**
     * Reading starts at the parcel's current position, so the parcel must be positioned at the
     * start of data written by writeToParcel.
     */
    public FileEntry(Parcel parcel){
        this.readFromParcel(parcel);
    }

    /**
     * Each argument is copied into the field of the same name, while localState is not a parameter
     * and starts at -1. In the argument list rank comes after url, unlike the field order, so
     * positional callers must follow this list.
     */
    public FileEntry(String name, String parentPath, String owner, String displayName, String extension, String mimeType, int fileType,
                     long creationTime, int size, int isPublic, int revision, int sortIndex, long modifiedTime, int versionCount, int shareCount,
                     int status, int thumbnailCount, String description, String url, int rank, String isFavorite, String isOffline, String isHidden,
                     long serverTime, String hash){
        this.name = name;
        this.parentPath = parentPath;
        this.owner = owner;
        this.displayName = displayName;
        this.extension = extension;
        this.mimeType = mimeType;
        this.fileType = fileType;
        this.creationTime = creationTime;
        this.size = size;
        this.isPublic = isPublic;
        this.revision = revision;
        this.sortIndex = sortIndex;
        this.modifiedTime = modifiedTime;
        this.versionCount = versionCount;
        this.shareCount = shareCount;
        this.status = status;
        this.rank = rank;
        this.localState = -1;
        this.thumbnailCount = thumbnailCount;
        this.description = description;
        this.url = url;
        this.isFavorite = isFavorite;
        this.isOffline = isOffline;
        this.isHidden = isHidden;
        this.serverTime = serverTime;
        this.hash = hash;
    }

    /**
     * Builds a fresh fileentry.FileEntry with its own Attribute. Numeric fields become decimal strings,
     * e.g. revision 7 gives "7".
     */
    public com.zallenor.asuswebstorage.fileentry.FileEntry toFileItem() {
        com.zallenor.asuswebstorage.fileentry.FileEntry item = new com.zallenor.asuswebstorage.fileentry.FileEntry();
        item.attribute = new Attribute();
        item.fileId = name;
        item.displayName = displayName;
        item.parentId = mimeType;
        item.entryType = com.zallenor.asuswebstorage.fileentry.FileEntry.EntryType.fromCode(fileType);
        item.attribute.setCreationtime(Long.toString(creationTime));
        item.origDeleted = Integer.toString(size);
        // isPublic works as a flag: only the value 1 sets starred, and any other number clears it.
        item.starred = (isPublic == 1) ? true : false;
        item.backupFlag = Integer.toString(revision);
        item.publicFlag = Integer.toString(shareCount);
        item.groupAware = status;
        // The icon is picked only after displayName and entryType are set on the item, because
        // both are passed to getIconResId.
        item.iconRes = FileTypeHelper.getIconResId(item.displayName, item.entryType);
        item.localPath = extension;
        item.isOwner = Integer.toString(thumbnailCount);
        item.contributor = url;
        // equals is called on the field itself, so isFavorite, isOffline and isHidden must be
        // non-null here or a NullPointerException ends the conversion. Only "1" gives true; "true"
        // or "0" gives false.
        item.infected = isFavorite.equals("1") ? true : false;
        item.privacyRisk = isOffline.equals("1") ? true : false;
        item.privacySuspect = isHidden.equals("1") ? true : false;
        item.size = serverTime;
        item.version = hash;
        return item;
    }

    /**
     * Moving, adding or dropping a field here or in writeToParcel shifts every later read and
     * mixes up the values.
     */
    public void readFromParcel(Parcel parcel){
        name = parcel.readString();
        parentPath = parcel.readString();
        owner = parcel.readString();
        displayName = parcel.readString();
        extension = parcel.readString();
        mimeType = parcel.readString();
        fileType = parcel.readInt();
        creationTime = parcel.readLong();
        size = parcel.readInt();
        isPublic = parcel.readInt();
        revision = parcel.readInt();
        sortIndex = parcel.readInt();
        modifiedTime = parcel.readLong();
        versionCount = parcel.readInt();
        shareCount = parcel.readInt();
        status = parcel.readInt();
        rank = parcel.readInt();
        localState = parcel.readInt();
        thumbnailCount = parcel.readInt();
        description = parcel.readString();
        url = parcel.readString();
        isFavorite = parcel.readString();
        isOffline = parcel.readString();
        isHidden = parcel.readString();
        serverTime = parcel.readLong();
        hash = parcel.readString();
    }

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is not used; this sequence is the layout readFromParcel relies on, from name first to
     * hash last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(parentPath);
        dest.writeString(owner);
        dest.writeString(displayName);
        dest.writeString(extension);
        dest.writeString(mimeType);
        dest.writeInt(fileType);
        dest.writeLong(creationTime);
        dest.writeInt(size);
        dest.writeInt(isPublic);
        dest.writeInt(revision);
        dest.writeInt(sortIndex);
        dest.writeLong(modifiedTime);
        dest.writeInt(versionCount);
        dest.writeInt(shareCount);
        dest.writeInt(status);
        dest.writeInt(rank);
        dest.writeInt(localState);
        dest.writeInt(thumbnailCount);
        dest.writeString(description);
        dest.writeString(url);
        dest.writeString(isFavorite);
        dest.writeString(isOffline);
        dest.writeString(isHidden);
        dest.writeLong(serverTime);
        dest.writeString(hash);
    }
}
