/*
 * The one-argument form leaves status 0; the other form stores the given code.
 */
package net.obmevia.aws.api.exception;

/** The service address is not usable. */
public class UrlException extends APIException {
    public UrlException(String message) {
        super(message);
    }

    public UrlException(int status, String message) {
        super(status, message);
    }
}
