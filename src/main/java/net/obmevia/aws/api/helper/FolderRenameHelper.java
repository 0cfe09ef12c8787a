/*
 * Builds the same RenameRequest as FileRenameHelper from the config credentials and the stored id,
 * flags and name, but sends it through folderRename.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.RenameRequest;

/** Renames a folder (overwrite: replace an entry of the new name). */
public class FolderRenameHelper extends BaseInfoHelper {
    private final String id, name;
    private final boolean isEncrypted, isGroupAware, overwrite;

    public FolderRenameHelper(String id, boolean isEncrypted, boolean isGroupAware, String name, boolean overwrite) {
        this.id = id;
        this.isEncrypted = isEncrypted;
        this.isGroupAware = isGroupAware;
        this.name = name;
        this.overwrite = overwrite;
    }

    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException {
        // userid and token come from config when doApi runs, not when the helper is made.
        RenameRequest request = new RenameRequest(config.userid, config.getToken(), id, isEncrypted, isGroupAware, name,
                overwrite);
        // A new InfoRelayApi is built for each call from the config's info relay, private flag and
        // user id.
        return new InfoRelayApi(config.getInfoRelay(), "https://proxy.cloudstore.example/api/", config.isPrivate,
                config.userid).folderRename(request);
    }
}
