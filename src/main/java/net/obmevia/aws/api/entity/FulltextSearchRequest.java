/*
 * Builds the full-text search XML request; the criteria list, sort field, descending flag and
 * highlight markers all go in as key/value pairs after the root name search.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;

/**
 * fulltext/search: entries matching the criteria (name, content, ancestorid(s)), pagesize from
 * offset, ordered by orderby; hits are wrapped in highlightprefix / highlightsuffix.
 */
public class FulltextSearchRequest extends XmlRequest {
    /**
     * descending is an int here, while the query request takes its descending order as a boolean.
     */
    public FulltextSearchRequest(String userid, String token, int pagesize, int offset, ArrayList<Criteria> criteria,
            String orderby, int descending, String highlightprefix, String highlightsuffix) {
        super("search", "userid", userid, "token", token, "pagesize", pagesize, "offset", offset, "criteria", criteria,
                "orderby", orderby, "descending", descending, "highlightprefix", highlightprefix, "highlightsuffix",
                highlightsuffix);
    }
}
