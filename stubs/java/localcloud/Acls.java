// Stand-in for the cloud service (local replacement, not the real service), written from the
// client's calls: the info relay's ACLs (share settings and members of an entry), the lists of
// shared entries, leaving a share, and the member search over the accounts it holds (the
// nicknames are ChameleonDb.java's user/getnicknames).
package localcloud;

import java.io.ByteArrayInputStream;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import localcloud.LocalCloudServer.Call;
import localcloud.Store.Account;
import localcloud.Store.Entry;

final class Acls {
    static final int NO_PRIVILEGE = 245;
    /** The privilege of the owner's own row, and the entity mode the client gives a member by default. */
    static final String FULL = "ff", DEFAULT_MODE = "2";

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);

    private Acls() {
    }

    static void register(LocalCloudServer s) {
        Store st = s.store();
        s.on("/fsentry/getacl", c -> getAcl(c, st));
        s.on("/fsentry/setacl", c -> setAcl(c, st));
        s.on("/fsentry/aclsvalidate", c -> validate(c, st));
        s.on("/fsentry/listacls", c -> list(c, st, "listacls", true, true));
        s.on("/fsentry/listacltoothers", c -> list(c, st, "listacltoothers", true, false));
        s.on("/fsentry/listsharingtoothers", c -> list(c, st, "listsharingtoothers", true, false));
        s.on("/fsentry/listsharingfromothers", c -> list(c, st, "listsharingfromothers", false, true));
        s.on("/fsentry/rejectsharing", c -> reject(c, st));
        s.on("/user/searchmember", c -> searchMember(c, st));
    }

    /** True when the account is a member of the entry's ACL or of a folder's above it (and does not own it). */
    static boolean sharedTo(Store st, Account a, Entry e) {
        if (e.owner.equalsIgnoreCase(a.userid)) return false;
        for (Entry at = e; at != null; at = st.entry(at.parent)) {
            Store.Acl acl = st.acl(at.id);
            if (acl != null && member(acl, a.userid) != null) return true;
        }
        return false;
    }

    /** The member's row {privilege, contributor, team member} (user ids in any case), or null. */
    private static String[] member(Store.Acl acl, String userid) {
        for (Map.Entry<String, String[]> m : acl.members.entrySet()) {
            if (m.getKey().equalsIgnoreCase(userid)) return m.getValue();
        }
        return null;
    }

    /** The entry named by entryid when the account owns it or is its member, else null (status in out[0]). */
    private static Entry entry(Call c, Store st, Account a, int[] out) throws Exception {
        Entry e = null;
        try {
            e = st.entry(Long.parseLong(String.valueOf(c.p("entryid")).trim()));
        } catch (NumberFormatException ex) {
            // not a number: no such entry
        }
        out[0] = a == null ? ServiceGateway.AUTH_FAILED : e == null ? InfoRelay.NO_ENTRY
                : e.owner.equalsIgnoreCase(a.userid) || sharedTo(st, a, e) ? ServiceGateway.OK : NO_PRIVILEGE;
        return out[0] == ServiceGateway.OK ? e : null;
    }

    /** getacl{token, userid, isfolder, entryid, clientset}: the entry's share settings and members. */
    private static void getAcl(Call c, Store st) throws Exception {
        Account a = ServiceGateway.tokenAccount(c, st);
        int[] status = new int[1];
        Wire.Doc x = new Wire.Doc("getacl");
        synchronized (st) {
            Entry e = entry(c, st, a, status);
            x.el("status", status[0]);
            if (e != null) settings(x, st, e, st.acl(e.id));
        }
        c.xml(x);
    }

    /** The settings both getacl and setacl answer with; an entry not shared has no code and no members. */
    private static void settings(Wire.Doc x, Store st, Entry e, Store.Acl acl) {
        x.el("nonmemberprivilege", acl == null ? 0 : acl.nonMemberPrivilege).el("isgroupaware", acl != null && acl.groupAware ? 1 : 0)
                .el("ispasswordneeded", acl != null && acl.password != null ? 1 : 0)
                .el("folderquota", acl == null ? 0 : acl.folderQuota).el("isbulletin", 0).el("filesizelimit", 0);
        if (acl == null) return;
        x.el("sharecode", st.shareCode(e.owner, e.id));
        if (acl.expiredTime != null) x.el("expiredtime", acl.expiredTime);
        for (Map.Entry<String, String[]> m : acl.members.entrySet()) {
            Account who = st.account(m.getKey());
            x.open("acl").el("shareforuserid", m.getKey()).el("privilege", m.getValue()[0])
                    .open("entitymode").el("contributor", m.getValue()[1]).el("teamMember", m.getValue()[2]).close()
                    .el("sharefornickname", who == null || who.nickname == null ? "" : who.nickname)
                    .el("shareforavatarid", who == null ? "" : who.accountId).close();
        }
    }

    /**
     * setacl{token, userid, isfolder, entryid, clearshare, clearpassword, clearvalidityduration,
     * password (MD5 hex), validityduration (hours), isgroupaware, acl*, nonmemberprivilege,
     * folderquota, releasequotalimit, ...}. clearshare closes the share (members and code go); otherwise the sent
     * members replace the stored ones (ids with no account come back as invaliduserid).
     */
    private static void setAcl(Call c, Store st) throws Exception {
        Account a = ServiceGateway.tokenAccount(c, st);
        int[] status = new int[1];
        Wire.Doc x = new Wire.Doc("setacl");
        synchronized (st) {
            Entry e = entry(c, st, a, status);
            x.el("status", status[0]);
            if (e != null) {
                Element req = root(c);
                int nonMember = number(c.p("nonmemberprivilege"));
                if ("1".equals(c.p("clearshare"))) {
                    st.setAcl(e.id, null);
                    st.dropShare(e.id);
                    x.el("nonmemberprivilege", nonMember).el("isgroupaware", 0).el("ispasswordneeded", 0);
                } else {
                    Store.Acl acl = st.acl(e.id) == null ? new Store.Acl() : st.acl(e.id);
                    acl.nonMemberPrivilege = nonMember;
                    acl.groupAware = "1".equals(c.p("isgroupaware"));
                    if ("1".equals(c.p("releasequotalimit"))) acl.folderQuota = 0;
                    else if (number(c.p("folderquota")) > 0) acl.folderQuota = Long.parseLong(c.p("folderquota").trim());
                    if ("1".equals(c.p("clearpassword"))) acl.password = null;
                    else if (text(req, "password") != null) acl.password = text(req, "password");
                    if ("1".equals(c.p("clearvalidityduration"))) acl.expiredTime = null;
                    else if (number(text(req, "validityduration")) > 0) {
                        acl.expiredTime = TIME.format(Instant.now().plusSeconds(3600L * number(text(req, "validityduration"))));
                    }
                    List<Element> sent = kids(req, "acl");
                    if (!sent.isEmpty()) {
                        Map<String, String[]> members = new LinkedHashMap<>();
                        for (Element m : sent) {
                            String id = text(m, "shareforuserid");
                            Element mode = kids(m, "entitymode").isEmpty() ? null : kids(m, "entitymode").get(0);
                            if (id == null) continue;
                            if (st.account(id) == null) {
                                x.el("invaliduserid", id);
                                continue;
                            }
                            members.put(st.account(id).userid, new String[] {or(text(m, "privilege"), FULL),
                                    or(mode == null ? null : text(mode, "contributor"), DEFAULT_MODE),
                                    or(mode == null ? null : text(mode, "teammember"), DEFAULT_MODE)});
                        }
                        for (String id : members.keySet()) {
                            if (member(acl, id) == null && !id.equalsIgnoreCase(a.userid)) ChameleonDb.notice(st, id, ChameleonDb.SHARED, a.userid, e);
                        }
                        acl.members.clear();
                        acl.members.putAll(members);
                    }
                    st.setAcl(e.id, acl);
                    settings(x, st, e, acl);
                }
            }
        }
        c.xml(x);
    }

    /** aclsvalidate{userid, token, path (the entry id), isfolder, shareforuserid*}: OK for each id with an account. */
    private static void validate(Call c, Store st) throws Exception {
        Account a = ServiceGateway.tokenAccount(c, st);
        Wire.Doc x = new Wire.Doc("aclsvalidate").el("status", a == null ? ServiceGateway.AUTH_FAILED : ServiceGateway.OK);
        if (a != null) {
            for (Element id : kids(root(c), "shareforuserid")) {
                String userid = id.getTextContent().trim();
                x.open("validationresult").el("userid", userid).el("result", st.account(userid) == null ? "NOT_FOUND" : "OK").close();
            }
        }
        c.xml(x);
    }

    /**
     * The shared entries the account owns (own) and those shared to it (others): entryid, name,
     * owner (userid), the account's own privilege and entity modes on it, and the share's settings.
     * clientset "projectspace" lists the team folders shared to it (owned by the project-space id).
     */
    private static void list(Call c, Store st, String root, boolean own, boolean others) throws Exception {
        Account a = ServiceGateway.tokenAccount(c, st);
        Wire.Doc x = new Wire.Doc(root).el("status", a == null ? ServiceGateway.AUTH_FAILED : ServiceGateway.OK);
        boolean projectSpace = "projectspace".equals(c.p("clientset"));
        if (a != null) {
            synchronized (st) {
                for (long id : st.aclEntries()) {
                    Entry e = st.entry(id);
                    Store.Acl acl = st.acl(id);
                    boolean mine = e.owner.equalsIgnoreCase(a.userid);
                    String[] row = mine ? new String[] {FULL, DEFAULT_MODE, DEFAULT_MODE} : member(acl, a.userid);
                    if (row == null || (mine ? !own : !others) || projectSpace != e.owner.equalsIgnoreCase("projectfolder@omnistore")) continue;
                    Account owner = st.account(e.owner);
                    x.open("entry").el("entryid", e.id).el("rawentryname", e.name).el("isfolder", e.folder ? 1 : 0)
                            .el("userid", e.owner).el("usernickname", owner == null || owner.nickname == null ? e.owner : owner.nickname)
                            .el("privilege", row[0]).el("nonmemberprivilege", acl.nonMemberPrivilege).el("ismark", e.mark ? 1 : 0)
                            .el("isbulletin", 0).el("ispasswordaccess", acl.password != null ? 1 : 0).el("rootfolderid", e.parent)
                            .el("quota", acl.folderQuota).el("used", e.data == null ? 0 : e.data.length).el("filesizelimit", 0)
                            .el("time", TIME.format(Instant.ofEpochMilli(e.created)))
                            .open("entitymode").el("contributor", row[1]).el("teammember", row[2]).close()
                            .el("isprivacyrisk", 0).el("isprivacysuspect", 0).close();
                }
            }
        }
        c.xml(x);
    }

    /** rejectsharing{userid, token, sharecode}: the account leaves the share of the entry whose id sharecode holds. */
    private static void reject(Call c, Store st) throws Exception {
        Account a = ServiceGateway.tokenAccount(c, st);
        int status = a == null ? ServiceGateway.AUTH_FAILED : InfoRelay.NO_ENTRY;
        if (a != null) {
            synchronized (st) {
                Store.Acl acl = null;
                try {
                    acl = st.acl(Long.parseLong(String.valueOf(c.p("sharecode")).trim()));
                } catch (NumberFormatException ex) {
                    // not an entry id: nothing to leave
                }
                if (acl != null && member(acl, a.userid) != null) {
                    acl.members.keySet().removeIf(k -> k.equalsIgnoreCase(a.userid));
                    status = ServiceGateway.OK;
                }
            }
        }
        c.xml(new Wire.Doc("rejectsharing").el("status", status));
    }

    /** searchmember{userid, token, keyword}: the other accounts whose id, e-mail or nickname holds keyword (any case). */
    private static void searchMember(Call c, Store st) throws Exception {
        Account a = ServiceGateway.tokenAccount(c, st);
        Wire.Doc x = new Wire.Doc("searchmember").el("status", a == null ? ServiceGateway.AUTH_FAILED : ServiceGateway.OK);
        String key = String.valueOf(c.p("keyword")).trim().toLowerCase(Locale.ROOT);
        if (a != null && !key.isEmpty()) {
            for (Account who : st.accounts()) {
                if (who == a || !(holds(who.userid, key) || holds(who.email, key) || holds(who.nickname, key))) continue;
                x.open("member").el("userid", who.userid).el("accountid", who.accountId)
                        .el("nickname", or(who.nickname, "")).el("email", or(who.email, "")).close();
            }
        }
        c.xml(x);
    }

    private static boolean holds(String s, String key) {
        return s != null && s.toLowerCase(Locale.ROOT).contains(key);
    }

    // ---- the request's XML (members and ids repeat, so flat fields are not enough)

    private static Element root(Call c) throws Exception {
        return DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(c.body())).getDocumentElement();
    }

    /** The child elements of that name (any case). */
    private static List<Element> kids(Element e, String name) {
        List<Element> out = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equalsIgnoreCase(name)) out.add((Element) n);
        }
        return out;
    }

    /** The trimmed text of the first child of that name, or null when there is none or it is empty. */
    private static String text(Element e, String name) {
        List<Element> k = kids(e, name);
        String s = k.isEmpty() ? "" : k.get(0).getTextContent().trim();
        return s.isEmpty() ? null : s;
    }

    private static String or(String s, String otherwise) {
        return s == null ? otherwise : s;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
