/*
 * Reply type for a file restore, adding nothing to ApiResponse.
 */
package net.obmevia.aws.api.entity;

public class FileRestoreResponse extends ApiResponse {
}
