/*
 * Holds the fields a browse listing gives for both folders and files, as public fields each with a
 * getter; FileInfo and FolderInfo extend it.
 */
package net.obmevia.aws.api.entity;

/** What a folder and a file in a browse listing have in common. */
public class FsInfo {
    /**
     * All kept as strings, including createdtime; nothing here parses them.
     */
    public String id, display, createdtime, contributor, contributornickname, markid;
    public Attribute attribute;
    /**
     * An int rather than a boolean like the flags below; nothing here limits its values.
     */
    public int isgroupaware;
    public boolean isencrypted, isowner, isbackup, isorigdeleted, ispublic;

    public String getId() { return id; }
    public String getDisplay() { return display; }
    public String getCreatedtime() { return createdtime; }
    public String getContributor() { return contributor; }
    public String getContributornickname() { return contributornickname; }
    public String getMarkid() { return markid; }
    public Attribute getAttribute() { return attribute; }
    public int getIsgroupaware() { return isgroupaware; }
    public boolean getIsencrypted() { return isencrypted; }
    public boolean getIsowner() { return isowner; }
    public boolean getIsbackup() { return isbackup; }
    public boolean getIsorigdeleted() { return isorigdeleted; }
    public boolean getIspublic() { return ispublic; }
}
