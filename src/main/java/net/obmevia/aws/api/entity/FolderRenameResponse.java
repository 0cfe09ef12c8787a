/*
 * Reply type for a folder rename, adding nothing to ApiResponse.
 */
package net.obmevia.aws.api.entity;

public class FolderRenameResponse extends ApiResponse {
}
