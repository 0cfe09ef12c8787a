/*
 * Builds the aclsvalidate XML request from alternating name/value pairs handed to XmlRequest.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;

/** fsentry/aclsvalidate: whether the entry at path may be shared with each user. */
public class AclsValidateRequest extends XmlRequest {
    public AclsValidateRequest(String userid, String token, String path, boolean isfolder,
            ArrayList<String> shareforuserid) {
        // Names and values alternate; shareforuserid hands over a whole list of user ids as one
        // value.
        super("aclsvalidate", "userid", userid, "token", token, "path", path, "isfolder", isfolder, "shareforuserid",
                shareforuserid);
    }
}
