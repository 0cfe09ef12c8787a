/*
 * Holds the new folder id as a primitive long, so it is never null.
 */
package net.obmevia.aws.api.entity;

public class FolderCreateResponse extends ApiResponse {
    public long id;

    public long getId() { return id; }
}
