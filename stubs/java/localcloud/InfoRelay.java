// Stand-in for the cloud service (local replacement, not the real service), written from the
// client's calls: the info relay (folders, files, shares; bare host, bare paths).
package localcloud;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import localcloud.LocalCloudServer.Call;
import localcloud.Store.Account;
import localcloud.Store.Entry;

final class InfoRelay {
    static final int NO_ENTRY = 219;
    /** A browse of a folder that is not there (the app's FolderBrowseModel NotExited). */
    static final int NO_TARGET = 218;

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);

    private InfoRelay() {
    }

    static void register(LocalCloudServer s) {
        Store st = s.store();
        // the version of the calls it serves: ACLs with member validation (aclsvalidate, after 1.8.0)
        s.on("/version", c -> c.json(LocalCloudServer.version("inforelay")));
        s.on("/folder/getmysyncfolder", c -> {
            Account a = ServiceGateway.tokenAccount(c, st);
            Wire.Doc x = new Wire.Doc("getmysyncfolder").el("status", a == null ? ServiceGateway.AUTH_FAILED : ServiceGateway.OK);
            if (a != null) x.el("id", a.mySyncFolder);
            c.xml(x);
        });
        s.on("/folder/browse", c -> browse(c, st));
        s.on("/find/propfind", c -> propfind(c, st));
        s.on("/file/getlatestchangefiles", c -> latestChangeFiles(c, st));
    }

    /** The account's own folder named by a request field, or one shared to it or behind an open link, or null. */
    static Entry ownFolder(Store st, Account a, String id) {
        Entry e;
        try {
            e = st.entry(folderId(a, id));
        } catch (RuntimeException ex) {
            return null;
        }
        return e != null && e.folder && (e.owner.equalsIgnoreCase(a.userid) || Acls.sharedTo(st, a, e) || Shares.underLink(st, e)) ? e : null;
    }

    /**
     * The stored id a request's folder field names: the client sends its system roots as -3 or
     * "system.backup.root" (the account's backup root) and 0 or "system.<package>.home.root"
     * (the account's collections root), and -23 for the account's system root; any other value is the id itself.
     */
    static long folderId(Account a, String id) {
        String s = id.trim();
        if (s.equals(String.valueOf(Store.SYSTEM_ROOT_PARENT))) return a.systemRoot;
        if (s.equals("-3") || s.equals("system.backup.root")) return a.backupRoot;
        if (s.equals("0") || s.equals("system." + a.packageName + ".home.root")) return a.collectionsRoot;
        return Long.parseLong(s);
    }

    /** propfind{parent, find, type}: the id of the entry named find (a folder for "system.folder") under parent; "" when none. */
    private static void propfind(Call c, Store st) throws Exception {
        Account a = ServiceGateway.tokenAccount(c, st);
        Entry parent = a == null ? null : ownFolder(st, a, String.valueOf(c.p("parent")));
        Wire.Doc x = new Wire.Doc("propfind").el("status", a == null ? ServiceGateway.AUTH_FAILED : parent == null ? NO_ENTRY : ServiceGateway.OK);
        if (parent != null) {
            Entry found = null;
            for (Entry e : st.children(parent.id)) {
                if (found == null && e.name.equalsIgnoreCase(String.valueOf(c.p("find")).trim()) && e.folder == "system.folder".equals(c.p("type"))) found = e;
            }
            x.el("id", found == null ? "" : String.valueOf(found.id));
        }
        c.xml(x);
    }

    /**
     * Lists a folder: sort 1 by name, 2 and 3 by last change (sortdesc 1 reverses), a page when
     * pageenable with pageno (from 1) and pagesize; the folder's own parent as parentfolder (-5
     * above a root folder), and the folder itself as selffolder when folderinfo is 1.
     */
    private static void browse(Call c, Store st) throws Exception {
        Account a = ServiceGateway.tokenAccount(c, st);
        Entry folder = a == null ? null : ownFolder(st, a, String.valueOf(c.p("parent")));
        if (folder == null) {
            c.xml(new Wire.Doc("browse").el("status", a == null ? ServiceGateway.AUTH_FAILED : NO_TARGET));
            return;
        }
        List<Entry> list = st.children(folder.id);
        Comparator<Entry> order = "2".equals(c.p("sort")) || "3".equals(c.p("sort")) ? Comparator.comparingLong((Entry e) -> e.created)
                : "1".equals(c.p("sort")) ? Comparator.comparing((Entry e) -> e.name.toLowerCase(Locale.ROOT)) : null;
        if (order != null) list.sort("1".equals(c.p("sortdesc")) ? order.reversed() : order);
        int total = list.size();
        Entry up = st.entry(folder.parent);
        int pageNo = number(c.p("pageno")), pageSize = number(c.p("pagesize"));
        if ("1".equals(c.p("pageenable")) && pageNo > 0 && pageSize > 0) {
            list = list.subList(Math.min(total, (pageNo - 1) * pageSize), Math.min(total, pageNo * pageSize));
        }
        Wire.Doc x = new Wire.Doc("browse").el("status", ServiceGateway.OK).el("parent", folder.id)
                .el("owner", folder.owner).el("totalcount", total)
                .open("parentfolder").el("id", folder.parent).el("name", up == null ? "" : up.name).close();
        if ("1".equals(c.p("folderinfo"))) x.open("selffolder").el("id", folder.id).el("display", folder.name).close();
        for (Entry e : list) {
            long sec = e.created / 1000;
            Wire.Doc d = x.open(e.folder ? "folder" : "file").el("id", e.id).el("display", e.name)
                    .open("attribute").el("creationtime", sec).el("lastaccesstime", sec).el("lastwritetime", sec).close()
                    .el("createdtime", TIME.format(Instant.ofEpochMilli(e.created))).el("contributor", e.owner)
                    .el("isowner", e.owner.equalsIgnoreCase(a.userid) ? 1 : 0).el("isbackup", e.backup ? 1 : 0);
            if (e.mark) d.el("markid", 1);
            if (e.folder) d.el("treesize", treeSize(st, e));
            else d.el("size", e.data == null ? 0 : e.data.length).el("headversion", e.versions.size() + 1);
            d.close();
        }
        c.xml(x);
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Bytes of all files under a folder, at any depth. */
    private static long treeSize(Store st, Entry folder) {
        long sum = 0;
        for (Entry e : st.children(folder.id)) sum += e.folder ? treeSize(st, e) : e.data == null ? 0 : e.data.length;
        return sum;
    }

    /**
     * The account's files under the root kinds named in kind (the parent of their top folder:
     * -5 for My Sync Folder), newest change first, page (from 1) of pagesize; times in seconds.
     */
    private static void latestChangeFiles(Call c, Store st) throws Exception {
        Account a = ServiceGateway.tokenAccount(c, st);
        if (a == null) {
            c.xml(new Wire.Doc("getlatestchangefiles").el("status", ServiceGateway.AUTH_FAILED));
            return;
        }
        List<String> kinds = List.of(String.valueOf(c.p("kind")).replace(" ", "").split(","));
        List<Entry> list = new java.util.ArrayList<>();
        for (Entry e : st.files(a.userid)) {
            Entry top = e;
            while (st.entry(top.parent) != null) top = st.entry(top.parent);
            if (kinds.contains(String.valueOf(top.parent))) list.add(e);
        }
        list.sort(Comparator.comparingLong((Entry e) -> e.created).thenComparingLong(e -> e.id).reversed());
        int page = number(c.p("page")), pageSize = number(c.p("pagesize"));
        if (page > 0 && pageSize > 0) {
            list = list.subList(Math.min(list.size(), (page - 1) * pageSize), Math.min(list.size(), page * pageSize));
        }
        Wire.Doc x = new Wire.Doc("getlatestchangefiles").el("status", ServiceGateway.OK);
        for (Entry e : list) {
            long sec = e.created / 1000;
            x.open("entry").el("id", e.id).el("rawfilename", e.name)
                    .open("attribute").el("creationtime", sec).el("lastaccesstime", sec).el("lastwritetime", sec).close()
                    .el("createdtime", TIME.format(Instant.ofEpochMilli(e.created))).el("lastchangetime", sec)
                    .el("size", e.data == null ? 0 : e.data.length).el("parent", e.parent).el("marks", 0)
                    .el("isbackup", 0).el("isorigdeleted", 0).el("ispublic", 0).el("isinfected", 0)
                    .el("isprivacyrisk", 0).el("isprivacysuspect", 0).close();
        }
        c.xml(x);
    }
}
