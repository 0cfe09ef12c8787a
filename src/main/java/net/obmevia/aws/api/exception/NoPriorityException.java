/*
 * Defaults status to 245, matching the code that BaseHelper turns into this type.
 */
package net.obmevia.aws.api.exception;

/** No privilege for the entry (status 245). */
public class NoPriorityException extends APIException {
    public NoPriorityException(String message) {
        super(245, message);
    }

    public NoPriorityException(int status, String message) {
        super(status, message);
    }
}
