/*
 * Builds the request with the root element aaa and three elements, userid, accesscode and time,
 * written as given.
 */
package net.obmevia.aws.api.entity.home.request;

import net.obmevia.aws.api.entity.XmlRequest;

/** member/listattachablemember: the members an access code may attach. */
public class ListattachablememberRequest extends XmlRequest {
    public ListattachablememberRequest(String userid, String accesscode, String time) {
        super("aaa", "userid", userid, "accesscode", accesscode, "time", time);
    }
}
