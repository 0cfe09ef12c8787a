/*
 * Uploads one queued item. startTransfer first applies the size limit; items within it, or with a
 * nonzero priority, go to performTransfer, which uploads through BinaryUploader and writes the
 * result code to the upload queue. A success code calls the onTransferFinished hook and, in upload
 * mode 1, deletes the local source file. Other codes become typed exceptions, except -2, which is
 * returned without a queue update or exception. The item being handled is kept in a field.
 */
package com.zallenor.asuswebstorage.model;

import android.content.Context;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.data.records.UploadItem;
import com.zallenor.asuswebstorage.database.UploadQueueManager2;
import com.zallenor.asuswebstorage.utility.Logger;

import java.io.File;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.exception.AAAFreezeException;
import net.obmevia.aws.api.exception.EntryNotExistException;
import net.obmevia.aws.api.exception.HttpStatusException;
import net.obmevia.aws.api.exception.NoMoreWSSpaceException;
import net.obmevia.aws.api.exception.NoPriorityException;
import net.obmevia.aws.api.exception.TransactionIdNotExistException;
import net.obmevia.aws.api.exception.UnknowErrorException;
import net.obmevia.aws.api.exception.UploadPrivacyException;

public class FileTransferTask {
    private final static String TAG = "d0";
    private UploadItem item;
    private ApiConfig config;
    private Context context;

    /**
     * code is the uploader's status; size holds either the file size or the file id, with -999
     * meaning unset.
     */
    public static class TransferResult {
        public int code;
        public long size = -999; // 檔案大小 或 FileSno
        public boolean duplicated = false;
        public boolean cancelled = false;
    }

    public FileTransferTask(Context context, ApiConfig config) {
        this.context = context;
        this.config = config;
    }

    private TransferResult performTransfer(Context context, ApiConfig config, UploadItem item) throws AAAFreezeException, EntryNotExistException, HttpStatusException, NoMoreWSSpaceException, NoPriorityException, TransactionIdNotExistException, UnknowErrorException, UploadPrivacyException {
        this.item = item;
        BinaryUploader uploader = new BinaryUploader(context, config);
        TransferResult result = uploader.upload(item);
        // Code -2 is not written to the queue and, further down, is treated neither as success nor
        // as an error.
        if (result.code != -2)
            UploadQueueManager2.updateItemStatus(context, item.index, result.code, item.uploadFileName, result.size/*filesno*/);
        // A duplicate is only logged: the item's status is not set and the hook is not called.
        if (result.duplicated) {
            Logger.error(false, TAG, "duplicated", null);
        } else if (result.code == 0 || result.code == 214) {//binary上傳成功
            // Only code 0 swaps size for the uploader's file id, and this happens after the queue
            // update above, which stored the earlier size value.
            if (result.code == 0)
                result.size = uploader.getFileId();
            item.uploadStatus = result.code;
            onTransferFinished(item);
            // In upload mode 1 the local source is removed after success; a failed or throwing
            // delete is only logged and does not change the result.
            if (item.uploadMode == 1) {
                //刪除原始檔案
                File originalFile = new File(item.path);
                if (originalFile.exists() && originalFile.isFile()) {
                    try {
                        boolean isDelete = originalFile.delete();
                        if (isDelete) {
                            Log.d(TAG, "isDelete" + isDelete);
                        }
                    } catch (Exception e) {
                        Logger.error(false, TAG, e.getMessage(), e);
                    }

                }
            }
        } else if (result.code != -2) {
            item.uploadStatus = result.code;
            if (result.code == 219) {
                throw new EntryNotExistException(TAG);
            } else if (result.code == 224) {
                throw new NoMoreWSSpaceException(TAG);
            } else if (result.code == 245) {
                throw new NoPriorityException(TAG);
            } else if (result.code == 251 ||
                    result.code == 220) {
                throw new TransactionIdNotExistException(TAG);
            } else if (result.code == 550 ||
                    result.code == 551 ||
                    result.code == 552 ||
                    result.code == 553) {
                throw new UploadPrivacyException("" + result.code);
            } else if (result.code == 403) {
                throw new HttpStatusException(String.format("%s", result.code));
            } else if (result.code == 226) {
                throw new AAAFreezeException(TAG);
            } else {
                throw new UnknowErrorException(TAG);
            }
        }
        return result;
    }

    public ApiConfig getConfig() {
        return config;
    }

    public Context getContext() {
        return context;
    }

    /**
     * 檔案上傳完成時呼叫。
     */
    protected void onTransferFinished(UploadItem item) {

    }

    public TransferResult startTransfer(UploadItem item, boolean isManual) throws AAAFreezeException, EntryNotExistException, HttpStatusException, NoMoreWSSpaceException, NoPriorityException, TransactionIdNotExistException, UnknowErrorException, UploadPrivacyException {
        TransferResult result = new TransferResult();
        result.size = -999;
        this.item = item;
        //檔案大小限制
        if (item.size > config.maxFileSize * 1024L * 1024L && item.priority == 0) {
            // The oversize case records 221 through the application-wide context and returns the
            // fresh result without throwing.
            UploadQueueManager2.updateItemStatus(ASUSWebstorage.appContext, item.index, 221, item.uploadFileName, -999L);
        } else {
            result = performTransfer(context, config, item);
        }
        return result;
    }
}
