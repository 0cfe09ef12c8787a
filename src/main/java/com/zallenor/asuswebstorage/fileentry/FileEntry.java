/*
 * Holds one row of a file list as a mutable set of public fields, filled from whichever source
 * produced it: folder, file, base-entry and entry-info records from the storage API, an Android
 * Bundle, a local upload item, or a bare type and name for placeholder rows. The API constructors
 * copy flags and sizes, make sure an Attribute object exists with some time in it, pick an icon
 * through FileTypeHelper, and finish with normalizeTimes. That last step rewrites the attribute
 * times as epoch-second strings. toBundle and the Bundle constructor carry a subset of the fields
 * between screens, so a field added to one must also be added to the other.
 */
package com.zallenor.asuswebstorage.fileentry;

import android.os.Bundle;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.utility.DateFormats;
import com.zallenor.asuswebstorage.utility.FileTypeHelper;
import com.zallenor.asuswebstorage.data.records.UploadItem;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.BaseEntry;
import net.obmevia.aws.api.entity.Bind;
import net.obmevia.aws.api.entity.Entry;
import net.obmevia.aws.api.entity.EntryInfo;
import net.obmevia.aws.api.entity.FileInfo;
import net.obmevia.aws.api.entity.FolderInfo;

public class FileEntry
{
    /**
     * Row kinds, each with a fixed int code; the code, not the ordinal, is what toBundle stores
     * under "fi.isfolder".
     */
    public enum EntryType
    {
        File(0),
        Folder(1),
        SearchMore(2),
        BrowseMore(3),
        SavedSearch(4),
        NUll(5),
        Separate(6),
        Process(7),
        ShareCollection(8),

        ;
        private final int code;

        EntryType(int code) { this.code = code; }

        public int getCode() { return code; }
        public String getCodeText() { return String.valueOf(code); }

        /**
         * Reverse of getCode; 0 and any code outside 1 to 8 (for example -1 or 42) fall back to
         * File.
         */
        public static EntryType fromCode(int code) {
            switch (code)
            {
                case 1:
                    return Folder;
                case 2:
                    return SearchMore;
                case 3:
                    return BrowseMore;
                case 4:
                    return SavedSearch;
                case 5:
                    return NUll;
                case 6:
                    return Separate;
                case 7:
                    return Process;
                case 8:
                    return ShareCollection;
                default:
                    return File;
            }
        }
    }

    public long timestamp;

    /**
     * Rows start as files unless a constructor says otherwise.
     */
    public EntryType entryType = EntryType.File;

    public Entry                                entry = null;
    public ArrayList<String>                    childIds = null;
    public ArrayList<String>                    tags = null;
    public List<Bind>                           binds = new ArrayList<Bind>();
    public Attribute attribute;

    /**
     * The flag fields below hold "1" or "0" when the source reported them, and "" when it did not
     * (the BaseEntry and EntryInfo constructors leave encrypted and isOwner as "").
     */
    public String fileId = "";
    public String displayName = "";
    public String encrypted = "";
    public String isOwner = "";
    public String backupFlag = "";
    public String origDeleted = "";
    public String publicFlag = "";
    public String sharing = "";

    public String note = "";
    public String label = null;

    public long uploadTime;
    /**
     * -1 marks an unknown limit, version or size; toBundle writes size as "-1" and the Bundle
     * constructor reads it back as -1.
     */
    public long sizeLimit = -1;
    public String version = "-1";
    public long size = -1;
    public String parentId = "";
    public String path = "";
    public String ownerId;
    public String contributor;
    public String contributorNickname;

    public String thumbnail = null;
    public String shareLink = null;
    public String collectionOwnerId;
    public String ownerName = null;
    public String revision = null;
    public String hash = null;

    public int      count = 0;

    ///////////////////////////////////////////////////////////
    public int iconRes = 0;
    /**
     * Kept as an int; the EntryInfo constructor turns its boolean into 1 or 0.
     */
    public int groupAware = 0;
    public boolean bulletin = false;
    public boolean collaboration = false; // True if under CollaborationFolder
    public boolean projectSpace = false;  // True if under ProjectSpaceFolder
    public boolean starred = false;
    public boolean hidden = false;
    ///////////////////////////////////////////////////////////

