/*
 * Keeps access_token and refresh_token from the token reply, matching the names with their
 * underscores intact. Every other key is ignored, and a repeated key overwrites the earlier value.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.OpenIdConnectTokenResponse;

/** Reads the JSON reply of the keycloak token endpoint (access_token, refresh_token). */
public class OpenIdConnectToken extends ResponseHandler<OpenIdConnectTokenResponse> {
    public OpenIdConnectToken() {
        super(new OpenIdConnectTokenResponse());
    }

    @Override
    protected void end(String name, String text) {
        if (name.equals("access_token")) response.access_token = text;
        else if (name.equals("refresh_token")) response.refresh_token = text;
    }
}
