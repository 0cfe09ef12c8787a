/*
 * Forwards a prepared DPMHistoryRequest to DPMApi.getHistory and hands the ApiResponse back
 * through the BaseHelper doApi hook.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.DPMApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.DPMHistoryRequest;

public class DPMHistoryListHelper extends BaseHelper {
	DPMHistoryRequest request;	
	
	public DPMHistoryListHelper (DPMHistoryRequest request){
		this.request = request;
	}
	
	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException {
		// A new client is built on each call from the config's dpmServer, isPrivate and userid.
		return new DPMApi(config.dpmServer, "https://gateway.cloudhost.example/api/", config.isPrivate, config.userid).getHistory(request);
	}

}
