/*
 * Asks the info relay for the id of one named personal system folder of the signed-in user,
 * sending config.userid, the current token and the name.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetPersonalSystemFolderRequest;

/** Asks for the id of the user's system folder of that name (e.g. the recycle bin). */
public class GetPersonalSystemFolderHelper extends BaseInfoHelper {
    /**
     * Passed into GetPersonalSystemFolderRequest as is, with no check here for null, blank or
     * unknown names.
     */
    private final String name;

    public GetPersonalSystemFolderHelper(String name) {
        this.name = name;
    }

    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException {
        return new InfoRelayApi(config.getInfoRelay(), "https://proxy.cloudstore.example/api/", config.isPrivate,
                config.userid).getPersonalSystemFolder(new GetPersonalSystemFolderRequest(config.userid,
                config.getToken(), name));
    }
}
