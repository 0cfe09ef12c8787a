// Stand-in for the cloud service (local replacement, not the real service), written from the
// client's calls: the search server (paths under /fulltext).
package localcloud;

final class SearchServer {
    private SearchServer() {
    }

    static void register(LocalCloudServer s) {
        s.on("/fulltext/version", c -> c.json(LocalCloudServer.version("searchserver")));
    }
}
