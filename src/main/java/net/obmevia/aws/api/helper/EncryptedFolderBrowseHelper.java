/*
 * Lists an encrypted folder. A FolderBrowseRequest is built from the config's user id and token
 * plus the parent and sort settings. The encrypted password goes to
 * InfoRelayApi.encryptedFolderBrowse as a separate argument rather than inside the request.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FolderBrowseRequest;

import org.xml.sax.SAXException;

public class EncryptedFolderBrowseHelper extends BaseInfoHelper {

	private String parent, encryptedPwd;
	/**
	 * The 1 and 0 defaults are always replaced by the constructor's arguments, so callers must
	 * supply both sort values.
	 */
	private int sort = 1, sortByDesc = 0;
	
	public EncryptedFolderBrowseHelper(String parent, String encryptedPwd, int sort, int sortByDesc){
		this.parent = parent;
		this.encryptedPwd = encryptedPwd;
		this.sort = sort;
		this.sortByDesc = sortByDesc;
	}
	
	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		FolderBrowseRequest request = new FolderBrowseRequest(config.userid, config.getToken(),parent,sort,sortByDesc);
		return new InfoRelayApi(config.getInfoRelay(),"https://gateway.cloudhost.example/api/", config.isPrivate, config.userid).encryptedFolderBrowse(request, encryptedPwd);
	}

}
