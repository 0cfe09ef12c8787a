/*
 * Removes the share code of one file or folder. The entry type and id kept at construction are
 * joined with the config's token and user id into a DeleteShareCodeRequest, which
 * InfoRelayApi.delShareCode sends to the info relay.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.DeleteShareCodeRequest;

import org.xml.sax.SAXException;

/**
 * Deletes the share code of a file or folder.
 */
public class DeleteShareCodeHelper extends BaseInfoHelper {

	private String entrytype,entryid;
	
	/**
	 * 
	 * @param entrytype	entry type
	 * @param entryid	file/folder id
	 */
	public DeleteShareCodeHelper(String entrytype, String entryid){
		this.entrytype = entrytype;
		this.entryid = entryid;
	}
	
	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		// The token is read from the config when doApi runs, not at construction, so the token
		// current at send time is used.
		DeleteShareCodeRequest request = new DeleteShareCodeRequest(config.getToken(), config.userid, entrytype, entryid, null);
		return new InfoRelayApi(config.getInfoRelay(),"https://gateway.cloudhost.example/api/", config.isPrivate, config.userid).delShareCode(request);
	}
}
