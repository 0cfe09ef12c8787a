// Stand-in for the cloud service (local replacement, not the real service), written from the
// client's calls: the info relay's version history of a file (FileHistoryTask through
// GetFileHistoryHelper, POST /file/history/, root getfilehistory), from the versions the store keeps.
package localcloud;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import localcloud.LocalCloudServer.Call;
import localcloud.Store.Account;
import localcloud.Store.Entry;

final class History {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);

    private History() {
    }

    static void register(LocalCloudServer s) {
        s.on("/file/history", c -> history(c, s.store()));
    }

    /**
     * The versions of the token's account's file fileid, newest (the head, numbered one more than
     * the kept ones) first: version, contributor, origintime, size and the risk flags.
     */
    private static void history(Call c, Store st) throws Exception {
        Account a = ServiceGateway.tokenAccount(c, st);
        Entry e;
        try {
            e = a == null ? null : st.entry(Long.parseLong(String.valueOf(c.p("fileid")).trim()));
        } catch (NumberFormatException ex) {
            e = null;
        }
        if (e == null || e.folder || !e.owner.equalsIgnoreCase(a.userid)) {
            c.xml(new Wire.Doc("getfilehistory").el("status", a == null ? ServiceGateway.AUTH_FAILED : InfoRelay.NO_ENTRY));
            return;
        }
        Wire.Doc x = new Wire.Doc("getfilehistory").el("status", ServiceGateway.OK);
        synchronized (st) {
            for (int v = e.versions.size() + 1; v >= 1; v--) {
                byte[] data = v > e.versions.size() ? e.data : e.versions.get(v - 1).data;
                long created = v > e.versions.size() ? e.created : e.versions.get(v - 1).created;
                x.open("file").el("version", v).el("contributor", e.owner)
                        .el("origintime", TIME.format(Instant.ofEpochMilli(created)))
                        .el("size", data == null ? 0 : data.length)
                        .el("isinfected", 0).el("isprivacyrisk", 0).el("isprivacysuspect", 0).close();
            }
        }
        c.xml(x);
    }
}