    public boolean infected = false;
    public boolean privacyRisk = false;
    public boolean privacySuspect = false;

    public boolean readOnly = false;

    ///////////////////////////////////////////////////////////
    // True when the entry was built from a local upload item
    public boolean fromLocal = false;

    public String localPath;
    ///////////////////////////////////////////////////////////

    // Space quota of a shared or project space folder, shown beside its used size
    public long quota;
    // Share code of an entry opened from the share collection (ShareKey name part)
    public String shareCode;

    public FileEntry() {}

    /**
     * Builds synthetic rows such as separators, progress or "more" items; the NUll, Separate and
     * Process kinds are made read-only.
     */
    public FileEntry(EntryType entryType, String displayName)
    {
        this.entryType = entryType;
        this.displayName = displayName;
        if (entryType == EntryType.NUll || entryType == EntryType.Separate || entryType == EntryType.Process)
        {
            readOnly = true;
        }
    }

    /**
     * Plain folder from the API: size comes from the tree size, and starred is set by any
     * non-empty mark id.
     */
    public FileEntry(FolderInfo data)
    {
        fileId = data.getId();
        this.displayName = data.getDisplay();
        this.attribute = data.getAttribute();

        /**
         * The size field in FolderInfo is actually the size for the entire tree
         */
        size = data.getTreeSize();

        // Make sure the attribute object has some value
        if (attribute == null || ((attribute.getLastwritetime() == null || attribute.getLastwritetime().trim().length() <= 0)
            && (attribute.getCreationtime() == null || attribute.getCreationtime().trim().length() <= 0)))
        {
            // A fresh Attribute replaces the source one only when both of its write and creation
            // times are blank, so any access time it had is dropped with it.
            attribute = new Attribute();

            if (data.getCreatedtime() != null && data.getCreatedtime().trim().length() > 0)
            {
                // The created time is parsed to milliseconds and stored as whole seconds; for
                // example 1500000000123 ms becomes "1500000000".
                long t = DateFormats.parseMillis(DateFormats.CREATED_TIME_FORMAT, data.getCreatedtime().trim());
                attribute.setCreationtime(String.valueOf(t / 1000l));
            }
        }

        // Booleans from the API are kept as "1"/"0" strings, the form toBundle and isShared work
        // with.
        encrypted = data.getIsencrypted() ? "1" : "0";
        isOwner = data.getIsowner() ? "1" : "0";
        backupFlag = data.getIsbackup() ? "1" : "0";
        origDeleted = data.getIsorigdeleted() ? "1" : "0";
        publicFlag = data.getIspublic() ? "1" : "0";
        groupAware = data.getIsgroupaware();

        if (data.getMarkid() != null)
        {
            starred = (data.getMarkid().length() > 0);
        }

        entryType = EntryType.Folder;

        sharing = data.getIssharing() ? "1" : "0";

        readOnly = false;
        iconRes = FileTypeHelper.getIconResId(this.displayName, entryType);

        fromLocal = false;

        contributor = data.getContributor();
        // Falls back to the contributor when no nickname is given, so the nickname is null only
        // when both are.
        contributorNickname = data.getContributornickname() != null ? data.getContributornickname() : contributor;

        // Runs last, after every attribute time has been set.
        normalizeTimes();
    }

