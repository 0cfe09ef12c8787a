/*
 * Fetches the details for one DPM key and passes the response to the callback when the server
 * reports success. The request uses the task's own config field, not the inherited apiConfig.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.DPMDetailsResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.DPMDetailsHelper;

public class DpmDetailsTask extends ApiTask {
    public static final String TAG     = DpmDetailsTask.class.getName();
    private DPMDetailsResponse details;
    private ApiConfig          config;
    private String             dpmKey;

    public DpmDetailsTask(Context context, ApiConfig config, String discKey) {
        this.context = context;
        this.config = config;
        this.dpmKey = discKey;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // When the request threw, details stays null and the failure callback runs.
        if (details != null) {
            // Both 200 and 0 count as success; any other status reports failure without passing
            // the response on.
            if (details.getStatus() == 200 || details.getStatus() == 0) {
                if (callback != null) {
                    callback.taskSuccess(TAG, details);
                }
            } else {
                if (callback != null) {
                    callback.taskFail(TAG);
                }
            }
        } else if (callback != null) {
            callback.taskFail(TAG);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        DPMDetailsHelper helper = new DPMDetailsHelper(dpmKey);
        try {
            details = (DPMDetailsResponse) helper.process(config);
        } catch (APIException e) {
            e.printStackTrace();
        }
        return null;
    }
}
