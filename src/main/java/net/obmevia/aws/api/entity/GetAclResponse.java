/*
 * Extends the share-code reply, so an instance also carries the share code and the shared-for user
 * ids, and adds the ACL details as private fields with accessors.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;

/** The share settings and members of an entry. */
public class GetAclResponse extends GetAdvancedSharecodeResponse {
    /**
     * No default lists: getAcls and getBind return null until their setters run, unlike the
     * inherited shareforuserid list.
     */
    private ArrayList<Acl> acls;
    private ArrayList<Bind> bind;
    private ArrayList<String> surrogates;
    /**
     * Times and the non-member privilege are kept as strings, unparsed.
     */
    private String expiredtime, nonMemberPrivilege, projectExpiredTime, scrip;
    /**
     * These are ints, not booleans, so callers compare them against numbers.
     */
    private int ispasswordneeded, isgroupaware;
    /**
     * Primitive longs, so unset values read 0.
     */
    private long folderquota, fileSizeLimit;
    private boolean bulletin;

    public ArrayList<Acl> getAcls() { return acls; }
    public void setAcls(ArrayList<Acl> acls) { this.acls = acls; }
    public ArrayList<Bind> getBind() { return bind; }
    public void setBind(ArrayList<Bind> bind) { this.bind = bind; }
    /**
     * surrogates, projectExpiredTime and scrip can be set but have no getter here.
     */
    public void setSurrogates(ArrayList<String> surrogates) { this.surrogates = surrogates; }
    public String getExpiredtime() { return expiredtime; }
    public void setExpiredtime(String expiredtime) { this.expiredtime = expiredtime; }
    public String getNonMemberPrivilege() { return nonMemberPrivilege; }
    public void setNonMemberPrivilege(String nonMemberPrivilege) { this.nonMemberPrivilege = nonMemberPrivilege; }
    public void setProjectExpiredTime(String projectExpiredTime) { this.projectExpiredTime = projectExpiredTime; }
    public void setScrip(String scrip) { this.scrip = scrip; }
    public int getIspasswordneeded() { return ispasswordneeded; }
    public void setIspasswordneeded(int ispasswordneeded) { this.ispasswordneeded = ispasswordneeded; }
    public int getIsgroupaware() { return isgroupaware; }
    public void setIsgroupaware(int isgroupaware) { this.isgroupaware = isgroupaware; }
    public long getFolderquota() { return folderquota; }
    public void setFolderquota(long folderquota) { this.folderquota = folderquota; }
    public long getFileSizeLimit() { return fileSizeLimit; }
    public void setFileSizeLimit(long fileSizeLimit) { this.fileSizeLimit = fileSizeLimit; }
    public boolean isBulletin() { return bulletin; }
    public void setBulletin(boolean bulletin) { this.bulletin = bulletin; }
}
