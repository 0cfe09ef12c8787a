/*
 * An APIException like the others; the one-argument form leaves status 0.
 */
package net.obmevia.aws.api.exception;

/** Token requests are locked for the account. */
public class RequestTokenLock extends APIException {
    public RequestTokenLock(String message) {
        super(message);
    }

    public RequestTokenLock(int status, String message) {
        super(status, message);
    }
}
