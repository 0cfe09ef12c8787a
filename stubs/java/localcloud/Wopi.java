// Stand-in for the cloud service (local replacement, not the real service), written from the
// client's calls: the WOPI service (online office documents) beside the gateway: the client
// turns ".../sg/" into ".../wopi" (a gateway given as ".../sg" keeps it, and "/sg/version" answers).
package localcloud;

final class Wopi {
    private Wopi() {
    }

    static void register(LocalCloudServer s) {
        s.on("/wopi/version", c -> c.json(LocalCloudServer.version("wopi")));
    }
}
