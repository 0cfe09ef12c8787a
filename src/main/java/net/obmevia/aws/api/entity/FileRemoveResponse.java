/*
 * Reply type for a file removal, with no fields beyond ApiResponse.
 */
package net.obmevia.aws.api.entity;

public class FileRemoveResponse extends ApiResponse {
}
