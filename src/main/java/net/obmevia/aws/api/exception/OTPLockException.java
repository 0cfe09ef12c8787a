/*
 * The one-argument form leaves status 0; the two-argument form stores the given code.
 */
package net.obmevia.aws.api.exception;

/** One-time password sign-in is locked. */
public class OTPLockException extends APIException {
    public OTPLockException(String message) {
        super(message);
    }

    public OTPLockException(int status, String message) {
        super(status, message);
    }
}
