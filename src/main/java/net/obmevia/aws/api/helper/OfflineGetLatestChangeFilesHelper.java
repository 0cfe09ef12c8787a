/*
 * Reads back the latest-changes reply that the online helper stored at xmlSavePath, instead of
 * asking the relay for a new page. It inherits the constructor and fields from
 * GetLatestChangeFilesHelper.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;

/** The latest-changes list as GetLatestChangeFilesHelper last saved it at xmlSavePath (no network). */
public class OfflineGetLatestChangeFilesHelper extends GetLatestChangeFilesHelper {
    public OfflineGetLatestChangeFilesHelper(int page, String kind, int pageSize, String xmlSavePath) {
        super(page, kind, pageSize, xmlSavePath);
    }

    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException {
        // Only xmlSavePath is used; page, kind and pageSize are stored by the parent constructor
        // but never sent, so every page returns the same saved reply.
        return new InfoRelayApi(config.getInfoRelay(), "https://proxy.cloudstore.example/api/", config.isPrivate,
                config.userid).savedLatestChangeFiles(xmlSavePath);
    }
}
