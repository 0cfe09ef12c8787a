/*
 * Opens or resumes an upload at the web relay. All values are captured in the constructor and
 * forwarded in one call. ResumeBinaryUploadHelper then sends the bytes under the transId that this
 * step's reply hands back.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.WebRelayAPI;
import net.obmevia.aws.api.entity.ApiResponse;

/**
 * Starts (or, with transId, takes up again) the upload of a file of size bytes and SHA-512
 * checksum into parent; groupAware 1 uploads group-aware. The reply tells where to go on from,
 * or the id of a file that already holds these bytes.
 */
public class InitBinaryUploadHelper extends BaseWebHelper {
    /**
     * token is given by the caller instead of being read from config.getToken(), so the caller
     * chooses the session the upload runs under.
     */
    private final String token, name, attribute, checksum, transId;
    private final long parent, size;
    /**
     * Kept as an int and turned into a boolean only at the call: 1 gives true, and every other
     * value, 0 or 2 alike, gives false.
     */
    private final int groupAware;

    public InitBinaryUploadHelper(String token, long parent, String name, String attribute, long size, String checksum,
            String transId, int groupAware) {
        this.token = token;
        this.parent = parent;
        this.name = name;
        this.attribute = attribute;
        this.size = size;
        this.checksum = checksum;
        this.transId = transId;
        this.groupAware = groupAware;
    }

    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException {
        // The arguments are forwarded in the constructor's order except groupAware, which becomes
        // the boolean groupAware == 1.
        return new WebRelayAPI(config.getWebRelay(), "https://proxy.cloudstore.example/api/", config.isPrivate,
                config.userid).initBinaryUpload(token, parent, name, attribute, size, checksum, transId,
                        groupAware == 1);
    }
}
