/*
 * Removes one file through the info relay. Its id and the isGroupAware and isCleanOrigDeletedFile
 * flags go with the config's user id and token in a FileRemoveRequest to InfoRelayApi.fileRemove.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FileRemoveRequest;

import org.xml.sax.SAXException;

public class FileRemoveHelper extends BaseInfoHelper {

	private String fileid;
	private boolean isGroupAware;
	/**
	 * Both flags are passed through unchanged; the helper gives neither any meaning of its own.
	 */
	private boolean isCleanOrigDeletedFile;

	public FileRemoveHelper(String fileid, boolean isGroupAware, boolean isCleanOrigDeletedFile) {
		this.fileid = fileid;
		this.isGroupAware = isGroupAware;
		this.isCleanOrigDeletedFile = isCleanOrigDeletedFile;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		FileRemoveRequest request = new FileRemoveRequest(config.userid, config.getToken(),this.fileid,this.isGroupAware,this.isCleanOrigDeletedFile);
		return new InfoRelayApi(config.getInfoRelay(),"https://gateway.cloudhost.example/api/", config.isPrivate, config.userid).fileRemove(request);
	}

}
