/*
 * Checks a password for one file or folder on a background thread and passes the outcome to
 * onPasswordChecked, which subclasses override. doInBackground stores the result of checkPassword
 * in resultCode. That is 1 on a match, 0 on a mismatch, or the status of an APIException.
 * showProgress asks for a progress indicator during the check.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.utility.Logger;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ComparePasswordResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.ComparePasswordHelper;

public class ComparePasswordTask extends ApiTask {

	public static final String TAG = ComparePasswordTask.class.getSimpleName();
	private long targetId;
	private FileEntry.EntryType itemType;
	private int serverId;
	private String password;

	public ComparePasswordTask(Context context, ApiConfig apiConfig, long targetId, FileEntry.EntryType itemType, int serverId, String password) {
		this.context = context;
		this.apiConfig = apiConfig;
		this.showProgress = true;
		this.targetId = targetId;
		this.itemType = itemType;
		this.serverId = serverId;
		this.password = password;
	}

	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		onPasswordChecked(this.resultCode);
	}

	protected void onPasswordChecked(int resultCode) {
	}

	@Override
	protected Void doInBackground(Void... args) {
		this.resultCode = 0;

		try {
			// A null password leaves resultCode at 0 and sends no request.
			if (this.password == null) {
				return null;
			}

			try {
				this.resultCode = this.checkPassword();
			} catch (APIException e1) {
				Logger.error(false, TAG, e1.getMessage(), e1);
				this.resultCode = e1.status;
				// Status 2 gets exactly one retry. If the first call throws status 2 and the retry
				// returns 1, resultCode ends as 1. If the retry also throws, its status is kept.
				if (e1.status == 2) {
					try {
						this.resultCode = this.checkPassword();
					} catch (APIException e2) {
						this.resultCode = e2.status;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Returns 1 only when the server answers status 0. A mismatch, a missing config or any
	 * other exception gives 0; an API exception is passed on to the caller.
	 */
	public int checkPassword() throws APIException {
		int result = 0;
		try {
			// With no config given, one is looked up by serverId in string form. If that is also
			// null, no request is made and the result stays 0.
			if (this.apiConfig == null) {
				this.apiConfig = ASUSWebstorage.getApiConfig(String.valueOf(this.serverId));
			}

			if (this.apiConfig != null) {
				// The folder flag is true only for EntryType.Folder; every other entry type is
				// sent as a file.
				BaseHelper cpHelper = new ComparePasswordHelper(this.apiConfig.getToken(), this.apiConfig.userid, this.itemType == FileEntry.EntryType.Folder, this.targetId, this.password);
				ComparePasswordResponse cpResp = (ComparePasswordResponse)cpHelper.process(apiConfig);
				if (cpResp.getStatus() == 0) {
					result = 1;
				}
			}
		} catch (Exception e) {
			if (e instanceof APIException) {
				throw (APIException) e;
			}
			e.printStackTrace();
		}

		return result;
	}
}
