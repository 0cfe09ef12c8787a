/*
 * Fetches the details behind a share code from the server and reports them through the required
 * TaskCallback. doInBackground uses GetInfoBySharecodeHelper and sets resultCode to 1 with the
 * response in apiResponse, -1 for a null reply or -2 for a non-zero status, and leaves 0 on
 * APIException. onPostExecute sends 1 to taskSuccess, 0 to taskOtherProblem and the negative codes
 * to taskFail.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.callback.TaskCallback;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetInfoBySharecodeResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.GetInfoBySharecodeHelper;

public class ShareCodeInfoTask extends ApiTask {
    public static final String LOG_TAG = ShareCodeInfoTask.class.getSimpleName();
    private String shareCode;

    public ShareCodeInfoTask(Context context,ApiConfig apiConfig, String shareCode, TaskCallback callback) {
        this.context = context;
        this.apiConfig = apiConfig;
        // Placeholder; doInBackground resets it to 0 before the request.
        resultCode = -9999;
        showProgress = true;

        this.shareCode = shareCode;
        this.callback = callback;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // callback is used without a null check, so it must be supplied; message is not passed to
        // it.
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

        BaseHelper helper = new GetInfoBySharecodeHelper(shareCode);
        try {
            GetInfoBySharecodeResponse response = (GetInfoBySharecodeResponse) helper.process(apiConfig);
            if(response == null){
                message = context.getString(R.string.dialog_na_server) + "\rresponse is null";

                resultCode = -1;
            }else if (response.getStatus() == 0) {
                //success
                apiResponse = response;
                resultCode = 1;
            }
            else{
                // 245: no permission to access the file
                if (response.getStatus() == 245) {
                    message = context.getString(R.string.access_file_permission_denied);
                }
                else {
                    message = context.getString(R.string.dialog_na_server) + "\rstatus:" + response.getStatus();
                }
                    // Both non-zero branches end as -2; only the message text differs.
                    resultCode = -2;
            }
        } catch (APIException e) {
            e.printStackTrace();
            // Leaving resultCode at 0 sends this case to taskOtherProblem rather than taskFail.
            message = context.getString(R.string.dialog_na_server) + "\rstatus:" + e.getMessage();
        }

        return null;
    }
}
