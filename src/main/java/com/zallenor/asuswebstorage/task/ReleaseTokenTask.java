/*
 * Releases the login token of the given ApiConfig, trying up to three times, and logs the outcome.
 * A null reply or a non-zero status sets -1 and tries again. Status 0 sets 1 and stops. Any
 * exception sets -3, puts its text in message and stops at once. For example, two failed replies
 * and then a success end as 1, while three failed replies end as -1.
 */
package com.zallenor.asuswebstorage.task;

import com.zallenor.asuswebstorage.utility.Logger;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.ReleaseTokenHelper;

public class ReleaseTokenTask extends ApiTask {
    public static final String LOG_TAG = ReleaseTokenTask.class.getSimpleName();


    public ReleaseTokenTask(ApiConfig apiConfig) {
        this.apiConfig = apiConfig;
        showProgress = false;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if(resultCode == 1){
            Logger.info(true, LOG_TAG,"clear token success",null);
        }else if(resultCode == -1){
            Logger.info(true, LOG_TAG,"clear token error",null);
        }else{
            Logger.info(true, LOG_TAG,"clear token Exception" + message,null);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {

        BaseHelper helper = new ReleaseTokenHelper();

        for(int i=0;i<3;i++){
            try {
                apiResponse = helper.process(apiConfig);

                if(apiResponse == null || apiResponse.getStatus() != 0){
                    resultCode = -1;
                    continue;
                }

                resultCode = 1;
                break;
            } catch (Exception e) {
                Logger.error(false, LOG_TAG,e.getMessage(), e);
                resultCode = -3;
                message = e.getMessage();
                break;
            }
        }
        return null;
    }

}
