/*
 * Looks up the id of the user's MySyncFolder through the info relay.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetMySyncFolderRequest;

/** Asks for the id of the user's MySyncFolder. */
public class GetMySyncFolderHelper extends BaseInfoHelper {
    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException {
        // The request holds only config.userid and the current token, and a fresh InfoRelayApi is
        // built for each call from config's relay host.
        return new InfoRelayApi(config.getInfoRelay(), "https://proxy.cloudstore.example/api/", config.isPrivate,
                config.userid).getMySyncFolder(new GetMySyncFolderRequest(config.userid, config.getToken()));
    }
}
