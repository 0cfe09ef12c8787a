/*
 * Fetches details for one application id from the DPM server set in config.dpmServer, using the
 * config's token; it extends BaseHelper and throws only IOException.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.DPMApi;
import net.obmevia.aws.api.entity.ApiResponse;

public class DPMDetailsHelper extends BaseHelper
{
	
	String applicationId;

	public DPMDetailsHelper(String applicationId)
	{
		this.applicationId = applicationId;
	}
	
	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException {
		return new DPMApi(config.dpmServer, "https://approxy.cloudservice.example/api/", config.isPrivate, config.userid).getDetails(config.getToken(), applicationId);
	}
}
