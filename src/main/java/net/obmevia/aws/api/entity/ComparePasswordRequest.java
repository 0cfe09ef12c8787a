/*
 * Builds the comparepassword XML request for one shared folder or file.
 */
package net.obmevia.aws.api.entity;

/** fsentry/comparepassword: checks the password of a shared folder or file. */
public class ComparePasswordRequest extends XmlRequest {
    public ComparePasswordRequest(String userid, String token, boolean isfolder, String id, String password) {
        // isfolder tells whether id names a folder or a file; the password is passed on as given.
        super("comparepassword", "userid", userid, "token", token, "isfolder", isfolder, "id", id, "password",
                password);
    }
}
