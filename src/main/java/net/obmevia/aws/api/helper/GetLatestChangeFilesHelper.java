/*
 * Fetches one page of the most recently changed files for one folder kind through the info relay.
 * The caller's page and page size go into the request, and xmlSavePath tells the API where to
 * store the raw reply. The fields are protected so that OfflineGetLatestChangeFilesHelper can
 * reuse this constructor and read xmlSavePath.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetLatestChangeFilesRequest;

/** Lists the files changed last under the root folder kinds; the reply is also saved to xmlSavePath. */
public class GetLatestChangeFilesHelper extends BaseInfoHelper {
    /**
     * page and pageSize go into GetLatestChangeFilesRequest unchanged; no range or sign check
     * happens here.
     */
    protected final int page, pageSize;
    protected final String kind, xmlSavePath;

    public GetLatestChangeFilesHelper(int page, String kind, int pageSize, String xmlSavePath) {
        this.page = page;
        this.kind = kind;
        this.pageSize = pageSize;
        this.xmlSavePath = xmlSavePath;
    }

    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException {
        // The token is read from config when the call runs, not when the helper is built, so a
        // token set between the two is the one sent.
        GetLatestChangeFilesRequest request = new GetLatestChangeFilesRequest(config.userid, config.getToken(), page,
                kind, pageSize);
        return new InfoRelayApi(config.getInfoRelay(), "https://proxy.cloudstore.example/api/", config.isPrivate,
                config.userid).getLatestChangeFiles(request, xmlSavePath);
    }
}
