/*
 * Requests a fetch token from the service gateway, wrapping the user id and ticket list held since
 * construction in a new FetchTokenRequest on each call.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServiceGatewayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FetchTokenRequest;

import org.xml.sax.SAXException;

public class FetchTokenHelper extends BaseHelper {
	private String userId;
	private ArrayList<String> ticket;

	public FetchTokenHelper(String userId, ArrayList<String> ticket) {
		this.userId = userId;
		this.ticket = ticket;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		// userId is the constructor argument, which may differ from the config.userid used to
		// build the client.
		return new ServiceGatewayApi(config.ServiceGateway, "https://gateway.cloudhost.example/api/", config.isPrivate, config.userid).getFetchToken(new FetchTokenRequest(
				userId, ticket));
	}
}
