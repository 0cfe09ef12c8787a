/*
 * Reply type for a file rename, with no fields beyond ApiResponse.
 */
package net.obmevia.aws.api.entity;

public class FileRenameResponse extends ApiResponse {
}
