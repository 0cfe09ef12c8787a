/*
 * Fetches the ACL entries the user grants to others for one client set. doApi builds a request
 * from the config's user id, a freshly fetched token and the stored clientSet. It sends the
 * request through an InfoRelayApi built from the config's relay host, the fixed proxy base, the
 * private flag and the user id.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.ListAclToOthersRequest;

import org.xml.sax.SAXException;

public class ListAclToOthersHelper extends BaseInfoHelper {

	private String clientSet;
	
	public ListAclToOthersHelper(String clientSet){
		this.clientSet = clientSet;
	}

	@Override
	protected ApiResponse doApi(ApiConfig apiConfig) throws IOException, SAXException {
		// getToken is called on every doApi run, so each request carries whatever token the config
		// returns at that moment.
		ListAclToOthersRequest request = new ListAclToOthersRequest(apiConfig.userid, apiConfig.getToken(), clientSet);
		
		InfoRelayApi api = new InfoRelayApi(apiConfig.getInfoRelay(), "https://proxy.drivehub.example/api/", apiConfig.isPrivate, apiConfig.userid);
	
		return api.listAclToOthers(request);
	}


}
