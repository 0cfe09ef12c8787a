/*
 * Asks a keycloak host who owns an access token; the caller builds the GetUserStateRequest, and
 * this class only routes it.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.KeycloakApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetUserStateRequest;

/** Asks the keycloak host of the request who its access token belongs to. */
public class GetUserStateHelper extends BaseHelper {
    private final GetUserStateRequest request;

    public GetUserStateHelper(GetUserStateRequest request) {
        this.request = request;
    }

    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException {
        // The host comes from request.host rather than config, so each request decides where it is
        // sent, and config adds only isPrivate and userid.
        return new KeycloakApi(request.host, "https://proxy.drivehub.example/api/", config.isPrivate, config.userid)
                .getUserState(request);
    }
}
