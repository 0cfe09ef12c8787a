/*
 * Fetches account information from the service gateway. Any user id or token not supplied to the
 * constructor is taken from the ApiConfig when doApi runs. The request then goes through
 * ServiceGatewayApi.getAccountInfo.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServiceGatewayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetAccountInfoRequest;

import org.xml.sax.SAXException;

public class GetAccountInfoHelper extends BaseHelper {

	/**
	 * Null means "use the config's value"; it is resolved only in doApi, not at construction.
	 */
	private String userid;
	private String token;

	public GetAccountInfoHelper() {
		this.userid = null;
		this.token = null;
	}

	public GetAccountInfoHelper(String userid) {
		this.userid = userid;
		this.token = null;
	}

	public GetAccountInfoHelper(String userid, String token) {
		this.userid = userid;
		this.token = token;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		// Each null field falls back separately. For example, new GetAccountInfoHelper("u1")
		// queries u1 with the config's token.
		GetAccountInfoRequest request = new GetAccountInfoRequest(userid == null ? config.userid : userid,
				token == null ? config.getToken() : token);

		// The API object is still built with config.userid, even when the request targets a
		// different user id.
		return new ServiceGatewayApi(config.ServiceGateway, "https://proxy.cloudstore.example/api/", config.isPrivate, config.userid)
				.getAccountInfo(request);
	}
}
