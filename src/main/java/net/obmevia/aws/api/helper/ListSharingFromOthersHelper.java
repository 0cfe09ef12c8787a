/*
 * Lists items that other users share with this user for one client set. The request combines the
 * config's user id and a freshly fetched token with the stored clientSet. An InfoRelayApi built
 * from the config's relay host sends it.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.ListSharingFromOthersRequest;

import org.xml.sax.SAXException;

public class ListSharingFromOthersHelper extends BaseInfoHelper {

	private String clientSet;
	
	public ListSharingFromOthersHelper(String clientSet){
		this.clientSet = clientSet;
	}

	@Override
	protected ApiResponse doApi(ApiConfig apiConfig) throws IOException, SAXException {
		// The token comes from getToken at call time, so a reused helper instance still sends the
		// current token.
		ListSharingFromOthersRequest request = new ListSharingFromOthersRequest(apiConfig.userid, apiConfig.getToken(), clientSet);
		
		InfoRelayApi api = new InfoRelayApi(apiConfig.getInfoRelay(), "https://proxy.drivehub.example/api/", apiConfig.isPrivate, apiConfig.userid);
	
		return api.listSharingFromOthers(request);
	}


}
