/*
 * Removes a cloud file or folder through FileRemoveHelper and reports the outcome with a toast.
 * doInBackground calls the API and records the outcome in resultCode: 1 for success, 245 for
 * NoPriorityException, -10 for no network and 0 for anything else. On success it also clears the
 * matching upload-queue entry and offline copy. onPostExecute reads resultCode to pick the toast
 * and, only on success, calls onRemoveSuccess. The fileId-only constructor leaves item null, so
 * that path skips the upload-queue cleanup.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.database.OfflineFiles;
import com.zallenor.asuswebstorage.database.UploadQueueManager2;
import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.utility.Logger;

import java.io.File;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.FileRemoveResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.exception.NoPriorityException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.FileRemoveHelper;

public class FileRemoveTask extends ApiTask {
    public static final String TAG = FileRemoveTask.class.getSimpleName();

    private String fileId;
    private FileEntry item;
    /**
     * Only the four-argument constructor sets this to true, and that constructor also sets item,
     * so the item dereference in doInBackground is reached only when item is present.
     */
    private boolean permanent = false;

    public FileRemoveTask(Context context, ApiConfig apiConfig, FileEntry item) {
        this.context = context;
        this.apiConfig = apiConfig;
        this.item = item;
        this.fileId = item.fileId;
    }

    public FileRemoveTask(Context context, ApiConfig apiConfig, FileEntry item, boolean permanent) {
        this.context = context;
        this.apiConfig = apiConfig;
        this.item = item;
        this.fileId = item.fileId;
        this.permanent = permanent;
    }

    /**
     * Leaves item null and permanent false, so the request is a non-permanent delete and only the
     * offline copy is cleaned afterwards.
     */
    public FileRemoveTask(Context context, ApiConfig apiConfig, String fileId) {
        this.context = context;
        this.apiConfig = apiConfig;
        this.fileId = fileId;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        try {
            if (this.resultCode == 1) {
                Toast.makeText(context, R.string.cloud_status_0, Toast.LENGTH_LONG).show();
                onRemoveSuccess();
            } else {
                Toast t;
                switch (resultCode) {
                    case 245:
                        t = Toast.makeText(context, R.string.access_file_permission_denied, Toast.LENGTH_LONG);
                        break;
                    case -10:
                        t = Toast.makeText(context, R.string.dialog_na_server_fail, Toast.LENGTH_LONG);
                        break;
                    default:
                        // Reached for resultCode 0, which covers a non-zero API status and any
                        // APIException other than NoPriorityException.
                        t = Toast.makeText(context, "fail...", Toast.LENGTH_LONG);
                }
                t.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called after the success toast and only on success. It is empty here, so subclasses may
     * override it to react to a completed removal.
     */
    protected void onRemoveSuccess() {

    }

    @Override
    protected Void doInBackground(Void... voids) {
        resultCode = 0;
        // delAll is cleared only for a permanent removal whose item has a groupAware other than 1.
        // For example, a permanent removal with groupAware 0 sends false, while every
        // non-permanent removal sends true.
        boolean delAll = true;
        if (permanent) {
            if (this.item.groupAware != 1) {
                delAll = false;
            }
        }

        BaseHelper helper = new net.obmevia.aws.api.helper.FileRemoveHelper(fileId
        , delAll
        , permanent);
        try {
            if (ASUSWebstorage.isNetworkAvailable()) {
                FileRemoveResponse response = (FileRemoveResponse) helper.process(apiConfig);
                if(response.getStatus() == 0) {
                    resultCode = 1;

                    // Clean up the local queue and offline copy of the removed file
                    try {
                        if (item != null) {
                            // A non-numeric fileId makes parseLong throw, which the inner catch
                            // swallows. That also skips the offline cleanup below, but resultCode
                            // stays 1.
                            UploadQueueManager2.removeItemByFileId(context, apiConfig.userid, apiConfig.deviceId, Long.parseLong(fileId), item.parentId);
                        }

                        com.zallenor.asuswebstorage.model.OfflineFileItem file = OfflineFiles.findById(context, fileId);
                        if (file != null) {
                            OfflineFiles.deleteItem(context, file.fsItemId);

                            // The offline record keeps the directory in path and the file
                            // name in itemName.
                            File file1 = new File(file.path, file.itemName);
                            if (file1.exists()) {
                                boolean isDelete = file1.delete();
                                if (isDelete) {
                                    Log.d(TAG, "isDelete" + isDelete);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Local cleanup failures are only logged, so they cannot turn the
                        // already-successful server removal into a failure toast.
                        e.printStackTrace();
                    }

                }
            } else {
                // The helper is never called without a network, and -10 selects the server-failure
                // toast.
                this.resultCode = -10;
            }
        } catch (NoPriorityException e) {
            // 245 matches the permission-denied case in onPostExecute.
            this.resultCode = 245;
        } catch (APIException e) {
            // resultCode stays 0 here, which shows the generic failure toast.
            Logger.error(false, TAG, e.getMessage(), e);
        }

        return null;
    }
}
