/*
 * Runs searches on the search server. Each method turns its request into XML and passes it to
 * BaseApi's four-argument getXmlResponse, together with its path, a parser for that query kind,
 * and the caller's xmlSavePath. The three calls differ only in path, request type and parser. A
 * new query kind therefore needs a request entity paired with a sax handler of its own.
 */
package net.obmevia.aws.api;

import java.io.IOException;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FulltextQueryRequest;
import net.obmevia.aws.api.entity.FulltextSearchRequest;
import net.obmevia.aws.api.entity.SqlQueryRequest;
import net.obmevia.aws.api.sax.FulltextQuery;
import net.obmevia.aws.api.sax.FulltextSearch;
import net.obmevia.aws.api.sax.SqlQuery;

/** The search server (host: ApiConfig.searchServer). A reply is also saved to xmlSavePath when that is given. */
public class SearchServerApi extends BaseApi {
    public SearchServerApi(String host, String proxyBaseUrl, boolean isPrivate, String userid) {
        super(host, proxyBaseUrl, isPrivate, userid);
    }

    // POST /fulltext/query/
    public ApiResponse fulltextQuery(FulltextQueryRequest request, String xmlSavePath) throws IOException {
        return getXmlResponse("/fulltext/query/", request.toXml(), new FulltextQuery(), xmlSavePath);
    }

    // POST /fulltext/sqlquery/
    public ApiResponse sqlQuery(SqlQueryRequest request, String xmlSavePath) throws IOException {
        return getXmlResponse("/fulltext/sqlquery/", request.toXml(), new SqlQuery(), xmlSavePath);
    }

    // POST /fulltext/search/
    public ApiResponse fulltextSearch(FulltextSearchRequest request, String xmlSavePath) throws IOException {
        return getXmlResponse("/fulltext/search/", request.toXml(), new FulltextSearch(), xmlSavePath);
    }
}
