/*
 * Exchanges a caller-built one-time-secret request for a token at the service gateway named in
 * config.ServiceGateway.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServiceGatewayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.OneTimeSecretValidateRequest;

/** Turns the one-time secret of an OIDC sign-in into a token at config.ServiceGateway. */
public class OneTimeSecretValidateHelper extends BaseHelper {
    private final OneTimeSecretValidateRequest request;

    public OneTimeSecretValidateHelper(OneTimeSecretValidateRequest request) {
        this.request = request;
    }

    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException {
        // Unlike the other service-gateway helpers here, this one passes the portal-side proxy
        // base, so changing the proxy setup must keep the two groups apart.
        return new ServiceGatewayApi(config.ServiceGateway, "https://proxy.drivehub.example/api/", config.isPrivate,
                config.userid).oneTimeSecretValidate(request);
    }
}
