/*
 * data starts as an empty Data, so reading data.oneTimeSecret before it is filled gives null
 * rather than an exception.
 */
package net.obmevia.aws.api.entity;

/** A one-time secret that OneTimeSecretValidate turns into a token, and the gateway to use. */
public class OIDCLoginResponse extends ApiResponse {
    public static class Data {
        public String idP, oneTimeSecret, serviceGatewayHost;
    }

    public final Data data = new Data();
}
