/*
 * Builds one Entry per shared entry. start appends an Entry for each entry element and a Bind to
 * the current Entry for each bind element. end routes text by the element's direct parent to the
 * Bind, the surrogate map, the entity-mode fields or the Entry itself. Entries and binds stay
 * current until the next one starts, so the order of events decides where each value lands.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.Bind;
import net.obmevia.aws.api.entity.Entry;
import net.obmevia.aws.api.entity.ListAclsResponse;

import org.xml.sax.Attributes;

/**
 * Reads fsentry/listacls (and the other share lists): one entry per shared entry with entryid,
 * rawentryname, isfolder, userid, usernickname, privilege, nonmemberprivilege, ismark,
 * isbulletin, ispasswordaccess, rootfolderid, quota, used, filesizelimit, time,
 * entitymode{contributor, teamMember}, isprivacyrisk, isprivacysuspect, surrogate{userid,
 * nickname} and bind{fileext, ispositive} elements.
 */
public class ListAcls extends ResponseHandler<ListAclsResponse> {
    /**
     * Target of all end events. Until the first entry starts it is null, and every element is
     * ignored.
     */
    private Entry entry;
    /**
     * Last bind started; bind children are always written here.
     */
    private Bind bind;

    public ListAcls() {
        super(new ListAclsResponse());
    }

    @Override
    protected void start(String name, Attributes attributes) {
        if (name.equals("entry")) response.entryList.add(entry = new Entry());
        else if (name.equals("bind") && entry != null) entry.binds.add(bind = new Bind());
    }

    @Override
    protected void end(String name, String text) {
        if (entry == null) return;
        String parent = parent();
        // Checked by direct parent only, so a userid under surrogate never reaches the Entry's own
        // userid.
        if (parent.equals("bind")) {
            if (name.equals("fileext")) bind.setExt(text);
            else if (name.equals("ispositive")) bind.setIspositive(toBool(text));
        } else if (parent.equals("surrogate")) {
            // The surrogate map is keyed by the fixed strings userId and nickname, not by the
            // element names.
            if (name.equals("userid")) entry.surrogate.put("userId", text);
            else if (name.equals("nickname")) entry.surrogate.put("nickname", text);
        } else if (parent.equals("entitymode")) {
            if (name.equals("contributor")) entry.entityModeContributor = text;
            else if (name.equals("teammember")) entry.entityModeTeamMember = text;
        } else if (parent.equals("entry")) {
            Entry e = entry;
            switch (name) {
                case "entryid": e.entryid = text; break;
                case "rawentryname": e.rawentryname = text; break;
                // isfolder is an int through toInt(text, 0), not a boolean like the is flags
                // below.
                case "isfolder": e.isfolder = toInt(text, 0); break;
                case "userid": e.userid = text; break;
                case "usernickname": e.usernickname = text; break;
                case "privilege": e.privilege = text; break;
                case "nonmemberprivilege": e.nonmemberprivilege = text; break;
                case "ismark": e.ismark = toBool(text); break;
                case "isbulletin": e.isbulletin = toBool(text); break;
                case "ispasswordaccess": e.ispasswordaccess = toBool(text); break;
                case "rootfolderid": e.rootfolderid = text; break;
                case "quota": e.quota = toLong(text); break;
                case "used": e.used = toLong(text); break;
                case "filesizelimit": e.filesizelimit = toLong(text); break;
                case "time": e.time = text; break;
                case "isprivacyrisk": e.isprivacyrisk = toBool(text); break;
                case "isprivacysuspect": e.isprivacysuspect = toBool(text); break;
            }
        }
    }
}
