/*
 * Starts device binding by passing a stored DeviceBindingRequest to
 * ServiceGatewayApi.initDeviceBinding; validation goes through DeviceBindingValidateHelper with
 * its own request type.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServiceGatewayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.DeviceBindingRequest;

public class DeviceBindingHelper extends BaseHelper {
	DeviceBindingRequest request;	
	
	public DeviceBindingHelper (DeviceBindingRequest request){
		this.request = request;
	}
	
	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException {
		// Targets config.ServiceGateway rather than the info or web relay.
		return new ServiceGatewayApi(config.ServiceGateway, "https://gateway.cloudhost.example/api/", config.isPrivate, config.userid).initDeviceBinding(request);
	}

}
