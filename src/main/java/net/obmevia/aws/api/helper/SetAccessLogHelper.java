/*
 * Sends one access-log entry through OmniUtilsApi.setAccessLog. A constructor fills the fields,
 * and doApi passes them on unchanged. The API host is a fixed string here, not a value read from
 * config.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.OmniUtilsApi;
import net.obmevia.aws.api.entity.ApiResponse;

public class SetAccessLogHelper extends BaseHelper {

	String cmd;
	String status;
	String msg;
	String X_Ver;
	String userID;
	String clientType;
	
	/**
	 * This form leaves userID and clientType null, and setAccessLog receives them as null.
	 */
	public SetAccessLogHelper(String cmd, String status, String msg, String xVer) {
		this.cmd = cmd;
		this.status = status;
		this.msg = msg;
		X_Ver = xVer;
	}

	public SetAccessLogHelper(String userID, String cmd, String status, String msg, String xVer, String clientType) {
		this.userID = userID;
		this.cmd = cmd;
		this.status = status;
		this.msg = msg;
		X_Ver = xVer;
		this.clientType = clientType;
	}
	
	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException {
		// The userID field goes into the log entry itself, while config.userid only goes to the
		// OmniUtilsApi constructor.
		return new OmniUtilsApi("omniutilsa.example", "https://approxy.example/api/", config.isPrivate, config.userid)
				.setAccessLog(userID, cmd, status, msg, X_Ver, clientType);
	}

}
