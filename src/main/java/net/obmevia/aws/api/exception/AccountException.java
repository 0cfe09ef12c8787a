/*
 * The one-argument form leaves status 0; BaseHelper uses the other form with 7, 411 or 412.
 */
package net.obmevia.aws.api.exception;

/** The account is missing, closed or suspended (status 7, 411, 412). */
public class AccountException extends APIException {
    public AccountException(String message) {
        super(message);
    }

    public AccountException(int status, String message) {
        super(status, message);
    }
}
