// Stand-in for the cloud service (local replacement, not the real service), written from the
// client's calls: the info relay's item actions (create a folder, rename, remove into the
// recycle bin, restore from it, clear it; bare host, bare paths).
package localcloud;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import localcloud.LocalCloudServer.Call;
import localcloud.Store.Account;
import localcloud.Store.Entry;

import org.w3c.dom.NodeList;

final class ItemActions {
    static final int NAME_EXISTS = 214;

    private ItemActions() {
    }

    static void register(LocalCloudServer s) {
        Store st = s.store();
        s.on("/folder/getpersonalsystemfolder", c -> systemFolder(c, st));
        s.on("/folder/create", c -> create(c, st));
        for (boolean folder : new boolean[]{false, true}) {
            String kind = folder ? "/folder" : "/file";
            s.on(kind + "/rename", c -> rename(c, st, folder));
            s.on(kind + "/remove", c -> remove(c, st, folder));
            s.on(kind + "/restore", c -> restore(c, st, folder));
            s.on(kind + "/clearrecyclebin", c -> clear(c, st, folder));
        }
    }

    /** The account's system folder of that name; only the recycle bin is one here. */
    private static void systemFolder(Call c, Store st) throws Exception {
        Account a = ServiceGateway.tokenAccount(c, st);
        boolean bin = a != null && Store.MY_RECYCLE_BIN.equalsIgnoreCase(String.valueOf(c.p("name")).trim());
        Wire.Doc x = new Wire.Doc("getpersonalsystemfolder").el("status", a == null ? ServiceGateway.AUTH_FAILED
                : bin ? ServiceGateway.OK : InfoRelay.NO_ENTRY);
        if (bin) x.el("folderid", a.recycleBin);
        c.xml(x);
    }

    /** A new folder under parent, named display (214 when the folder holds that name). */
    private static void create(Call c, Store st) throws Exception {
        Account a = ServiceGateway.tokenAccount(c, st);
        synchronized (st) {
            Entry parent = a == null ? null : InfoRelay.ownFolder(st, a, String.valueOf(c.p("parent")));
            String name = String.valueOf(c.p("display")).trim();
            int status = a == null ? ServiceGateway.AUTH_FAILED : parent == null ? InfoRelay.NO_ENTRY
                    : taken(st, parent.id, name, null) ? NAME_EXISTS : ServiceGateway.OK;
            Wire.Doc x = new Wire.Doc("create").el("status", status);
            if (status == ServiceGateway.OK) x.el("id", st.addEntry(a.userid, parent.id, name, true, null));
            c.xml(x);
        }
    }

    /**
     * Renames entry id to display. A name another entry of its folder holds is refused (214),
     * overwrite or not: the stand-in replaces nothing on a rename.
     */
    private static void rename(Call c, Store st, boolean folder) throws Exception {
        Account a = ServiceGateway.tokenAccount(c, st);
        synchronized (st) {
            List<Entry> list = a == null ? null : own(st, a, ids(c), folder);
            String name = String.valueOf(c.p("display")).trim();
            int status = a == null ? ServiceGateway.AUTH_FAILED : list == null || list.size() != 1 ? InfoRelay.NO_ENTRY
                    : taken(st, list.get(0).parent, name, list.get(0)) ? NAME_EXISTS : ServiceGateway.OK;
            if (status == ServiceGateway.OK) list.get(0).name = name;
            c.xml(new Wire.Doc("rename").el("status", status));
        }
    }

    /**
     * Moves the entries (comma-joined ids) into the account's recycle bin, keeping where they lay;
     * with cleanorigdeleted (files) or cleanupnow (folders) 1, drops them for good.
     */
    private static void remove(Call c, Store st, boolean folder) throws Exception {
        Account a = ServiceGateway.tokenAccount(c, st);
        boolean now = "1".equals(c.p(folder ? "cleanupnow" : "cleanorigdeleted"));
        synchronized (st) {
            List<Entry> list = a == null ? null : own(st, a, ids(c), folder);
            if (list != null) {
                for (Entry e : list) {
                    if (now) {
                        st.removeEntry(e.id);
                    } else {
                        e.oldParent = e.parent;
                        e.parent = a.recycleBin;
                    }
                }
            }
            c.xml(new Wire.Doc("remove").el("status", a == null ? ServiceGateway.AUTH_FAILED : list == null ? InfoRelay.NO_ENTRY : ServiceGateway.OK));
        }
    }

