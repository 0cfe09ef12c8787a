/*
 * Sends a consent-terms update to the service portal. Both constructors store the user id,
 * password and terms name; the longer one also stores an auth type, a keycloak value and an access
 * token. doApi puts all six into an UpdateConsentTermsRequest and returns the response of
 * ServicePortalApi.UpdateConsentTerms.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.UpdateConsentTermsRequest;

public class UpdateConsenttermsHelper extends BaseHelper {
	
	/**
	 * These are values a caller can pass as terms; nothing here checks terms against them.
	 */
	public static final String TERMS_PRIVACY_POLICY = "privacypolicy";
	public static final String TERMS_SERVICE_AGREEMENT = "serviceagreement";
	
	private String userId;
	private String passwd;
	private String terms;
	
	private int authType;
    private String keycloak;
    private String accessToken;

    /**
     * This form leaves authType at 0 and keycloak and accessToken null, and the request is sent
     * with those values.
     */
    public UpdateConsenttermsHelper(String userId, String passwd, String terms){
        this.userId = userId;
        this.passwd = passwd;
        this.terms = terms;
    }
    
    public UpdateConsenttermsHelper(String userId, String passwd, String terms, int auth_type, String keycloak, String access_token){
        this.userId = userId;
        this.passwd = passwd;
        this.terms = terms;
        this.authType = auth_type;
        this.keycloak = keycloak;
        this.accessToken = access_token;
    }

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException {
        // The user id sent here is the one given to the constructor; config.userid goes only to
        // the ServicePortalApi constructor.
        UpdateConsentTermsRequest request = new UpdateConsentTermsRequest(userId, passwd, terms, authType, keycloak, accessToken);
        
        return new ServicePortalApi("portal01.example", "https://approxy.example/api/", config.isPrivate, config.userid).UpdateConsentTerms(request);
	}


}
