/*
 * Every call reads the property afresh and never caches it, so a change at run time takes effect
 * on the next request. target builds the rewritten URL, and open adds the header on top of it.
 */
package net.obmevia.aws.api;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * The one place that reads the system property cloud.server (for example "127.0.0.1:8443").
 * When it is set, every service request, from BaseApi and from api.client.HttpRequester, goes to
 * https://&lt;cloud.server&gt; with the original path and query (a path prefix that the host value
 * carries, such as "/sg" in "x.example/sg", is part of that path and stays), and the original
 * host (host[:port] as the code named it) travels in the header X-Cloud-Host. When it is not
 * set, requests go where the code sends them.
 */
public final class ServiceHosts {
    public static final String PROPERTY = "cloud.server";
    public static final String HEADER = "X-Cloud-Host";

    private ServiceHosts() {
    }

    /** The replacement server as host:port, or null when requests go to the named hosts. */
    public static String server() {
        String server = System.getProperty(PROPERTY);
        return server == null || server.trim().isEmpty() ? null : server.trim();
    }

    /** The URL a request for url really goes to. */
    public static URL target(String url) throws MalformedURLException {
        URL original = new URL(url);
        String server = server();
        return server == null ? original : new URL("https://" + server + original.getFile());
    }

    /** Opens a connection for url (see the class comment); callers then set method and headers. */
    public static URLConnection open(String url) throws IOException {
        URLConnection connection = target(url).openConnection();
        if (server() != null) {
            // getAuthority keeps any port, so x.example:8080 is sent as it is; when no override
            // server is set, no header is added.
            connection.setRequestProperty(HEADER, new URL(url).getAuthority());
        }
        return connection;
    }
}
