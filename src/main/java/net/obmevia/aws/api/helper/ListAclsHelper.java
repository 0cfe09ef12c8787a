/*
 * Lists the ACLs of one client set. doApi pairs the config's user id and token with the clientSet
 * given at construction, and sends the request through an InfoRelayApi addressed by the config's
 * relay host and private flag.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.ListAclsRequest;

import org.xml.sax.SAXException;

public class ListAclsHelper extends BaseInfoHelper {

	private String clientSet;
	
	public ListAclsHelper(String clientSet){
		this.clientSet = clientSet;
	}

	@Override
	protected ApiResponse doApi(ApiConfig apiConfig) throws IOException, SAXException {
		ListAclsRequest request = new ListAclsRequest(apiConfig.userid, apiConfig.getToken(), clientSet);
		// A new API object is built on each call, so changes to the config between calls are
		// picked up.
		InfoRelayApi api = new InfoRelayApi(apiConfig.getInfoRelay(), "https://proxy.drivehub.example/api/", apiConfig.isPrivate, apiConfig.userid);
		
		return api.listAcls(request);
	}


}
