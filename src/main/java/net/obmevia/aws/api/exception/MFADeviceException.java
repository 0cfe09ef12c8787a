/*
 * Built by BaseHelper for status 516, copying userId, midwayToken and ticketDeliveryMethod from
 * the RequestTokenResponse. Each of these is null when the reply is of any other type.
 */
package net.obmevia.aws.api.exception;

/** The sign-in needs this device bound first (status 516). */
public class MFADeviceException extends APIException {
    public String userId;
    public String midwayToken;
    public String ticketDeliveryMethod;

    public MFADeviceException(int status, String message, String userId, String midwayToken, String ticketDeliveryMethod) {
        super(status, message);
        this.userId = userId;
        this.midwayToken = midwayToken;
        this.ticketDeliveryMethod = ticketDeliveryMethod;
    }
}
