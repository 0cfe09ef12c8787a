/*
 * Adds only the host name to what ApiResponse already carries.
 */
package net.obmevia.aws.api.entity;

/** A keycloak host that answered (status 0), or the last one tried with its HTTP code. */
public class KeycloakHostResponse extends ApiResponse {
    public String host;
}
