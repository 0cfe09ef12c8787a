/*
 * Fills the ticket-delivery part of a DeviceBindingResponse from matching end tags, whatever their
 * depth.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.DeviceBindingResponse;

/** Reads the JSON reply of rest/2fa/device-binding/init: status and ticketDelivery. */
public class DeviceBinding extends ResponseHandler<DeviceBindingResponse> {
    public DeviceBinding() {
        super(new DeviceBindingResponse());
    }

    @Override
    protected void end(String name, String text) {
        // No start handler here creates ticketDelivery, so this relies on the response already
        // holding one; reinithintseconds goes through toInt with 0 as the second argument.
        DeviceBindingResponse.TicketDelivery t = response.ticketDelivery;
        if (name.equals("target")) t.target = text;
        else if (name.equals("expirydttmmillis")) t.expiryDttmMillis = toLong(text);
        else if (name.equals("reinithintseconds")) t.reInitHintSeconds = toInt(text, 0);
    }
}
