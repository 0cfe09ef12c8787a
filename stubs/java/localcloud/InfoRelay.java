// Stand-in for the cloud service (local replacement, not the real service), written from the
// client's calls: the info relay (folders, files, shares; bare host, bare paths).
package localcloud;

final class InfoRelay {
    private InfoRelay() {
    }

    static void register(LocalCloudServer s) {
        s.on("/version", c -> c.json(LocalCloudServer.version("inforelay")));
    }
}
