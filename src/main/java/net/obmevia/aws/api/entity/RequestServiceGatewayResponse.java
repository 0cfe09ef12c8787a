/*
 * The public fields are set directly and read through the getters; any field that is never set
 * stays null, so callers must check wesservicegateway before using it.
 */
package net.obmevia.aws.api.entity;

/** The service gateway that serves an account, and the enterprise one for its device domain. */
public class RequestServiceGatewayResponse extends ApiResponse {
    public String servicegateway, wesservicegateway, wesareaname;

    public String getServicegateway() { return servicegateway; }
    public String getWesservicegateway() { return wesservicegateway; }
    public String getWesareaname() { return wesareaname; }
}
