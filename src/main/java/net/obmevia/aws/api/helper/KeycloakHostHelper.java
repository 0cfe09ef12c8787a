/*
 * Tries each candidate keycloak host in list order and returns the realm reply of the first one
 * that answers with status 0. Otherwise it throws an IOException, so callers always get either a
 * good reply or an exception.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.KeycloakApi;
import net.obmevia.aws.api.entity.ApiResponse;

/** Picks the first of hosts whose keycloak realm answers; the reply names it in host. */
public class KeycloakHostHelper extends BaseHelper {
    private final ArrayList<String> hosts;

    public KeycloakHostHelper(ArrayList<String> hosts) {
        this.hosts = hosts;
    }

    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException {
        // Preset so that an empty list, or hosts that all reply with a non-zero status, still ends
        // in a thrown IOException.
        IOException failure = new IOException("no keycloak host");
        for (String host : hosts) {
            try {
                ApiResponse response = new KeycloakApi(host, "https://proxy.drivehub.example/api/", config.isPrivate,
                        config.userid).realm();
                // A non-zero status skips to the next host and leaves failure as it was; for
                // example, if host A replies 3 and B replies 0, B's reply is returned.
                if (response.getStatus() == 0) return response;
            } catch (IOException e) {
                // Only the most recent exception is kept: if A throws and B replies 3, A's
                // exception is the one thrown.
                failure = e;
            }
        }
        throw failure;
    }
}
