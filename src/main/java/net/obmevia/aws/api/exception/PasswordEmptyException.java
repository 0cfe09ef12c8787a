/*
 * Thrown by BaseHelper for status 228; the one-argument form leaves status 0.
 */
package net.obmevia.aws.api.exception;

/** The account has no password set. */
public class PasswordEmptyException extends APIException {
    public PasswordEmptyException(String message) {
        super(message);
    }

    public PasswordEmptyException(int status, String message) {
        super(status, message);
    }
}
