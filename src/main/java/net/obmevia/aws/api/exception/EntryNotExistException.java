/*
 * Defaults status to 219, the same code that BaseHelper maps to this type.
 */
package net.obmevia.aws.api.exception;

/** The entry does not exist (status 219). */
public class EntryNotExistException extends APIException {
    public EntryNotExistException(String message) {
        super(219, message);
    }

    public EntryNotExistException(int status, String message) {
        super(status, message);
    }
}
