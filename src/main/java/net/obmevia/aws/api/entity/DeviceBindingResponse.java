/*
 * Holds the status and ticketDelivery, which says where the binding code went and how long it
 * lasts.
 */
package net.obmevia.aws.api.entity;

/** Where the binding code went and how long it holds. */
public class DeviceBindingResponse extends ApiResponse {
    public static class TicketDelivery {
        public String target;
        public long expiryDttmMillis;
        public int reInitHintSeconds;
    }

    public int status;
    public TicketDelivery ticketDelivery = new TicketDelivery();

    /**
     * Keeps the public status field equal to the inherited one, so code reading either sees the
     * same value.
     */
    @Override
    public void setStatus(int status) {
        super.setStatus(status);
        this.status = status;
    }
}
