/*
 * Builds an updatelogin XML request: the current userid and password authorize it, and the new
 * values follow in the order written. Any null value is dropped from the XML by XmlRequest.
 */
package net.obmevia.aws.api.entity;

/** member/updatelogin: replaces the sign-in id, password, e-mail and language of userid. */
public class UpdateLoginRequest extends XmlRequest {
    public UpdateLoginRequest(String userid, String password, String newuserid, String newpassword, String email,
            String language) {
        super("updatelogin", "userid", userid, "password", password, "newuserid", newuserid, "newpassword", newpassword,
                "email", email, "language", language);
    }
}
