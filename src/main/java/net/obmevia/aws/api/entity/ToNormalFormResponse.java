/*
 * Reply with the full share code and the service area it belongs to.
 */
package net.obmevia.aws.api.entity;

public class ToNormalFormResponse extends ApiResponse {
    public String sharecode, servicearea;

    public String getSharecode() { return sharecode; }
    public String getServiceArea() { return servicearea; }
}
