/*
 * Writes one usage-log entry: setAccessLog packs its six strings, in the order given, into a
 * SetAccessLogRequest and sends that request's XML through BaseApi's getXmlResponse to the
 * setaccesslog path.
 */
package net.obmevia.aws.api;

import java.io.IOException;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.SetAccessLogRequest;
import net.obmevia.aws.api.entity.SetAccessLogResponse;
import net.obmevia.aws.api.sax.ResponseHandler;

/** The usage-log service (fixed host named by SetAccessLogHelper). */
public class OmniUtilsApi extends BaseApi {
    public OmniUtilsApi(String host, String proxyBaseUrl, boolean isPrivate, String userid) {
        super(host, proxyBaseUrl, isPrivate, userid);
    }

    // POST /omniutils/setaccesslog/
    public ApiResponse setAccessLog(String userID, String cmd, String status, String msg, String xVer,
            String clientType) throws IOException {
        // A fresh request and a fresh handler are built on each call, so this class carries
        // nothing from one log entry to the next.
        return getXmlResponse("/omniutils/setaccesslog/",
                new SetAccessLogRequest(userID, cmd, status, msg, xVer, clientType).toXml(),
                new ResponseHandler<>(new SetAccessLogResponse()));
    }
}
