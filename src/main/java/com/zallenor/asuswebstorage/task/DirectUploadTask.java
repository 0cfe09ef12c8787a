/*
 * Uploads one local file to the server in a single request on a background thread, then reports
 * the outcome through the callback on the main thread. It retries up to three times while the
 * server replies without status 0. doInBackground builds the request from the UploadItem fields
 * plus an XML attribute block, and stores the response and resultCode for onPostExecute. When the
 * item's uploadMode is 1, the local file is deleted after the attempt. resultCode 1 means success,
 * -3 means an exception with its message, and any other value means failure.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.utility.Logger;
import com.zallenor.asuswebstorage.data.records.UploadItem;

import java.io.File;
import java.util.Date;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.DirectUploadResponse;
import net.obmevia.aws.api.helper.DirectUploadHelper;

public class DirectUploadTask extends ApiTask {

    private static final String TAG = DirectUploadTask.class.getSimpleName();

    /**
     * Item being uploaded; its index, name, path and folder become request parameters.
     */
    private UploadItem uploadFile;
    private int uploadSeq;
    private DirectUploadResponse uploadResponse = null;


    public DirectUploadTask(Context context, ApiConfig config, UploadItem uploadFile, int uploadSeq) {
        super();
        this.context = context;
        this.apiConfig = config;
        this.uploadFile = uploadFile;
        this.uploadSeq = uploadSeq;
        showProgress = true;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // Runs before the callback and regardless of resultCode, so in mode 1 the local file is
        // removed even after a failed upload.
        if (uploadFile.uploadMode == 1) {
            File file = new File(uploadFile.path);
            if (file.exists() && file.isFile()) {
                boolean isDelete = file.delete();
                if (isDelete)
                    Log.d(TAG, "isDelete" + isDelete);
            }
        }

        if (resultCode == 1) {
            callback.taskSuccess(TAG, uploadResponse);
        } else if (resultCode == -3) {
            callback.taskOtherProblem(TAG, message);
        } else {
            callback.taskFail(TAG);
        }
    }

    @Override
    protected Void doInBackground(Void... uploadFile) {
        DirectUploadHelper helper = new DirectUploadHelper(
                String.valueOf(this.uploadFile.index),
                this.uploadFile.uploadFileName,
                this.uploadFile.path,
                buildAttributeXml(this.uploadFile),
                String.valueOf(this.uploadFile.uploadFolder),
                "1",
                String.valueOf(this.uploadSeq));

        // Send request and get response from server
        int retryCount;
        int MAX_RETRY_COUNT = 3;
        // A null or non-zero reply sets -1 and tries again, so three such replies end the loop
        // with -1; an exception stops retrying at once and sets -3.
        for (retryCount = 0; retryCount < MAX_RETRY_COUNT; retryCount++) {
            try {
                uploadResponse = (DirectUploadResponse) helper.process(apiConfig);

                if (uploadResponse != null && uploadResponse.getStatus() == 0) {
                    resultCode = 1;
                    break;
                } else {
                    resultCode = -1;
                }
            } catch (Exception e) {
                Logger.error(false, TAG, e.getMessage(), e);
                resultCode = -3;
                message = e.getMessage();
                break;
            }
        }

        return null;
    }

    private static String buildAttributeXml(UploadItem file) {
        // Times are whole seconds, e.g. a time of 5999 ms becomes "5".
        String timestamp = String.valueOf((new Date().getTime() / 1000));
        File localFile = new File(file.path);
        Attribute attribute = new Attribute();
        attribute.setCreationtime(timestamp);
        attribute.setLastaccesstime(timestamp);
        attribute.setClienttype(ASUSWebstorage.getProductSid());
        // If the local file is missing, the last-write time falls back to the current timestamp
        // instead of lastModified.
        attribute.setLastwritetime(localFile.exists() ? String.valueOf(localFile
                .lastModified() / 1000) : timestamp);
        attribute.setxMachinename("android");
        return attribute.toXml();
    }
}
