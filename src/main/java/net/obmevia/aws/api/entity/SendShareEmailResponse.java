/*
 * Declares no fields of its own; everything it carries comes from ApiResponse.
 */
package net.obmevia.aws.api.entity;

public class SendShareEmailResponse extends ApiResponse {
}
