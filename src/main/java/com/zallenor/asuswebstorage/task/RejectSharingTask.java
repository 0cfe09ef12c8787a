/*
 * Asks the server to reject a share identified by its share code and reports the outcome through
 * the required TaskCallback. doInBackground maps the reply to resultCode: 1 with the response
 * stored in apiResponse, -1 for a null reply, -2 for a non-zero status, and 0 when an APIException
 * is thrown. onPostExecute sends 1 to taskSuccess, 0 to taskOtherProblem and both negative codes
 * to taskFail.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.callback.TaskCallback;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.RejectSharingResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.RejectSharingHelper;

public class RejectSharingTask extends ApiTask {
    public static final String LOG_TAG = RejectSharingTask.class.getSimpleName();
    private String shareCode;

    public RejectSharingTask(Context context,ApiConfig apiConfig, TaskCallback callback,  String shareCode) {
        this.context = context;
        this.apiConfig = apiConfig;
        // The -9999 placeholder is overwritten with 0 when doInBackground starts.
        resultCode = -9999;
        showProgress = true;

        this.shareCode = shareCode;
        this.callback = callback;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // callback is used without a null check, so it must be supplied.
        if(resultCode == 1){
            this.callback.taskSuccess(LOG_TAG, apiResponse);
        }else if(resultCode == 0){
            this.callback.taskOtherProblem(LOG_TAG, null);
        }else{
            this.callback.taskFail(LOG_TAG);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        resultCode = 0;

        BaseHelper helper = new RejectSharingHelper(shareCode);
        try {
            RejectSharingResponse response = (RejectSharingResponse) helper.process(apiConfig);

            if(response == null){
                message = context.getString(R.string.dialog_na_server) + "\rresponse is null";

                resultCode = -1;
            }else if (response.getStatus() == 0) {
                //success
                apiResponse = response;

                resultCode = 1;
            }
            else{
                message = context.getString(R.string.dialog_na_server) + "\rstatus:" + response.getStatus();

                resultCode = -2;
            }
        } catch (APIException e) {
            // resultCode stays 0 here, which is the only path to taskOtherProblem.
            message = context.getString(R.string.dialog_na_server) + "\rstatus:" + e.getMessage();
        }

        return null;
    }
}
