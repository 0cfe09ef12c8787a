/*
 * Marks the reply to a file move; it adds nothing to ApiResponse.
 */
package net.obmevia.aws.api.entity;

public class FileMoveResponse extends ApiResponse {
}
