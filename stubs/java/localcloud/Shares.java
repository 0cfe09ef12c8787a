// Stand-in for the cloud service (local replacement, not the real service), written from the
// client's calls: the info relay's share-code lookup and entry details, the share codes of an
// entry (getsharecode, setsharecode, delsharecode; the link's settings are the entry's ACL, which
// Acls.java serves through getacl and setacl), password checks, the portal's compact codes and the
// token of the share area (bare host, bare paths).
package localcloud;

import java.io.ByteArrayInputStream;
import java.time.Instant;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import localcloud.LocalCloudServer.Call;
import localcloud.Store.Account;
import localcloud.Store.Entry;
import localcloud.Store.Share;

final class Shares {
    static final int NO_PRIVILEGE = 245;
    static final int NO_ITEM = 218;
    /** A password that does not match the link's (any status but 0 and 2 is a mismatch to the client). */
    static final int WRONG_PASSWORD = 225;
    /** tonormalform: the code is no compact code (the client then reads it as a share code itself). */
    static final int NOT_COMPACT = 2;

    private Shares() {
    }

    static void register(LocalCloudServer s) {
        Store st = s.store();
        s.on("/fsentry/getinfobysharecode", c -> infoByShareCode(c, st));
        s.on("/fsentry/getentryinfo", c -> entryInfo(c, st));
        s.on("/fsentry/setsharecode", c -> setLink(c, st, "setsharecode"));
        s.on("/fsentry/getsharecode", c -> getLink(c, st, "getsharecode"));
        s.on("/fsentry/delsharecode", c -> deleteShareCode(c, st));
        s.on("/fsentry/checkpassword", c -> checkPassword(c, st));
        s.on("/fsentry/comparepassword", c -> comparePassword(c, st));
        s.on("/sharecode/tocompactform", c -> toCompactForm(c, st));
        s.on("/sharecode/tonormalform", c -> toNormalForm(c, st));
        s.on("/sg/member/getsharedtoken", c -> sharedToken(c, st));
    }

    /** The caller's own entry the request names (entryid, isfolder), or null. */
    private static Entry ownEntry(Call c, Store st, Account a) throws Exception {
        Entry e;
        try {
            e = st.entry(Long.parseLong(String.valueOf(c.p("entryid")).trim()));
        } catch (NumberFormatException ex) {
            return null;
        }
        return e == null || e.folder != "1".equals(c.p("isfolder")) || !e.owner.equalsIgnoreCase(a.userid) ? null : e;
    }

