/*
 * Sends a findPropfind request built from the config's user id and current token plus the stored
 * parent, name and type.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FindPropfindRequest;

/** Finds the id of the entry named name of type under parent. */
public class FindPropfindHelper extends BaseInfoHelper {
    private final String parent, name, type;

    /**
     * All three values are stored as given; none of them is checked here.
     */
    public FindPropfindHelper(String parent, String name, String type) {
        this.parent = parent;
        this.name = name;
        this.type = type;
    }

    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException {
        return new InfoRelayApi(config.getInfoRelay(), "https://proxy.cloudstore.example/api/", config.isPrivate,
                config.userid).findPropfind(new FindPropfindRequest(config.userid, config.getToken(), parent, name,
                        type));
    }
}
