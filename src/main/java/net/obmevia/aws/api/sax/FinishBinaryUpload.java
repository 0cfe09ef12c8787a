/*
 * Stores fileid as a long from the finish-upload reply. An empty fileid element is skipped, so the
 * field keeps whatever value it already had.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.FinishBinaryUploadResponse;

/** Reads webrelay/finishbinaryupload: fileid. */
public class FinishBinaryUpload extends ResponseHandler<FinishBinaryUploadResponse> {
    public FinishBinaryUpload() {
        super(new FinishBinaryUploadResponse());
    }

    @Override
    protected void end(String name, String text) {
        if (name.equals("fileid") && !text.isEmpty()) response.fileid = toLong(text);
    }
}
