/*
 * Sends one IABCreateOrderRequest through IABCreateOrderHelper in the background and passes the
 * outcome to the inherited callback under this class's TAG. doInBackground encodes the result in
 * resultCode, and onPostExecute uses it to pick the callback method.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.IABCreateOrderRequest;
import net.obmevia.aws.api.entity.IABCreateOrderResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.IABCreateOrderHelper;

public class IABCreateOrderTask extends ApiTask {
    public static final String TAG = IABCreateOrderTask.class.getName();

    private IABCreateOrderResponse response;
    private IABCreateOrderRequest request;

    public IABCreateOrderTask(Context context, ApiConfig apiConfig, IABCreateOrderRequest request) {
        this.apiConfig = apiConfig;
        this.request = request;
        this.context = context;
        showProgress = true;
        resultCode = 0;
    }

    @Override
    protected Void doInBackground(Void... param) {
        BaseHelper helper = new IABCreateOrderHelper(request);
        try {
            response = (IABCreateOrderResponse) helper.process(apiConfig);
            // A null response gives -1, status 0 gives 1 and any other status gives -2; an
            // APIException gives -3 in the catch below.
            if (response != null) {
                if (response.status == 0) {
                    resultCode = 1;
                } else {
                    resultCode = -2;
                }
            } else {
                resultCode = -1;
            }
        } catch (APIException e) {
            e.printStackTrace();
            resultCode = -3;
            if (e.getMessage() != null && !e.getMessage().equals("")) {
                // message is replaced only when the exception text is non-empty; otherwise it
                // keeps whatever value it already had.
                message = e.getMessage().replace("IABProductListHelper", "");
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (resultCode == 1) {
            callback.taskSuccess(TAG, response);
        } else if (resultCode == -3) {
            callback.taskOtherProblem(TAG, message);
        } else if (resultCode == -2) {
            callback.taskOtherProblem(TAG, response);
        } else {
            // Reached for -1, the null-response case.
            callback.taskFail(TAG);
        }
    }
}
