/*
 * Copies servicegateway, wesservicegateway and wesareaname as text into the response, matching by
 * element name at any depth, so the last element of each name wins.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.RequestServiceGatewayResponse;

/** Reads member/requestservicegateway. */
public class RequestServiceGateway extends ResponseHandler<RequestServiceGatewayResponse> {
    public RequestServiceGateway() {
        super(new RequestServiceGatewayResponse());
    }

    @Override
    protected void end(String name, String text) {
        if (name.equals("servicegateway")) response.servicegateway = text;
        else if (name.equals("wesservicegateway")) response.wesservicegateway = text;
        else if (name.equals("wesareaname")) response.wesareaname = text;
    }
}
