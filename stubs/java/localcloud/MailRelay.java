// Stand-in for the cloud service (local replacement, not the real service), written from the
// client's calls: the mail relay (share notifications; paths under /mailrelay).
package localcloud;

final class MailRelay {
    private MailRelay() {
    }

    static void register(LocalCloudServer s) {
        s.on("/mailrelay/version", c -> c.json(LocalCloudServer.version("mailrelay")));
    }
}
