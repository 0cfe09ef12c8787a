/*
 * Built by BaseHelper for status 524; the midway token is final, read through its getter, and null
 * unless the reply was a RequestTokenResponse.
 */
package net.obmevia.aws.api.exception;

/** The sign-in needs a one-time ticket sent by e-mail (status 524); the midway token continues it. */
public class OneTimeTicketException extends APIException {
    private final String midwayToken;

    public OneTimeTicketException(int status, String message, String midwayToken) {
        super(status, message);
        this.midwayToken = midwayToken;
    }

    public String getMidwayToken() {
        return midwayToken;
    }
}
