/*
 * Reply type for a folder removal, adding nothing to ApiResponse.
 */
package net.obmevia.aws.api.entity;

public class FolderRemoveResponse extends ApiResponse {
}
