/*
 * The field names keep the underscores of the standard OAuth token response keys.
 */
package net.obmevia.aws.api.entity;

public class OpenIdConnectTokenResponse extends ApiResponse {
    public String access_token, refresh_token;
}
