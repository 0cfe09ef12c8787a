/*
 * Binds an OpenID Connect identity through the service portal. The caller builds the request and
 * supplies the identity provider type; doApi passes both unchanged to oidcBind on a portal API
 * object.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.OIDCBindRequest;

public class OIDCBindHelper extends BaseHelper {
	OIDCBindRequest request = null;
	String idpType = null;

	public OIDCBindHelper(OIDCBindRequest request, String idpType) {
		this.request = request;
		this.idpType = idpType;
	}

	@Override
	protected ApiResponse doApi(ApiConfig apiConfig) throws IOException {
		// Only isPrivate and userid are read from the config; the request itself is not altered.
		ServicePortalApi api = new ServicePortalApi("portal.drivehub.example", "https://proxy.drivehub.example/api/", apiConfig.isPrivate,
				apiConfig.userid);
		return api.oidcBind(request, idpType);
	}

}
