/*
 * Defaults status to 214; BaseHelper does not throw it and leaves 214 in the reply.
 */
package net.obmevia.aws.api.exception;

/** The entry already exists (status 214). */
public class FileExistedException extends APIException {
    public FileExistedException(String message) {
        super(214, message);
    }

    public FileExistedException(int status, String message) {
        super(status, message);
    }
}
