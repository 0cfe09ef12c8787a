/*
 * Asks the service gateway for its version: doApi sends an empty ServiceGatewayVersionRequest to
 * ServiceGatewayApi.version, with the host read from config.ServiceGateway, and returns the
 * response as is.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServiceGatewayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.ServiceGatewayVersionRequest;

public class ServiceGatewayVersionHelper extends BaseHelper{

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException {
		ServiceGatewayVersionRequest request = new ServiceGatewayVersionRequest();
		
		return new ServiceGatewayApi(config.ServiceGateway, "https://approxy.example/api/", config.isPrivate, config.userid).version(request);
	}
}
