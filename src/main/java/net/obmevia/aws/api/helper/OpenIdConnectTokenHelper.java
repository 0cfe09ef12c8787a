/*
 * Exchanges an authorization code for tokens at the keycloak relay held in config, forwarding a
 * caller-built OpenIdConnectTokenRequest unchanged.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.KeycloakApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.OpenIdConnectTokenRequest;

/** Exchanges an authorization code at config's keycloak relay for access and refresh tokens. */
public class OpenIdConnectTokenHelper extends BaseHelper {
    private final OpenIdConnectTokenRequest request;

    public OpenIdConnectTokenHelper(OpenIdConnectTokenRequest request) {
        this.request = request;
    }

    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException {
        // The host comes from config.getKeycloakRelay(), so config must already hold the relay
        // before this runs; the request itself carries no host.
        return new KeycloakApi(config.getKeycloakRelay(), "https://proxy.drivehub.example/api/", config.isPrivate,
                config.userid).openIdConnectToken(request);
    }
}
