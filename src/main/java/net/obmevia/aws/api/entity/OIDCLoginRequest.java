/*
 * authType is a primitive int, so Gson always sends it, as 0 when unset, unlike the string fields,
 * which are left out when null.
 */
package net.obmevia.aws.api.entity;

/** oidc/login (JSON): signs userId in with an access token of the keycloak host. */
public class OIDCLoginRequest extends JsonRequest {
    public String userId, hashpwd, keycloak, accessToken;
    public int authType;
}
