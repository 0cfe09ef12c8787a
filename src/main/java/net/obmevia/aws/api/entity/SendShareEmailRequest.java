/*
 * Carries no userid or token pair. Senders and receivers go in as whole ArrayList values, so
 * several of each fit in one request, and their encoding into the request is left to XmlRequest.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;

/** mailrelay/sendshareemail: tells the receivers (and senders) about a share, with template templateid. */
public class SendShareEmailRequest extends XmlRequest {
    public SendShareEmailRequest(String locale, String templateid, String entryname, String shareurl,
            ArrayList<String> senderuserid, ArrayList<String> receiveruserid) {
        super("sendshareemail", "locale", locale, "templateid", templateid, "entryname", entryname, "shareurl",
                shareurl, "senderuserid", senderuserid, "receiveruserid", receiveruserid);
    }
}
