/*
 * BaseHelper throws it for any of 550, 551, 552 and 553, keeping the exact code in status.
 */
package net.obmevia.aws.api.exception;

/** The upload was refused by the privacy filter (status 550-553). */
public class UploadPrivacyException extends APIException {
    public UploadPrivacyException(String message) {
        super(message);
    }

    public UploadPrivacyException(int status, String message) {
        super(status, message);
    }
}
