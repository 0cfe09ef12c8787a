/*
 * Defaults status to 218; the two-argument form carries the status that BaseHelper read from the
 * reply.
 */
package net.obmevia.aws.api.exception;

/** The target or backup PC does not exist (status 218). */
public class BackupPCNotExistException extends APIException {
    public BackupPCNotExistException(String message) {
        super(218, message);
    }

    public BackupPCNotExistException(int status, String message) {
        super(status, message);
    }
}
