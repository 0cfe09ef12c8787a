/*
 * Carries a single pair, type, under the command name status; no user id or token is sent.
 */
package net.obmevia.aws.api.entity;

/** mailrelay/status: whether the mail relay sends mails of a type (e.g. "sharing"). */
public class MailRelayStatusRequest extends XmlRequest {
    public MailRelayStatusRequest(String type) {
        super("status", "type", type);
    }
}
