/*
 * Sends an in-app purchase order update to the server and reports back through the callback.
 * doInBackground posts the request via IABUpdateOrderHelper and sets resultCode to 1 for status 0,
 * -2 for another status, -1 for no response and -3 for an APIException. onPostExecute passes the
 * Purchase to taskSuccess on 1, the message to taskOtherProblem on -3, the response to
 * taskOtherProblem on -2, and calls taskFail for anything else.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;

import com.android.billingclient.api.Purchase;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.IABUpdateOrderRequest;
import net.obmevia.aws.api.entity.IABUpdateOrderResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.IABUpdateOrderHelper;

public class IabUpdateOrderTask extends ApiTask {
    public static final String TAG = IabUpdateOrderTask.class.getName();
    private IABUpdateOrderRequest request;
    private IABUpdateOrderResponse response;
    /**
     * The purchase is not sent with the request; it is only handed back to the callback on
     * success.
     */
    private Purchase               purchase;

    public IabUpdateOrderTask(Context context, ApiConfig apiConfig, Purchase purchase, IABUpdateOrderRequest request) {
        this.apiConfig = apiConfig;
        this.purchase = purchase;
        this.request = request;
        this.context = context;
        showProgress = true;
        resultCode = 0;

    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (resultCode == 1) {
            callback.taskSuccess(TAG, purchase);
        } else if (resultCode == -3) {
            callback.taskOtherProblem(TAG, message);
        } else if (resultCode == -2) {
            // For -2 the callback receives the whole response, so it can inspect the non-zero
            // status itself.
            callback.taskOtherProblem(TAG, response);
        } else {
            callback.taskFail(TAG);
        }

    }

    @Override
    protected Void doInBackground(Void... voids) {
        BaseHelper helper = new IABUpdateOrderHelper(request);

        try {
            response = (IABUpdateOrderResponse) helper.process(apiConfig);
            if (response != null) {
                if (response.status == 0) {
                    resultCode = 1;
                } else {
                    resultCode = -2;
                }
            } else {
                resultCode = -1;
            }

        } catch (APIException exception) {
            // code : -3
            exception.printStackTrace();
            resultCode = -3;
            if (exception.getMessage() != null) {
                if (!exception.getMessage().equals("")) {
                    // A null or empty exception message leaves message unchanged. Otherwise the
                    // text "IABProductListHelper" is removed from it before it reaches the
                    // callback.
                    message = exception.getMessage().replace("IABProductListHelper","");
                }
            }
        }

        return null;
    }

}
