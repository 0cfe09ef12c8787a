/*
 * Status stays 0 unless the two-argument form is used, which stores the code as given.
 */
package net.obmevia.aws.api.exception;

/** An upload failed with a status that has no other meaning. */
public class UnknowErrorException extends APIException {
    public UnknowErrorException(String message) {
        super(message);
    }

    public UnknowErrorException(int status, String message) {
        super(status, message);
    }
}
