/*
 * Asks the info relay for the nickname of each user id in a caller-given list, adding
 * config.userid and the current token as the caller's identity.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetNicknamesRequest;

/** Asks for the nickname of each user id. */
public class GetNicknamesHelper extends BaseInfoHelper {
    /**
     * The constructor stores the caller's list itself, not a copy, so whatever it holds when doApi
     * runs is what the request is built from.
     */
    private final List<String> userIds;

    public GetNicknamesHelper(List<String> userIds) {
        this.userIds = userIds;
    }

    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException {
        return new InfoRelayApi(config.getInfoRelay(), "https://proxy.cloudstore.example/api/", config.isPrivate,
                config.userid).getNicknames(new GetNicknamesRequest(config.userid, config.getToken(), userIds));
    }
}
