/*
 * Looks up the entry behind a share code through the info relay. doApi builds a
 * GetInfoBySharecodeRequest from the config's token and user id plus the stored share code, then
 * sends it via InfoRelayApi.getGetInfoBySharecode.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetInfoBySharecodeRequest;

import org.xml.sax.SAXException;

public class GetInfoBySharecodeHelper extends BaseInfoHelper {

	private String sharecode;
	
	public GetInfoBySharecodeHelper(String sharecode){
		this.sharecode = sharecode;
	}
	

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		// The token comes first here, the same order as the share-code and ACL requests.
		GetInfoBySharecodeRequest request = new GetInfoBySharecodeRequest(config.getToken(), config.userid, sharecode);
		return new InfoRelayApi(config.getInfoRelay(), "https://proxy.cloudstore.example/api/", config.isPrivate,
				config.userid).getGetInfoBySharecode(request);
	}

}
