/*
 * Converts a share URL to its normal form on the server. When fetchInfo is set, it also looks up
 * the share's info using the sharecode that comes back. doInBackground stores one response in the
 * inherited apiResponse, or both responses in results, and sets resultCode. onPostExecute, run
 * with progress shown, calls the callback from the constructor: 1 reports success with the single
 * response or the pair, 2 reports the share URL through taskOtherProblem, and any other code calls
 * taskFail.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.callback.TaskCallback;

import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetInfoBySharecodeResponse;
import net.obmevia.aws.api.entity.ToNormalFormResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.GetInfoBySharecodeHelper;
import net.obmevia.aws.api.helper.ToNormalFormHelper;

public class ToNormalFormTask extends ApiTask {
    public static final String TAG = ToNormalFormTask.class.getSimpleName();
    private String shareUrl;
    private boolean fetchInfo;
    /**
     * Created only when fetchInfo is true and null otherwise. It holds the normal-form response at
     * index 0 and the info response at index 1.
     */
    private ArrayList<ApiResponse> results;

    public ToNormalFormTask(Context context, ApiConfig apiConfig, String shareUrl, TaskCallback callback, boolean fetchInfo){
        this.context = context;
        this.apiConfig = apiConfig;
        // -9999 marks a task that has not run yet, and doInBackground sets 0 before any work.
        this.resultCode = -9999;
        this.showProgress = true;
        this.shareUrl = shareUrl;
        this.callback = callback;
        this.fetchInfo = fetchInfo;
        if(this.fetchInfo){
            results = new ArrayList<>();
        }
    }


    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // The callback is used without a null check, so the constructor must receive a non-null
        // one.
        if (resultCode == 1) {
            if(fetchInfo){
                callback.taskSuccess(TAG,results);
            }else {
                callback.taskSuccess(TAG,apiResponse);
            }
        } else if(resultCode == 2){
            callback.taskOtherProblem(TAG,this.shareUrl);
        } else {
            callback.taskFail(TAG);
        }

    }

    @Override
    protected Void doInBackground(Void... params) {
        resultCode = 0;
        BaseHelper helper = new ToNormalFormHelper(shareUrl);
        try{

            ToNormalFormResponse response = (ToNormalFormResponse) helper.process(apiConfig);
            if(response ==null) {
                message =context.getString(R.string.dialog_na_server) + "\rresponse is null";
                resultCode = -1;
            } else {
                // A non-zero status gives -2, with the status placed in message.
                if(response.getStatus() != 0){
                    message =context.getString(R.string.dialog_na_server) +"\rstatus:"+ response.getStatus();
                    resultCode = -2;
                    return null;
                }

                if(!fetchInfo){
                    apiResponse = response;
                    resultCode = 1;
                    return null;
                }

                // The second call depends on the first, because it uses the sharecode from the
                // normal-form response.
                BaseHelper secondHelper = new GetInfoBySharecodeHelper(response.getSharecode());
                GetInfoBySharecodeResponse secondResponse = (GetInfoBySharecodeResponse) secondHelper.process(apiConfig);
                if(secondResponse !=null) {
                    if(secondResponse.getStatus() == 0) {
                        // The normal-form response is added before the info response, and the
                        // callback receives them in that order.
                        results.add(response);
                        results.add(secondResponse);
                        resultCode = 1;
                    }else{
                        message =context.getString(R.string.dialog_na_server) +"\rstatus:"+ secondResponse.getStatus();
                        resultCode = -2;
                        return null;
                    }
                }else {
                    message =context.getString(R.string.dialog_na_server) +"\rresponse is null";
                    // A null info response gives -1 and leaves results empty.
                    resultCode = -1;
                }
            }
        }catch (APIException e){
            // The exception's status becomes resultCode directly, so that status decides which
            // callback method onPostExecute calls.
            resultCode = e.status;
        }

        return null;
    }
}
