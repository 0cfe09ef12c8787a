/*
 * Built by BaseHelper for status 508; captchaUri and validateId are null when the reply was not a
 * RequestTokenResponse.
 */
package net.obmevia.aws.api.exception;

/** The sign-in needs a captcha: captchaUri is the image to show, validateId goes back with the answer. */
public class CaptchaException extends APIException {
    public String captchaUri;
    public String validateId;

    public CaptchaException(int status, String message, String captchaUri, String validateId) {
        super(status, message);
        this.captchaUri = captchaUri;
        this.validateId = validateId;
    }
}
