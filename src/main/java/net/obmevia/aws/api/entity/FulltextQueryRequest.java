/*
 * Builds a full-text query XML request; the public constructor fixes the root name query, while
 * the protected one lets a subclass reuse the same keys under another root.
 */
package net.obmevia.aws.api.entity;

/**
 * fulltext/query: entries whose name holds keyword (or that carry markid, for starred ones), of
 * one kind and extension, pagesize entries from offset; by relevance unless orderbytime.
 */
public class FulltextQueryRequest extends XmlRequest {
    public enum Kind { FILE, FOLDER }

    public FulltextQueryRequest(String userid, String token, String keyword, String markid, int pagesize, int offset,
            Kind kind, String ext) {
        this("query", userid, token, keyword, markid, pagesize, offset, kind, ext);
    }

    protected FulltextQueryRequest(String root, String userid, String token, String keyword, String markid,
            int pagesize, int offset, Kind kind, String ext) {
        // kind is passed as a number: null stays null, FOLDER becomes 1 and FILE becomes 2; for
        // example Kind.FILE puts 2 under the kind key.
        super(root, "userid", userid, "token", token, "keyword", keyword, "markid", markid, "pagesize", pagesize,
                "offset", offset, "kind", kind == null ? null : kind == Kind.FOLDER ? 1 : 2, "ext", ext);
    }

    /**
     * Optional sort keys, added after construction through put.
     */
    public void setOrderByTime(boolean orderbytime) { put("orderbytime", orderbytime); }
    public void setOrderDescending(boolean orderdescending) { put("orderdescending", orderdescending); }
}
