/*
 * Creates a folder, named by the display value, under a parent folder through the info relay.
 * doApi builds a FolderCreateRequest from the stored parent, name, attribute and group flag, plus
 * the config's user id and token. It sends the request with InfoRelayApi.folderCreate and returns
 * that response.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.FolderCreateRequest;

import org.xml.sax.SAXException;

public class FolderCreateHelper extends BaseInfoHelper {
	
	private String parent;
	private String display;
	private Attribute attr;
	private boolean isGroupAware;

	public FolderCreateHelper(String parent, String display, Attribute attr, boolean isGroupAware){
		this.parent = parent;
		this.display = display;
		this.attr = attr;
		this.isGroupAware = isGroupAware;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		// All four stored values reach the request as given; nothing is checked or defaulted here.
		FolderCreateRequest request = new FolderCreateRequest(config.userid, config.getToken(), parent, display, attr, isGroupAware);
		return new InfoRelayApi(config.getInfoRelay(), "https://proxy.cloudstore.example/api/", config.isPrivate,
				config.userid).folderCreate(request);
	}

}
