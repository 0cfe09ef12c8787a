// Stand-in for the cloud service (local replacement, not the real service), written from the
// client's calls: the web relay's preview calls (FileConvertTask and PreviewUrlTask's
// convertformat, the older preview screen's full-text companion). The preview file a conversion
// names is fetched through /webrelay/directdownload (Downloads) with queryMode=pft.
package localcloud;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;

import localcloud.LocalCloudServer.Call;
import localcloud.Store.Account;
import localcloud.Store.Entry;

final class Previews {
    /** What the client's viewers show as they are: PDF (the page viewer), text and images. */
    private static final String SHOWN_AS_IS = ".*\\.(pdf|txt|csv|html|htm|jpe?g|png|gif|bmp)";
    /** The status for a file this stand-in cannot convert (office formats). */
    static final int UNSUPPORTED_FORMAT = 251;

    private Previews() {
    }

    static void register(LocalCloudServer s) {
        s.on("/webrelay/convertformat", c -> convertFormat(c, s.store()));
        s.on("/webrelay/getfulltextcompanion/*", c -> fullTextCompanion(c, s.store()));
    }

    /** The token's account's file fi, or null. */
    private static Entry file(Account a, Store st, String fi) {
        Entry e;
        try {
            e = st.entry(Long.parseLong(String.valueOf(fi).trim()));
        } catch (NumberFormatException ex) {
            return null;
        }
        return e == null || e.folder || a == null || !e.owner.equalsIgnoreCase(a.userid) ? null : e;
    }

    /**
     * POST /webrelay/convertformat/?tk=&amp;fi=&amp;ve=&amp;dis= (root convertformat): the preview
     * file of fi, as fileid and version. A file the viewers show as it is is its own preview file;
     * any other type answers UNSUPPORTED_FORMAT.
     */
    private static void convertFormat(Call c, Store st) throws Exception {
        Account a = st.tokenAccount(c.p("tk"));
        Wire.Doc x = new Wire.Doc("convertformat");
        Entry e = file(a, st, c.p("fi"));
        if (a == null) x.el("status", ServiceGateway.AUTH_FAILED);
        else if (e == null) x.el("status", InfoRelay.NO_ENTRY);
        else if (!e.name.toLowerCase(Locale.ROOT).matches(SHOWN_AS_IS)) x.el("status", UNSUPPORTED_FORMAT);
        else x.el("status", ServiceGateway.OK).el("fileid", e.id).el("version", 1);
        c.xml(x);
    }

    /**
     * /webrelay/getfulltextcompanion/&lt;token&gt;/&lt;Base64 of "fi=&lt;id&gt;,pv=1,k=0"&gt;.txt: the text
     * of file fi (its bytes when they are UTF-8 text); 404 for a file with no text.
     */
    private static void fullTextCompanion(Call c, Store st) throws Exception {
        String[] parts = c.path.split("/");
        Account a = parts.length == 5 ? st.tokenAccount(parts[3]) : null;
        String fi = null;
        if (a != null) {
            String name = parts[4].replaceAll("(?i)%3D", "=").replaceAll("\\.txt$", "");
            for (String kv : new String(Base64.getMimeDecoder().decode(name), StandardCharsets.UTF_8).split(",")) {
                if (kv.startsWith("fi=")) fi = kv.substring(3);
            }
        }
        Entry e = file(a, st, fi);
        byte[] data = e == null || e.data == null ? new byte[0] : e.data;
        try {
            StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(data));
        } catch (CharacterCodingException ex) {
            e = null;
        }
        if (e == null) c.reply(404, "text/plain", "no text".getBytes(StandardCharsets.UTF_8));
        else c.reply(200, "text/plain; charset=UTF-8", data);
    }
}
