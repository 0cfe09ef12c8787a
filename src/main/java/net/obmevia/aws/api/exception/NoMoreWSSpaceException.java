/*
 * Defaults status to 224, matching the code that BaseHelper turns into this type.
 */
package net.obmevia.aws.api.exception;

/** No space left (status 224). */
public class NoMoreWSSpaceException extends APIException {
    public NoMoreWSSpaceException(String message) {
        super(224, message);
    }

    public NoMoreWSSpaceException(int status, String message) {
        super(status, message);
    }
}
