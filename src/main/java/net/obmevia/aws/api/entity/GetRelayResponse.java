/*
 * Models the relay reply as nested classes: data holds relays, each relay a name and hosts; all
 * lists and data are final and created empty, so none is ever null.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;
import java.util.List;

/** The relays of the sign-in service: per relay name its hosts (a keycloak host with its client). */
public class GetRelayResponse extends ApiResponse {
    public static class Host {
        public String host, clientId, clientSecret;
    }

    public static class Relay {
        public String name;
        public final List<Host> hosts = new ArrayList<>();
    }

    public static class Data {
        public final List<Relay> relays = new ArrayList<>();
    }

    public final Data data = new Data();
}
