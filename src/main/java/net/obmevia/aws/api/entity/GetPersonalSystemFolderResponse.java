/*
 * Holds the found system folder id as a string field.
 */
package net.obmevia.aws.api.entity;

public class GetPersonalSystemFolderResponse extends ApiResponse {
    public String folderid;

    public String getFolderId() { return folderid; }
}
