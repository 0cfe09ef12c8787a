// Stand-in for the cloud service (local replacement, not the real service), written from the
// client's calls: new documents sent whole to the web relay (directupload), and the WOPI
// service's web-office links (getDocumentLink), with the page such a link opens.
package localcloud;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import localcloud.LocalCloudServer.Call;
import localcloud.Store.Account;
import localcloud.Store.Entry;

final class Documents {
    static final int TOO_LARGE = 221;
    static final int NO_SPACE = 224;
    static final int NO_RIGHT = 245;

    private Documents() {
    }

    static void register(LocalCloudServer s) {
        Store st = s.store();
        s.on("/webrelay/directupload", c -> directUpload(c, st));
        // the client's wopi host is the gateway's with "/sg/" made "/wopi"; a gateway given as ".../sg" keeps "/sg"
        s.on("/wopi/getdocumentlink", c -> documentLink(c, st));
        s.on("/sg/getdocumentlink", c -> documentLink(c, st));
        s.on("/wopi/office/*", c -> officePage(c, st));
    }

    /**
     * /webrelay/directupload/?tk&pa&na(Base64 of the name)&at&ar&igw&uid&dis, the file as the body:
     * stores it as a new file in folder pa; on a name clash ar=1 names it "name (n).ext", else the
     * file of that name takes the new bytes. Replies the file's id.
     */
    private static void directUpload(Call c, Store st) throws Exception {
        Account a = st.tokenAccount(c.p("tk"));
        Entry folder = a == null ? null : InfoRelay.ownFolder(st, a, String.valueOf(c.p("pa")));
        byte[] data = c.body();
        int status = a == null ? ServiceGateway.AUTH_FAILED : folder == null ? InfoRelay.NO_ENTRY : folder.backup ? NO_RIGHT
                : data.length > a.maxFileSizeMb * 1024 * 1024 ? TOO_LARGE
                : st.usedBytes(a.userid) + data.length > a.capacityMb * 1024 * 1024 ? NO_SPACE : ServiceGateway.OK;
        Wire.Doc x = new Wire.Doc("directupload").el("status", status);
        if (status == ServiceGateway.OK) {
            String name = new String(Base64.getMimeDecoder().decode(c.p("na")), StandardCharsets.UTF_8).trim();
            Entry same = named(st, folder.id, name);
            if (same != null && !"1".equals(c.p("ar"))) {
                same.data = data;
                same.created = System.currentTimeMillis();
                x.el("fileid", same.id);
            } else {
                int dot = name.lastIndexOf('.') > 0 ? name.lastIndexOf('.') : name.length();
                String free = name;
                for (int n = 1; named(st, folder.id, free) != null; n++) {
                    free = name.substring(0, dot) + " (" + n + ")" + name.substring(dot);
                }
                x.el("fileid", st.addEntry(a.userid, folder.id, free, false, data));
            }
        }
        c.xml(x);
    }

    private static Entry named(Store st, long parent, String name) {
        for (Entry e : st.children(parent)) {
            if (e.name.equalsIgnoreCase(name)) return e;
        }
        return null;
    }

    /**
     * getDocumentLink (JSON token, sid, fileId, locale, type "edit" or "view"): the link to the
     * web-office page of one of the account's files, as {status, url}.
     */
    private static void documentLink(Call c, Store st) throws Exception {
        Account a = ServiceGateway.tokenAccount(c, st);
        Entry file = a == null ? null : ownFile(st, a, c.p("fileId"));
        String type = c.p("type");
        Wire.Doc x = new Wire.Doc("getdocumentlink").el("status", a == null ? ServiceGateway.AUTH_FAILED
                : file == null ? InfoRelay.NO_ENTRY : ServiceGateway.OK);
        if (file != null) {
            x.el("url", c.origin() + "/wopi/office/" + file.id + "?type=" + enc(type == null ? "view" : type)
                    + "&locale=" + enc(String.valueOf(c.p("locale"))) + "&access_token=" + enc(c.p("token")));
        }
        c.json(x);
    }

    /** The page a document link opens: the file's name and the mode, for a live access token. */
    private static void officePage(Call c, Store st) throws Exception {
        Account a = st.tokenAccount(c.p("access_token"));
        Entry file = a == null ? null : ownFile(st, a, c.path.substring(c.path.lastIndexOf('/') + 1));
        if (file == null) {
            c.reply(404, "text/plain", "no such document".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // The page holds only the file's name and the requested mode, never the file's contents,
        // whereas a web-office link from a WOPI service opens the document itself in a viewer or
        // editor.
        String html = "<!DOCTYPE html><html><head><title>" + Wire.esc(file.name) + "</title></head><body><h1>"
                + Wire.esc(file.name) + "</h1><p>" + Wire.esc(String.valueOf(c.p("type"))) + "</p></body></html>";
        c.reply(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static Entry ownFile(Store st, Account a, String id) {
        Entry e;
        try {
            e = st.entry(Long.parseLong(String.valueOf(id).trim()));
        } catch (NumberFormatException ex) {
            return null;
        }
        return e != null && !e.folder && e.owner.equalsIgnoreCase(a.userid) ? e : null;
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
