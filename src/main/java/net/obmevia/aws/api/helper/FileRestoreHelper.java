/*
 * Restores a list of files through the info relay, optionally into a given parent. Whether parent
 * is set decides which FileRestoreRequest form is built and sent to InfoRelayApi.fileRestore.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FileRestoreRequest;

import org.xml.sax.SAXException;

public class FileRestoreHelper extends BaseInfoHelper {

    private ArrayList<String> fileIds;
    private String parent;

    /**
     * Leaves parent null, which makes doApi build the request form without a parent.
     */
    public FileRestoreHelper(ArrayList<String> fileIds) {
        this.fileIds = fileIds;
    }

    public FileRestoreHelper(ArrayList<String> fileIds, String parent) {
        this.fileIds = fileIds;
        this.parent = parent;
    }

    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
        FileRestoreRequest request;
        // A null parent selects the form without a parent, whether it came from the one-argument
        // constructor or was passed explicitly; in the parent form the id list comes last.
        if (this.parent == null) {
            request = new FileRestoreRequest(config.userid, config.getToken(), fileIds);
        } else {
            request = new FileRestoreRequest(config.userid, config.getToken(), parent, fileIds);
        }
        return new InfoRelayApi(config.getInfoRelay(), "https://gateway.cloudhost.example/api/", config.isPrivate,
                config.userid).fileRestore(request);
    }

}
