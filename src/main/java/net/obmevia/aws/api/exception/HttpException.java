/*
 * Used by BaseHelper both for an IOException, with status 999, and for a reply status of 1300.
 */
package net.obmevia.aws.api.exception;

/** A transport failure (status 999) or an HTTP-level status such as 1300 (update the app). */
public class HttpException extends APIException {
    public HttpException(String message) {
        super(999, message);
    }

    public HttpException(int status, String message) {
        super(status, message);
    }
}
