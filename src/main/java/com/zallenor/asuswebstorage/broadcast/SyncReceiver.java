/*
 * When the network is up and the app is in the foreground, checks whether the current user and
 * device have a waiting item in the upload queue and, if so, starts the uploader. Runs are
 * serialized by the shared isSyncing flag guarded by uploadLock. Before uploading, a thread
 * waiting on downloadLock is woken and isRunning cleared, unless an upload task already exists and
 * is actively uploading.
 */
package com.zallenor.asuswebstorage.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.database.UploadQueueManager2;
import com.zallenor.asuswebstorage.upload.Uploader;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.AppProcessUtil;

import net.obmevia.aws.api.ApiConfig;

public class SyncReceiver extends BroadcastReceiver {
	public static final String TAG = SyncReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
        if(ASUSWebstorage.isNetworkAvailable()  && !AppProcessUtil.isAppInBackground(context)) { //有網路且App在Foreground.才去做同步判斷
            // wait() releases uploadLock, so another receiver can finish and notify; the while
            // loop re-checks isSyncing after every wake-up.
            synchronized(ASUSWebstorage.uploadLock) {
                while (ASUSWebstorage.isSyncing) {
                    try {
                        ASUSWebstorage.uploadLock.wait();
                    } catch (InterruptedException e1) {
                        Thread.currentThread().interrupt();
                    }
                }
                // Set while still holding uploadLock, so only one receiver passes the wait loop at
                // a time.
                ASUSWebstorage.isSyncing = true;
                ApiConfig config = ASUSWebstorage.getApiConfig("0");
                if (config != null && config.userid != null) {
                    if (UploadQueueManager2.getTopItem(context.getApplicationContext(), config.userid, config.deviceId, AppPreferences.isWifiLimitActive(context)) != null) { //有Wait待上傳檔案
                        synchronized (ASUSWebstorage.downloadLock) { //取消Download Task
                            // With an existing upload task, the download side is signalled only
                            // when it is idle; if it is uploading, nothing is changed and
                            // startUpload is still called below.
                            if (Uploader.task != null) {
                                if (!Uploader.isUploading()) {
                                    ASUSWebstorage.downloadLock.notify();
                                    ASUSWebstorage.isRunning = false;
                                }
                            } else {
                                ASUSWebstorage.downloadLock.notify();
                                ASUSWebstorage.isRunning = false;
                                Uploader.setUploading(false);
                            }
                        }
                        Uploader.startUpload(context, false);

                    }
                }
                // Re-entering the same monitor is allowed in Java; clearing the flag and notifying
                // wakes one receiver waiting in the loop above.
                synchronized(ASUSWebstorage.uploadLock) {
                    ASUSWebstorage.isSyncing = false;
                    ASUSWebstorage.uploadLock.notify();
                }
            }
        }


        
    }

}
