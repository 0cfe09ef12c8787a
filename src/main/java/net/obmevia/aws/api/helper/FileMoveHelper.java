/*
 * Moves one file into a parent folder. The file id, target parent and group-aware flag are packed
 * with the config's user id and token into a FileMoveRequest for InfoRelayApi.fileMove.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FileMoveRequest;

import org.xml.sax.SAXException;

public class FileMoveHelper extends BaseInfoHelper {

    /**
     * Unlike FileCopyHelper, a move takes a single id rather than a list.
     */
    private String fileid;
    private String parent;
    private boolean isGroupAware;

    public FileMoveHelper(String fileid, String parent, boolean isGroupAware) {
        this.fileid = fileid;
        this.parent = parent;
        this.isGroupAware = isGroupAware;
    }

    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
        FileMoveRequest request = new FileMoveRequest(config.userid, config.getToken(), this.fileid, this.parent, this.isGroupAware);
        return new InfoRelayApi(config.getInfoRelay(), "https://gateway.cloudhost.example/api/", config.isPrivate, config.userid).fileMove(request);
    }

}
