/*
 * The one-argument form goes through HttpException, so status becomes 999 rather than an HTTP
 * code.
 */
package net.obmevia.aws.api.exception;

/** The server answered with a non-2xx HTTP code; status is that code. */
public class HttpStatusException extends HttpException {
    public HttpStatusException(String message) {
        super(message);
    }

    public HttpStatusException(int status, String message) {
        super(status, message);
    }
}
