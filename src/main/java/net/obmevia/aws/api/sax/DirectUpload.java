/*
 * Collects the fileid text of a webrelay/directupload reply into the DirectUploadResponse that
 * this handler fills as parse events arrive.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.DirectUploadResponse;

/** Reads webrelay/directupload: fileid. */
public class DirectUpload extends ResponseHandler<DirectUploadResponse> {
    public DirectUpload() {
        super(new DirectUploadResponse());
    }

    @Override
    protected void end(String name, String text) {
        if (name.equals("fileid")) response.fileid = text;
    }
}
