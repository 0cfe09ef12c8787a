/*
 * Asks the service gateway for attachable members using an access code supplied at construction.
 * Each request also carries the config's user id and the current time. The gateway host, private
 * flag and user id for the API object come from the config.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServiceGatewayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.home.request.ListattachablememberRequest;

import org.xml.sax.SAXException;

public class ListattachablememberHelper extends
		BaseHelper {
	
	private String accessCode;

	public ListattachablememberHelper(String accessCode) {
		super();
		this.accessCode = accessCode;
	}
	
	

	@Override
	protected ApiResponse doApi(ApiConfig apiConfig) throws IOException, SAXException {
		// The third argument is System.currentTimeMillis rendered as a decimal string, so it
		// differs between calls made in different milliseconds.
		ListattachablememberRequest request = new ListattachablememberRequest(apiConfig.userid, accessCode, String.valueOf(System.currentTimeMillis()));
		
		ServiceGatewayApi api = new ServiceGatewayApi(apiConfig.ServiceGateway, "https://proxy.drivehub.example/api/", apiConfig.isPrivate, apiConfig.userid);
		
		return api.listattachablemember(request);
	}
}
