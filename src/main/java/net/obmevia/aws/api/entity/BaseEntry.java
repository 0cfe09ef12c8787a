/*
 * Plain holder of one changed file's fields, set directly through the public fields and read
 * through getters.
 */
package net.obmevia.aws.api.entity;

/** A file of the latest-changes list. */
public class BaseEntry {
    public String id, rawfilename, createdtime, parent, marks;
    public Attribute attribute;
    /**
     * lastchangetime and size are numbers, while createdtime stays text and is read as such.
     */
    public long lastchangetime, size;
    /**
     * All flags are false until a reply sets them, so an unfilled entry looks clean and not
     * shared.
     */
    public boolean isbackup, isorigdeleted, ispublic, isinfected, isprivacyrisk, isprivacysuspect;

    public String getId() { return id; }
    public String getRawfilename() { return rawfilename; }
    public String getCreatedtime() { return createdtime; }
    public String getParent() { return parent; }
    public String getMarks() { return marks; }
    public Attribute getAttribute() { return attribute; }
    public long getLastchangetime() { return lastchangetime; }
    public long getSize() { return size; }
    public boolean getIsBackup() { return isbackup; }
    public boolean getIsOrigdeleted() { return isorigdeleted; }
    public boolean getIsPublic() { return ispublic; }
    public boolean getIsInfected() { return isinfected; }
    public boolean getIsPrivacyrisk() { return isprivacyrisk; }
    public boolean getIsPrivacysuspect() { return isprivacysuspect; }
}
