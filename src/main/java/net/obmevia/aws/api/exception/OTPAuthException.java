/*
 * The one-argument form leaves status 0; the other form stores the given code.
 */
package net.obmevia.aws.api.exception;

/** The sign-in needs a one-time password. */
public class OTPAuthException extends APIException {
    public OTPAuthException(String message) {
        super(message);
    }

    public OTPAuthException(int status, String message) {
        super(status, message);
    }
}
