/*
 * Sets a star mark on a file or folder: doApi wraps the id, the folder flag and the star value,
 * with the config's token, in a SetMarkRequest, sends it with InfoRelayApi.setMark and returns the
 * response.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.SetMarkRequest;

import org.xml.sax.SAXException;

public class SetMarkHelper extends BaseInfoHelper{
	/**
	 * The only constructor always overwrites this false initializer.
	 */
	private boolean isFolder = false;
	private String fid;
	private String star;
	
	public SetMarkHelper(String fid, boolean isFolder, String star) {
		this.isFolder = isFolder;
		this.fid = fid;
		this.star = star;
	}
	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		// The order fid, isFolder, star matches the request, though the constructor takes fid
		// before isFolder too.
		SetMarkRequest request = new SetMarkRequest(config.getToken(), fid, isFolder, star);
		return new InfoRelayApi(config.getInfoRelay(), "https://approxy.example/api/", config.isPrivate, config.userid).setMark(request);
	}
}
