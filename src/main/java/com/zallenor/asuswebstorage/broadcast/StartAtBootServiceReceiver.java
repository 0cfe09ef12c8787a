/*
 * Acts only on the boot-completed broadcast: it reads the stored API config, loads or creates that
 * user's account settings, and restarts automatic upload with the account's refresh interval when
 * photo auto-upload is switched on. Other actions are ignored.
 */
package com.zallenor.asuswebstorage.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.data.records.AccountSettings;
import com.zallenor.asuswebstorage.utility.Logger;

import net.obmevia.aws.api.ApiConfig;

public class StartAtBootServiceReceiver extends BroadcastReceiver {
    private final String TAG = StartAtBootServiceReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // getAction can return null, so it is checked before the equals call.
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            Logger.debug(true, TAG, "Start", null);
            ApiConfig config = ASUSWebstorage.getApiConfig("0");
            if (config != null && config.userid != null) {
                AccountSettings settings = ASUSWebstorage.getOrCreateAccount(config.userid);
                // Any value of autoUploadPhoto above zero counts as enabled; zero or below leaves
                // the alarm unscheduled.
                if (settings != null && settings.autoUploadPhoto > 0) {
                    Logger.debug(true, TAG, "Start Media Upload Alarm", null);
                    ASUSWebstorage.startAutoUpload(settings.refreshInterval, false);
                }
            }
        }
    }
}
