/*
 * BaseHelper throws it for both 220 and 251; the one-argument form carries no status and leaves 0.
 */
package net.obmevia.aws.api.exception;

/** The upload transaction does not exist (status 220, 251). */
public class TransactionIdNotExistException extends APIException {
    public TransactionIdNotExistException(String message) {
        super(message);
    }

    public TransactionIdNotExistException(int status, String message) {
        super(status, message);
    }
}
