/*
 * Builds the changepassword XML request with user id, current password and new password, in that
 * order.
 */
package net.obmevia.aws.api.entity;

/** member/changepassword: password is the current one, newpassword the new one already hashed. */
public class ChangePasswordRequest extends XmlRequest {
    public ChangePasswordRequest(String userid, String password, String newpassword) {
        super("changepassword", "userid", userid, "password", password, "newpassword", newpassword);
    }
}
