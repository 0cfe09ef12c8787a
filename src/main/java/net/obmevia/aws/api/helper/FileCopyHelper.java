/*
 * Copies one or more files into a parent folder through the info relay. The id list, target
 * parent, group flag and provider and receiver user ids are combined with the config's user id and
 * token into a FileCopyRequest, which InfoRelayApi.fileCopy sends.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FileCopyRequest;

import org.xml.sax.SAXException;

public class FileCopyHelper extends BaseInfoHelper {

    private ArrayList<String> fileIds;
    private String parent;
    private boolean isGroup;
    private String providerUserId;
    private String receiverUserId;

    public FileCopyHelper(ArrayList<String> fileIds, String parent, boolean isGroup, String providerUserId, String receiverUserId) {
        this.fileIds = fileIds;
        this.parent = parent;
        this.isGroup = isGroup;
        this.providerUserId = providerUserId;
        this.receiverUserId = receiverUserId;
    }

    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
        // The helper keeps the caller's fileIds list object itself, so edits made to that list
        // before doApi runs are sent.
        FileCopyRequest request = new FileCopyRequest(config.userid, config.getToken(), this.fileIds, this.parent,
                this.isGroup, this.providerUserId, this.receiverUserId);
        return new InfoRelayApi(config.getInfoRelay(), "https://gateway.cloudhost.example/api/", config.isPrivate,
                config.userid).fileCopy(request);
    }

}
