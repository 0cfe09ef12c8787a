/*
 * Defaults status to 999, the same value BaseHelper passes when it wraps a SAXException.
 */
package net.obmevia.aws.api.exception;

/** The reply could not be parsed. */
public class SaxException extends APIException {
    public SaxException(String message) {
        super(999, message);
    }

    public SaxException(int status, String message) {
        super(status, message);
    }
}
