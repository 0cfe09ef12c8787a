// Stand-in for the cloud service (local replacement, not the real service), written from the
// client's calls: the web relay's preview calls (FileConvertTask and PreviewUrlTask's
// convertformat, the older preview screen's full-text companion). The preview file a conversion
// names is fetched through /webrelay/directdownload (Downloads) with queryMode=pft. The service's
// converter (a renderer) is a plain stand-in: an Office document's preview is a one-page PDF of
// the text of its body parts.
package localcloud;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import localcloud.LocalCloudServer.Call;
import localcloud.Store.Account;
import localcloud.Store.Entry;

final class Previews {
    /** What the client's viewers show as they are: PDF (the page viewer), text and images. */
    private static final String SHOWN_AS_IS = ".*\\.(pdf|txt|csv|html|htm|jpe?g|png|gif|bmp)";
    /** The parts of an Office package (OOXML, ODF) that hold its body's text. */
    private static final String BODY_PARTS = "word/document\\.xml|xl/sharedStrings\\.xml|ppt/slides/slide\\d+\\.xml|content\\.xml";
    /** The status for a file this stand-in cannot convert (neither shown as it is nor an Office package). */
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
     * file of fi, as fileid and version (its head). A file the viewers show as it is is its own
     * preview file, an Office document gets a PDF of its text (previewFile); any other file
     * answers UNSUPPORTED_FORMAT.
     */
    private static void convertFormat(Call c, Store st) throws Exception {
        Account a = st.tokenAccount(c.p("tk"));
        Wire.Doc x = new Wire.Doc("convertformat");
        Entry e = file(a, st, c.p("fi"));
        if (a == null) x.el("status", ServiceGateway.AUTH_FAILED);
        else if (e == null) x.el("status", InfoRelay.NO_ENTRY);
        else if (!e.name.toLowerCase(Locale.ROOT).matches(SHOWN_AS_IS) && documentText(e.data) == null) x.el("status", UNSUPPORTED_FORMAT);
        else x.el("status", ServiceGateway.OK).el("fileid", e.id).el("version", e.versions.size() + 1);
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

    /** The preview file of a file named name with these bytes: the bytes themselves, or the PDF of an Office document's text. */
    static byte[] previewFile(String name, byte[] data) {
        String text = name.toLowerCase(Locale.ROOT).matches(SHOWN_AS_IS) ? null : documentText(data);
        return text == null ? data : pdf(text);
    }

    /** The text of an Office package's body parts, a line a paragraph (or cell); null for a file that is none. */
    private static String documentText(byte[] data) {
        StringBuilder xml = new StringBuilder();
        boolean office = false;
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data == null ? new byte[0] : data))) {
            for (ZipEntry z; (z = zip.getNextEntry()) != null; ) {
                if (!z.getName().matches(BODY_PARTS)) continue;
                office = true;
                xml.append(new String(zip.readAllBytes(), StandardCharsets.UTF_8)).append('\n');
            }
        } catch (IOException ex) {
            return null;
        }
        if (!office) return null;
        StringBuilder text = new StringBuilder();
        for (String line : xml.toString().replaceAll("</(w:p|a:p|text:p|text:h|si)>", "\n").replaceAll("<[^>]*>", "").split("\n")) {
            line = line.trim().replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
            if (!line.isEmpty()) text.append(line).append('\n');
        }
        return text.toString();
    }

    /** A one-page PDF that shows the lines of text in a standard font. */
    private static byte[] pdf(String text) {
        StringBuilder content = new StringBuilder("BT /F1 11 Tf 14 TL 56 780 Td\n");
        for (String line : text.split("\n")) content.append('(').append(line.replaceAll("([()\\\\])", "\\\\$1")).append(") Tj T*\n");
        String stream = content.append("ET").toString();
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + stream.getBytes(StandardCharsets.UTF_8).length + " >>\nstream\n" + stream + "\nendstream"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("%PDF-1.4\n".getBytes(StandardCharsets.US_ASCII));
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            out.writeBytes(((i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n").getBytes(StandardCharsets.UTF_8));
        }
        int start = out.size();
        out.writeBytes((xref + "trailer << /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n")
                .getBytes(StandardCharsets.US_ASCII));
        return out.toByteArray();
    }
}
