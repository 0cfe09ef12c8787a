/*
 * Asks the info relay for a folder's change sequence. doApi packs the folder id and group flag,
 * with the config's token, into a GetChangeSeqRequest and sends it through
 * InfoRelayApi.folderGetChangeSeq.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetChangeSeqRequest;

import org.xml.sax.SAXException;

public class FolderGetChangeSeqHelper extends BaseInfoHelper {
	
	private String folderId;
	/**
	 * The group flag is an int here, not a boolean, and goes to the request as that int.
	 */
	private int isGroupAware;
	
	public FolderGetChangeSeqHelper(String folderId, int isGroupAware){
		this.folderId = folderId;
		this.isGroupAware = isGroupAware;
	}
	

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		// The request carries no user id; config.userid reaches only the InfoRelayApi.
		GetChangeSeqRequest request = new GetChangeSeqRequest(config.getToken(), folderId, isGroupAware);
		return new InfoRelayApi(config.getInfoRelay(), "https://proxy.cloudstore.example/api/", config.isPrivate,
				config.userid).folderGetChangeSeq(request);
	}

}
