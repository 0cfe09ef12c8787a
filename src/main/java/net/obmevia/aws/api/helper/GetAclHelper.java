/*
 * Fetches the access control list of a file or folder through the info relay. It reuses isFolder
 * and entryid from GetAdvancedSharecodeHelper but overrides doApi, so the parent's share-code
 * request is never made. doApi adds the client set and inherited-privilege flag to a GetAclRequest
 * and sends it via InfoRelayApi.getAcl.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetAclRequest;

import org.xml.sax.SAXException;

public class GetAclHelper extends GetAdvancedSharecodeHelper{

	private String clientset;
	/**
	 * The 0 initializer is always replaced by the constructor's argument.
	 */
	private int inHeritedPrivilege = 0;

	public GetAclHelper(boolean isFolder, String entryid, String clientset, int inHeritedPrivilege) {
		// Stores isFolder and entryid in the parent's protected fields, which doApi below reads.
		super(isFolder, entryid);
		this.clientset = clientset;
		this.inHeritedPrivilege = inHeritedPrivilege;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		// The token comes first here, matching GetAclRequest's parameter order.
		GetAclRequest request = new GetAclRequest(config.getToken(), config.userid, isFolder, entryid, clientset,
				inHeritedPrivilege);
		return new InfoRelayApi(config.getInfoRelay(), "https://proxy.cloudstore.example/api/", config.isPrivate,
				config.userid).getAcl(request);
	}

}