    /**
     * 處理ShareCollection的FolderInfo
     */
    public FileEntry(FolderInfo data, EntryType ent)
    {
        fileId = data.getId();
        this.displayName = data.getDisplay();

        this.attribute = data.getAttribute();
        // Same fallback as the plain folder constructor: the attribute is replaced only if it is
        // missing or has neither time.
        if (attribute == null || ((attribute.getLastwritetime() == null || attribute.getLastwritetime().trim().length() <= 0)
            && (attribute.getCreationtime() == null || attribute.getCreationtime().trim().length() <= 0)))
        {
            attribute = new Attribute();

            if (data.getCreatedtime() != null && data.getCreatedtime().trim().length() > 0)
            {
                long t = DateFormats.parseMillis(DateFormats.CREATED_TIME_FORMAT, data.getCreatedtime().trim());
                attribute.setCreationtime(String.valueOf(t / 1000l));
            }
        }

        groupAware = data.getIsgroupaware();

        String iconTypeKey;
        EntryType iconTypeVal;

        // special entry: ShareCollection
        if (ent == EntryType.ShareCollection)
        {
            // Share-collection rows keep the default flags ("" strings, size -1, not starred);
            // only the id, name, attribute and group flag are taken from the record.
            entryType = ent;
            readOnly = false;
            iconTypeKey = displayName;
            // The icon type is derived from the display name through ShareKey rather than from the
            // entry kind.
            iconTypeVal = new ShareKey(iconTypeKey).getType();
        }
        else
        {
            encrypted = data.getIsencrypted() ? "1" : "0";
            isOwner = data.getIsowner() ? "1" : "0";
            backupFlag = data.getIsbackup() ? "1" : "0";
            origDeleted = data.getIsorigdeleted() ? "1" : "0";
            publicFlag = data.getIspublic() ? "1" : "0";
            if (data.getMarkid() != null)
                starred = (data.getMarkid().length() > 0 && data.getMarkid().equals("1"));
            entryType = EntryType.Folder;

            size = data.getTreeSize();
            infected = false;

            readOnly = false;
            iconTypeKey = displayName;
            iconTypeVal = entryType;
        }

        iconRes = FileTypeHelper.getIconResId(iconTypeKey, iconTypeVal);

        fromLocal = false;

        normalizeTimes();
    }

    /**
     * Single file from the API, carrying its head version, size and the infection and privacy
     * flags.
     */
    public FileEntry(FileInfo data)
    {
        entryType = EntryType.File;
        fileId = data.getId();
        this.displayName = data.getDisplay();
        this.attribute = data.getAttribute();

        if (attribute == null || ((attribute.getLastwritetime() == null || attribute.getLastwritetime().trim().length() <= 0)
            && (attribute.getCreationtime() == null || attribute.getCreationtime().trim().length() <= 0)))
        {
            attribute = new Attribute();

            if (data.getLastmodifiedtime() != null && data.getLastmodifiedtime().trim().length() > 0)
            {
                // The last-modified value is copied as given; normalizeTimes converts it
                // afterwards if it is in the attribute date format or in milliseconds.
                attribute.setLastwritetime(data.getLastmodifiedtime());
            }

            if (data.getCreatedtime() != null && data.getCreatedtime().trim().length() > 0)
            {
                long t = DateFormats.parseMillis(DateFormats.CREATED_TIME_FORMAT, data.getCreatedtime().trim());
                attribute.setCreationtime(String.valueOf(t / 1000l));
            }
        }

        encrypted = data.getIsencrypted() ? "1" : "0";
        isOwner = data.getIsowner() ? "1" : "0";
        backupFlag = data.getIsbackup() ? "1" : "0";
        origDeleted = data.getIsorigdeleted() ? "1" : "0";
        publicFlag = data.getIspublic() ? "1" : "0";
        groupAware = data.getIsgroupaware();

        if (data.getMarkid() != null)
            starred = (data.getMarkid().length() > 0 && data.getMarkid().equals("1"));

        entryType = EntryType.File;
        size = data.getSize();
        infected = data.getIsinfected();
        // The numeric head version becomes a string, replacing the "-1" default.
        version = String.valueOf(data.getHeadversion());

        readOnly = false;
        iconRes = FileTypeHelper.getIconResId(displayName, entryType);

        fromLocal = false;

        infected = data.getIsinfected();
        privacyRisk = data.getIsprivacyrisk();
        privacySuspect = data.getIsprivacysuspect();

        contributor = data.getContributor();
        contributorNickname = data.getContributornickname() != null ? data.getContributornickname() : contributor;

        normalizeTimes();
    }

