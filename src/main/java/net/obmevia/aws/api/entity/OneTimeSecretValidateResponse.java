/*
 * The classes nest: each relay lists its hosts, and the package lists its features, each of which
 * carries name-value properties. All lists and the package object start empty rather than null, so
 * a reader can walk them without null checks.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;
import java.util.List;

/** The token of an OIDC sign-in, the relay hosts by name, and the package with its features. */
public class OneTimeSecretValidateResponse extends ApiResponse {
    public static class Relay {
        public String name;
        public final List<String> hosts = new ArrayList<>();
    }

    public static class Property {
        public String name, value;
    }

    public static class Feature {
        public String name;
        public boolean isEnable;
        public final List<Property> properties = new ArrayList<>();
    }

    public static class Package {
        public String display, capacity, expire, packageAttrs;
        /**
         * maxFileSize is a long, so sizes above the int range still fit.
         */
        public long maxFileSize;
        public int shareGroup;
        public final List<Feature> featureList = new ArrayList<>();
    }

    public String userId, token, refreshTicket;
    public final List<Relay> relays = new ArrayList<>();
    public final Package packageinfo = new Package();
}
