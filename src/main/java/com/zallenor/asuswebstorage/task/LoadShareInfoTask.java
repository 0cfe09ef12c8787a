/*
 * Resolves a share code into a FileEntry in two requests. GetInfoBySharecode yields the entry id
 * and type, then GetEntryInfo fetches the details that fill entryResult. In onPostExecute, code 1
 * passes entryResult to taskSuccess, and -2 passes message and the share code to taskOtherProblem.
 * Any other value, such as -1 for a null response or the initial -9999, calls taskFail.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.utility.FileTypeHelper;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetEntryInfoResponse;
import net.obmevia.aws.api.entity.GetInfoBySharecodeResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.exception.NoPriorityException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.GetEntryInfoHelper;
import net.obmevia.aws.api.helper.GetInfoBySharecodeHelper;

public class LoadShareInfoTask extends ApiTask {
	public final static String TAG = LoadShareInfoTask.class.getSimpleName();
	private FileEntry entryResult = new FileEntry();
	private String shareCode;

	public LoadShareInfoTask(Context context, ApiConfig apiConfig, String shareCode) {
		this.context = context;
		this.apiConfig = apiConfig;
		// Starts at -9999 so a run that never assigns a code ends in taskFail.
		resultCode = -9999;
		showProgress = true;
		this.shareCode = shareCode;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (resultCode == 1) {
			callback.taskSuccess(TAG, entryResult);
		} else if (resultCode == -2) {
			callback.taskOtherProblem(message, shareCode);
		} else {
			callback.taskFail(TAG);
		}
	}

	@Override
	protected Void doInBackground(Void... v) {
		BaseHelper helper = new GetInfoBySharecodeHelper(shareCode);
		try {
			GetInfoBySharecodeResponse response = (GetInfoBySharecodeResponse) helper.process(apiConfig);
			if (response == null) {
				message = context.getString(R.string.dialog_na_server) + "\r" + "response is null";
				resultCode = -1;
				return null;
			} else if (response.getStatus() == 0) {
				resultCode = 1;
			} else {
				// A non-zero first status builds message from that status, using the
				// permission-denied text for 245, and keeps the response in apiResponse; the
				// second request is then skipped.
				if (response.getStatus() == 245)
					message = context.getString(R.string.access_file_permission_denied);
				else {
					message = context.getString(R.string.dialog_na_server) + "\r" + "status:" + response.getStatus();
				}
				resultCode = -2;
				apiResponse = response;
			}
			if (resultCode == 1) {
				long entryId = Long.parseLong(response.getEntryId());
				// Only entry type "1" is treated as a folder; null or any other type means a file.
				boolean isFolder = (response.getEntryType() != null && response.getEntryType().equals("1"));
				GetEntryInfoHelper getEntryInfoHelper = new GetEntryInfoHelper(isFolder, entryId);
				GetEntryInfoResponse getEntryInfoResponse = (GetEntryInfoResponse) getEntryInfoHelper.process(apiConfig);
				// Details are copied only for status 0 on a non-infected entry. An infected entry
				// or a non-zero status gives -2 with the response kept in apiResponse, and a null
				// response gives -1.
				if (getEntryInfoResponse != null && getEntryInfoResponse.getStatus() == 0 && !getEntryInfoResponse.getIsInfected()) {
					entryResult.fileId = Long.toString(entryId);
					// count holds the account's areaid parsed as an integer.
					entryResult.count = Integer.parseInt(apiConfig.areaid);
					entryResult.displayName = getEntryInfoResponse.getDisplay();
					entryResult.parentId = getEntryInfoResponse.getParent();
					entryResult.entryType = isFolder ? FileEntry.EntryType.Folder : FileEntry.EntryType.File;
					entryResult.size = getEntryInfoResponse.getFileSize();
					entryResult.attribute = getEntryInfoResponse.getAttribute();
					// isOwner is "1" when the entry's owner equals the signed-in user id, else
					// "0". A null owner throws here, and the last catch turns that into -2.
					entryResult.isOwner = getEntryInfoResponse.getOwner().equals(apiConfig.userid) ? "1" : "0";
					entryResult.ownerId = getEntryInfoResponse.getOwner();
					entryResult.backupFlag = getEntryInfoResponse.getIsBackup() ? "1" : "0";
					entryResult.infected = getEntryInfoResponse.getIsInfected();

					entryResult.iconRes = FileTypeHelper.getIconResId(entryResult.displayName, entryResult.entryType);
					entryResult.version = String.valueOf(getEntryInfoResponse.getHeadVersion());
					entryResult.privacyRisk = getEntryInfoResponse.isPrivacyRisk();
					entryResult.privacySuspect = getEntryInfoResponse.isPrivacySuspect();
					// projectSpace is true only for one fixed project-folder owner id.
					entryResult.projectSpace = getEntryInfoResponse.getOwner().equals("projectfolder@omnistore");
					// groupAware and ownerName come from the share-code response, not the
					// entry-info one.
					entryResult.groupAware = response.getIsgroupaware();
					entryResult.ownerName = response.getNonMemberPrivilege();
					resultCode = 1;
				} else if (getEntryInfoResponse != null) {
					resultCode = -2;
					apiResponse = getEntryInfoResponse;
				} else {
					message = context.getString(R.string.dialog_na_server) + "\r" + "response is null";
					resultCode = -1;
				}
			}
		} catch (NoPriorityException permissionEx) {
			if (permissionEx.status == 245)
				message = context.getString(R.string.access_file_permission_denied);
			else
				message = context.getString(R.string.dialog_na_server) + "\r" + "status:" + permissionEx.status;
			resultCode = -2;
		} catch (APIException apiex) {
			apiex.printStackTrace();
			// message names a status only when apiResponse holds a response.
			if (apiResponse != null)
				message = context.getString(R.string.dialog_na_server) + "\r" + "status:" + apiResponse.getStatus();
			else
				message = context.getString(R.string.dialog_na_server);
			resultCode = -2;
		} catch (Exception ex) {
			message = context.getString(R.string.dialog_na_server);
			resultCode = -2;
		}
		return null;
	}
}