    /**
     * Builds a file row from a base entry; the name comes from the raw file name and the parent id
     * is kept.
     */
    public FileEntry(BaseEntry data)
    {
        fileId = data.getId();
        this.displayName = data.getRawfilename();
        this.attribute = data.getAttribute();
        if (attribute == null ||
                ((attribute.getLastwritetime() == null || attribute.getLastwritetime().trim().length() <= 0) && (attribute.getCreationtime() == null || attribute.getCreationtime().trim().length() <= 0)))
        {
            attribute = new Attribute();

            if (data.getLastchangetime() > 0)
            {
                // The last change time is stored as is, without scaling.
                attribute.setLastwritetime(String.valueOf(data.getLastchangetime()));
            }
        }

        // This runs even when the source attribute was kept, so a non-blank created time always
        // overwrites its creation time.
        if (data.getCreatedtime() != null && data.getCreatedtime().trim().length() > 0)
        {
            long t = DateFormats.parseMillis(DateFormats.CREATED_TIME_FORMAT, data.getCreatedtime().trim());
            attribute.setCreationtime(String.valueOf(t / 1000));
        }

        // This source carries no encryption or ownership flag, so both are left empty rather than
        // "0".
        encrypted = "";
        isOwner = "";
        size = data.getSize();

        backupFlag = data.getIsBackup() ? "1" : "0";
        origDeleted = data.getIsOrigdeleted() ? "1" : "0";
        publicFlag = data.getIsPublic() ? "1" : "0";
        starred = data.getMarks() != null && data.getMarks().length() > 0 && data.getMarks().equals("1");
        entryType = EntryType.File;
        sharing = "";
        readOnly = false;
        iconRes = FileTypeHelper.getIconResId(displayName, EntryType.File);
        parentId = data.getParent();
        infected = data.getIsInfected();
        privacyRisk = data.getIsPrivacyrisk();
        privacySuspect = data.getIsPrivacysuspect();

        fromLocal = false;

        normalizeTimes();
    }

    /**
     * Builds a file or folder row from an entry info record, choosing the kind from its KIND
     * value.
     */
    public FileEntry(EntryInfo entry)
    {
        fileId = entry.getId();
        this.displayName = entry.getRawentryname();
        this.attribute = entry.getAttribute();
        if (attribute == null ||
                ((attribute.getLastwritetime() == null || attribute.getLastwritetime().trim().length() <= 0) && (attribute.getCreationtime() == null || attribute.getCreationtime().trim().length() <= 0)))
        {
            attribute = new Attribute();
        }

        // The entry time, parsed with the entry format, always overrides the creation time when
        // present.
        if (entry.getTime() != null && entry.getTime().trim().length() > 0)
        {
            long t = DateFormats.parseMillis(DateFormats.ENTRY_TIME_FORMAT, entry.getTime().trim());
            attribute.setCreationtime(String.valueOf(t / 1000));
        }

        encrypted = "";
        isOwner = "";
        backupFlag = entry.getIsBackup() ? "1" : "0";
        origDeleted = entry.getIsorigdeleted() ? "1" : "0";
        publicFlag = entry.getIspublic() ? "1" : "0";
        starred = entry.getMarks() != null && entry.getMarks().length() > 0;
        entryType = (entry.getKind() == EntryInfo.KIND.FOLDER) ? FileEntry.EntryType.Folder : FileEntry.EntryType.File;
        sharing = "";
        readOnly = false;

        size = entry.getSize();
        parentId = entry.getParent();
        iconRes = FileTypeHelper.getIconResId(displayName, entryType);
        infected = entry.isInfected();
        privacyRisk = entry.isPrivacyRisk();
        privacySuspect = entry.isPrivacySuspect();

        // Maps the boolean to the 1/0 int form used by the other constructors and by toBundle.
        if (entry.isGroupAware())
            groupAware = 1;
        else
            groupAware = 0;

        fromLocal = false;

        normalizeTimes();
    }

