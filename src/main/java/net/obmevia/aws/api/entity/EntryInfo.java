/*
 * Holds one search hit: parent, name, size, kind, flags and an Attribute with its times, behind
 * getters and setters.
 */
package net.obmevia.aws.api.entity;

/** An entry found by a search (fulltext/query, fulltext/sqlquery). */
public class EntryInfo {
    public enum KIND { ALL, FILE, FOLDER }

    /**
     * score, ancestorid and ancestorname have setters only, so they can be stored but cannot be
     * read back through this class.
     */
    private String id, parent, rawentryname, time, score, marks, ancestorid, ancestorname;
    private long size;
    /**
     * kind and attribute are null until set, so check them before use.
     */
    private KIND kind;
    private Attribute attribute;
    /**
     * isBackup has only a getter; the other flags have both. The flags use mixed accessor names
     * (getIspublic, isInfected, isPrivacyRisk), so the names do not follow the field names.
     */
    private boolean ispublic, isorigdeleted, isBackup, groupAware, isInfected, privacyRisk, privacySuspect;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getParent() { return parent; }
    public void setParent(String parent) { this.parent = parent; }
    public String getRawentryname() { return rawentryname; }
    public void setRawentryname(String rawentryname) { this.rawentryname = rawentryname; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public void setScore(String score) { this.score = score; }
    public String getMarks() { return marks; }
    public void setMarks(String marks) { this.marks = marks; }
    public void setAncestorid(String ancestorid) { this.ancestorid = ancestorid; }
    public void setAncestorname(String ancestorname) { this.ancestorname = ancestorname; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public KIND getKind() { return kind; }
    public void setKind(KIND kind) { this.kind = kind; }
    public Attribute getAttribute() { return attribute; }
    public void setAttribute(Attribute attribute) { this.attribute = attribute; }
    public boolean getIspublic() { return ispublic; }
    public void setIspublic(boolean ispublic) { this.ispublic = ispublic; }
    public boolean getIsorigdeleted() { return isorigdeleted; }
    public void setIsorigdeleted(boolean isorigdeleted) { this.isorigdeleted = isorigdeleted; }
    public boolean getIsBackup() { return isBackup; }
    public boolean isGroupAware() { return groupAware; }
    public void setGroupAware(boolean groupAware) { this.groupAware = groupAware; }
    public boolean isInfected() { return isInfected; }
    public void setIsInfected(boolean isInfected) { this.isInfected = isInfected; }
    public boolean isPrivacyRisk() { return privacyRisk; }
    public void setPrivacyRisk(boolean privacyRisk) { this.privacyRisk = privacyRisk; }
    public boolean isPrivacySuspect() { return privacySuspect; }
    public void setPrivacySuspect(boolean privacySuspect) { this.privacySuspect = privacySuspect; }
}
