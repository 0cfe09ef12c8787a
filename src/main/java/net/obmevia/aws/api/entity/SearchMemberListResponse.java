/*
 * data is final and starts empty, so getData never returns null, even when no members are found.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;
import java.util.List;

public class SearchMemberListResponse extends ApiResponse {
    public final List<SearchMember> data = new ArrayList<>();

    public List<SearchMember> getData() { return data; }
}
