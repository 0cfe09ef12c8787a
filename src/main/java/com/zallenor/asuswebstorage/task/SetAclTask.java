/*
 * Changes the access settings of one entry on the server and, on success, can send a message to
 * each listed target. doInBackground calls sendAclRequest, which builds the request from the
 * EntryInfo2 fields plus the mode, scope, share key and notify flag, and records the outcome in
 * resultCode for onPostExecute. An authentication error starts a login through LoginHelper, whose
 * listener repeats the request with the new config. resultCode 1 returns the response through
 * taskSuccess, the statuses 218, 219, 242 and 245 go to taskOtherProblem, and everything else goes
 * to taskFail.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.filebrowser.LoginHelper;
import com.zallenor.asuswebstorage.callback.TaskCallback;
import com.zallenor.asuswebstorage.model.EntryInfo2;
import com.zallenor.asuswebstorage.utility.Logger;

import java.io.IOException;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.SetAclResponse;
import net.obmevia.aws.api.exception.AAAException;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.MessageHelper;
import net.obmevia.aws.api.helper.SetAclHelper;

public class SetAclTask extends ApiTask {
	public static final String TAG = SetAclTask.class.getSimpleName();
	/**
	 * aclMode and aclScope are passed to SetAclHelper as given.
	 */
	private int aclMode;
	private int aclScope;
	private String shareKey;
	private EntryInfo2 aclInfo;
	private String notifyTitle;
	private String notifyLink;
	private List<String> notifyTargets;
	/**
	 * Sent as the helper's last argument; the constructors without this parameter leave it false.
	 */
	private boolean notifyEnabled;

	public SetAclTask(Context context, ApiConfig apiConfig, EntryInfo2 aclInfo, int aclMode, int aclScope, String shareKey, TaskCallback callback) {
		super();
		this.context = context;
		this.apiConfig = apiConfig;
		this.resultCode = -9999;
		this.showProgress = true;
		this.aclInfo = aclInfo;
		this.aclMode = aclMode;
		this.aclScope = aclScope;
		this.shareKey = shareKey;
		// Constructors without notification parameters leave these three fields null, so
		// sendNotifications returns without sending.
		notifyTitle = null;
		notifyLink = null;
		notifyTargets = null;
		this.callback = callback;
	}

	public SetAclTask(Context context, ApiConfig apiConfig, EntryInfo2 aclInfo, int aclMode, int aclScope, String shareKey, boolean notifyEnabled,
					  TaskCallback callback) {
		super();
		this.context = context;
		this.apiConfig = apiConfig;
		this.resultCode = -9999;
		this.showProgress = true;
		this.aclInfo = aclInfo;
		this.aclMode = aclMode;
		this.aclScope = aclScope;
		this.shareKey = shareKey;
		notifyTitle = null;
		notifyLink = null;
		notifyTargets = null;
		this.callback = callback;
		this.notifyEnabled = notifyEnabled;
	}

	public SetAclTask(Context context, ApiConfig apiConfig, EntryInfo2 aclInfo, int aclMode, int aclScope, String shareKey, String notifyTitle, String notifyLink,
			List<String> notifyTargets, TaskCallback callback) {
		super();
		this.context = context;
		this.apiConfig = apiConfig;
		this.resultCode = -9999;
		this.showProgress = true;
		this.aclInfo = aclInfo;
		this.aclMode = aclMode;
		this.aclScope = aclScope;
		this.shareKey = shareKey;
		this.notifyTitle = notifyTitle;
		this.notifyLink = notifyLink;
		this.notifyTargets = notifyTargets;
		this.callback = callback;
	}

	public SetAclTask(Context context, ApiConfig apiConfig, EntryInfo2 aclInfo, int aclMode, int aclScope, String shareKey, String notifyTitle, String notifyLink,
					  List<String> notifyTargets, boolean notifyEnabled, TaskCallback callback) {
		super();
		this.context = context;
		this.apiConfig = apiConfig;
		this.resultCode = -9999;
		this.showProgress = true;
		this.aclInfo = aclInfo;
		this.aclMode = aclMode;
		this.aclScope = aclScope;
		this.shareKey = shareKey;
		this.notifyTitle = notifyTitle;
		this.notifyLink = notifyLink;
		this.notifyTargets = notifyTargets;
		this.callback = callback;
		this.notifyEnabled = notifyEnabled;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (resultCode == 1) {
			// callback is used without a null check here, so the one passed to the constructor
			// must not be null.
			this.callback.taskSuccess(TAG, apiResponse);
		} else if (this.resultCode == 218 ||
				this.resultCode == 219 ||
				this.resultCode == 242 ||
				this.resultCode == 245){
			this.callback.taskOtherProblem(TAG, this.resultCode);
		}else {
			this.callback.taskFail(TAG);
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		resultCode = 0;
		sendAclRequest();
		return null;
	}

	private void sendAclRequest() {
		BaseHelper helper;
		helper = new SetAclHelper(aclInfo.isFolder(), aclInfo.getPath(), aclInfo.isShared(), aclInfo.isHidden(), aclInfo.isLocked(), aclInfo.getOwner(),
				aclInfo.getName(), aclInfo.isReadOnly(), aclInfo.getAcls(), aclMode, (shareKey != null ? 0 : aclInfo.getSize()), aclScope, shareKey, notifyEnabled);
		try {
			SetAclResponse response = (SetAclResponse) helper.process(apiConfig);
			if (response == null) {
				message = context.getString(R.string.dialog_na_server) + "\rresponse is null";
				resultCode = -1;
			} else if (response.getStatus() == 0) {
				apiResponse = response;
				// Notifications go out only after a status-0 reply and before resultCode becomes
				// 1; a failed message is logged and does not change the result.
				sendNotifications();
				resultCode = 1;
			} else {
				message = context.getString(R.string.dialog_na_server) + "\rstatus:" + response.getStatus();
				resultCode = -2;
			}
		} catch (AAAException e) {
			// The listener calls retryWithConfig. If it has not run by the time doInBackground
			// returns, resultCode stays 0 and onPostExecute reports taskFail.
			LoginHelper.loginAndNotify(context, apiConfig, new LoginHelper.OnLoginNotificationListener() {
				@Override
				public void onLogin(ApiConfig config) {
					retryWithConfig(config);
				}
			}, null);
		} catch (APIException e) {
			message = context.getString(R.string.dialog_na_server) + "\rstatus:" + e.status;
			// The error's status becomes resultCode, which is how 218, 219, 242 and 245 reach
			// taskOtherProblem; e.g. status 219 leads to taskOtherProblem(TAG, 219).
			resultCode = e.status;
		}
	}
	
	private void retryWithConfig(ApiConfig apiConfig) {
		// Replacing the field makes the repeated request and its sendNotifications call use the
		// new config.
		this.apiConfig = apiConfig;
		sendAclRequest();
	}

	private void sendNotifications() {
		// Title, link and target list are all required; if any is null, nothing is sent.
		if (notifyTitle == null || notifyLink == null || notifyTargets == null) {
			return;
		}

		MessageHelper messageHelper = new MessageHelper(apiConfig.chameleonDB, apiConfig.isPrivate, apiConfig.userid);
		for (String target : notifyTargets) {
			try {
				// One message per target, carrying the entry path, the config's avatar id and the
				// folder flag as "true" or "false"; "2" and "false" are fixed arguments.
				messageHelper.add(apiConfig, aclInfo.getPath(), apiConfig.avatarid, aclInfo.isFolder() ? "true" : "false", notifyTitle, "2",
						"false", target, notifyLink);
			} catch (IOException e) {
				Logger.error(true, TAG, "add notification failed", null);
			}
		}
	}
}
