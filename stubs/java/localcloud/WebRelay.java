// Stand-in for the cloud service (local replacement, not the real service), written from the
// client's calls: the web relay (uploads, downloads, thumbnails; paths under /webrelay).
package localcloud;

final class WebRelay {
    private WebRelay() {
    }

    static void register(LocalCloudServer s) {
        s.on("/webrelay/version", c -> c.json(LocalCloudServer.version("webrelay")));
    }
}
