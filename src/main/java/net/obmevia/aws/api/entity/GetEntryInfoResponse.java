/*
 * Holds one entry's details as public fields with getters; headversion is a string here, unlike
 * the int in FileInfo.
 */
package net.obmevia.aws.api.entity;

/** The details of one file or folder. */
public class GetEntryInfoResponse extends ApiResponse {
    public String display, parent, owner, contributor, headversion;
    public Attribute attribute;
    /**
     * filesize is a primitive long, so it reads 0 when never set.
     */
    public long filesize;
    /**
     * Getter names vary: getIsBackup and getIsInfected, but isPrivacyRisk and isPrivacySuspect.
     */
    public boolean isbackup, isinfected, isprivacyrisk, isprivacysuspect;

    public String getDisplay() { return display; }
    public String getParent() { return parent; }
    public String getOwner() { return owner; }
    public String getContributor() { return contributor; }
    public String getHeadVersion() { return headversion; }
    public Attribute getAttribute() { return attribute; }
    public long getFileSize() { return filesize; }
    public boolean getIsBackup() { return isbackup; }
    public boolean getIsInfected() { return isinfected; }
    public boolean isPrivacyRisk() { return isprivacyrisk; }
    public boolean isPrivacySuspect() { return isprivacysuspect; }
}
