/*
 * Only userid and language are sent under resendregistrationemail; no token or password goes with
 * them.
 */
package net.obmevia.aws.api.entity;

/** member/resendregistrationemail: sends the confirmation e-mail of a new account again. */
public class ResendRegistrationEmailRequest extends XmlRequest {
    public ResendRegistrationEmailRequest(String userid, String language) {
        super("resendregistrationemail", "userid", userid, "language", language);
    }
}
