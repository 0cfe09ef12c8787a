/*
 * Collects the members of a search reply. Each member start adds a fresh SearchMember to
 * response.data and makes it current, and each child ending directly inside a member sets the
 * matching field of the current one.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.SearchMember;
import net.obmevia.aws.api.entity.SearchMemberListResponse;

import org.xml.sax.Attributes;

/** Reads user/searchmember: one member{userid, accountid, nickname, email} per member found. */
public class SearchMemberList extends ResponseHandler<SearchMemberListResponse> {
    private SearchMember member;

    public SearchMemberList() {
        super(new SearchMemberListResponse());
    }

    @Override
    protected void start(String name, Attributes attributes) {
        if (name.equals("member")) response.data.add(member = new SearchMember());
    }

    @Override
    protected void end(String name, String text) {
        // Only direct children of member are taken, so a same-named element elsewhere, or any
        // element before the first member, is ignored.
        if (member == null || !parent().equals("member")) return;
        switch (name) {
            case "userid": member.userId = text; break;
            case "accountid": member.accountId = text; break;
            case "nickname": member.nickname = text; break;
            case "email": member.email = text; break;
        }
    }
}
