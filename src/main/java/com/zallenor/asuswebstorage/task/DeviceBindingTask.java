/*
 * Runs a device-binding request on a background thread. The first request passed to execute goes
 * into a binding helper, the helper is processed with the config from the constructor, and the
 * response becomes the task result, or null when an APIException is thrown.
 */
package com.zallenor.asuswebstorage.task;

import android.os.AsyncTask;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.DeviceBindingRequest;
import net.obmevia.aws.api.entity.DeviceBindingResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.DeviceBindingHelper;

public class DeviceBindingTask extends AsyncTask<DeviceBindingRequest,Void,DeviceBindingResponse> {
    ApiConfig config;
    public DeviceBindingTask(ApiConfig config){
        this.config = config;
    }

    @Override
    protected DeviceBindingResponse doInBackground(DeviceBindingRequest... params) {
        DeviceBindingResponse response = null;
        // Precondition: execute must get at least one request, because only params[0] is read and
        // any further requests are ignored.
        BaseHelper helper = new DeviceBindingHelper(params[0]);
        try {
            response = (DeviceBindingResponse)helper.process(config);

        } catch (APIException e) {
            // The exception is only printed, so a caller sees a failure only as a null result.
            e.printStackTrace();
        }
        return response;
    }
}
