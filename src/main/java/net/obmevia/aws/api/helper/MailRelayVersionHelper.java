/*
 * Asks the mail relay for its version. The request has no parameters, and the helper holds no
 * state. The relay host, private flag and user id all come from the config passed to doApi.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.MailRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.MailRelayVersionRequest;

public class MailRelayVersionHelper extends BaseHelper {

	@Override
	protected ApiResponse doApi(ApiConfig apiConfig) throws IOException {
		MailRelayVersionRequest request = new MailRelayVersionRequest();
		MailRelayApi api = new MailRelayApi(apiConfig.getMailRelay(), "https://proxy.drivehub.example/api/", apiConfig.isPrivate, apiConfig.userid);
		return api.version(request);
	}

}
