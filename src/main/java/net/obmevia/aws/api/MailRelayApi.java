/*
 * Calls the mail relay. status and sendShareEmail turn their request into XML and send it through
 * BaseApi's getXmlResponse, and a generic ResponseHandler parses each reply into its own response
 * entity. version sends a JSON read with no body. Every call builds a fresh handler and entity,
 * and the class keeps no state of its own between calls.
 */
package net.obmevia.aws.api;

import java.io.IOException;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.MailRelayStatusRequest;
import net.obmevia.aws.api.entity.MailRelayStatusResponse;
import net.obmevia.aws.api.entity.MailRelayVersionRequest;
import net.obmevia.aws.api.entity.SendShareEmailRequest;
import net.obmevia.aws.api.entity.SendShareEmailResponse;
import net.obmevia.aws.api.sax.ResponseHandler;
import net.obmevia.aws.api.sax.ServiceGatewayVersion;

/** The mail relay (host: ApiConfig.getMailRelay()). */
public class MailRelayApi extends BaseApi {
    public MailRelayApi(String host, String proxyBaseUrl, boolean isPrivate, String userid) {
        super(host, proxyBaseUrl, isPrivate, userid);
    }

    // POST /mailrelay/status/
    public ApiResponse status(MailRelayStatusRequest request) throws IOException {
        return getXmlResponse("/mailrelay/status/", request.toXml(),
                new ResponseHandler<>(new MailRelayStatusResponse()));
    }

    // POST /mailrelay/sendshareemail/
    public ApiResponse sendShareEmail(SendShareEmailRequest request) throws IOException {
        return getXmlResponse("/mailrelay/sendshareemail/", request.toXml(),
                new ResponseHandler<>(new SendShareEmailResponse()));
    }

    // GET /mailrelay/version (JSON)
    public ApiResponse version(MailRelayVersionRequest request) throws IOException {
        // Reuses the service gateway's ServiceGatewayVersion parser, so this version reply is read
        // the same way as ServiceGatewayApi.version.
        return getJsonResponse("/mailrelay/version", null, new ServiceGatewayVersion(), true);
    }
}
