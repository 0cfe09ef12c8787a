/*
 * Logs in through OpenID Connect via the service portal. The helper holds a caller-built request
 * and forwards it unchanged to oidcLogin, using only the config's private flag and user id.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.OIDCLoginRequest;

public class OIDCLoginHelper extends BaseHelper {
	OIDCLoginRequest request = null;

	public OIDCLoginHelper(OIDCLoginRequest request) {
		this.request = request;
	}

	@Override
	protected ApiResponse doApi(ApiConfig apiConfig) throws IOException {
		// A null request stored by the constructor is passed through as is.
		ServicePortalApi api = new ServicePortalApi("portal.drivehub.example", "https://proxy.drivehub.example/api/", apiConfig.isPrivate,
				apiConfig.userid);
		return api.oidcLogin(request);
	}

}
