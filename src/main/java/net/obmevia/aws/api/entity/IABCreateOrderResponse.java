/*
 * Holds the new order's paymentId inside a final, never-null Data object.
 */
package net.obmevia.aws.api.entity;

/** The order made for a purchase: its paymentId. */
public class IABCreateOrderResponse extends ApiResponse {
    public static class Data {
        public String paymentId;

        public String getPaymentId() { return paymentId; }
    }

    public int status;
    public final Data data = new Data();

    public Data getData() { return data; }

    /**
     * Passes status to ApiResponse first, then keeps a copy in the public status field, so both
     * agree after this call.
     */
    @Override
    public void setStatus(int status) {
        super.setStatus(status);
        this.status = status;
    }
}
