/*
 * Fetches the country information list from a fixed portal host, using ServicePortalApi. It is the
 * one helper here that accepts a null ApiConfig, since the request needs no token or user id.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetCountryInfoListRequest;

public class GetCountryInfoListHelper extends BaseHelper {

	public GetCountryInfoListHelper() {
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException {
		GetCountryInfoListRequest request = new GetCountryInfoListRequest();
		// With a null config the call uses isPrivate false and an empty user id; otherwise both
		// come from the config, while the host stays the same.
		return (config == null) ?
				new ServicePortalApi("portal01.cloudstore.example", "https://proxy.cloudstore.example/api/", false, "")
				.GetCountryInfoList(request):
					new ServicePortalApi("portal01.cloudstore.example", "https://proxy.cloudstore.example/api/", config.isPrivate, config.userid)
					.GetCountryInfoList(request);
	}

}
