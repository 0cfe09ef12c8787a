/*
 * Thrown by BaseHelper for status 211; without a status argument, status stays 0.
 */
package net.obmevia.aws.api.exception;

/** Registration was refused. */
public class RegisterException extends APIException {
    public RegisterException(String message) {
        super(message);
    }

    public RegisterException(int status, String message) {
        super(status, message);
    }
}
