/*
 * Adds nothing to ApiResponse, so the outcome is read from the status alone.
 */
package net.obmevia.aws.api.entity;

public class ComparePasswordResponse extends ApiResponse {
}
