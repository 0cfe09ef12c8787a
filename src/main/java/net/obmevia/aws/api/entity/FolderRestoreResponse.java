/*
 * Reply type for a folder restore, adding nothing to ApiResponse.
 */
package net.obmevia.aws.api.entity;

public class FolderRestoreResponse extends ApiResponse {
}
