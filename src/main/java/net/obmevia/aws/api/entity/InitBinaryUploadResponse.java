/*
 * The reply to starting a binary upload, which callers read through its getters.
 */
package net.obmevia.aws.api.entity;

/** A started upload (transid, the offset to go on from, the checksum so far), or fileid when it already exists. */
public class InitBinaryUploadResponse extends ApiResponse {
    public String transid, latestchecksum;
    public long offset;
    /**
     * fileid is boxed, so it stays null when no file id is set, while offset, as a primitive long,
     * defaults to 0.
     */
    public Long fileid;

    public String getTransactionId() { return transid; }
    public long getOffSet() { return offset; }
    public String getLatestChecksum() { return latestchecksum; }
    public Long getFileId() { return fileid; }
}
