/*
 * Carries the looked-up entry id as a public string field with a getter.
 */
package net.obmevia.aws.api.entity;

/** The id of the entry found ("" when none). */
public class FindPropfindResponse extends ApiResponse {
    public String id;

    public String getId() { return id; }
}
