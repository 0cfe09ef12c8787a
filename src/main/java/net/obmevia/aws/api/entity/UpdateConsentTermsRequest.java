/*
 * Carries the consent update as a JSON request whose values sit in public fields, set once by the
 * constructor.
 */
package net.obmevia.aws.api.entity;

/** member/updateconsentterms (JSON): the user accepts terms ("serviceagreement" or "privacypolicy"). */
public class UpdateConsentTermsRequest extends JsonRequest {
    public String userId, passwd, terms, keycloak, accessToken;
    /**
     * authType is an int code chosen by the caller; keycloak and accessToken are sent alongside
     * the user id and password.
     */
    public int authType;

    public UpdateConsentTermsRequest(String userId, String passwd, String terms, int authType, String keycloak,
            String accessToken) {
        this.userId = userId;
        this.passwd = passwd;
        this.terms = terms;
        this.authType = authType;
        this.keycloak = keycloak;
        this.accessToken = accessToken;
    }
}
