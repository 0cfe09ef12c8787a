/*
 * Sends a password change for the configured user to the service portal. The constructor stores
 * the current and new password values, and doApi, the hook overridden from BaseInfoHelper, builds
 * the request and returns the portal's response.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.ChangePasswordRequest;

import org.xml.sax.SAXException;

public class ChangePasswordHelper extends BaseInfoHelper
{
	private String password;
	private String newhashpwd;
	
	public ChangePasswordHelper(String password, String newhashpwd)
	{
		this.password = password;
		this.newhashpwd = newhashpwd;
	}
	
	
	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException
	{
		// The user id comes from config, so the request targets whichever user the supplied config
		// names.
		ChangePasswordRequest request = new ChangePasswordRequest(config.userid,password,newhashpwd);
		
		return new ServicePortalApi("portal01.cloudservice.example", "https://approxy.cloudservice.example/api/",
				config.isPrivate, config.userid).changePassword(request);
	}
}
