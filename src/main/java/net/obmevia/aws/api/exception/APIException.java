/*
 * Base of every exception here; status is a public field set only by the two-argument constructor.
 */
package net.obmevia.aws.api.exception;

/**
 * A failed API call: transport, parse or a status the server sent. Unchecked, so callers catch
 * it (or a subclass) around BaseHelper.process where they need to; status is the server's
 * status code, an HTTP code, or 999 for a local or transport failure.
 */
public class APIException extends RuntimeException {
    /**
     * Stays 0 when the exception is built without a status, so a 0 may mean that no status was
     * given.
     */
    public int status;

    public APIException() {
    }

    public APIException(String message) {
        super(message);
    }

    public APIException(int status, String message) {
        super(message);
        this.status = status;
    }
}
