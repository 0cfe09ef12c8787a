/*
 * Requests a token for config.areaid from the service gateway named in config.ServiceGateway,
 * identifying the device as well as the user.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServiceGatewayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetSharedTokenRequest;

/** Asks config.ServiceGateway for a token of config.areaid for the user signed in on this device. */
public class GetSharedTokenHelper extends BaseHelper {
    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException {
        // config.brand wins whenever it is non-null and config.deviceId is used only when brand is
        // null; an empty brand is still sent as is.
        GetSharedTokenRequest request = new GetSharedTokenRequest(config.userid,
                config.brand != null ? config.brand : config.deviceId, config.areaid);
        return new ServiceGatewayApi(config.ServiceGateway, "https://proxy.cloudstore.example/api/", config.isPrivate,
                config.userid).getSharedToken(request);
    }
}
