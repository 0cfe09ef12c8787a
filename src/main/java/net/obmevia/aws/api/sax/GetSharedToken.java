/*
 * Fills a GetSharedTokenResponse by element name anywhere in the reply. The token and three relay
 * lists accumulate, while the remaining hosts keep only their last value.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.GetSharedTokenResponse;

/** Reads member/getsharedtoken: token and relay hosts (repeated hosts are "@@"-joined). */
public class GetSharedToken extends ResponseHandler<GetSharedTokenResponse> {
    public GetSharedToken() {
        super(new GetSharedTokenResponse());
    }

    @Override
    protected void end(String name, String text) {
        GetSharedTokenResponse r = response;
        switch (name) {
            case "token": r.token = text; break;
            // join receives the value so far, so a second inforelay element is appended to the
            // first rather than replacing it.
            case "inforelay": r.inforelay = join(r.inforelay, text); break;
            case "webrelay": r.webrelay = join(r.webrelay, text); break;
            case "mailrelay": r.mailrelay = join(r.mailrelay, text); break;
            case "searchserver": r.searchserver = text; break;
            case "mediarelay": r.mediarelay = text; break;
            case "jobrelay": r.jobrelay = text; break;
        }
    }
}
