/*
 * Looks up the personal system folder named "MyRecycleBin" and reports it through the callback.
 * doInBackground leaves a result code and a message for onPostExecute. There 1 passes the response
 * to taskSuccess and -1 (a null response) goes to taskFail. Every other code, such as a server
 * status, -3 for an HTTP error or an APIException status, goes to taskOtherProblem with the code.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.callback.TaskCallback;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetPersonalSystemFolderResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.exception.HttpException;
import net.obmevia.aws.api.helper.GetPersonalSystemFolderHelper;

public class GetRecycleBinTask extends ApiTask {
    public static final String TAG            = GetRecycleBinTask.class.getSimpleName();
    private final String       recycleBinName = "MyRecycleBin";

    public GetRecycleBinTask(Context context, ApiConfig apiConfig, boolean showProgressbar, TaskCallback taskCallback) {
        this.context = context;
        this.apiConfig = apiConfig;
        this.showProgress = showProgressbar;
        this.callback = taskCallback;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        if (resultCode == 1) {
            callback.taskSuccess(TAG, apiResponse);
        } else if (resultCode == -1) {
            callback.taskFail(TAG);
        } else {
            callback.taskOtherProblem(TAG, resultCode);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        resultCode = 0;

        GetPersonalSystemFolderHelper helper = new GetPersonalSystemFolderHelper(recycleBinName);
        try {
            GetPersonalSystemFolderResponse response = (GetPersonalSystemFolderResponse) helper.process(apiConfig);
            if (response != null) {
                if (response.getStatus() == 0) {
                    apiResponse = response;
                    resultCode = 1;
                } else {
                    message = context.getString(R.string.dialog_na_server) + "\rstatus:" + response.getStatus();
                    // The server's non-zero status is passed on as the code, so the caller can
                    // react to the specific value.
                    resultCode = response.getStatus();
                }
            } else {
                message = context.getString(R.string.dialog_na_server) + "\rresponse is null";
                resultCode = -1;
            }
        } catch (HttpException e) {
            // -3 keeps HTTP failures apart from server and API statuses.
            resultCode = -3;
            message = e.getMessage();
        } catch (APIException e) {
            // An APIException whose status is -1 ends in taskFail like a null response.
            resultCode = e.status;
            message = e.getMessage();
        }

        return null;
    }
}
