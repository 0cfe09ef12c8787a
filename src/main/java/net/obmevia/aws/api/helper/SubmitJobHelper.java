/*
 * Submits a message to a named queue through the job relay: the constructor stores the queue and
 * the message, and doApi wraps them in a SubmitJobRequest and returns JobRelayApi.submitJob's
 * response.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.JobRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.SubmitJobRequest;

import org.xml.sax.SAXException;

public class SubmitJobHelper extends BaseHelper
{

    private String queue;
    private String message;

    public SubmitJobHelper(String queue, String message)
    {
        this.queue = queue;
        this.message = message;
    }

    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException
    {
        // No token goes into this request; config supplies only the relay host, isPrivate and
        // userid.
        SubmitJobRequest request = new SubmitJobRequest(queue, message);

        return new JobRelayApi(config.jobRelay, "https://approxy.example/api/", config.isPrivate, config.userid)
                .submitJob(request);

    }
}
