/*
 * Has no default status: the one-argument form leaves 0, and the two-argument form stores the code
 * given.
 */
package net.obmevia.aws.api.exception;

/** The file type is not on the download white list. */
public class NotInDownloadWhiteListException extends APIException {
    public NotInDownloadWhiteListException(String message) {
        super(message);
    }

    public NotInDownloadWhiteListException(int status, String message) {
        super(status, message);
    }
}
