/*
 * Removes one folder through the info relay. doApi builds a FolderRemoveRequest from the stored
 * folder id, group flag and clean-up flag, plus the config's user id and token. It sends the
 * request via InfoRelayApi.folderRemove and returns that response.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FolderRemoveRequest;

import org.xml.sax.SAXException;

public class FolderRemoveHelper extends BaseInfoHelper {
	
	private String folderid;
	private boolean isGroupAware;
	/**
	 * Forwarded to the request unchanged; this helper applies no default beyond what the
	 * constructor receives.
	 */
	private boolean isCleanUpImmediately;

	public FolderRemoveHelper(String folderid, boolean isGroupAware, boolean isCleanUpImmediately){
		this.folderid = folderid;
		this.isGroupAware = isGroupAware;
		this.isCleanUpImmediately = isCleanUpImmediately;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		// User id comes first and token second, the reverse of the move request.
		FolderRemoveRequest request = new FolderRemoveRequest(config.userid, config.getToken(), folderid, isGroupAware,
				isCleanUpImmediately);
		return new InfoRelayApi(config.getInfoRelay(), "https://proxy.cloudstore.example/api/", config.isPrivate,
				config.userid).folderRemove(request);
	}

}
