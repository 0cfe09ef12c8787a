/*
 * Moves folders under a new parent through the info relay. doApi builds a FolderMoveRequest from
 * the stored ids, target parent and group flag, with the config's token and user id. It sends the
 * request via InfoRelayApi.folderMove.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FolderMoveRequest;

import org.xml.sax.SAXException;

public class FolderMoveHelper extends BaseInfoHelper {
	
	/**
	 * All ids travel as one string and are passed on without splitting.
	 */
	private String folderIds;
	private String parentId;
	private boolean isGroupAware;
	
	public FolderMoveHelper(String folderIds, String parentId, boolean isGroupAware){
		this.folderIds = folderIds;
		this.parentId = parentId;
		this.isGroupAware = isGroupAware;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		// The token comes before the user id here, matching FolderMoveRequest's parameter order
		// rather than the user-id-first order of the copy and create requests.
		FolderMoveRequest request = new FolderMoveRequest(config.getToken(), config.userid, folderIds, parentId, isGroupAware);
		return new InfoRelayApi(config.getInfoRelay(), "https://proxy.cloudstore.example/api/", config.isPrivate,
				config.userid).folderMove(request);
	}

}
