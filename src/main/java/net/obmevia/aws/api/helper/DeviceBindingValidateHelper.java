/*
 * Validates a device binding by handing a stored DeviceBindingValidateRequest to
 * ServiceGatewayApi.validateDeviceBinding and returning its ApiResponse unchanged.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServiceGatewayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.DeviceBindingValidateRequest;

public class DeviceBindingValidateHelper extends BaseHelper {
	DeviceBindingValidateRequest request;	
	
	public DeviceBindingValidateHelper (DeviceBindingValidateRequest request){
		this.request = request;
	}
	
	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException {
		// Uses the same gateway, private flag and user id as DeviceBindingHelper, so both calls
		// reach the same server for a given config.
		return new ServiceGatewayApi(config.ServiceGateway, "https://gateway.cloudhost.example/api/", config.isPrivate, config.userid).validateDeviceBinding(request);
	}

}
