/*
 * Asks the WOPI service for its version: doApi derives the WOPI URL from config.ServiceGateway and
 * sends an empty WopiVersionRequest to WopiApi.version.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.WopiApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.WopiVersionRequest;

public class WopiVersionHelper extends BaseHelper{

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException {
		WopiVersionRequest request = new WopiVersionRequest();
		// the WOPI endpoint sits beside the service gateway: .../sg/ becomes .../wopi
		String url = config.ServiceGateway.replace("/sg/", "/wopi");
		// String.replace changes every "/sg/" in the URL, not only the first one; if none is
		// present, the gateway URL is used unchanged.
		return new WopiApi(url, "https://approxy.example/api/", config.isPrivate, config.userid).version(request);
	}
	

}
