/*
 * Polls the web relay for the conversion progress of one video file, identified by its numeric id,
 * using the token config holds at call time.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.WebRelayAPI;
import net.obmevia.aws.api.entity.ApiResponse;

/** Asks how far the conversions of a video file have got. */
public class GetVideoConvertProgressHelper extends BaseWebHelper {
    private final long fileId;

    public GetVideoConvertProgressHelper(long fileId) {
        this.fileId = fileId;
    }

    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException {
        // The token and file id are passed as plain arguments; no request entity is built for this
        // call.
        return new WebRelayAPI(config.getWebRelay(), "https://proxy.cloudstore.example/api/", config.isPrivate,
                config.userid).getVideoConvertProgress(config.getToken(), fileId);
    }
}