    /**
     * Rebuilds a row written by toBundle; the attribute stays null, so hasNoAttribute is true for
     * such rows.
     */
    public FileEntry(Bundle data)
    {
        // A null bundle is read as empty, so the string fields end up null.
        if (data == null)
            data = new Bundle();

        // Bundle.getString returns null for a missing key, so absent keys replace the "" defaults
        // with null.
        fileId = data.getString("fi.id");
        displayName = data.getString("fi.display");
        backupFlag = data.getString("fi.isbackup");
        origDeleted = data.getString("fi.isorigdeleted");
        publicFlag = data.getString("fi.ispublic");
        parentId = data.getString("fi.parent");
        ownerId = data.getString("fi.owner");
        contributor = data.getString("fi.contributor");
        contributorNickname = data.getString("fi.contributorNickname");
        collectionOwnerId = data.getString("fi.collOwnerId");
        sharing = data.getString("fi.issharing");
        version = data.getString("fi.version");

        String tSize = data.getString("fi.size");
        // A blank or missing size becomes -1; any other text must be a valid long or parseLong
        // throws.
        size = (tSize == null || tSize.trim().length() == 0) ? -1L : Long.parseLong(tSize);

        // "fi.isfolder" must be present and numeric, otherwise Integer.parseInt throws; its value
        // is an EntryType code, not a yes/no flag.
        entryType = EntryType.fromCode(Integer.parseInt(data.getString("fi.isfolder")));
        starred = data.getBoolean("fi.isStarred");
        readOnly = data.getBoolean("fi.isReadOnly");

        infected = data.getBoolean("isinfected");
        privacyRisk = data.getBoolean("isprivacyrisk");
        privacySuspect = data.getBoolean("isprivacysuspect");

        projectSpace = data.getBoolean("isProjectSpaceFolder");
        // toBundle() writes this flag as "fi.isBulletin"
        bulletin = data.getBoolean("isBulletin") || data.getBoolean("fi.isBulletin");
        collaboration = data.getBoolean("isCollaborationFolder");

        // Missing long and int keys read as 0, so sizeLimit comes back as 0 rather than its -1
        // default.
        uploadTime = data.getLong("fi.fileUploadTime");
        sizeLimit = data.getLong("fi.filesizelimit");
        groupAware = data.getInt("fi.isgroupaware");
        iconRes = data.getInt("fi.icon");
    }

    private EntryType getType()
    {
        return entryType;
    }

    /**
     * Rewrites the creation, access and write times as epoch-second strings, treating each one in
     * the same way. A value in the attribute date format is parsed and divided down to seconds. A
     * plain number is scaled down only when it looks like milliseconds. Anything else is left
     * untouched.
     */
    private void normalizeTimes()
    {
        // Current time in milliseconds, used to tell millisecond values from second values.
        long bound = new Date().getTime();

        if (attribute != null)
        {
            if (attribute.getCreationtime() != null && attribute.getCreationtime().trim().length() > 0)
            {
                try
                {
                    Date d = DateFormats.ATTRIBUTE_TIME_FORMAT.parse(attribute.getCreationtime().trim());
                    attribute.setCreationtime(String.valueOf(d.getTime() / 1000l));
                }
                catch (ParseException ex)
                {
                    try
                    {
                        // Example with a current time below 1.5e13 ms: "1500000000000" (ms) gives
                        // p = 1.5e15, which is above bound*10, so it is stored as p/1000000 =
                        // "1500000000". A seconds value such as "1500000000" gives p = 1.5e12,
                        // stays below the bound and is kept.
                        long p = Long.parseLong(attribute.getCreationtime().trim()) * 1000;
                        if (p > bound * 10)
                        {
                            Date d = new Date(p / 1000000);
                            attribute.setCreationtime(String.valueOf(d.getTime()));
                        }
                    }
                    catch (Exception ex2)
                    {
                        // leave it
                    }
                }
            }

            if (attribute.getLastaccesstime() != null && attribute.getLastaccesstime().trim().length() > 0)
            {
                try
                {
                    Date d = DateFormats.ATTRIBUTE_TIME_FORMAT.parse(attribute.getLastaccesstime().trim());
                    attribute.setLastaccesstime(String.valueOf(d.getTime() / 1000l));
                }
                catch (ParseException ex)
                {
                    try
                    {
                        // Same millisecond-to-second test as for the creation time.
                        long p = Long.parseLong(attribute.getLastaccesstime().trim()) * 1000;
                        if (p > bound * 10)
                        {
                            Date d = new Date(p / 1000000);
                            attribute.setLastaccesstime(String.valueOf(d.getTime()));
                        }
                    }
                    catch (Exception ex2)
                    {
                        // leave it
                    }
                }
            }

            if (attribute.getLastwritetime() != null && attribute.getLastwritetime().trim().length() > 0)
            {
                try
                {
                    Date d = DateFormats.ATTRIBUTE_TIME_FORMAT.parse(attribute.getLastwritetime().trim());
                    attribute.setLastwritetime(String.valueOf(d.getTime() / 1000l));
                }
                catch (ParseException ex)
                {
                    try
                    {
                        // Same millisecond-to-second test as for the creation time.
                        long p = Long.parseLong(attribute.getLastwritetime().trim()) * 1000;
                        if (p > bound * 10)
                        {
                            Date d = new Date(p / 1000000);
                            attribute.setLastwritetime(String.valueOf(d.getTime()));
                        }
                    }
                    catch (Exception ex2)
                    {
                        // leave it
                    }
                }
            }
        }
    }


