/*
 * Declares remote calls as an interface whose methods carry only annotations: each one names a
 * domain key, a path, an SSL flag and a response format, and tags its parameters as headers, body,
 * URL parameter or file. The calls are grouped under four domain keys, each with a version GET.
 * The nested Defaults class holds static helpers that call the four version methods on a given
 * instance and can substitute an empty header map.
 */
package app.cloud.api.client;

import com.brireria.ascapi.common.annotation.BODY;
import com.brireria.ascapi.common.annotation.FILEWRITE;
import com.brireria.ascapi.common.annotation.GET;
import com.brireria.ascapi.common.annotation.HEADER;
import com.brireria.ascapi.common.annotation.POST;
import com.brireria.ascapi.common.annotation.URLPARAMETER;
import com.brireria.ascapi.model.response.ClearRecycleBinResponse;
import com.brireria.ascapi.model.response.FinishBinaryUploadResponse;
import com.brireria.ascapi.model.response.GetInfoResponse;
import com.brireria.ascapi.model.response.GetReFreshTicketResponse;
import com.brireria.ascapi.model.response.InfoRelayVersionResponse;
import com.brireria.ascapi.model.response.InitBinaryUploadResponse;
import com.brireria.ascapi.model.response.OneTimeTicketGetResponse;
import com.brireria.ascapi.model.response.RequestTokenResponse;
import com.brireria.ascapi.model.response.RestBrowseResponse;
import com.brireria.ascapi.model.response.ResumeBinaryUploadResponse;
import com.brireria.ascapi.model.response.SearchServerVersionResponse;
import com.brireria.ascapi.model.response.ServiceGatewayVersionResponse;
import com.brireria.ascapi.model.response.WebRelayVersionResponse;

import java.io.File;
import java.util.HashMap;

public interface CloudApi {
    //info relay
    @GET(domain = "ir", isSSL = true, path = "/version", responseType = "TYPE_JSON")
    InfoRelayVersionResponse infoRelayVersion(@HEADER HashMap<String, String> headers);

    /**
     * Posts an XML body to the info-relay domain and declares an XML response, unlike the two JSON
     * calls beside it.
     */
    @POST(domain = "ir", isSSL = true, path = "/folder/clearrecyclebin/", responseType = "TYPE_XML")
    ClearRecycleBinResponse clearRecycleBin(@HEADER HashMap<String, String> headers, @BODY(requestType = "TYPE_XML") String body);

    /**
     * Request and response are both tagged JSON for the REST browse path.
     */
    @POST(domain = "ir", isSSL = true, path = "/rest/browsefolder", responseType = "TYPE_JSON")
    RestBrowseResponse browseFolder(@HEADER HashMap<String, String> headers, @BODY(requestType = "TYPE_JSON") String body);

    //webrelay
    @GET(domain = "wr", isSSL = true, path = "/webrelay/version", responseType = "TYPE_JSON")
    WebRelayVersionResponse webRelayVersion(@HEADER HashMap<String, String> headers);

    /**
     * The finish, init and resume upload calls all pass the ticket as a URL parameter rather than
     * a body, and all declare XML responses.
     */
    @POST(domain = "wr", isSSL = true, path = "/webrelay/finishbinaryupload/", responseType = "TYPE_XML")
    FinishBinaryUploadResponse finishBinaryUpload(@HEADER HashMap<String, String> headers, @URLPARAMETER() String ticket);

    @POST(domain = "wr", isSSL = true, path = "/webrelay/initbinaryupload/", responseType = "TYPE_XML")
    InitBinaryUploadResponse initBinaryUpload(@HEADER HashMap<String, String> headers, @URLPARAMETER() String ticket);



    /**
     * Only this upload call also carries a File, tagged FILEWRITE, next to the ticket.
     */
    @POST(domain = "wr", isSSL = true, path = "/webrelay/resumebinaryupload/", responseType = "TYPE_XML")
    ResumeBinaryUploadResponse resumeBinaryUpload(@HEADER HashMap<String, String> headers, @URLPARAMETER() String ticket, @FILEWRITE() File ascFile);

