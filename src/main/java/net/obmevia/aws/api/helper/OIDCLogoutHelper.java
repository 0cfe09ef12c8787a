/*
 * Logs out an OpenID Connect session. The caller's request is sent unchanged through a relay API
 * whose host comes from the config's getKeycloakRelay, not from the service portal.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.KeycloakApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.OIDCLogoutRequest;

public class OIDCLogoutHelper extends BaseHelper {
	OIDCLogoutRequest request = null;

	public OIDCLogoutHelper(OIDCLogoutRequest request) {
		this.request = request;
	}

	@Override
	protected ApiResponse doApi(ApiConfig apiConfig) throws IOException {
		// This is the one OIDC helper here whose API host is read from the config rather than
		// fixed.
		KeycloakApi api = new KeycloakApi(apiConfig.getKeycloakRelay(), "https://proxy.drivehub.example/api/", apiConfig.isPrivate,
				apiConfig.userid);
		return api.openIdLogout(request);
	}

}