    public boolean isBrowseMore()
    {
        return getType() == EntryType.BrowseMore;
    }

    public boolean isFile()
    {
        return getType() == EntryType.File;
    }

    public boolean isFolder()
    {
        return getType() == EntryType.Folder;
    }

    public boolean isProcess()
    {
        return getType() == EntryType.Process;
    }

    public boolean isSearchMore()
    {
        return getType() == EntryType.SearchMore;
    }

    public boolean isSeparate()
    {
        return getType() == EntryType.Separate;
    }

    public boolean isShareCollection()
    {
        return getType() == EntryType.ShareCollection;
    }

    /**
     * Only the exact string "1" counts; "" (unknown) and null read as not shared.
     */
    public boolean isShared()
    {
        return "1".equals(sharing);
    }

    /**
     * True only for rows rebuilt from a Bundle or after attribute is cleared, because every other
     * constructor ensures an Attribute exists.
     */
    public boolean hasNoAttribute()
    {
        return attribute == null;
    }

    /**
     * Writes the fields into the given bundle, or into a new one when it is null, and returns it
     * so the call can be chained.
     */
    public Bundle toBundle(Bundle bundle)
    {
        if (bundle == null)
        {
            bundle = new Bundle();
        }

        bundle.putString("fi.id", fileId);
        bundle.putString("fi.display", displayName);
        bundle.putString("fi.isbackup", backupFlag);
        bundle.putString("fi.isorigdeleted", origDeleted);
        bundle.putString("fi.ispublic", publicFlag);
        // The whole EntryType code is stored, so fromCode restores placeholder kinds too, not just
        // file versus folder.
        bundle.putString("fi.isfolder", String.valueOf(entryType.getCode()));
        bundle.putString("fi.issharing", sharing);
        bundle.putString("fi.size", String.valueOf(size));
        bundle.putString("fi.parent", parentId);
        bundle.putString("fi.owner", ownerId);
        bundle.putString("fi.contributor", contributor);
        bundle.putString("fi.contributorNickname", contributorNickname);
        bundle.putString("fi.collOwnerId", collectionOwnerId);
        bundle.putString("fi.version", version);
        bundle.putLong("fi.fileUploadTime", uploadTime);
        bundle.putLong("fi.filesizelimit", sizeLimit);
        bundle.putInt("fi.isgroupaware", groupAware);
        bundle.putInt("fi.icon", iconRes);

        // Written under "fi.isBulletin"; the Bundle constructor checks this key and the older
        // "isBulletin".
        bundle.putBoolean("fi.isBulletin", bulletin);
        bundle.putBoolean("fi.isReadOnly", readOnly);
        bundle.putBoolean("fi.isStarred", starred);

        bundle.putBoolean("isinfected", infected);
        bundle.putBoolean("isprivacyrisk", privacyRisk);
        bundle.putBoolean("isprivacysuspect", privacySuspect);

        bundle.putBoolean("isProjectSpaceFolder", projectSpace);
        bundle.putBoolean("isCollaborationFolder", collaboration);

        return bundle;
    }

    /**
     * Row for a file waiting to be uploaded; it is read-only, flagged fromLocal, and keeps the
     * local path. normalizeTimes is not called because the attribute is empty.
     */
    public FileEntry(UploadItem up)
    {
        // The index is negated to form the id, so upload item 3 gets id "-3" and index 0 gives
        // "0".
        fileId = String.valueOf(up.index * -1L);
        attribute = new Attribute();
        displayName = up.uploadFileName;
        size = up.size;
        encrypted = "0";
        backupFlag = "0";
        origDeleted = "0";
        publicFlag = "0";
        readOnly = true;
        entryType = EntryType.File;
        iconRes = R.drawable.icon_add_file;
        localPath = up.path;
        fromLocal = true;
    }
}
