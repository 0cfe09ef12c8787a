/*
 * Asks the fixed service portal which service gateway serves the user, sending config.userid,
 * config.domain and config.brand.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.RequestServiceGatewayRequest;

/**
 * Asks the service portal which service gateway serves config.userid; config.domain carries the
 * device model and config.brand the device id.
 */
public class RequestServiceGatewayHelper extends BaseHelper {
    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException {
        // The constructor is given domain then brand; per the class comment these hold the device
        // model and device id, not what their names suggest.
        RequestServiceGatewayRequest request = new RequestServiceGatewayRequest(config.userid, config.domain,
                config.brand);
        return new ServicePortalApi("portal.drivehub.example", "https://proxy.drivehub.example/api/", config.isPrivate,
                config.userid).requestServiceGateway(request);
    }
}
