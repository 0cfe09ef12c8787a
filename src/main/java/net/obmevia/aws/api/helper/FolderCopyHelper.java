/*
 * Copies the given file ids into a parent folder through the info relay. The constructor stores
 * the copy options. doApi wraps them, with the config's user id and token, in a FolderCopyRequest
 * and sends it via InfoRelayApi.folderCopy, returning that response.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FolderCopyRequest;

import org.xml.sax.SAXException;

public class FolderCopyHelper extends BaseInfoHelper {
	
	/**
	 * Held by reference, so changes the caller makes to the list before doApi runs show up in the
	 * request.
	 */
	private ArrayList<String> fileIds;
	private String parent;
	private boolean isGroup;
	private String providerUserId;
	private String receiverUserId;

	public FolderCopyHelper(ArrayList<String> fileIds, String parent, boolean isGroup, String providerUserId,
			String receiverUserId){
		this.fileIds = fileIds;
		this.parent = parent;
		this.isGroup = isGroup;
		this.providerUserId = providerUserId;
		this.receiverUserId = receiverUserId;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		FolderCopyRequest request = new FolderCopyRequest(config.userid, config.getToken(), fileIds, parent,
				isGroup, providerUserId, receiverUserId);
		return new InfoRelayApi(config.getInfoRelay(), "https://proxy.cloudstore.example/api/", config.isPrivate,
				config.userid).folderCopy(request);
	}

}
