// Stand-in for the cloud service (local replacement, not the real service), written from the
// client's calls: the mail relay (share notifications; paths under /mailrelay). Mails go to the
// store's outbox, as the service's other mails do.
package localcloud;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

import localcloud.LocalCloudServer.Call;
import localcloud.Store.Account;

final class MailRelay {
    /** The only kind of mail this relay sends. */
    static final String SHARING = "sharing";

    private MailRelay() {
    }

    static void register(LocalCloudServer s) {
        Store st = s.store();
        s.on("/mailrelay/version", c -> c.json(LocalCloudServer.version("mailrelay")));
        s.on("/mailrelay/status", c -> c.xml(new Wire.Doc("mailrelay")
                .el("status", SHARING.equals(c.p("type")) ? ServiceGateway.OK : ServiceGateway.AUTH_FAILED)));
        s.on("/mailrelay/sendshareemail", c -> sendShareMail(c, st));
    }

    /**
     * sendshareemail{locale, templateid, entryname, shareurl, senderuserid*, receiveruserid*}: one
     * mail to each receiver, naming the senders, the entry and its link. None is sent when a
     * receiver or sender has no account.
     */
    private static void sendShareMail(Call c, Store st) throws Exception {
        List<Account> senders = accounts(c, st, "senderuserid"), receivers = accounts(c, st, "receiveruserid");
        if (senders == null || receivers == null || receivers.isEmpty()) {
            c.xml(new Wire.Doc("sendshareemail").el("status", ServiceGateway.NO_ACCOUNT));
            return;
        }
        StringBuilder from = new StringBuilder();
        for (Account a : senders) from.append(from.length() == 0 ? "" : ", ").append(a.userid);
        for (Account to : receivers) {
            st.send(to, c.p("templateid") + ": " + c.p("entryname"),
                    from + " / " + c.p("entryname") + "\n" + c.p("shareurl"));
        }
        c.xml(new Wire.Doc("sendshareemail").el("status", ServiceGateway.OK));
    }

    /** The accounts of every element of that name, or null when one names no account. */
    private static List<Account> accounts(Call c, Store st, String name) throws Exception {
        NodeList ids = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(c.body())).getElementsByTagName(name);
        List<Account> out = new ArrayList<>();
        for (int i = 0; i < ids.getLength(); i++) {
            Account a = st.account(ids.item(i).getTextContent());
            if (a == null) return null;
            out.add(a);
        }
        return out;
    }
}
