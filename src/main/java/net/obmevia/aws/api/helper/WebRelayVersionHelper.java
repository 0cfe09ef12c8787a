/*
 * Asks the web relay for its version: doApi sends an empty WebRelayVersionRequest to
 * WebRelayAPI.version, with the host from config.getWebRelay(), and returns the response.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.WebRelayAPI;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.WebRelayVersionRequest;

public class WebRelayVersionHelper extends BaseHelper {
	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException {
		WebRelayVersionRequest request = new WebRelayVersionRequest();

		return new WebRelayAPI(config.getWebRelay(), "https://approxy.example/api/", config.isPrivate, config.userid).version(request);
	}
}
