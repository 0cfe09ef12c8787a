/*
 * Reply holding the short share code; the field is public and is also read through a getter.
 */
package net.obmevia.aws.api.entity;

public class ToCompactFormResponse extends ApiResponse {
    public String compactsharecode;

    public String getCompactShareCode() { return compactsharecode; }
}
