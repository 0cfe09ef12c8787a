/*
 * Queries the mail relay's status for the type given at construction. doApi wraps that type alone
 * in a request and sends it through a MailRelayApi. The API object is addressed by the config's
 * mail relay host and private flag.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.MailRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.MailRelayStatusRequest;

public class MailRelayStatusHelper extends BaseHelper {
	
	private String type;

	public MailRelayStatusHelper(String type) {
		super();
		this.type = type;
	}

	@Override
	protected ApiResponse doApi(ApiConfig apiConfig) throws IOException {
		// The request carries no user id or token, only the type string.
		MailRelayStatusRequest request = new MailRelayStatusRequest(type);
		MailRelayApi api = new MailRelayApi(apiConfig.getMailRelay(), "https://proxy.drivehub.example/api/", apiConfig.isPrivate, apiConfig.userid);
		return api.status(request);
	}

}
