/*
 * Loads one entry's details for a message item, and if the message is still unread, first marks it
 * read on the server. Both calls run in doInBackground, and a failed read-mark stops the task
 * before the entry lookup. On success, the server reply is combined with the message's id, owner
 * and folder flag into a FileEntry, which onPostExecute passes to the callback. resultCode 1 is
 * success, -2 is an API error whose message goes to taskOtherProblem with the entry id, and any
 * other value is a failure.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;

import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.callback.TaskCallback;
import com.zallenor.asuswebstorage.utility.FileTypeHelper;
import com.zallenor.asuswebstorage.view.message.MessageInfoModel;

import java.io.IOException;
import java.util.HashMap;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetEntryInfoResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.GetEntryInfoHelper;
import net.obmevia.aws.api.helper.MessageHelper;

public class GetEntryInfoTask extends ApiTask {
	public static final String TAG = GetEntryInfoTask.class.getSimpleName();
	/**
	 * Parsed from the message's entry id in the constructor; a non-numeric id throws
	 * NumberFormatException there.
	 */
	private long entryId;
	private String errorMessage;
	private FileEntry entryInfo;

	private MessageInfoModel entryModel;

	public GetEntryInfoTask(Context context, ApiConfig apiConfig, MessageInfoModel entryModel) {
		super();
		this.context = context;
		this.apiConfig = apiConfig;
		// Placeholder until doInBackground resets it to 0; onPostExecute reports it as a failure,
		// like any value other than 1 or -2.
		this.resultCode = -9999;
		this.showProgress = true;
		this.entryModel = entryModel;
		this.entryId = Long.parseLong(entryModel.getEntryId());
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		try {
			TaskCallback callback = this.callback;
			// Without a callback the outcome is dropped.
			if(callback != null) {
				if (resultCode == 1) {
					callback.taskSuccess(TAG, entryInfo);
				} else if (resultCode == -2) {
					callback.taskOtherProblem(errorMessage, entryId);
				}else {
					callback.taskFail(TAG);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		resultCode = 0;
		FileEntry.EntryType entryType = (entryModel.isFolder() ? FileEntry.EntryType.Folder : FileEntry.EntryType.File);
		BaseHelper helper = new GetEntryInfoHelper(entryType.getCode() == 1, Long.parseLong(entryModel.getEntryId()));
		try {
			//更新已讀
			if (entryModel != null && !entryModel.isRead()) {
				HashMap<String, Object> hashMap = new MessageHelper(apiConfig.chameleonDB, apiConfig.isPrivate, apiConfig.userid)
						.update(apiConfig, entryModel.getKey(), null, "true", null);
				// A null map or a non-zero "status" counts as failure and skips the entry lookup.
				if (hashMap == null || (Integer) hashMap.get("status") != 0) {
					resultCode = -1;
					return null;
				}
			}
			
			GetEntryInfoResponse response = (GetEntryInfoResponse) helper.process(apiConfig);

			if (response == null || response.getStatus() != 0) {
				resultCode = -1;
				return null;
			}

			entryInfo = new FileEntry();
			entryInfo.fileId = entryModel.getEntryId();
			entryInfo.displayName = response.getDisplay();
			entryInfo.entryType = entryModel.isFolder() ? FileEntry.EntryType.Folder : FileEntry.EntryType.File;
			entryInfo.size = response.getFileSize();
			entryInfo.attribute = response.getAttribute();
			// The icon is chosen from the server's display name and the message's folder flag.
			entryInfo.iconRes = FileTypeHelper.getIconResId(entryInfo.displayName, entryInfo.entryType);
			entryInfo.ownerId = entryModel.getOwner();
			entryInfo.infected = response.getIsInfected();
			entryInfo.privacyRisk = response.isPrivacyRisk();
			entryInfo.privacySuspect = response.isPrivacySuspect();
			resultCode = 1;
		} catch (APIException e) {
			e.printStackTrace();
			errorMessage = e.getMessage();
			resultCode = -2;
		} catch (IOException e) {
			e.printStackTrace();
			resultCode = -1;
		}
		return null;
	}
}
