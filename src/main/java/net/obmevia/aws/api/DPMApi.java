/*
 * Reaches the service through BaseApi's JSON helpers, over https unless the host names its own
 * scheme. It returns the response that the DPMDetails or DPMHistory handler builds from the reply.
 * HTTP and parse failures come out as BaseApi describes.
 */
package net.obmevia.aws.api;

import java.io.IOException;
import java.net.URLEncoder;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.DPMHistoryRequest;
import net.obmevia.aws.api.sax.DPMDetails;
import net.obmevia.aws.api.sax.DPMHistory;

/** The file-application service (host: ApiConfig.dpmServer); JSON. */
public class DPMApi extends BaseApi {
    public DPMApi(String host, String proxyBaseUrl, boolean isPrivate, String userid) {
        super(host, proxyBaseUrl, isPrivate, userid);
    }

    // GET /dpm/applications/details/?token=&id= (JSON)
    public ApiResponse getDetails(String token, String applicationId) throws IOException {
        // String.valueOf turns a null token or id into the text "null" before encoding, so neither
        // value makes this throw; both are URL-encoded to stay inside the query.
        return getJsonResponse("/dpm/applications/details/?token=" + URLEncoder.encode(String.valueOf(token), "UTF-8")
                + "&id=" + URLEncoder.encode(String.valueOf(applicationId), "UTF-8"), null, new DPMDetails(), true);
    }

    // POST /dpm/applications/history/ (JSON)
    public ApiResponse getHistory(DPMHistoryRequest request) throws IOException {
        return getPostJsonResponse("/dpm/applications/history/", request.toJson(), new DPMHistory(), true);
    }
}
