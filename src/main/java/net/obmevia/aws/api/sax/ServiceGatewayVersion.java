/*
 * Keeps the version element that sits directly under the root; the status comes through the base
 * handler.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ServiceGatewayVersionResponse;

/** Reads a version reply (status, version): the service gateway's, and the relays' of the same form. */
public class ServiceGatewayVersion extends ResponseHandler<ServiceGatewayVersionResponse> {
    public ServiceGatewayVersion() {
        super(new ServiceGatewayVersionResponse());
    }

    @Override
    protected void end(String name, String text) {
        // A path size of 2 limits this to a root child, so a version nested deeper is ignored.
        if (path.size() == 2 && name.equals("version")) response.setVersion(text);
    }
}
