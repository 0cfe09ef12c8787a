/*
 * Defaults status to 2; the two-argument form keeps whatever status the caller passes.
 */
package net.obmevia.aws.api.exception;

/** Authentication or token failure (status 2). */
public class AAAException extends APIException {
    public AAAException(String message) {
        super(2, message);
    }

    public AAAException(int status, String message) {
        super(status, message);
    }
}
