/*
 * Fetches details of one file or folder from the info relay. doApi turns the numeric entry id into
 * a string, builds a GetEntryInfoRequest with the config's token and sends it via
 * InfoRelayApi.getEntryInfo.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetEntryInfoRequest;

import org.xml.sax.SAXException;

public class GetEntryInfoHelper extends BaseInfoHelper {

	private boolean isFolder;
	/**
	 * Kept as a long and converted only when the request is built.
	 */
	private long entryId;
	
	public GetEntryInfoHelper(boolean isFolder, long entryId) {
		this.isFolder = isFolder;
		this.entryId = entryId;
	}
	
	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		// String.valueOf gives the decimal form, e.g. 42 becomes "42"; the request carries no user
		// id.
		GetEntryInfoRequest request = new GetEntryInfoRequest(config.getToken(), isFolder, String.valueOf(entryId));
		return new InfoRelayApi(config.getInfoRelay(), "https://proxy.cloudstore.example/api/", config.isPrivate,
				config.userid).getEntryInfo(request);
	}

}
