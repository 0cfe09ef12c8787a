/*
 * Wraps the user state in a final Data object created up front, so data is never null; its numbers
 * read 0 until set.
 */
package net.obmevia.aws.api.entity;

/** existence 0: no account yet; the sso states tell whether google / facebook are bound. */
public class GetUserStateResponse extends ApiResponse {
    public static class Data {
        public int existence, googlessoState, facebookssoState;
        public String userId, idP;
    }

    public final Data data = new Data();
}
