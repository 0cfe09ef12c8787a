/*
 * Holds the id of the file that the direct upload created.
 */
package net.obmevia.aws.api.entity;

/** The id of the file a direct upload made. */
public class DirectUploadResponse extends ApiResponse {
    public String fileid;
}
