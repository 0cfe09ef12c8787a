/*
 * Asks the server once, with no progress dialog, for the progress of the video conversion
 * identified by convertId. On status 0 the response reaches onProgress on the main thread, which
 * does nothing here and is meant to be overridden. Any other outcome only sets message, built from
 * the dialog_na_server string plus a reason after a carriage return.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;

import com.asus.userprivatestorage.R;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.VideoConvertProgressResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.GetVideoConvertProgressHelper;

public class GetVideoConvertProgressTask extends ApiTask {
	public static final String TAG = GetVideoConvertProgressTask.class
			.getSimpleName();
	private long convertId;
	private VideoConvertProgressResponse progressResponse;

	public GetVideoConvertProgressTask(Context context, ApiConfig apiConfig,
			long convertId) {
		super();
		this.apiConfig = apiConfig;
		this.context = context;
		this.showProgress = false;
		this.convertId = convertId;

	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (resultCode == 1) {
			onProgress(progressResponse);
		}

	}

	@Override
	protected Void doInBackground(Void... params) {
		resultCode = 0;
		BaseHelper helper = new GetVideoConvertProgressHelper(convertId);
		try {
			progressResponse = (VideoConvertProgressResponse) helper
					.process(apiConfig);
			// A null response, a non-zero status and an API error each leave resultCode at 0; they
			// differ only in the reason appended to message.
			if (progressResponse == null) {
				message = context.getString(R.string.dialog_na_server)
						+ "\rresponse is null";
			} else if (progressResponse.getStatus() == 0) {
				resultCode = 1;
			} else {
				message = context.getString(R.string.dialog_na_server)
						+ "\rstatus:" + progressResponse.getStatus();
			}
		} catch (APIException e) {
			message = context.getString(R.string.dialog_na_server) + "\r"
					+ e.getMessage();
		}
		return null;
	}

	/**
	 * Called only when resultCode is 1; subclasses override it to use the progress data.
	 */
	protected void onProgress(VideoConvertProgressResponse response) {
		// Should override.
	}
}
