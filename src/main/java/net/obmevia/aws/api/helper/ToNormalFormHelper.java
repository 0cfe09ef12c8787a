/*
 * Sends the stored long share code, with the config's token, in a ToNormalFormRequest to
 * ServicePortalApi.toNormalForm and returns that response; ToCompactFormHelper makes the matching
 * call in the other direction.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.ToNormalFormRequest;

import org.xml.sax.SAXException;

public class ToNormalFormHelper extends BaseHelper{
    
    private String longSharecode;
    
    public ToNormalFormHelper(String longSharecode) {
        this.longSharecode = longSharecode;
    }
	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
	    ToNormalFormRequest request = new ToNormalFormRequest(config.getToken(), longSharecode);
        
        // The portal host is a fixed string here, not a value read from config.
        return new ServicePortalApi("portal01.example", "https://approxy.example/api/", config.isPrivate, config.userid).toNormalForm(request);
	}

}
