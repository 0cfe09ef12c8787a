/*
 * Asks the info relay to check a password for the configured user against the given suri. doApi
 * builds a CheckPasswordRequest and sends it through a new InfoRelayApi whose host comes from
 * config.getInfoRelay().
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.CheckPasswordRequest;

import org.xml.sax.SAXException;

public class CheckPasswordHelper extends BaseInfoHelper
{

	private String token;
	private String userid;
	private String suri;
	
	public CheckPasswordHelper(String token, String userid,String suri) 
	{
		this.token  = token;
		this.userid = userid;
		this.suri   = suri;
	}
	

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException,
			SAXException 
	{
		// The user id and token sent are those held by config; suri is the value stored by the
		// constructor.
		CheckPasswordRequest request = new CheckPasswordRequest(config.userid,
				config.getToken(), suri);
		
		return new InfoRelayApi(config.getInfoRelay(), "https://approxy.cloudservice.example/api/",
				config.isPrivate, config.userid).checkPassword(request);
	}

}
