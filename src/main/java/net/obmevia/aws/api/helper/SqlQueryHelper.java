/*
 * Runs a query against the search server. A constructor stores keyword, mark id, paging, kind,
 * extension and ancestor id, plus an optional save path taken from the first varargs entry. doApi
 * builds a SqlQueryRequest with the config's user id and token, returns SearchServerApi.sqlQuery's
 * response and passes the save path along.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.SearchServerApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FulltextQueryRequest;
import net.obmevia.aws.api.entity.SqlQueryRequest;

import org.xml.sax.SAXException;

public class SqlQueryHelper extends BaseHelper
{
    /**
     * These initial values stay in place when the shorter constructor is used: no time ordering,
     * descending.
     */
    private boolean orderByTime = false;
    private boolean orderDescending = true;
    private String keyword;
    private String markid;
    private int pagesize;
    private int offset;
    private FulltextQueryRequest.Kind kind;
    private String ext;
    private String ancestorid;
    /**
     * Stays null when no path is given.
     */
    private String xmlSavePath = null;

    public SqlQueryHelper(String keyword, String markid, int pagesize, int offset, FulltextQueryRequest.Kind kind, String ext,
            String ancestorid, boolean orderByTime, boolean orderDescending, String... paths) {
        this.keyword = keyword;
        this.markid = markid;
        this.pagesize = pagesize;
        this.offset = offset;
        this.kind = kind;
        this.ext = ext;
        this.ancestorid = ancestorid;
        this.orderByTime = orderByTime;
        this.orderDescending = orderDescending;

        // Only the first path is kept and any further ones are ignored; an empty varargs array
        // leaves xmlSavePath null.
        if (paths != null && paths.length > 0)
            this.xmlSavePath = paths[0];
    }

    /**
     * This form leaves orderByTime false, so doApi never sets ordering on the request.
     */
    public SqlQueryHelper(String keyword, String markid, int pagesize, int offset, FulltextQueryRequest.Kind kind, String ext,
            String ancestorid, String... paths) {
        this.keyword = keyword;
        this.markid = markid;
        this.pagesize = pagesize;
        this.offset = offset;
        this.kind = kind;
        this.ext = ext;
        this.ancestorid = ancestorid;

        if (paths != null && paths.length > 0)
            this.xmlSavePath = paths[0];
    }

    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
        SqlQueryRequest request = new SqlQueryRequest(config.userid, config.getToken(), keyword, markid, pagesize,
                offset, kind, ext, ancestorid);
        // Ordering is set only when orderByTime is true; with false, orderDescending is not set on
        // the request at all, even if it was passed.
        if (orderByTime) {
            request.setOrderByTime(orderByTime);
            request.setOrderDescending(orderDescending);
        }
        
        return new SearchServerApi(config.searchServer, "https://approxy.example/api/", config.isPrivate, config.userid).sqlQuery(request, xmlSavePath);
    }
}
