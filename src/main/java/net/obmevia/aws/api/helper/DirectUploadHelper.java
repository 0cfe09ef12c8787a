/*
 * Builds and sends a direct upload through the web relay. The seven constructor strings are copied
 * into a DirectUploadRequest, a server authorization is attached when one is produced, and
 * WebRelayAPI.directUpload sends the request along with the config.
 */
package net.obmevia.aws.api.helper;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.WebRelayAPI;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.DirectUploadRequest;
import net.obmevia.utility.ASCAPIUtility;

public class DirectUploadHelper extends BaseWebHelper {
	private String uploadId;
	private String fileName;
	private String filePath;
	private String attribute;
	private String parentId;
	/**
	 * autoRename and isGroupWare are held as strings and passed on unparsed.
	 */
	private String autoRename;
	private String isGroupWare;	

	public DirectUploadHelper(String uploadId, String fileName, String filePath, String attribute, String parentId, String autoRename, String isGroupWare) {
		this.uploadId = uploadId;
		this.fileName = fileName;
		this.filePath = filePath;
		this.attribute = attribute;
		this.parentId = parentId;
		this.autoRename = autoRename;
		this.isGroupWare = isGroupWare;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) {
		WebRelayAPI api = new WebRelayAPI(config.getWebRelay(), "https://gateway.cloudhost.example/api/", config.isPrivate, config.userid);
		DirectUploadRequest request = new DirectUploadRequest();
		request.setUploadId(uploadId);
		request.setFileName(fileName);
		request.setFilePath(filePath);
		request.setAttribute(attribute);
		request.setParentId(parentId);
		request.setAutoRename(autoRename);
		request.setIsGroupWare(isGroupWare);
		// The authorization is computed on each doApi call from the ApiCookies product name and
		// device type, with the remaining arguments blank or null.
		String serverAuth = ASCAPIUtility.getInstance().getServerAuthorization("asc", ApiCookies.productName, ApiCookies.deviceType, "","", null, "", "");
		// When no authorization comes back, the request goes out without one instead of failing
		// here.
		if(serverAuth != null)request.setAuthorization(serverAuth);
		return api.directUpload(request, config);
	}

}
