/*
 * Reply to setmark that adds nothing, so callers read only the status that ApiResponse carries.
 */
package net.obmevia.aws.api.entity;

public class SetMarkResponse extends ApiResponse {
}
