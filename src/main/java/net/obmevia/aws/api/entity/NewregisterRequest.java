/*
 * Passes the registration fields to XmlRequest as name-value pairs in a fixed order. provision is
 * a nested Provision request, and the flags are passed as booleans, leaving their text form to
 * XmlRequest.
 */
package net.obmevia.aws.api.entity;

/** member/newregister: a new account (password already hashed). */
public class NewregisterRequest extends XmlRequest {
    public NewregisterRequest(String userid, String password, String language, Provision provision,
            boolean ignorehardwaredata, boolean isaes, String country, String birthday, boolean isnewssubscribed,
            boolean edmforasus) {
        super("newregister", "userid", userid, "password", password, "language", language, "provision", provision,
                "ignorehardwaredata", ignorehardwaredata, "isaes", isaes, "country", country, "birthday", birthday,
                "isnewssubscribed", isnewssubscribed, "edmforasus", edmforasus);
    }
}
