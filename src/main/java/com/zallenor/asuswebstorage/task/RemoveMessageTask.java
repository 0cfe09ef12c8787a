/*
 * Removes one message through MessageHelper, identified by the entry id, owner and folder flag
 * plus the message entry's datetime. Results go to the callback: 1 to taskSuccess, -1 (no message
 * entry given) to taskFail, and -2 or -3 with message to taskOtherProblem.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;

import com.zallenor.asuswebstorage.utility.Logger;
import com.zallenor.asuswebstorage.view.message.MessageEntryInfoModel;
import com.zallenor.asuswebstorage.view.message.MessageInfoModel;

import java.util.HashMap;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.helper.MessageHelper;

public class RemoveMessageTask extends ApiTask {
	public final static String TAG = RemoveMessageTask.class.getSimpleName();
	private MessageInfoModel messageInfo;
	private MessageEntryInfoModel entryInfo;

	public RemoveMessageTask(Context context, ApiConfig apiConfig, MessageInfoModel messageInfo, MessageEntryInfoModel entryInfo) {
		this.context = context;
		this.apiConfig = apiConfig;
		resultCode = -9999;
		showProgress = true;
		this.entryInfo = entryInfo;
		this.messageInfo = messageInfo;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Without a callback the result is dropped.
		if (callback != null) {
			try {
				if (resultCode == 1) {
					callback.taskSuccess(TAG, resultCode);
				} else if (resultCode == -1) {
					callback.taskFail(TAG);
				} else {
					callback.taskOtherProblem(TAG, message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected Void doInBackground(Void... v) {
		if (entryInfo != null) {
			MessageHelper helper = new MessageHelper(apiConfig.chameleonDB, apiConfig.isPrivate, apiConfig.userid);
			try {
				HashMap<String, Object> result = helper.removeMessage(apiConfig, messageInfo.getEntryId(), entryInfo.getDatetime(), messageInfo.isFolder(), messageInfo.getOwner());
				// A missing status makes the unboxing throw, which the catch turns into -3 with
				// the exception's message.
				int status = (Integer) result.get("status");
				if (status == 0) {
					resultCode = 1;
				} else {
					// message holds the raw status as text, e.g. "3" for status 3.
					resultCode = -2;
					message = String.format("%s", result.get("status"));
				}
			} catch (Exception e) {
				Logger.error(false, TAG, e.getMessage(), e);
				resultCode = -3;
				message = e.getMessage();
			}
		} else {
			resultCode = -1;
		}
		return null;
	}
}
