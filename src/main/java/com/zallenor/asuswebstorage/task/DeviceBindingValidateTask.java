/*
 * Validates a device binding request against the server on a background thread. When the server
 * reports status 0, it applies the returned account data to the config and saves the account on
 * the device. The task's config is replaced by the one LoginHelper.applyAccountInfo returns before
 * its userid and password fields are read, so the saved AuthInfo and account config match the
 * validated account. An MFA device error is turned into a response that carries that error's
 * status, while any other API error yields null.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;
import android.os.AsyncTask;

import com.zallenor.asuswebstorage.database.AccountConfigStore;
import com.zallenor.asuswebstorage.database.AwsAccountStore;
import com.zallenor.asuswebstorage.filebrowser.LoginHelper;
import com.zallenor.asuswebstorage.utility.WifiKeyCipher;
import com.zallenor.asuswebstorage.data.records.AuthInfo;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.DeviceBindingValidateRequest;
import net.obmevia.aws.api.entity.DeviceBindingValidateResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.exception.MFADeviceException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.DeviceBindingValidateHelper;

public class DeviceBindingValidateTask extends AsyncTask<DeviceBindingValidateRequest, Void, DeviceBindingValidateResponse> {
    private ApiConfig config;
    private Context context;

    public DeviceBindingValidateTask(Context context, ApiConfig config) {
        this.config = config;
        this.context = context;
    }

    @Override
    protected DeviceBindingValidateResponse doInBackground(DeviceBindingValidateRequest... deviceBindingValidateRequests) {
        BaseHelper helper = new DeviceBindingValidateHelper(deviceBindingValidateRequests[0]);
        DeviceBindingValidateResponse result = null;
        try {
            result = (DeviceBindingValidateResponse) helper.process(config);
            // Only status 0 triggers saving; any other status is returned to the caller as
            // received, with nothing stored.
            if (result.getStatus() == 0){
                config = LoginHelper.applyAccountInfo(result, config);

                final AuthInfo info = new AuthInfo();
                info.userId = config.userid;
                info.hashPwd = config.hashedPwd;
                info.deviceId = "";
                // The device id is stored empty, and the original password is stored only in the
                // form WifiKeyCipher returns.
                info.encryptPwd = new WifiKeyCipher(context).encrypt(config.orgPwd);
                AwsAccountStore.saveAccount(context, info);
                AccountConfigStore.saveAccountConfig(context, config, "0");
            }
        } catch (MFADeviceException e) {
            e.printStackTrace();
            // A built response lets callers read the MFA status through getStatus, the same way as
            // a server reply.
            result = new DeviceBindingValidateResponse();
            result.setStatus(e.status);
        } catch (APIException e) {
            e.printStackTrace();
            // Null tells the caller the request failed for a reason other than MFA.
            return null;
        }
        return result;
    }
}
