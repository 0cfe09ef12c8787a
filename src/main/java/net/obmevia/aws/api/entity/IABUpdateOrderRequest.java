/*
 * JsonRequest.toJson serializes this class, so each public field below becomes a JSON property of
 * the same name.
 */
package net.obmevia.aws.api.entity;

/** iab/updateorder (JSON): the store's purchase (postData, txnId) for the order paymentId. */
public class IABUpdateOrderRequest extends JsonRequest {
    public String paymentId, userId, postData, originalTxnId, txnId;
    public int status;
}
