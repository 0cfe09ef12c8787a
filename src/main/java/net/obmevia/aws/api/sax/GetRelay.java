/*
 * Walks the relays array. start adds a Relay for each relays item and a Host to the current relay
 * for each hosts item, and end fills those two objects from keys whose direct parent is relays or
 * hosts.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.GetRelayResponse;

import org.xml.sax.Attributes;

/** Reads the JSON reply of oidc/relay: data{relays[{name, hosts[{host, clientId, clientSecret}]}]}. */
public class GetRelay extends ResponseHandler<GetRelayResponse> {
    private GetRelayResponse.Relay relay;
    /**
     * Null until the first hosts item inside a relay, so host keys that come before that are
     * skipped.
     */
    private GetRelayResponse.Host host;

    public GetRelay() {
        super(new GetRelayResponse());
    }

    @Override
    protected void start(String name, Attributes attributes) {
        if (name.equals("relays")) response.data.relays.add(relay = new GetRelayResponse.Relay());
        else if (name.equals("hosts") && relay != null) relay.hosts.add(host = new GetRelayResponse.Host());
    }

    @Override
    protected void end(String name, String text) {
        String parent = parent();
        if (parent.equals("relays") && name.equals("name")) relay.name = text;
        else if (parent.equals("hosts") && host != null) {
            // Keys are compared with lowercase names such as clientid and clientsecret.
            if (name.equals("host")) host.host = text;
            else if (name.equals("clientid")) host.clientId = text;
            else if (name.equals("clientsecret")) host.clientSecret = text;
        }
    }
}
