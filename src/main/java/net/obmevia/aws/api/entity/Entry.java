/*
 * Holds one shared entry of an ACL listing, with its rights, usage and project-folder extras, in
 * public fields read through getters. The surrogate map and binds list are final and start empty,
 * and the getters return these same collections, so edits made through them change the entry
 * itself.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A shared entry of an ACL list: what is shared, by whom, with which rights and quota. */
public class Entry {
    public String entryid, rawentryname, userid, usernickname, privilege, nonmemberprivilege, rootfolderid, time,
            entityModeContributor, entityModeTeamMember;
    /**
     * isfolder is an int here, while ComparePasswordRequest takes a boolean.
     */
    public int isfolder;
    /**
     * quota, used and filesizelimit are plain longs and stay zero until set.
     */
    public long quota, used, filesizelimit;
    public boolean ismark, isbulletin, ispasswordaccess, isprivacyrisk, isprivacysuspect;
    public final Map<String, Object> surrogate = new HashMap<>();
    public final List<Bind> binds = new ArrayList<>();

    public String getEntryid() { return entryid; }
    public String getRawentryname() { return rawentryname; }
    public String getUserid() { return userid; }
    public String getUsernickname() { return usernickname; }
    public String getPrivilege() { return privilege; }
    public String getNonmemberprivilege() { return nonmemberprivilege; }
    public String getRootFolderId() { return rootfolderid; }
    public String getTime() { return time; }
    public String getEntityModeContributor() { return entityModeContributor; }
    public String getEntityModeTeamMember() { return entityModeTeamMember; }
    public int getIsfolder() { return isfolder; }
    public long getQuota() { return quota; }
    public long getUsed() { return used; }
    public long getFilesizelimit() { return filesizelimit; }
    public boolean isMark() { return ismark; }
    public boolean isBulletin() { return isbulletin; }
    public boolean isPasswordAccess() { return ispasswordaccess; }
    public boolean getIsPrivacyrisk() { return isprivacyrisk; }
    public boolean getIsPrivacysuspect() { return isprivacysuspect; }
    /** The surrogate owner of a project folder: "userId" and "nickname". */
    public Map<String, Object> getSurrogateList() { return surrogate; }
    /**
     * Returns the same list of extension rules; it is empty for an entry that has none.
     */
    public List<Bind> getBindList() { return binds; }
}
