/*
 * Holds the folder id as a string in a public field.
 */
package net.obmevia.aws.api.entity;

public class GetMySyncFolderResponse extends ApiResponse {
    public String id;

    public String getId() { return id; }
}