    //sg
    @GET(domain = "sg", isSSL = true, path = "/version", responseType = "TYPE_JSON")
    ServiceGatewayVersionResponse serviceGatewayVersion(@HEADER HashMap<String, String> headers);

    /**
     * The two member calls on the sg domain post an XML body and declare an XML response.
     */
    @POST(domain = "sg", isSSL = true, path = "/member/getinfo/", responseType = "TYPE_XML")
    GetInfoResponse getInfo(@HEADER HashMap<String, String> headers, @BODY(requestType = "TYPE_XML") String body);

    @POST(domain = "sg", isSSL = true, path = "/member/getrefreshticket", responseType = "TYPE_XML")
    GetReFreshTicketResponse getRefreshTicket(@HEADER HashMap<String, String> headers, @BODY(requestType = "TYPE_XML") String body);

    /**
     * Both one-time-ticket calls post a JSON body, and this one also declares a JSON response.
     */
    @POST(domain = "sg", isSSL = true, path = "/rest/2fa/one-time-ticket/get", responseType = "TYPE_JSON")
    OneTimeTicketGetResponse getOneTimeTicket(@HEADER HashMap<String, String> headers, @BODY(requestType = "TYPE_JSON") String body);

    /**
     * The body here is still tagged JSON, but the response is declared XML and typed as a token
     * response rather than a ticket response.
     */
    @POST(domain = "sg", isSSL = true, path = "/rest/2fa/one-time-ticket/validate", responseType = "TYPE_XML")
    RequestTokenResponse validateOneTimeTicket(@HEADER HashMap<String, String> headers, @BODY(requestType = "TYPE_JSON") String body);

    //ss
    @GET(domain = "ss", isSSL = true, path = "/fulltext/version", responseType = "TYPE_JSON")
    SearchServerVersionResponse searchServerVersion(@HEADER HashMap<String, String> headers);

    // Default-argument bridges: an empty header map is used when bit 0 of the mask is set.
    final class Defaults {
        /**
         * Checks superCall first, and any non-null value throws before headers are looked at.
         * Otherwise mask 1 replaces the passed headers with a new empty map, and mask 0 passes
         * them through as given, null included.
         */
        public static WebRelayVersionResponse webRelayVersion$default(CloudApi api, HashMap headers, int mask, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: " + "webrelayVersion");
            } else {
                // Only bit 0 is tested, so a mask of 2 behaves like 0 and a mask of 3 behaves like
                // 1.
                if ((mask & 1) != 0) {
                    headers = new HashMap();
                }

                // The call goes to whichever implementation api is, so the helper adds nothing
                // beyond the header default.
                return api.webRelayVersion(headers);
            }
        }

        /**
         * Same check-then-default sequence as the web-relay helper, forwarding to
         * infoRelayVersion.
         */
        public static InfoRelayVersionResponse infoRelayVersion$default(CloudApi api, HashMap headers, int mask, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: " + "irVersion");
            } else {
                if ((mask & 1) != 0) {
                    headers = new HashMap();
                }

                return api.infoRelayVersion(headers);
            }
        }

        /**
         * Same sequence, forwarding to serviceGatewayVersion with either the caller's map or a
         * fresh empty one.
         */
        public static ServiceGatewayVersionResponse serviceGatewayVersion$default(CloudApi api, HashMap headers, int mask, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: " + "sgVersion");
            } else {
                if ((mask & 1) != 0) {
                    headers = new HashMap();
                }

                return api.serviceGatewayVersion(headers);
            }
        }

        /**
         * Same sequence for searchServerVersion, returning the response unchanged.
         */
        public static SearchServerVersionResponse searchServerVersion$default(CloudApi api, HashMap headers, int mask, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: " + "fulltextVersion");
            } else {
                if ((mask & 1) != 0) {
                    headers = new HashMap();
                }

                return api.searchServerVersion(headers);
            }
        }
    }
}
