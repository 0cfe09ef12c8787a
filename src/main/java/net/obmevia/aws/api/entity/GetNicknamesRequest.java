/*
 * Builds the getnicknames XML request; the user ids to look up go in as one list value.
 */
package net.obmevia.aws.api.entity;

import java.util.List;

/** user/getnicknames: the nickname of each user id. */
public class GetNicknamesRequest extends XmlRequest {
    public GetNicknamesRequest(String userid, String token, List<String> id) {
        super("getnicknames", "userid", userid, "token", token, "id", id);
    }
}
