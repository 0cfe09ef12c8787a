/*
 * host is transient, so serialization that honors the modifier leaves it out, while accesstoken
 * stays in.
 */
package net.obmevia.aws.api.entity;

/** oidc/userstate (JSON, at the keycloak host "host"): who the access token belongs to. */
public class GetUserStateRequest extends JsonRequest {
    public transient String host;
    public String accesstoken;
}
