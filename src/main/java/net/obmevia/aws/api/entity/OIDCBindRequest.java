/*
 * Gson sends userId, keycloak and accessToken as JSON properties with those exact names.
 */
package net.obmevia.aws.api.entity;

/** oidc/bind (JSON): binds the identity of accessToken to the account userId. */
public class OIDCBindRequest extends JsonRequest {
    public String userId, keycloak, accessToken;
}
