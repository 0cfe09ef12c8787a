/*
 * A JSON request with public fields only; price and offerPrice are boxed Doubles, so they may be
 * left null.
 */
package net.obmevia.aws.api.entity;

/** iab/createorder (JSON): an order for a store product before it is bought. */
public class IABCreateOrderRequest extends JsonRequest {
    public String userId, token, productId, currency, country, language, trackCode, subUnit, productName, paymentMode,
            offerUnit;
    public Double price, offerPrice;
}
