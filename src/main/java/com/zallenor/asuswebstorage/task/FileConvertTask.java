/*
 * Asks the server to convert a file's format and repeats the request until it reports status 0 or
 * the configured attempt count runs out. It then reports success with the response, failure, or
 * the last non-zero status through the callback.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.utility.ConfigResources;

import net.obmevia.aws.api.entity.FileConvertFormatResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.FileConvertFormatHelper;

public class FileConvertTask extends ApiTask {
	public final static String TAG = FileConvertTask.class.getSimpleName();
	private String fileId;
	/**
	 * -1 is sent on the first request when no version is given; after each reply it takes the
	 * version the server returned, which the next attempt then uses.
	 */
	private int version = -1;

	public FileConvertTask(Context context, String fileId) {
		this.context = context;
		this.fileId = fileId;
		this.showProgress = true;
	}

	public FileConvertTask(Context context, String fileId, int version) {
		this.context = context;
		this.fileId = fileId;
		this.version = version;
		this.showProgress = true;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		switch (resultCode){
			case -1:
			case -3:
				callback.taskFail(TAG);
				break;
			case 1:
				callback.taskSuccess(TAG, apiResponse);
				break;
			case -2:
				callback.taskOtherProblem(TAG, message);
				break;
		}
	}

	@Override
	protected Void doInBackground(Void... voids) {
		apiConfig = ASUSWebstorage.getApiConfig("0");
		try{
			int retryCount = ConfigResources.getConvertFormatCount(context);
			int retryTime = ConfigResources.getConvertFormatTime(context);
			// With count 3 and time 5, up to three requests are sent with a 5 s pause after each
			// unsuccessful one, so at most 15 s of waiting; a count of zero sends no request.
			for(int i=0; i<retryCount; i++){
				FileConvertFormatResponse response = (FileConvertFormatResponse) new FileConvertFormatHelper(true, true, true, "", fileId, version).process(apiConfig);
				if(response!=null) {
					this.version = response.getVersion();
					if (response.getStatus() == 0) {
						resultCode = 1;
						apiResponse = response;
						break;
					}else {
						resultCode = -2;
						// The status is kept as text so onPostExecute can pass it to
						// taskOtherProblem; a later attempt can overwrite both it and the code.
						message = response.getStatus()+"";
					}
				}else {
					resultCode = -1;
				}
				Thread.sleep(retryTime*1000L);
			}

		}catch (InterruptedException e){
			e.printStackTrace();
			resultCode = -3;
			message = e.getMessage();
			// Restores the interrupt flag cleared by the InterruptedException, so code on this
			// thread can still see it.
			Thread.currentThread().interrupt();
		}catch (APIException e){
			e.printStackTrace();
			resultCode = -3;
			message = e.getMessage();
		}

		return null;
	}
}
