// Stand-in for the cloud service (local replacement, not the real service), written from the
// client's calls: the info relay's share-code lookup and entry details (bare host, bare paths).
package localcloud;

import localcloud.LocalCloudServer.Call;
import localcloud.Store.Account;
import localcloud.Store.Entry;
import localcloud.Store.Share;

final class Shares {
    static final int NO_PRIVILEGE = 245;

    private Shares() {
    }

    static void register(LocalCloudServer s) {
        Store st = s.store();
        s.on("/fsentry/getinfobysharecode", c -> infoByShareCode(c, st));
        s.on("/fsentry/getentryinfo", c -> entryInfo(c, st));
    }

    /**
     * The entry a share code names. Shares here are made for signed-in members (isgroupaware 1),
     * and give non-members nothing (nonmemberprivilege 0).
     */
    private static void infoByShareCode(Call c, Store st) throws Exception {
        Account a = ServiceGateway.tokenAccount(c, st);
        Share share = a == null ? null : st.share(c.p("sharecode"));
        Entry e = share == null ? null : st.entry(share.entry);
        if (e == null) {
            c.xml(new Wire.Doc("getinfobysharecode").el("status", a == null ? ServiceGateway.AUTH_FAILED : InfoRelay.NO_ENTRY));
            return;
        }
        c.xml(new Wire.Doc("getinfobysharecode").el("status", ServiceGateway.OK).el("entryid", e.id)
                .el("entrytype", e.folder ? 1 : 0).el("isgroupaware", 1).el("nonmemberprivilege", 0));
    }

    /** The details of an entry the account owns, or one under a shared entry. */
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
        if (!e.owner.equalsIgnoreCase(a.userid) && !underShare(st, e)) {
            c.xml(new Wire.Doc("getentryinfo").el("status", NO_PRIVILEGE));
            return;
        }
        long sec = e.created / 1000;
        c.xml(new Wire.Doc("getentryinfo").el("status", ServiceGateway.OK).el("display", e.name).el("parent", e.parent)
                .el("owner", e.owner).el("contributor", e.owner).el("headversion", e.folder ? 0 : 1)
                .el("filesize", e.data == null ? 0 : e.data.length)
                .open("attribute").el("creationtime", sec).el("lastaccesstime", sec).el("lastwritetime", sec).close()
                .el("isbackup", 0).el("isinfected", 0).el("isprivacyrisk", 0).el("isprivacysuspect", 0));
    }

    /** True when the entry or a folder above it has a share code. */
    private static boolean underShare(Store st, Entry e) {
        for (Entry at = e; at != null; at = st.entry(at.parent)) {
            if (st.shared(at.id)) return true;
        }
        return false;
    }
}
