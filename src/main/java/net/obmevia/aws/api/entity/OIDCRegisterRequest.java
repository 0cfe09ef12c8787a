/*
 * The two subscription flags are ints, not booleans, so Gson sends them as numbers, and as 0 when
 * unset.
 */
package net.obmevia.aws.api.entity;

/** oidc/register (JSON): a new account for the identity of accessToken. */
public class OIDCRegisterRequest extends JsonRequest {
    public String keycloak, accessToken, userId, email, country, birthday, language;
    public int isnewssubscribed, edmforasus;
}
