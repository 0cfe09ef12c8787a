// Stand-in for the cloud service (local replacement, not the real service), written from the
// client's calls: the search server (paths under /fulltext).
package localcloud;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import localcloud.LocalCloudServer.Call;
import localcloud.Store.Account;
import localcloud.Store.Entry;

final class SearchServer {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);

    private SearchServer() {
    }

    static void register(LocalCloudServer s) {
        s.on("/fulltext/version", c -> c.json(LocalCloudServer.version("searchserver")));
        s.on("/fulltext/sqlquery", c -> sqlQuery(c, s.store()));
    }

    /**
     * The account's entries whose name holds keyword (any case), at any depth under ancestorid
     * (under all its root folders when none is named), of one kind (1 folder, 2 file), files only
     * with one of the extensions in ext (comma list); by name, or by time when orderbytime
     * (newest first when orderdescending); a page of pagesize from offset, with the total. With
     * markid 1 only the starred entries.
     */
    private static void sqlQuery(Call c, Store st) throws Exception {
        Account a = ServiceGateway.tokenAccount(c, st);
        String ancestor = c.p("ancestorid");
        Entry root = a == null || ancestor == null || ancestor.isBlank() ? null : InfoRelay.ownFolder(st, a, ancestor);
        if (a == null || (root == null && ancestor != null && !ancestor.isBlank())) {
            c.xml(new Wire.Doc("sqlquery").el("status", a == null ? ServiceGateway.AUTH_FAILED : InfoRelay.NO_ENTRY));
            return;
        }
        String keyword = c.p("keyword") == null ? "" : c.p("keyword").trim().toLowerCase(Locale.ROOT);
        String kind = c.p("kind"), ext = c.p("ext");
        boolean marked = "1".equals(c.p("markid"));
        List<Entry> found = new ArrayList<>();
        for (long id : root != null ? List.of(root.id) : List.of(a.mySyncFolder, a.backupRoot, a.collectionsRoot)) {
            collect(st, id, found);
        }
        found.removeIf(e -> (marked && !e.mark) || !e.name.toLowerCase(Locale.ROOT).contains(keyword)
                || ("1".equals(kind) && !e.folder) || ("2".equals(kind) && e.folder)
                || (ext != null && !ext.isBlank() && (e.folder || !hasExtension(e.name, ext))));
        boolean byTime = yes(c.p("orderbytime"));
        Comparator<Entry> order = byTime ? Comparator.comparingLong((Entry e) -> e.created)
                : Comparator.comparing((Entry e) -> e.name.toLowerCase(Locale.ROOT));
        found.sort(byTime && yes(c.p("orderdescending")) ? order.reversed() : order);
        int total = found.size();
        int offset = Math.max(0, number(c.p("offset"))), size = number(c.p("pagesize"));
        List<Entry> page = found.subList(Math.min(total, offset), size > 0 ? Math.min(total, offset + size) : total);
        Wire.Doc x = new Wire.Doc("sqlquery").el("status", ServiceGateway.OK).el("total", total);
        for (Entry e : page) {
            x.open("entry").el("id", e.id).el("parent", e.parent).el("rawentryname", e.name).el("kind", e.folder ? 1 : 2)
                    .el("marks", e.mark ? "1" : "")
                    .el("time", TIME.format(Instant.ofEpochMilli(e.created))).el("size", e.data == null ? 0 : e.data.length)
                    .el("isorigdeleted", 0).close();
        }
        c.xml(x);
    }

    /** Adds every entry under a folder, at any depth. */
    private static void collect(Store st, long folder, List<Entry> out) {
        for (Entry e : st.children(folder)) {
            out.add(e);
            if (e.folder) collect(st, e.id, out);
        }
    }

    private static boolean hasExtension(String name, String extensions) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String x : extensions.toLowerCase(Locale.ROOT).split(",")) {
            String t = x.trim();
            if (!t.isEmpty() && lower.endsWith(t.startsWith(".") ? t : "." + t)) return true;
        }
        return false;
    }

    private static boolean yes(String s) {
        return "true".equals(s) || "1".equals(s);
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
