/*
 * Holds the new token and that area's relay hosts as public strings with getters; getMailRelay and
 * getJobRelay are capitalized differently from their fields.
 */
package net.obmevia.aws.api.entity;

/** A token for another service area of the signed-in account, with that area's hosts. */
public class GetSharedTokenResponse extends ApiResponse {
    /**
     * Hosts are kept as plain strings; none is parsed or checked here.
     */
    public String token, inforelay, webrelay, mailrelay, searchserver, mediarelay, jobrelay;

    public String getToken() { return token; }
    public String getInforelay() { return inforelay; }
    public String getWebrelay() { return webrelay; }
    public String getMailRelay() { return mailrelay; }
    public String getSearchserver() { return searchserver; }
    public String getMediarelay() { return mediarelay; }
    public String getJobRelay() { return jobrelay; }
}
