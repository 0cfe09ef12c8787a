package net.obmevia.aws.api.entity;

/** Ends the keycloak session (openid-connect/logout). */
public class OIDCLogoutRequest extends JsonRequest {
}
