/*
 * Sends the finish step of a binary upload through WebRelayAPI, using the token passed in rather
 * than the one in config.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.WebRelayAPI;
import net.obmevia.aws.api.entity.ApiResponse;

/** Ends the upload transId; the server checks the bytes against latestChecksum and answers the file id. */
public class FinishBinaryUploadHelper extends BaseWebHelper {
    private final String token, transId, latestChecksum;
    private final int groupAware;

    public FinishBinaryUploadHelper(String token, String transId, String latestChecksum, int groupAware) {
        this.token = token;
        this.transId = transId;
        this.latestChecksum = latestChecksum;
        this.groupAware = groupAware;
    }

    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException {
        // groupAware becomes true only when it equals 1; 0, 2 or any other value sends false.
        return new WebRelayAPI(config.getWebRelay(), "https://proxy.cloudstore.example/api/", config.isPrivate,
                config.userid).finishBinaryUpload(token, transId, latestChecksum, groupAware == 1);
    }
}
