/*
 * Restores files by id through the info relay, optionally into a given parent folder. doApi
 * chooses between two FolderRestoreRequest constructors depending on whether a parent was
 * supplied. It sends the request via InfoRelayApi.folderRestore.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FolderRestoreRequest;

import org.xml.sax.SAXException;

public class FolderRestoreHelper extends BaseInfoHelper {
	
	private ArrayList<String> fileIds;
	/**
	 * Stays null when the one-argument constructor is used, and doApi reads that null as "no
	 * parent".
	 */
	private String parent;
	
	public FolderRestoreHelper(ArrayList<String> fileIds) {
		this.fileIds = fileIds;
	}
	
	public FolderRestoreHelper(ArrayList<String> fileIds,String parent) {
		this.fileIds = fileIds;
		this.parent = parent;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		// A null parent, e.g. from new FolderRestoreHelper(ids) or from passing null explicitly,
		// uses the three-argument request. Any non-null parent uses the four-argument form, with
		// the parent placed before the ids.
		FolderRestoreRequest request = (parent==null)?
				new FolderRestoreRequest(config.userid, config.getToken(), fileIds):
					new FolderRestoreRequest(config.userid, config.getToken(), parent, fileIds);
		return new InfoRelayApi(config.getInfoRelay(), "https://proxy.cloudstore.example/api/", config.isPrivate,
				config.userid).folderRestore(request);

	}

}
