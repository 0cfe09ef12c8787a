/*
 * Has no default status: built with a message alone, status stays 0; otherwise it keeps the given
 * code.
 */
package net.obmevia.aws.api.exception;

/** The share is not usable (expired or withdrawn). */
public class SharingException extends APIException {
    public SharingException(String message) {
        super(message);
    }

    public SharingException(int status, String message) {
        super(status, message);
    }
}
