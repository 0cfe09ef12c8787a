/*
 * Builds a full-text query under the root sqlquery with the same parameters as the base query. It
 * then puts ancestorid after them to narrow the search to one subtree.
 */
package net.obmevia.aws.api.entity;

/** fulltext/sqlquery: a query like fulltext/query, limited to the tree under ancestorid. */
public class SqlQueryRequest extends FulltextQueryRequest {
    public SqlQueryRequest(String userid, String token, String keyword, String markid, int pagesize, int offset,
            Kind kind, String ext, String ancestorid) {
        super("sqlquery", userid, token, keyword, markid, pagesize, offset, kind, ext);
        put("ancestorid", ancestorid);
    }
}
