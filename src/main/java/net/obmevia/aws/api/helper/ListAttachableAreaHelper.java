/*
 * Requests the list of attachable areas from the service portal. Unlike the token-based helpers,
 * it authenticates with the config's user id and hashed password. The portal host is a fixed name,
 * not a value read from the config.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.ListAttachableAreaRequest;

import org.xml.sax.SAXException;

public class ListAttachableAreaHelper extends BaseHelper {

	public ListAttachableAreaHelper() {
		super();
	}

	@Override
	protected ApiResponse doApi(ApiConfig apiConfig) throws IOException, SAXException {
		ListAttachableAreaRequest request = new ListAttachableAreaRequest(apiConfig.userid, apiConfig.hashedPwd);

		// Only isPrivate and userid come from the config here; both addresses are constants.
		ServicePortalApi api = new ServicePortalApi("portal.drivehub.example", "https://proxy.drivehub.example/api/", apiConfig.isPrivate, apiConfig.userid);

		return api.listAttachableArea(request);
	}

}
