/*
 * Fetches the access-control list for a path and hands the result to the callback. doInBackground
 * calls ListAclsHelper and stores the response in apiResponse with resultCode 1 on status 0. It
 * sets -1 for a null response, the server status for a non-zero status, -3 for an HttpException
 * and the exception's status for other APIExceptions. onPostExecute sends 1 to taskSuccess and -1
 * to taskFail; every other code, including the initial -9999, goes to taskOtherProblem.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.callback.TaskCallback;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ListAclsResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.exception.HttpException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.ListAclsHelper;

public class ListAclsTask extends ApiTask {
    public static final String         TAG         = ListAclsTask.class.getSimpleName();

    private             String         path;

    public ListAclsTask(Context context, ApiConfig apiConfig, TaskCallback callback, String path) {
        this.context = context;
        this.apiConfig = apiConfig;
        // The value -9999 marks that no outcome has been recorded yet.
        resultCode = -9999;
        showProgress = true;
        this.callback = callback;
        this.path = path;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if(resultCode == 1) {
            callback.taskSuccess(TAG, apiResponse);
        } else if(resultCode == -1) {
            callback.taskFail(TAG);
        } else {
            callback.taskOtherProblem(TAG, resultCode);
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        BaseHelper helper = new ListAclsHelper(path);
        try {
            ListAclsResponse response = (ListAclsResponse) helper.process(apiConfig);
            if(response == null) {
                // The message pairs the localized server-unavailable text with a detail, separated
                // by a carriage return.
                message = context.getString(R.string.dialog_na_server) + "\rresponse is null";
                resultCode = -1;
            } else {
                if(response.getStatus() == 0) {
                    apiResponse = response;
                    resultCode = 1;
                } else {
                    message = context.getString(R.string.dialog_na_server) + "\rstatus:" + response.getStatus();
                    resultCode = response.getStatus();
                }
            }
        } catch (HttpException e) {
            // HTTP failures report -3 instead of a server status.
            resultCode = -3;
            message = e.getMessage();
        } catch (APIException e) {
            resultCode = e.status;
            message = e.getMessage();
        }

        return null;
    }
}
