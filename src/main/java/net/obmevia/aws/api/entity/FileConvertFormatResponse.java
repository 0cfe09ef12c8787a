/*
 * Holds the converted file's id as a string and its version as a primitive int, which reads 0 if
 * never set.
 */
package net.obmevia.aws.api.entity;

/** The converted file: its id and version (for webrelay/directdownload). */
public class FileConvertFormatResponse extends ApiResponse {
    public String fileid;
    public int version;

    public String getFileId() { return fileid; }
    public int getVersion() { return version; }
}
