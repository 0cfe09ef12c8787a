/*
 * Reads the state of a resumable upload: transid and latestchecksum as text, offset as a long, and
 * fileid as a long only when its text is non-empty. An empty fileid leaves the field untouched.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.InitBinaryUploadResponse;

/** Reads webrelay/initbinaryupload: transid, offset, latestchecksum, fileid. */
public class InitBinaryUpload extends ResponseHandler<InitBinaryUploadResponse> {
    public InitBinaryUpload() {
        super(new InitBinaryUploadResponse());
    }

    @Override
    protected void end(String name, String text) {
        switch (name) {
            case "transid": response.transid = text; break;
            case "offset": response.offset = toLong(text); break;
            case "latestchecksum": response.latestchecksum = text; break;
            case "fileid": if (!text.isEmpty()) response.fileid = toLong(text); break;
        }
    }
}
