/*
 * Takes paymentid only when its direct parent is data, compared in lowercase, and stores it in the
 * response's data object.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.IABCreateOrderResponse;

/** Reads the JSON reply of iab/createorder: status and data{paymentId}. */
public class IABCreateOrder extends ResponseHandler<IABCreateOrderResponse> {
    public IABCreateOrder() {
        super(new IABCreateOrderResponse());
    }

    @Override
    protected void end(String name, String text) {
        if (parent().equals("data") && name.equals("paymentid")) response.data.paymentId = text;
    }
}
