/*
 * Compares a password against one folder or file held by the info relay. The constructor fixes
 * whether the target is a folder, its numeric id and the password. doApi wraps these, with the
 * config's user id and token, in a ComparePasswordRequest.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.ComparePasswordRequest;

import org.xml.sax.SAXException;

public class ComparePasswordHelper extends BaseInfoHelper
{

	private boolean isfolder = true;
	private long ffid = -999;
	private String token;
	private String userid;
	private String passwd;

	public ComparePasswordHelper(String token, String userid, boolean isfolder, long ffid, String passwd)
	{
		this.token = token;
		this.userid = userid;
		this.isfolder = isfolder;
		this.ffid = ffid;
		this.passwd = passwd;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException
	{
		// ffid is sent as text, so an id of 42 goes out as "42".
		ComparePasswordRequest request = new ComparePasswordRequest(config.userid, config.getToken(), isfolder,
				String.valueOf(ffid), passwd);

		return new InfoRelayApi(config.getInfoRelay(), "https://approxy.cloudservice.example/api/", config.isPrivate,
				config.userid).comparePassword(request);
	}
}
