// Stand-in for the cloud service (local replacement, not the real service), written from the
// client's calls: the web relay's file downloads (the app's Downloader, DownloadTask, preview
// loaders) under /webrelay/directdownload.
package localcloud;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import localcloud.LocalCloudServer.Call;
import localcloud.Store.Account;
import localcloud.Store.Entry;

final class Downloads {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private Downloads() {
    }

    static void register(LocalCloudServer s) {
        s.on("/webrelay/directdownload/*", c -> directDownload(c, s.store()));
    }

    /**
     * /webrelay/directdownload/&lt;token&gt;/?dis=&amp;fi=&lt;file id&gt;&amp;pv=0|1[&amp;ve=N]: the bytes of the
     * token's account's file fi (its version N when given, else the head; with queryMode=pft its
     * preview file), with Content-Length; a Range (or the client's Content-Range)
     * header "bytes=a-b" gets 206 and that part. 403 for a dead token, 404 for no such file.
     */
    private static void directDownload(Call c, Store st) throws Exception {
        String[] parts = c.path.split("/");
        Account a = parts.length >= 4 ? st.tokenAccount(parts[3]) : null;
        if (a == null) {
            c.reply(403, "text/plain", "token expired".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Entry e;
        try {
            e = st.entry(Long.parseLong(String.valueOf(c.p("fi")).trim()));
        } catch (NumberFormatException ex) {
            e = null;
        }
        if (e == null || e.folder || !e.owner.equalsIgnoreCase(a.userid)) {
            c.reply(404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int ve = number(c.p("ve"));
        if (ve > e.versions.size() + 1) {
            c.reply(404, "text/plain", "no such version".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] data = ve > 0 && ve <= e.versions.size() ? e.versions.get(ve - 1).data : e.data;
        if (data == null) data = new byte[0];
        if ("pft".equals(c.p("queryMode"))) data = Previews.previewFile(e.name, data);
        String range = c.header("Range") != null ? c.header("Range") : c.header("Content-Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches() && !m.group(1).isEmpty()) {
            int from = (int) Math.min(Long.parseLong(m.group(1)), data.length);
            int to = m.group(2).isEmpty() ? data.length - 1 : (int) Math.min(Long.parseLong(m.group(2)), data.length - 1L);
            c.ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            c.reply(206, "application/octet-stream", Arrays.copyOfRange(data, from, Math.max(from, to + 1)));
            return;
        }
        c.ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + e.name.replace("\"", "") + "\"");
        c.reply(200, "application/octet-stream", data);
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
