/*
 * Sends userid, token and the search keyword as three pairs; keyword is passed exactly as given.
 */
package net.obmevia.aws.api.entity;

/** user/searchmember: members whose id, e-mail or nickname holds keyword. */
public class SearchMemberRequest extends XmlRequest {
    public SearchMemberRequest(String userid, String token, String keyword) {
        super("searchmember", "userid", userid, "token", token, "keyword", keyword);
    }
}
