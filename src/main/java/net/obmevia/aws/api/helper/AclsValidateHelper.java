/*
 * Builds an aclsValidate request from the config's user id and current token, plus the stored
 * path, folder flag and user ids, and sends it through InfoRelayApi.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.AclsValidateRequest;

/** Asks whether the entry at path may be shared with each of the user ids. */
public class AclsValidateHelper extends BaseInfoHelper {
    private final String path;
    private final boolean isFolder;
    private final ArrayList<String> userIds;

    public AclsValidateHelper(String path, boolean isFolder, ArrayList<String> userIds) {
        this.path = path;
        this.isFolder = isFolder;
        // Stores the caller's list itself, not a copy, so any changes made to it before process
        // runs are sent.
        this.userIds = userIds;
    }

    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException {
        // A new InfoRelayApi is made on every call, so relay settings changed in config take
        // effect on the next call.
        return new InfoRelayApi(config.getInfoRelay(), "https://proxy.cloudstore.example/api/", config.isPrivate,
                config.userid).aclsValidate(new AclsValidateRequest(config.userid, config.getToken(), path, isFolder,
                userIds));
    }
}
