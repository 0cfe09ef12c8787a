/*
 * Retrieves the version history of one file from the info relay. doApi wraps the stored file id,
 * with the config's user id and token, in a GetFileHistoryRequest and sends it through
 * InfoRelayApi.getFileHistory.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetFileHistoryRequest;

import org.xml.sax.SAXException;

public class GetFileHistoryHelper extends BaseInfoHelper {

	private String fileId;
	
	public GetFileHistoryHelper(String fileId) {
		this.fileId = fileId;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		// User id comes before token, as in the copy and create requests.
		GetFileHistoryRequest request = new GetFileHistoryRequest(config.userid, config.getToken(), fileId);
		return new InfoRelayApi(config.getInfoRelay(), "https://proxy.cloudstore.example/api/", config.isPrivate,
				config.userid).getFileHistory(request);
	}

}
