/*
 * Holds the share state that setacl returns: scalar settings as strings, the resulting Acl
 * entries, and the user ids that were rejected. Both lists are final and start empty, so their
 * getters never return null.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;

/** The share settings after setacl, and the user ids that could not be added. */
public class SetAclResponse extends ApiResponse {
    /**
     * isgroupaware and ispasswordneeded are strings, not booleans, so callers must parse them and
     * allow for null.
     */
    public String sharecode, expiredtime, isgroupaware, ispasswordneeded, nonmemberprivilege;
    public final ArrayList<Acl> acls = new ArrayList<>();
    public final ArrayList<String> invaliduserid = new ArrayList<>();

    public String getShareCode() { return sharecode; }
    public String getExpiredTime() { return expiredtime; }
    public String getIsGroupaAware() { return isgroupaware; }
    public String getIsPassWordNeeded() { return ispasswordneeded; }
    public String getNonMemberPrivilege() { return nonmemberprivilege; }
    /**
     * nonmemberprivilege is the only value with a setter; the other values are set through the
     * public fields.
     */
    public void setNonMemberPrivilege(String nonmemberprivilege) { this.nonmemberprivilege = nonmemberprivilege; }
    public ArrayList<Acl> getAcls() { return acls; }
    public ArrayList<String> getInvalidUserId() { return invaliduserid; }
}
