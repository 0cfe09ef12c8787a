/*
 * Exchanges an access code for a token through the service gateway. The request pairs the config's
 * user id with the code given at construction. It is sent by a ServiceGatewayApi addressed by the
 * config's gateway host and private flag.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServiceGatewayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.ObtainTokenRequest;

import org.xml.sax.SAXException;

public class ObtainTokenHelper extends BaseHelper {
	private String accessCode;

	public ObtainTokenHelper(String accessCode) {
		super();
		this.accessCode = accessCode;
	}
	
	@Override
	protected ApiResponse doApi(ApiConfig apiConfig) throws IOException,
			SAXException {
		// No existing token is sent; the user id and access code alone make up the request.
		ObtainTokenRequest request = new ObtainTokenRequest(apiConfig.userid, accessCode);
		ServiceGatewayApi api = new ServiceGatewayApi(apiConfig.ServiceGateway, "https://proxy.drivehub.example/api/", apiConfig.isPrivate, apiConfig.userid);
		return api.getObtainToken(request);
	}
}
