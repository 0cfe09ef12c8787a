/*
 * Holds the new file id as a boxed Long, so it may be null.
 */
package net.obmevia.aws.api.entity;

/** The id of the uploaded file. */
public class FinishBinaryUploadResponse extends ApiResponse {
    public Long fileid;

    public Long getFileId() { return fileid; }
}
