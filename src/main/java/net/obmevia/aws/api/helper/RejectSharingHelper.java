/*
 * Leaves a share given its share code, through the info relay, sending config.userid and the token
 * config holds when the call runs.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.RejectSharingRequest;

/** Leaves the share behind a share code. */
public class RejectSharingHelper extends BaseInfoHelper {
    private final String shareCode;

    public RejectSharingHelper(String shareCode) {
        this.shareCode = shareCode;
    }

    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException {
        // A new request and API object are built on every call, so the helper keeps no state
        // beyond shareCode.
        return new InfoRelayApi(config.getInfoRelay(), "https://proxy.cloudstore.example/api/", config.isPrivate,
                config.userid).rejectSharing(new RejectSharingRequest(config.userid, config.getToken(), shareCode));
    }
}
