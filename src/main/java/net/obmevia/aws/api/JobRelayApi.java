/*
 * Submits a job to the job relay: submitJob turns the request into XML and gives it, with the
 * submit path, to BaseApi's getXmlResponse, whose reply a plain ResponseHandler parses into a bare
 * ApiResponse.
 */
package net.obmevia.aws.api;

import java.io.IOException;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.SubmitJobRequest;
import net.obmevia.aws.api.sax.ResponseHandler;

/** The job relay (host: ApiConfig.jobRelay). */
public class JobRelayApi extends BaseApi {
    public JobRelayApi(String host, String proxyBaseUrl, boolean isPrivate, String userid) {
        super(host, proxyBaseUrl, isPrivate, userid);
    }

    // POST /jobrelay/submitjob/
    public ApiResponse submitJob(SubmitJobRequest request) throws IOException {
        return getXmlResponse("/jobrelay/submitjob/", request.toXml(), new ResponseHandler<>(new ApiResponse()));
    }
}
