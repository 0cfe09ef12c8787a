/*
 * Fetches the sign-in relay list from the service portal. Unlike the relay helpers, the host is
 * fixed in code rather than read from config, and only isPrivate and userid come from config.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiResponse;

/** Asks the service portal for the sign-in relays (keycloak hosts and their clients). */
public class GetRelayHelper extends BaseHelper {
    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException {
        return new ServicePortalApi("portal.drivehub.example", "https://proxy.drivehub.example/api/", config.isPrivate,
                config.userid).getRelay();
    }
}
