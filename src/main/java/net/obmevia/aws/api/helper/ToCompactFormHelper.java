/*
 * Sends the stored share code, with the config's token, in a ToCompactFormRequest to
 * ServicePortalApi.toCompactForm and returns that response; ToNormalFormHelper makes the matching
 * call in the other direction.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.ToCompactFormRequest;

import org.xml.sax.SAXException;

public class ToCompactFormHelper extends BaseHelper{

    private String sharecode;
    
    public ToCompactFormHelper(String sharecode) {
        this.sharecode = sharecode;
    }
    
	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		
	    ToCompactFormRequest request = new ToCompactFormRequest(config.getToken(), sharecode);
	    
	    // The portal host is a fixed string here, not a value read from config.
	    return new ServicePortalApi("portal01.example", "https://approxy.example/api/", config.isPrivate, config.userid).toCompactForm(request);
	}
}
