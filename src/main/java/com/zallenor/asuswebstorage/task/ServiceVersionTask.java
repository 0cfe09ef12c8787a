/*
 * Asks the service gateway for its version in the background and reports the result through two
 * hooks for subclasses. onVersionReceived gets the version when the response status is 0. In every
 * other case onFailure gets a message: the dialog_na_server text followed by "response is null" or
 * the status, or the exception text.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;

import com.asus.userprivatestorage.R;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ServiceGatewayVersionResponse;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.ServiceGatewayVersionHelper;

public class ServiceVersionTask extends ApiTask {
    public static final String TAG = ServiceVersionTask.class.getSimpleName();
    private String version;

    public ServiceVersionTask(Context context, ApiConfig apiConfig){
        this.context = context;
        this.apiConfig = apiConfig;
        this.showProgress = false;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (resultCode == 1) {
            onVersionReceived(version);
        } else {
            onFailure(this.message);
        }


    }

    @Override
    protected Void doInBackground(Void... params) {
        BaseHelper helper = new ServiceGatewayVersionHelper();
        try{
            ServiceGatewayVersionResponse response = (ServiceGatewayVersionResponse) helper.process(apiConfig);
            // Result codes: -1 for a null response, -2 for a non-zero status and -3 for an
            // exception. Only 1 reaches onVersionReceived.
            if(response ==null) {
                // "\r" separates the localized text from the detail.
                message =context.getString(R.string.dialog_na_server) + "\rresponse is null";
                resultCode = -1;
            } else {
                if(response.getStatus() == 0){
                    version = response.getVersion();
                    resultCode = 1;
                }else {
                    message =context.getString(R.string.dialog_na_server) +"\rstatus:"+ response.getStatus();
                    resultCode = -2;
                }
            }

        }catch (Exception e){
            e.printStackTrace();
            resultCode = -3;
            // Throwable.getMessage can return null, and onFailure then receives null.
            message =e.getMessage();
        }
        return null;
    }

    protected void onFailure(String message){

    }

    protected void onVersionReceived(String version){

    }
}
