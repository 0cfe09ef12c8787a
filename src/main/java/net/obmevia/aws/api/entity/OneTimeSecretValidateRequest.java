/*
 * Gson sends userId, idp and oneTimeSecret under those exact field names.
 */
package net.obmevia.aws.api.entity;

/** member/onetimesecret/validate (JSON): turns the secret of oidc/login into a token. */
public class OneTimeSecretValidateRequest extends JsonRequest {
    public String userId, idp, oneTimeSecret;
}
