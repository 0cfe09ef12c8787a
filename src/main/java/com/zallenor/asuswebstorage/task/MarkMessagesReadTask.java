/*
 * Marks each unread message as read through one MessageHelper update per message, counting
 * successes and failures. onPostExecute reports the result to the callback when one has been set.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;

import com.zallenor.asuswebstorage.utility.Logger;
import com.zallenor.asuswebstorage.view.message.MessageInfoModel;

import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.helper.MessageHelper;

public class MarkMessagesReadTask extends ApiTask {
	public static final String TAG = MarkMessagesReadTask.class.getSimpleName();
	private ArrayList<MessageInfoModel> messages;
	private int readCount = 0;
	private int failCount = 0;

	public MarkMessagesReadTask(Context context, ApiConfig apiConfig, ArrayList<MessageInfoModel> messages) {
		this.context = context;
		this.apiConfig = apiConfig;
		this.messages = messages;
		this.showProgress = false;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		try {
			if (callback != null) {
				// The callback gets nothing for 999 or any other code except 1 and -1.
				if (resultCode == 1) {
					callback.taskSuccess(TAG, resultCode);
					Logger.debug(true, TAG, "All Message is read!", null);
				} else if(resultCode == -1) {
					callback.taskFail(TAG);
					Logger.debug(true, TAG, "Read "+failCount+" Messages fail.", null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	protected Void doInBackground(Void... params) {
		try {
			// A null messages list or config throws here and ends as -1.
			MessageHelper messageHelper = new MessageHelper(apiConfig.chameleonDB, apiConfig.isPrivate, apiConfig.userid);
			for (MessageInfoModel message : messages) {
				if (message != null) {
					if (!message.isRead()) {
						// A missing or non-Integer status throws and ends the whole loop with -1.
						int resCode = (Integer) messageHelper.update(apiConfig, message.getKey(), null, "true", null).get("status");
						if (resCode == 0) {
							// resultCode keeps the outcome of the last update sent. For example,
							// with three unread messages where the second fails, the final code is
							// 1, readCount is 2 and failCount is 1.
							resultCode = 1;
							readCount++;
						} else {
							resultCode = -1;
							failCount++;
						}
					}

				}
			}
			int totalMsg = readCount + failCount;
			if (totalMsg == 0) {
				// nothing was unread
				Logger.debug(true, TAG, "All Message is already read!", null);
				// 999 covers an empty list, a list of nulls, and a list where every message is
				// already read.
				resultCode = 999;
			}
		} catch (Exception ex) {
			resultCode = -1;
		}
		return null;
	}

}