    /**
     * setsharecode: opens, changes or closes the entry's link. clearshare drops the code and the
     * ACL; otherwise the entry gets its code and its ACL takes nonmemberprivilege, isgroupaware, the
     * password (MD5 hex; clearpassword drops it), validityduration (hours from now;
     * clearvalidityduration drops it) and folderquota (bytes; releasequotalimit 1 drops it).
     * The members sent are echoed.
     */
    private static void setLink(Call c, Store st, String root) throws Exception {
        Account a = ServiceGateway.tokenAccount(c, st);
        Entry e = a == null ? null : ownEntry(c, st, a);
        if (e == null) {
            c.xml(new Wire.Doc(root).el("status", a == null ? ServiceGateway.AUTH_FAILED : NO_ITEM));
            return;
        }
        synchronized (st) {
            if ("1".equals(c.p("clearshare"))) {
                st.setAcl(e.id, null);
                st.dropShare(e.id);
            } else {
                st.shareCode(a.userid, e.id);
                Store.Acl s = st.acl(e.id) == null ? new Store.Acl() : st.acl(e.id);
                String privilege = c.p("nonmemberprivilege");
                if (privilege != null && !privilege.isEmpty()) s.nonMemberPrivilege = Integer.parseInt(privilege.trim());
                s.groupAware = "1".equals(c.p("isgroupaware"));
                String password = c.p("password");
                if ("1".equals(c.p("clearpassword"))) s.password = null;
                else if (password != null && !password.trim().isEmpty()) s.password = password.trim().toLowerCase(Locale.ROOT);
                String hours = c.p("validityduration");
                if ("1".equals(c.p("clearvalidityduration"))) s.expiredTime = null;
                else if (hours != null && !hours.trim().isEmpty()) s.expiredTime = Acls.TIME.format(Instant.now().plusSeconds(Long.parseLong(hours.trim()) * 3600L));
                String quota = c.p("folderquota");
                if ("1".equals(c.p("releasequotalimit"))) s.folderQuota = 0;
                else if (quota != null && Long.parseLong(quota.trim()) > 0) s.folderQuota = Long.parseLong(quota.trim());
                st.setAcl(e.id, s);
            }
        }
        Wire.Doc x = link(new Wire.Doc(root).el("status", ServiceGateway.OK), st, e);
        NodeList acls = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(c.body())).getElementsByTagName("acl");
        for (int i = 0; i < acls.getLength(); i++) {
            Element acl = (Element) acls.item(i);
            x.open("acl").el("shareforuserid", text(acl, "shareforuserid")).el("privilege", text(acl, "privilege"))
                    .open("entitymode").el("contributor", text(acl, "contributor")).el("teammember", text(acl, "teammember"))
                    .close().close();
        }
        c.xml(x);
    }

    /** getsharecode: the link of the caller's entry, with the owner as its one member. */
    private static void getLink(Call c, Store st, String root) throws Exception {
        Account a = ServiceGateway.tokenAccount(c, st);
        Entry e = a == null ? null : ownEntry(c, st, a);
        if (e == null) {
            c.xml(new Wire.Doc(root).el("status", a == null ? ServiceGateway.AUTH_FAILED : NO_ITEM));
            return;
        }
        c.xml(link(new Wire.Doc(root).el("status", ServiceGateway.OK), st, e).el("isbulletin", 0).el("filesizelimit", 0)
                .open("acl").el("shareforuserid", a.userid).el("privilege", "ff").el("sharefornickname", a.nickname).close());
    }

    /** The link fields of a reply, from the entry's ACL; no share code when the link is closed. */
    private static Wire.Doc link(Wire.Doc x, Store st, Entry e) {
        Share code = st.shareOf(e.id);
        Store.Acl s = st.acl(e.id);
        if (code != null) x.el("sharecode", code.code);
        return x.el("nonmemberprivilege", s == null ? 0 : s.nonMemberPrivilege).el("isgroupaware", s != null && s.groupAware ? 1 : 0)
                .el("ispasswordneeded", s != null && s.password != null ? 1 : 0)
                .el("expiredtime", s == null || s.expiredTime == null ? "" : s.expiredTime)
                .el("folderquota", s == null ? 0 : s.folderQuota);
    }

    private static String text(Element parent, String name) {
        NodeList n = parent.getElementsByTagName(name);
        return n.getLength() == 0 ? null : n.item(0).getTextContent().trim();
    }

    /** delsharecode{entryid, entrytype, sharecode}: closes the share of the caller's entry (its code and ACL go). */
    private static void deleteShareCode(Call c, Store st) throws Exception {
        Account a = ServiceGateway.tokenAccount(c, st);
        Share s = a == null ? null : st.share(c.p("sharecode"));
        int status = a == null ? ServiceGateway.AUTH_FAILED
                : s == null || !String.valueOf(s.entry).equals(String.valueOf(c.p("entryid")).trim())
                        || !st.entry(s.entry).owner.equalsIgnoreCase(a.userid) ? NO_ITEM : ServiceGateway.OK;
        if (status == ServiceGateway.OK) {
            st.setAcl(s.entry, null);
            st.dropShare(s.entry);
        }
        c.xml(new Wire.Doc("deletesharecode").el("status", status));
    }

    /** checkpassword{suri}: whether the link of that share code asks for a password. */
    private static void checkPassword(Call c, Store st) throws Exception {
        Account a = ServiceGateway.tokenAccount(c, st);
        Share s = a == null ? null : st.share(c.p("suri"));
        Wire.Doc x = new Wire.Doc("checkpassword").el("status", a == null ? ServiceGateway.AUTH_FAILED : s == null ? InfoRelay.NO_ENTRY : ServiceGateway.OK);
        if (s != null) x.el("ifpasswd", st.acl(s.entry) != null && st.acl(s.entry).password != null ? 1 : 0);
        c.xml(x);
    }

    /** comparepassword{isfolder, id, password (MD5 hex)}: status 0 when it is the link's password. */
    private static void comparePassword(Call c, Store st) throws Exception {
        Account a = ServiceGateway.tokenAccount(c, st);
        Share s = null;
        try {
            s = a == null ? null : st.shareOf(Long.parseLong(String.valueOf(c.p("id")).trim()));
        } catch (NumberFormatException ex) {
            // not a number: no share
        }
        String password = c.p("password"), wanted = s == null || st.acl(s.entry) == null ? null : st.acl(s.entry).password;
        int status = a == null ? ServiceGateway.AUTH_FAILED : s == null ? InfoRelay.NO_ENTRY
                : wanted == null || wanted.equalsIgnoreCase(String.valueOf(password).trim()) ? ServiceGateway.OK : WRONG_PASSWORD;
        c.xml(new Wire.Doc("comparepassword").el("status", status));
    }

    /** The compact form of a share code: the entry id's digits alone (type and area dropped). */
    private static String compact(Share s) {
        return Store.shareDigits(s.entry);
    }

    /** tocompactform{sharecode}: the short code of a share the caller may see. */
    private static void toCompactForm(Call c, Store st) throws Exception {
        Account a = ServiceGateway.tokenAccount(c, st);
        Share s = a == null ? null : st.share(c.p("sharecode"));
        Wire.Doc x = new Wire.Doc("tocompactform").el("status", a == null ? ServiceGateway.AUTH_FAILED : s == null ? InfoRelay.NO_ENTRY : ServiceGateway.OK);
        if (s != null) x.el("compactsharecode", compact(s));
        c.xml(x);
    }

    /** tonormalform{compactsharecode}: the share code and area behind a short code; 2 when it is none. */
    private static void toNormalForm(Call c, Store st) throws Exception {
        Account a = ServiceGateway.tokenAccount(c, st);
        String code = String.valueOf(c.p("compactsharecode")).trim().toUpperCase(Locale.ROOT);
        long id = 0;
        for (int i = code.length() - 1; i >= 0 && id >= 0; i--) {
            int digit = Store.SHARE_DIGITS.indexOf(code.charAt(i));
            id = digit < 0 || code.length() > 10 ? -1 : id * 24 + digit;
        }
        Share found = a == null || id < 0 || st.share(code) != null ? null : st.shareOf(id);
        Wire.Doc x = new Wire.Doc("tonormalform").el("status", a == null ? ServiceGateway.AUTH_FAILED : found == null ? NOT_COMPACT : ServiceGateway.OK);
        if (found != null) x.el("sharecode", found.code).el("servicearea", Store.SHARE_AREA);
        c.xml(x);
    }

    /**
     * getsharedtoken{userid, deviceid, areaid}, root aaa: a token of the share area for the
     * account, with the same relay hosts as its own token.
     */
    private static void sharedToken(Call c, Store st) throws Exception {
        Account a = st.account(c.p("userid"));
        if (a == null || !String.valueOf(Store.SHARE_AREA).equals(String.valueOf(c.p("areaid")).trim())) {
            c.xml(new Wire.Doc("aaa").el("status", a == null ? ServiceGateway.NO_ACCOUNT : ServiceGateway.AUTH_FAILED));
            return;
        }
        c.xml(ServiceGateway.token(c, st, a));
    }

    /** The entry a share code names, with its ACL's isgroupaware and nonmemberprivilege (0 and 0 when it has none). */
    private static void infoByShareCode(Call c, Store st) throws Exception {
        Account a = ServiceGateway.tokenAccount(c, st);
        Share share = a == null ? null : st.share(c.p("sharecode"));
        Entry e = share == null ? null : st.entry(share.entry);
        if (e == null) {
            c.xml(new Wire.Doc("getinfobysharecode").el("status", a == null ? ServiceGateway.AUTH_FAILED : InfoRelay.NO_ENTRY));
            return;
        }
        Store.Acl acl = st.acl(e.id);
        c.xml(new Wire.Doc("getinfobysharecode").el("status", ServiceGateway.OK).el("entryid", e.id)
                .el("entrytype", e.folder ? 1 : 0).el("isgroupaware", acl != null && acl.groupAware ? 1 : 0)
                .el("nonmemberprivilege", acl == null ? 0 : acl.nonMemberPrivilege));
    }

    /** The details of an entry the account owns, or one under a shared entry or shared to the account. */
    private static void entryInfo(Call c, Store st) throws Exception {
        Account a = ServiceGateway.tokenAccount(c, st);
        Entry e = null;
        try {
            e = a == null ? null : st.entry(Long.parseLong(c.p("entryid").trim()));
        } catch (RuntimeException ex) {
            // not a number: no such entry
        }
        if (e == null || e.folder != "1".equals(c.p("isfolder"))) {
            c.xml(new Wire.Doc("getentryinfo").el("status", a == null ? ServiceGateway.AUTH_FAILED : InfoRelay.NO_ENTRY));
            return;
        }
        if (!e.owner.equalsIgnoreCase(a.userid) && !underShare(st, e) && !Acls.sharedTo(st, a, e)) {
            c.xml(new Wire.Doc("getentryinfo").el("status", NO_PRIVILEGE));
            return;
        }
        long sec = e.created / 1000;
        c.xml(new Wire.Doc("getentryinfo").el("status", ServiceGateway.OK).el("display", e.name).el("parent", e.parent)
                .el("owner", e.owner).el("contributor", e.owner).el("headversion", e.folder ? 0 : e.versions.size() + 1)
                .el("filesize", e.data == null ? 0 : e.data.length)
                .open("attribute").el("creationtime", sec).el("lastaccesstime", sec).el("lastwritetime", sec).close()
                .el("isbackup", 0).el("isinfected", 0).el("isprivacyrisk", 0).el("isprivacysuspect", 0));
    }

    /** True when the entry or a folder above it has a share code whose link lets non-members in. */
    static boolean underLink(Store st, Entry e) {
        for (Entry at = e; at != null; at = st.entry(at.parent)) {
            if (st.shared(at.id) && st.acl(at.id) != null && st.acl(at.id).nonMemberPrivilege > 0) return true;
        }
        return false;
    }

    /** True when the entry or a folder above it has a share code. */
    private static boolean underShare(Store st, Entry e) {
        for (Entry at = e; at != null; at = st.entry(at.parent)) {
            if (st.shared(at.id)) return true;
        }
        return false;
    }
}
