/*
 * Fetches one file's version history with GetFileHistoryHelper in doInBackground and records the
 * outcome as a numeric resultCode plus an optional message. onPostExecute then maps that code to a
 * single TaskCallback call: 1 goes to taskSuccess with the response, -3 and 0 go to
 * taskOtherProblem, and every other code goes to taskFail.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.callback.TaskCallback;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetFileHistoryResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.GetFileHistoryHelper;

public class FileHistoryTask extends ApiTask {

	public static final String TAG = FileHistoryTask.class.getSimpleName();
	private String fileId;

	public FileHistoryTask(Context context, ApiConfig apiConfig, String fileId, TaskCallback callback) {
		this.context = context;
		this.apiConfig = apiConfig;
		// -9999 matches no branch in onPostExecute, so if the background step never assigns a
		// code, the callback receives taskFail.
		this.resultCode = -9999;
		this.showProgress = true;
		this.fileId = fileId;
		this.callback = callback;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		if (this.resultCode == 1) {
			this.callback.taskSuccess(TAG, this.apiResponse);
		} else if (this.resultCode == -3) {
			this.callback.taskOtherProblem(TAG, message);
		} else if (this.resultCode == 0) {
			this.callback.taskOtherProblem(TAG, null);
		} else {
			this.callback.taskFail(TAG);
		}

	}

	@Override
	protected Void doInBackground(Void... params) {

		// 0 is reported as taskOtherProblem with a null message if no later step replaces it.
		this.resultCode = 0;

		BaseHelper helper = new GetFileHistoryHelper(this.fileId);
		try {
			GetFileHistoryResponse response = (GetFileHistoryResponse) helper.process(apiConfig);
			if (response == null) {
				// "\r" separates the localized server-unavailable text from the diagnostic detail;
				// code -1 ends in taskFail.
				this.message = context.getString(R.string.dialog_na_server) + "\rresponse is null";
				this.resultCode = -1;
				return null;
			}
			switch (response.getStatus()) {
			case 0:
				this.apiResponse = response;
				this.resultCode = 1;
				break;
			default:
				// Status 245 gets the permission-denied text. Any other non-zero status gets the
				// server text with the status appended, so status 3 gives "...\rstatus:3".
				if (response.getStatus() == 245) {
					this.message = context.getString(R.string.access_file_permission_denied);
				} else {
					this.message = context.getString(R.string.dialog_na_server) + "\rstatus:" + response.getStatus();
				}
				this.resultCode = -2;
				break;
			}
		} catch (APIException e) {
			e.printStackTrace();
			// Strips the helper's class name from the exception text before taskOtherProblem shows
			// it.
			this.message = e.getMessage().replace("GetFileHistoryHelper", "");
			this.resultCode = -3;
		}

		return null;
	}

}
