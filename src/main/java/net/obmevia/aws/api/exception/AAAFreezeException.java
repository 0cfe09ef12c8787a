/*
 * Defaults status to 226; the second constructor lets BaseHelper pass the status it actually saw.
 */
package net.obmevia.aws.api.exception;

/** The account is frozen (status 226). */
public class AAAFreezeException extends APIException {
    public AAAFreezeException(String message) {
        super(226, message);
    }

    public AAAFreezeException(int status, String message) {
        super(status, message);
    }
}
