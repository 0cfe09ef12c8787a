/*
 * Sends one span of an upload already opened by InitBinaryUploadHelper. The values are captured in
 * the constructor, an optional progress listener is set afterwards, and everything is passed on in
 * a single resumeBinaryUpload call.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.io.InputStream;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.WebRelayAPI;
import net.obmevia.aws.api.entity.ApiResponse;

/** Sends the bytes of data from offset to size for the upload transId, telling the listener how far it got. */
public class ResumeBinaryUploadHelper extends BaseWebHelper {
    private final String token, transId;
    private final long index, size, offset;
    private final int groupAware;
    /**
     * Read by the upload call; nothing in this class opens or closes the stream, so the caller
     * keeps charge of it.
     */
    private final InputStream data;
    /**
     * Stays null unless setUploadTaskListener is called before doApi; it is handed on as is, null
     * included.
     */
    private WebRelayAPI.UploadProgress listener;

    public ResumeBinaryUploadHelper(String token, long index, String name, long size, String transId, long offset,
            int groupAware, int priority, InputStream data) {
        this.token = token;
        this.index = index;
        this.size = size;
        this.transId = transId;
        this.offset = offset;
        this.groupAware = groupAware;
        this.data = data;
    }

    public void setUploadTaskListener(WebRelayAPI.UploadProgress listener) {
        this.listener = listener;
    }

    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException {
        // The order differs from the constructor: groupAware becomes groupAware == 1, then data,
        // offset, size and index follow, so edits must keep offset and size in these places.
        return new WebRelayAPI(config.getWebRelay(), "https://proxy.cloudstore.example/api/", config.isPrivate,
                config.userid).resumeBinaryUpload(token, transId, groupAware == 1, data, offset, size, index, listener);
    }
}
