/*
 * Lists merchandise of one type for a given user through the service gateway. The user id in the
 * request is the one passed to the constructor, not the config's. The config supplies only the
 * gateway host, the private flag and the user id for the API object.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServiceGatewayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.ListMerchandiseRequest;

import org.xml.sax.SAXException;

public class ListMerchandiseHelper extends BaseInfoHelper {

	private String userid;
	private String merchandisetype;
	
	public ListMerchandiseHelper(String userid, String merchandisetype){
		this.userid = userid;
		this.merchandisetype = merchandisetype;
	}

	@Override
	protected ApiResponse doApi(ApiConfig apiConfig) throws IOException, SAXException {
		// The request holds only the constructor's userid and merchandisetype, with no token.
		ListMerchandiseRequest request = new ListMerchandiseRequest(userid, merchandisetype);
		
		ServiceGatewayApi api = new ServiceGatewayApi(apiConfig.ServiceGateway, "https://proxy.drivehub.example/api/", apiConfig.isPrivate, apiConfig.userid);
	
		return api.ListMerchandise(request);
	}


}
