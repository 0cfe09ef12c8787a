// Stand-in for the cloud service (local replacement, not the real service), written from the
// client's calls: the info relay's move, copy and star mark of the account's own entries.
package localcloud;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

import localcloud.LocalCloudServer.Call;
import localcloud.Store.Account;
import localcloud.Store.Entry;

final class MoveCopyMark {
    /** An entry named by id is not there (or not the caller's, or not of the kind the path names). */
    static final int NO_ITEM = 218;
    static final int NAME_EXISTS = 214;

    private MoveCopyMark() {
    }

    static void register(LocalCloudServer s) {
        Store st = s.store();
        s.on("/file/move", c -> moveOrCopy(c, st, "move", false));
        s.on("/folder/move", c -> moveOrCopy(c, st, "move", true));
        s.on("/file/copy", c -> moveOrCopy(c, st, "copy", false));
        s.on("/folder/copy", c -> moveOrCopy(c, st, "copy", true));
        s.on("/fsentry/setmark", c -> setMark(c, st));
    }

    /**
     * move{userid, token, id (comma-joined ids), parent, isgroupaware}: all the entries go under
     * parent, or none. copy{userid, token, id*, parent, isgroupaware, provideruserid,
     * receiveruserid}: new entries under parent, a folder with all it holds.
     */
    private static void moveOrCopy(Call c, Store st, String action, boolean folders) throws Exception {
        Account a = ServiceGateway.tokenAccount(c, st);
        int status;
        if (a == null) {
            status = ServiceGateway.AUTH_FAILED;
        } else {
            synchronized (st) {
                Entry target = InfoRelay.ownFolder(st, a, String.valueOf(c.p("parent")));
                List<Entry> items = items(st, a, ids(c), folders);
                status = check(st, target, items);
                if (status == ServiceGateway.OK) {
                    for (Entry e : items) {
                        if (action.equals("move")) e.parent = target.id;
                        else copyTree(st, a, e, target.id);
                    }
                }
            }
        }
        c.xml(new Wire.Doc(action).el("status", status));
    }

    /** setmark{token, entryid, isfolder, mark}: mark 1 stars the entry, any other value clears its star. */
    private static void setMark(Call c, Store st) throws Exception {
        Account a = ServiceGateway.tokenAccount(c, st);
        int status;
        if (a == null) {
            status = ServiceGateway.AUTH_FAILED;
        } else {
            synchronized (st) {
                List<Entry> items = items(st, a, List.of(String.valueOf(c.p("entryid"))), "1".equals(c.p("isfolder")));
                status = items == null ? NO_ITEM : ServiceGateway.OK;
                if (items != null) items.get(0).mark = "1".equals(String.valueOf(c.p("mark")).trim());
            }
        }
        c.xml(new Wire.Doc("setmark").el("status", status));
    }

    /** Every id the request names: each id element, each split at commas. */
    private static List<String> ids(Call c) throws Exception {
        List<String> out = new ArrayList<>();
        NodeList nodes = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(c.body())).getElementsByTagName("id");
        for (int i = 0; i < nodes.getLength(); i++) {
            for (String id : nodes.item(i).getTextContent().split(",")) {
                if (!id.trim().isEmpty()) out.add(id.trim());
            }
        }
        return out;
    }

    /** The caller's entries of that kind with those ids, or null when one is missing (or none is named). */
    private static List<Entry> items(Store st, Account a, List<String> ids, boolean folders) {
        List<Entry> out = new ArrayList<>();
        for (String id : ids) {
            Entry e;
            try {
                e = st.entry(Long.parseLong(id));
            } catch (NumberFormatException ex) {
                return null;
            }
            if (e == null || e.folder != folders || !e.owner.equalsIgnoreCase(a.userid)) return null;
            out.add(e);
        }
        return out.isEmpty() ? null : out;
    }

    /**
     * OK when the entries may go under target: 219 for no target folder or one inside a folder
     * that goes, 218 for a missing entry, 214 when target holds another entry of that name.
     */
    private static int check(Store st, Entry target, List<Entry> items) {
        if (target == null) return InfoRelay.NO_ENTRY;
        if (items == null) return NO_ITEM;
        for (Entry e : items) {
            for (Entry up = target; up != null; up = st.entry(up.parent)) {
                if (up.id == e.id) return InfoRelay.NO_ENTRY;
            }
            for (Entry other : st.children(target.id)) {
                if (other.id != e.id && other.name.equalsIgnoreCase(e.name)) return NAME_EXISTS;
            }
        }
        return ServiceGateway.OK;
    }

    /** A new entry like e under parent, made now; for a folder, copies of all it holds too. */
    private static void copyTree(Store st, Account a, Entry e, long parent) {
        long id = st.addEntry(a.userid, parent, e.name, e.folder, e.data == null ? null : e.data.clone());
        for (Entry child : st.children(e.id)) copyTree(st, a, child, id);
    }
}