    /**
     * Puts entries of the recycle bin back under parent when given, else where they lay (219 when
     * that folder is gone, 214 when it holds the name now).
     */
    private static void restore(Call c, Store st, boolean folder) throws Exception {
        Account a = ServiceGateway.tokenAccount(c, st);
        synchronized (st) {
            List<Entry> list = a == null ? null : inBin(st, a, ids(c), folder);
            int status = a == null ? ServiceGateway.AUTH_FAILED : list == null ? InfoRelay.NO_ENTRY : ServiceGateway.OK;
            List<Entry> targets = new ArrayList<>();
            for (int i = 0; status == ServiceGateway.OK && i < list.size(); i++) {
                Entry e = list.get(i);
                Entry to = InfoRelay.ownFolder(st, a, c.p("parent") != null ? c.p("parent") : String.valueOf(e.oldParent));
                if (to == null || to.parent == a.recycleBin) status = InfoRelay.NO_ENTRY;
                else if (taken(st, to.id, e.name, e)) status = NAME_EXISTS;
                targets.add(to);
            }
            if (status == ServiceGateway.OK) {
                for (int i = 0; i < list.size(); i++) list.get(i).parent = targets.get(i).id;
            }
            c.xml(new Wire.Doc("restore").el("status", status));
        }
    }

    /**
     * Drops entries of the recycle bin for good: those named by id, or, with no id and folderid
     * naming the bin, all it holds.
     */
    private static void clear(Call c, Store st, boolean folder) throws Exception {
        Account a = ServiceGateway.tokenAccount(c, st);
        synchronized (st) {
            List<Long> ids = ids(c);
            List<Entry> list = null;
            if (a != null && ids.isEmpty() && folder) {
                Entry bin = InfoRelay.ownFolder(st, a, String.valueOf(c.p("folderid")));
                if (bin != null && bin.id == a.recycleBin) list = st.children(bin.id);
            } else if (a != null) {
                list = inBin(st, a, ids, folder);
            }
            if (list != null) {
                for (Entry e : list) st.removeEntry(e.id);
            }
            c.xml(new Wire.Doc("clearrecyclebin").el("status", a == null ? ServiceGateway.AUTH_FAILED : list == null ? InfoRelay.NO_ENTRY : ServiceGateway.OK));
        }
    }

    /** Every id the request names: its id elements (repeated, or one of comma-joined ids). */
    private static List<Long> ids(Call c) throws Exception {
        List<String> texts = new ArrayList<>();
        String body = new String(c.body(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("<")) {
            NodeList n = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(c.body())).getElementsByTagName("id");
            for (int i = 0; i < n.getLength(); i++) texts.add(n.item(i).getTextContent());
        } else if (c.p("id") != null) {
            texts.add(c.p("id"));
        }
        List<Long> out = new ArrayList<>();
        for (String t : texts) {
            for (String id : t.split(",")) {
                if (!id.isBlank()) out.add(Long.parseLong(id.trim()));
            }
        }
        return out;
    }

    /** The account's own entries of that kind with those ids, or null when one is not (or none given). */
    private static List<Entry> own(Store st, Account a, List<Long> ids, boolean folder) {
        List<Entry> out = new ArrayList<>();
        for (long id : ids) {
            Entry e = st.entry(id);
            if (e == null || e.folder != folder || !e.owner.equalsIgnoreCase(a.userid)) return null;
            out.add(e);
        }
        return out.isEmpty() ? null : out;
    }

    /** As own, of entries that lie in the account's recycle bin. */
    private static List<Entry> inBin(Store st, Account a, List<Long> ids, boolean folder) {
        List<Entry> out = own(st, a, ids, folder);
        if (out != null) {
            for (Entry e : out) {
                if (e.parent != a.recycleBin) return null;
            }
        }
        return out;
    }

    /** True when another entry of the folder has that name (letter case aside). */
    private static boolean taken(Store st, long folder, String name, Entry self) {
        for (Entry e : st.children(folder)) {
            if (e != self && e.name.equalsIgnoreCase(name)) return true;
        }
        return false;
    }
}
