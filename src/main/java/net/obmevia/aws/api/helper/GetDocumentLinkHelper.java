/*
 * Obtains an edit or view link for a document from the WOPI service. doApi derives a product SID
 * from the static cookie settings and builds a GetDocumentLinkRequest with the config's token, the
 * file id, a fixed locale and the link type. It sends the request to an endpoint derived from the
 * service gateway address.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.WopiApi;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetDocumentLinkRequest;
import net.obmevia.utility.ASCAPIUtility;

public class GetDocumentLinkHelper extends BaseHelper {

	/**
	 * Constants for the type argument; the constructor stores whatever string it is given.
	 */
	public static final String TYPE_EDIT = "edit";
	public static final String TYPE_VIEW = "view";
	
	public static final String TAG = "GetDocumentLinkHelper";
	
	private String type;
	private String fileId;
	
	public GetDocumentLinkHelper(String fileId, String type) {
		this.fileId = fileId;
		this.type = type;
	}
	
	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException {

		// The SID depends only on ApiCookies' static product name and device type, not on this
		// helper's fields.
		String productSID = ASCAPIUtility.getInstance().getProductSID(
				ApiCookies.productName, ApiCookies.deviceType);
		// The locale is always "zh_TW", whatever the config holds.
		GetDocumentLinkRequest request = new GetDocumentLinkRequest(
				config.getToken(), productSID, fileId, "zh_TW", type);
		// The endpoint is the gateway with each "/sg/" replaced by "/wopi". A gateway without
		// "/sg/" is used unchanged.
		return new WopiApi(config.ServiceGateway.replace("/sg/", "/wopi"), "https://proxy.cloudstore.example/api/", config.isPrivate,
				config.userid).getDocumentLink(request);
	}

}
