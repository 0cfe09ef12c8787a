/*
 * Ends the session at config.ServiceGateway by sending config.userid and the token config holds at
 * call time; the helper takes no input of its own.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServiceGatewayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.ReleaseTokenRequest;

/** Ends the session of config's token at config.ServiceGateway. */
public class ReleaseTokenHelper extends BaseHelper {
    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException {
        return new ServiceGatewayApi(config.ServiceGateway, "https://proxy.cloudstore.example/api/", config.isPrivate,
                config.userid).releaseToken(new ReleaseTokenRequest(config.userid, config.getToken()));
    }
}
