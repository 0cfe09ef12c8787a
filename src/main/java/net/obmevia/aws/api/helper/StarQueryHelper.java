/*
 * Runs a full-text query on the search server. doApi builds a FulltextQueryRequest from the stored
 * keyword, mark id, paging, kind and extension, plus the config's user id and token. It returns
 * SearchServerApi.fulltextQuery's response and passes xmlSavePath along.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.SearchServerApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FulltextQueryRequest;

import org.xml.sax.SAXException;

public class StarQueryHelper extends BaseHelper {
    private static final String TAG = "StarQueryHelper";

    private String keyword;
    private String markid;
    private int pagesize;
    private int offset;
    private FulltextQueryRequest.Kind kind;
    private String ext;
    /**
     * Given as a plain parameter rather than varargs; a null is forwarded as it is.
     */
    private String xmlSavePath;

    public StarQueryHelper(String keyword, String markid, int pagesize, int offset, FulltextQueryRequest.Kind kind, String ext,
            String xmlSavePath) {
        this.keyword = keyword;
        this.markid = markid;
        this.pagesize = pagesize;
        this.offset = offset;
        this.kind = kind;
        this.ext = ext;
        this.xmlSavePath = xmlSavePath;
    }

    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
        // No ancestor id or ordering goes into this request.
        FulltextQueryRequest request = new FulltextQueryRequest(config.userid, config.getToken(), keyword, markid,
                pagesize, offset, kind, ext);

        return new SearchServerApi(config.searchServer, "https://approxy.example/api/", config.isPrivate, config.userid).fulltextQuery(request, xmlSavePath);
    }
}
