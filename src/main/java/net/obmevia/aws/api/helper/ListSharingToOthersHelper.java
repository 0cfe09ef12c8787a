/*
 * Lists items this user shares with others for one client set. doApi builds the request from the
 * config's user id, its current token and the constructor's clientSet. It passes the request to an
 * InfoRelayApi created from the config's relay host and private flag.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.ListSharingToOthersRequest;

import org.xml.sax.SAXException;

public class ListSharingToOthersHelper extends BaseInfoHelper {

	private String clientSet;
	
	public ListSharingToOthersHelper(String clientSet){
		this.clientSet = clientSet;
	}

	@Override
	protected ApiResponse doApi(ApiConfig apiConfig) throws IOException, SAXException {
		// Same request shape as the sharing-from-others call; only the request class and the API
		// method differ.
		ListSharingToOthersRequest request = new ListSharingToOthersRequest(apiConfig.userid, apiConfig.getToken(), clientSet);

		InfoRelayApi api = new InfoRelayApi(apiConfig.getInfoRelay(), "https://proxy.drivehub.example/api/", apiConfig.isPrivate, apiConfig.userid);

		return api.listSharingToOthers(request);
	}




}
