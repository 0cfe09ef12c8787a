/*
 * Defaults status to 252; BaseHelper builds it with the reply's status and log message.
 */
package net.obmevia.aws.api.exception;

/** The e-mail address is not confirmed yet (status 252). */
public class NotConfirmEmailException extends APIException {
    public NotConfirmEmailException(String message) {
        super(252, message);
    }

    public NotConfirmEmailException(int status, String message) {
        super(status, message);
    }
}
