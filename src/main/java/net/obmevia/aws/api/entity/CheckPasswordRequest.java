/*
 * Builds the checkpassword XML request from user id, token and the share URI suri.
 */
package net.obmevia.aws.api.entity;

/** fsentry/checkpassword: whether the share behind suri asks for a password. */
public class CheckPasswordRequest extends XmlRequest {
    public CheckPasswordRequest(String userid, String token, String suri) {
        super("checkpassword", "userid", userid, "token", token, "suri", suri);
    }
}
