// Stand-in for the cloud service (local replacement, not the real service), written from the
// client's calls: the web relay (uploads, downloads, thumbnails; paths under /webrelay).
package localcloud;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

final class WebRelay {
    private WebRelay() {
    }

    static void register(LocalCloudServer s) {
        s.on("/webrelay/version", c -> c.json(LocalCloudServer.version("webrelay")));
        s.on("/webrelay/getuseravatar/*", c -> userAvatar(c, s.store()));
    }

    /**
     * /webrelay/getuseravatar/&lt;token&gt;/&lt;Base64 of "ac=&lt;account id&gt;,st=0,pv=1"&gt;.jpg: the avatar of
     * account ac for any live token; 404 when the token is dead or the account has no avatar.
     */
    private static void userAvatar(LocalCloudServer.Call c, Store st) throws Exception {
        String[] parts = c.path.split("/");
        Store.Account a = null;
        if (parts.length == 5 && st.tokenAccount(parts[3]) != null) {
            String name = parts[4].replaceAll("(?i)%3D", "=").replaceAll("\\.jpg$", "");
            for (String kv : new String(Base64.getMimeDecoder().decode(name), StandardCharsets.UTF_8).split(",")) {
                if (kv.startsWith("ac=")) {
                    try {
                        a = st.accountById(Long.parseLong(kv.substring(3).trim()));
                    } catch (NumberFormatException e) {
                        a = null;
                    }
                }
            }
        }
        byte[] image = a == null ? null : a.avatar;
        if (image == null) c.reply(404, "text/plain", "no avatar".getBytes(StandardCharsets.UTF_8));
        else c.reply(200, image.length > 0 && image[0] == (byte) 0x89 ? "image/png" : "image/jpeg", image);
    }
}
