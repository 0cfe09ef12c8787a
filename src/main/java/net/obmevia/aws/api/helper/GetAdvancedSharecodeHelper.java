/*
 * Requests an advanced share code for a file or folder through the info relay. doApi builds a
 * GetAdvancedSharecodeRequest from the config's token and user id plus the stored folder flag and
 * entry id. It sends the request via InfoRelayApi.getGetAdvancedSharecode.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetAdvancedSharecodeRequest;

import org.xml.sax.SAXException;

public class GetAdvancedSharecodeHelper extends BaseInfoHelper {

	/**
	 * Protected so that GetAclHelper, which extends this class, can read these fields in its own
	 * doApi.
	 */
	protected boolean isFolder;
	protected String entryid;

	public GetAdvancedSharecodeHelper(boolean isFolder, String entryid) {
		this.isFolder = isFolder;
		this.entryid = entryid;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		GetAdvancedSharecodeRequest request = new GetAdvancedSharecodeRequest(config.getToken(), config.userid, isFolder,
				entryid);
		return new InfoRelayApi(config.getInfoRelay(), "https://proxy.cloudstore.example/api/", config.isPrivate,
				config.userid).getGetAdvancedSharecode(request);
	}

}
