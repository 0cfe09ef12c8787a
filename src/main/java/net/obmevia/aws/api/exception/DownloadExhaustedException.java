/*
 * Carries no default status: the one-argument form leaves 0, and the other keeps the given code.
 */
package net.obmevia.aws.api.exception;

/** The share's download count is used up. */
public class DownloadExhaustedException extends APIException {
    public DownloadExhaustedException(String message) {
        super(message);
    }

    public DownloadExhaustedException(int status, String message) {
        super(status, message);
    }
}
