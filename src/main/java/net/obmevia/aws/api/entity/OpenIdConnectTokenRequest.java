/*
 * Collects the four values of a code exchange through setters; toForm then renders them as a
 * form-encoded body with grant_type fixed to authorization_code, so all setters must run before
 * toForm.
 */
package net.obmevia.aws.api.entity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** The authorization-code exchange at the keycloak token endpoint (form-encoded). */
public class OpenIdConnectTokenRequest {
    private String code, redirect_uri, client_secret, client_id;

    public void setCode(String code) { this.code = code; }
    public void setRedirect_uri(String redirect_uri) { this.redirect_uri = redirect_uri; }
    public void setClient_secret(String client_secret) { this.client_secret = client_secret; }
    public void setClient_id(String client_id) { this.client_id = client_id; }

    public String toForm() throws UnsupportedEncodingException {
        return "grant_type=authorization_code&code=" + enc(code) + "&redirect_uri=" + enc(redirect_uri)
                + "&client_id=" + enc(client_id) + "&client_secret=" + enc(client_secret);
    }

    private static String enc(String s) throws UnsupportedEncodingException {
        // Each value is URL-encoded as UTF-8 and a null becomes empty, so an unset code gives
        // code= rather than code=null; a space becomes +.
        return s == null ? "" : URLEncoder.encode(s, "UTF-8");
    }
}
