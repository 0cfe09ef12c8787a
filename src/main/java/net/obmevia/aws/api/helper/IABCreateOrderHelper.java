/*
 * Sends a caller-built iab/createorder request to the service gateway in config.ServiceGateway.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServiceGatewayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.IABCreateOrderRequest;

/** Sends the store-purchase call iab/createorder to config.ServiceGateway. */
public class IABCreateOrderHelper extends BaseHelper {
    /**
     * Built entirely by the caller and sent unchanged; unlike the info-relay helpers, nothing here
     * adds config.userid or a token to it.
     */
    private final IABCreateOrderRequest request;

    public IABCreateOrderHelper(IABCreateOrderRequest request) {
        this.request = request;
    }

    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException {
        // config supplies only the gateway host, isPrivate and userid for the API object.
        return new ServiceGatewayApi(config.ServiceGateway, "https://proxy.cloudstore.example/api/", config.isPrivate,
                config.userid).iabCreateOrder(request);
    }
}
