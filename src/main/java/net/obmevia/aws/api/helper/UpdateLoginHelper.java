/*
 * Updates login details through the service portal: doApi sends the current user id and hashed
 * password from config, together with the stored new uid, password, email and language, in an
 * UpdateLoginRequest to ServicePortalApi.updateLogin.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.UpdateLoginRequest;

import org.xml.sax.SAXException;

public class UpdateLoginHelper extends BaseHelper {
	
	private String uid;
	private String pwd;
	private String email;
	private String language;
	
	public UpdateLoginHelper(String uid, String pwd, String email, String language) {
		this.uid=uid;
		this.pwd=pwd;
		this.email=email;
		this.language=language;
	}
	
	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {

		// The first two request values identify the current account from config, and the other
		// four come from the constructor.
		return new ServicePortalApi("portal01.example", "https://approxy.example/api/", config.isPrivate, config.userid)
				.updateLogin(new UpdateLoginRequest(config.userid, config.hashedPwd, uid, pwd, email, language));
	}

}
