/*
 * Registers an account through OpenID Connect via the service portal. The caller supplies a
 * prepared request and the identity provider type, and doApi forwards both unchanged to
 * oidcRegister.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.OIDCRegisterRequest;

public class OIDCRegisterHelper extends BaseHelper {
	OIDCRegisterRequest request = null;
	String idpType = null;

	public OIDCRegisterHelper(OIDCRegisterRequest request, String idpType) {
		this.request = request;
		this.idpType = idpType;
	}

	@Override
	protected ApiResponse doApi(ApiConfig apiConfig) throws IOException {
		// The config contributes only the private flag and user id for the API object.
		ServicePortalApi api = new ServicePortalApi("portal.drivehub.example", "https://proxy.drivehub.example/api/", apiConfig.isPrivate,
				apiConfig.userid);
		return api.oidcRegister(request, idpType);
	}

}
