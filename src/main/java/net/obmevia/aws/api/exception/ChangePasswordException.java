/*
 * Thrown by BaseHelper for status 227; the one-argument form leaves status 0.
 */
package net.obmevia.aws.api.exception;

/** The password has expired and must be changed. */
public class ChangePasswordException extends APIException {
    public ChangePasswordException(String message) {
        super(message);
    }

    public ChangePasswordException(int status, String message) {
        super(status, message);
    }
}
