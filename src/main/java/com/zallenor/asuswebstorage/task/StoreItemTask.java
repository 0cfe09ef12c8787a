/*
 * Renames a pending upload and restarts uploading. doInBackground sets the item's uploadFileName
 * to the given value, saves the item with Uploader.encodeAndSave and then calls
 * Uploader.startUpload. resultCode is set to 1 even when info is null or a step throws.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;

import com.zallenor.asuswebstorage.upload.Uploader;
import com.zallenor.asuswebstorage.data.records.UploadItem;

public class StoreItemTask extends ApiTask {
    public static final String TAG = StoreItemTask.class.getSimpleName();
    private String value;
    private UploadItem info;

    public StoreItemTask(Context context, UploadItem info, String value) {
        this.context = context;
        showProgress = true;
        this.info = info;
        this.value = value;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }


    @Override
    protected Void doInBackground(Void... voids) {

        try {
            // A null info skips both the save and the upload start.
            if (info != null) {
                info.uploadFileName = value;

                Uploader.encodeAndSave(context, info);

                Uploader.startUpload(context, true);
            }
        } catch (Exception e) {
            // A failure in saving or starting is only printed, and the task still reports 1.
            e.printStackTrace();
        }

        resultCode = 1;
        return null;
    }


}
