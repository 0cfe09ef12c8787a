/*
 * Copies a set of files and a set of folders into one destination path in the background, then
 * reports the outcome with a toast. doInBackground sends a file copy request and then a folder
 * copy request, each only when its name list is non-empty, and merges their two int results into
 * the inherited resultCode. On the UI thread, onPostExecute turns that code into a toast and calls
 * the onFinished hook only on success. The overwrite flag, source path and remark are passed
 * unchanged to both requests.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;
import android.widget.Toast;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.utility.Logger;

import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.exception.FileExistedException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.FileCopyHelper;
import net.obmevia.aws.api.helper.FolderCopyHelper;

public class CopyTask extends ApiTask {
    public static final String TAG = CopyTask.class.getSimpleName();

    private ArrayList<String> fileNames;
    private ArrayList<String> folderNames;
    public String destination;
    private boolean overwrite;
    private String sourcePath;
    private String remark;

    public CopyTask(Context context, ApiConfig apiConfig, ArrayList<String> fileNames, ArrayList<String> folderNames, String destination, boolean overwrite, String sourcePath, String remark) {
        this.context = context;
        this.apiConfig = apiConfig;
        // -9999 is only a starting value: doInBackground always overwrites it, either with the
        // merged result or with -1 from its catch.
        resultCode = -9999;
        showProgress = true;
        this.fileNames = fileNames;
        this.folderNames = folderNames;
        this.destination = destination;
        this.overwrite = overwrite;
        this.sourcePath = sourcePath;
        this.remark = remark;
    }

    // resultCode is 1 when both copy results are 0
    @Override
    protected Void doInBackground(Void... param) {
        try {
            int resultCodeFiles = 0;
            int resultCodeFolders = 0;

            // A null or empty list leaves that side at 0, which the merge reads as nothing
            // attempted. With both lists empty, the task still ends with resultCode 1 and the
            // success toast.
            if (fileNames != null && !fileNames.isEmpty()) {
                resultCodeFiles = copyFiles();
            }

            if (folderNames != null && !folderNames.isEmpty()) {
                resultCodeFolders = copyFolders();
            }

            // When both sides return non-zero, the folder code is used unless it is 1; for example,
            // files 1 and folders 218 give 218.
            if (resultCodeFiles == 0 && resultCodeFolders == 0) {
                resultCode = 1;
            } else if (resultCodeFiles == 0 && resultCodeFolders != 0) {
                resultCode = resultCodeFolders;
            } else if (resultCodeFiles != 0 && resultCodeFolders == 0) {
                // A successful file copy with no folders gives files 1 and folders 0, so
                // resultCode becomes 1 here.
                resultCode = resultCodeFiles;
            } else {
                resultCode = resultCodeFolders == 1 ? resultCodeFiles : resultCodeFolders;
            }
        } catch (Exception e) {
            // Exceptions that copyFiles or copyFolders do not catch land here as -1, which shows
            // the generic failure toast. If the file copy throws, the folder copy is never sent.
            resultCode = -1;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        try {
            // -10 is what either copy method returns when no network is available. The merge keeps
            // it unless the folder side failed with a different code.
            if (resultCode == -10) {
                Toast.makeText(context.getApplicationContext(), R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
            } else if (resultCode == 1) {
                String message = context.getString(R.string.button_copy) + context.getString(R.string.cloud_status_0);
                Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                onFinished();
            } else {
                // Codes reaching this switch are statuses passed through by the copy methods or
                // raw APIException statuses; any unlisted code, including -1, shows fail_msg.
                switch (resultCode) {
                    case 214:
                        Toast.makeText(context.getApplicationContext(), R.string.cloud_status_214, Toast.LENGTH_LONG).show();
                        break;
                    case 216:
                    case 218:
                        Toast.makeText(context.getApplicationContext(), R.string.cloud_status_218, Toast.LENGTH_LONG).show();
                        break;
                    case 219:
                        Toast.makeText(context.getApplicationContext(), R.string.cloud_status_219, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        Toast.makeText(context.getApplicationContext(), R.string.fail_msg, Toast.LENGTH_LONG).show();
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing here and runs only after the success toast; a subclass can override it.
     */
    protected void onFinished() {
    }

    /**
     * 複製檔案
     */
    private int copyFiles() {

        // Returns 1 on success and -10 with no network. Otherwise it returns a passed-through
        // status or -1 as mapped below, 214 on FileExistedException, or the status carried by any
        // other APIException.
        BaseHelper helper = new FileCopyHelper(fileNames, destination, overwrite, sourcePath, remark);
        try {
            int isSuccess = 0;
            if (ASUSWebstorage.isNetworkAvailable()) {
                // The reply goes into the inherited apiResponse field. copyFolders writes the same
                // field later, so after both run it holds the folder reply.
                apiResponse = helper.process(apiConfig);
                // Statuses 0 and 215 both map to 1. Statuses 214, 216, 218 and 219 pass through to
                // get their own toasts. Any other status maps to -1, which shows the generic
                // failure toast.
                if (apiResponse.getStatus() == 0 || apiResponse.getStatus() == 215) {
                    isSuccess = 1;
                } else {
                    if (apiResponse.getStatus() == 214 || apiResponse.getStatus() == 216 || apiResponse.getStatus() == 218 || apiResponse.getStatus() == 219) {
                        isSuccess = apiResponse.getStatus();
                    } else {
                        isSuccess = -1;
                    }
                }
            } else {
                isSuccess = -10;
            }
            return isSuccess;
        } catch (FileExistedException e) {
            return 214;
        } catch (APIException e) {
            Logger.error(false, TAG, e.getMessage(), e);
            return e.status;
        }
    }

    /**
     * 複製資料夾
     */
    private int copyFolders() {

        // Mirrors copyFiles using FolderCopyHelper and folderNames, and returns the same set of
        // codes, so doInBackground can merge both with one rule.
        BaseHelper helper = new FolderCopyHelper(folderNames, destination, overwrite, sourcePath, remark);
        try {
            int isSuccess = 0;
            if (ASUSWebstorage.isNetworkAvailable()) {
                apiResponse = helper.process(apiConfig);
                if (apiResponse.getStatus() == 0 || apiResponse.getStatus() == 215) {
                    isSuccess = 1;
                } else {
                    // As in copyFiles, listed statuses pass through and any other status maps to -1.
                    if (apiResponse.getStatus() == 214 || apiResponse.getStatus() == 216 || apiResponse.getStatus() == 218 || apiResponse.getStatus() == 219) {
                        isSuccess = apiResponse.getStatus();
                    } else {
                        isSuccess = -1;
                    }
                }
            } else {
                isSuccess = -10;
            }
            return isSuccess;
        } catch (FileExistedException e) {
            return 214;
        } catch (APIException e) {
            Logger.error(false, TAG, e.getMessage(), e);
            return e.status;
        }
    }
}
