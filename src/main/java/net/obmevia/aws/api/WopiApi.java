/*
 * Calls two server endpoints: each method turns its request into JSON, sends it through an
 * inherited BaseApi helper with a parser made for that endpoint, and casts the parsed result to
 * the matching response type.
 */
package net.obmevia.aws.api;

import java.io.IOException;

import net.obmevia.aws.api.entity.GetDocumentLinkRequest;
import net.obmevia.aws.api.entity.GetDocumentLinkResponse;
import net.obmevia.aws.api.entity.WopiVersionRequest;
import net.obmevia.aws.api.entity.WopiVersionResponse;
import net.obmevia.aws.api.sax.GetDocumentLink;
import net.obmevia.aws.api.sax.WopiVersion;

public class WopiApi extends BaseApi {
    @SuppressWarnings("unused")
    private static final String TAG = "WopiApi";


	public WopiApi(String userId, String token, boolean needRetry,
            String apiServer) {
        super(userId, token, needRetry, apiServer);
    }

    public GetDocumentLinkResponse getDocumentLink(GetDocumentLinkRequest request) throws IOException{

        // The cast works only if the GetDocumentLink parser yields a GetDocumentLinkResponse.
        return (GetDocumentLinkResponse) super.getPostJsonResponse("/getDocumentLink",
                request.toJson(), new GetDocumentLink(), true);
    }

    public WopiVersionResponse version(WopiVersionRequest request) throws IOException{

        // Uses getJsonResponse, not the post helper that getDocumentLink uses, but still passes
        // the request JSON.
        return (WopiVersionResponse) super.getJsonResponse("/version", request.toJson(),
                new WopiVersion(), true);
    }
}
