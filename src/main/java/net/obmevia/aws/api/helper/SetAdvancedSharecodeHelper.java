/*
 * Sets share-code options for a file or folder through the info relay. The constructor stores the
 * options and the list of user ids to share with. doApi adds the token and user id from config,
 * builds a SetAdvancedShareCodeRequest and returns the response of
 * InfoRelayApi.setAdvancedSharecode.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.SetAdvancedShareCodeRequest;

import org.xml.sax.SAXException;

public class SetAdvancedSharecodeHelper extends BaseInfoHelper{

	protected boolean isFolder;
	protected String entryId;
	protected boolean clearShare;
	protected String password;
	protected String validityDuration;
	protected boolean isGroupWare;
	protected ArrayList<String> shareForUserId;
	protected long folderQuota;
	protected boolean clearPassword;
	protected boolean clearValidityDuration;
	
	/**
	 * In the parameter order, clearPassword and clearValidityDuration come before password and
	 * validityDuration, and the request constructor in doApi keeps that same order.
	 */
	public SetAdvancedSharecodeHelper(boolean isFolder, String entryId, boolean clearShare, boolean clearPassword,
			boolean clearValidityDuration, String password, String validityDuration, boolean isGroupWare,
			ArrayList<String> shareForUserId, long folderQuota) {
		this.isFolder = isFolder;
		this.entryId = entryId;
		this.clearShare = clearShare;
		this.password = password; 
		this.validityDuration = validityDuration;
		this.isGroupWare = isGroupWare;
		// The list is kept by reference, so the caller's later changes reach the request.
		this.shareForUserId = shareForUserId;
		this.folderQuota = folderQuota;
		this.clearPassword = clearPassword;
		this.clearValidityDuration = clearValidityDuration;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		SetAdvancedShareCodeRequest request = new SetAdvancedShareCodeRequest(config.getToken(), 
				config.userid, isFolder, entryId, clearShare, 
				clearPassword, clearValidityDuration, password, 
				validityDuration, isGroupWare, shareForUserId, folderQuota);

		return new InfoRelayApi(config.getInfoRelay(), "https://approxy.example/api/", config.isPrivate, config.userid).setAdvancedSharecode(request);
	}

}
