/*
 * Keeps one FolderBrowseTask in a lazily created singleton and forwards that task's outcomes to an
 * UploadListener. Each start method cancels a task that is not yet cancelled, builds an anonymous
 * FolderBrowseTask subclass whose hooks update isUploading and call the listener passed to that
 * start call, then executes it. The two start methods differ only in the mode argument passed to
 * the task constructor. isUploading becomes true only on a progress update whose first value is 0
 * and is cleared by the other hooks, and cancelUpload acts only while it is true.
 */
package com.zallenor.asuswebstorage.view;

import android.annotation.SuppressLint;
import android.content.Context;

import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.model.FolderBrowseModel;
import com.zallenor.asuswebstorage.task.FolderBrowseTask;

import java.util.List;

public class UploadTaskManager {
    // 全域的 FolderBrowseTask 變數
    public FolderBrowseTask uploadTask;

    // 上傳狀態儲存
    public boolean isUploading = false;

    // 使用單例模式
    private static UploadTaskManager instance;

    // 自定義回調接口
    private UploadListener listener = null;

    private UploadTaskManager() {
        // 私有構造函數，防止實例化
    }

    /**
     * Because the method is synchronized, the null check and the creation happen as one step, so
     * concurrent first calls share a single instance.
     */
    public static synchronized UploadTaskManager getInstance() {
        if (instance == null) {
            instance = new UploadTaskManager();
        }
        return instance;
    }

    // 開始上傳任務
    @SuppressLint("StaticFieldLeak")
    public void startUpload(Context context, FolderBrowseModel rootFolder, List<FileEntry> fileEntries, UploadListener uploadListener) {
        // The listener is kept in the field, but the hooks below call the uploadListener argument
        // directly.
        this.listener = uploadListener;

        // 如果上一個任務存在並未被取消，則取消它
        if (uploadTask != null && !uploadTask.isCancelled()) {
            uploadTask.cancel(true);
        }

        // 創建一個新的 FolderBrowseTask
        uploadTask = new FolderBrowseTask(context, rootFolder, fileEntries) {

            @Override
            protected void onProgressUpdate(Integer... progress) {
                // Only a first progress value of 0 counts as uploading; for example, 0 sets the
                // flag to true and 40 sets it to false.
                isUploading = (progress[0] == 0);
                uploadListener.onProgress(progress);
            }

            @Override
            protected void onFolderNotFound() {
                // 取消任務
                cancel(true);
                isUploading = false;
                uploadListener.onCancelled();
            }

            @Override
            protected void onGeneralError() {
                isUploading = false;
                uploadListener.onStart();
            }

            @Override
            protected void showMessage(FolderBrowseModel folder, String message) {
                // The superclass handling runs before the flag is reset and the listener is
                // called; onSuccess below follows the same order.
                super.showMessage(folder, message);
                isUploading = false;
                uploadListener.onError(folder, message);
            }

            @Override
            protected void onSuccess(FolderBrowseModel folderNode) {
                super.onSuccess(folderNode);
                isUploading = false;
                uploadListener.onComplete(folderNode);
            }

        };

        // 執行任務
        uploadTask.executeOn(null, null);
    }

    /**
     * Same flow as startUpload, except that mode is also passed to the FolderBrowseTask
     * constructor.
     */
    @SuppressLint("StaticFieldLeak")
    public void startUploadWithOption(Context context, FolderBrowseModel rootFolder, List<FileEntry> fileEntries, boolean mode, UploadListener uploadListener) {
        this.listener = uploadListener;

        // 如果上一個任務存在並未被取消，則取消它
        if (uploadTask != null && !uploadTask.isCancelled()) {
            uploadTask.cancel(true);
        }

        // 創建一個新的 FolderBrowseTask
        uploadTask = new FolderBrowseTask(context, rootFolder, fileEntries, mode) {

            @Override
            protected void onProgressUpdate(Integer... progress) {
                isUploading = (progress[0] == 0);
                uploadListener.onProgress(progress);
            }

            @Override
            protected void onFolderNotFound() {
                // 取消任務
                cancel(true);
                isUploading = false;
                uploadListener.onCancelled();
            }

            @Override
            protected void onGeneralError() {
                isUploading = false;
                uploadListener.onStart();
            }

            @Override
            protected void showMessage(FolderBrowseModel folder, String message) {
                super.showMessage(folder, message);
                isUploading = false;
                uploadListener.onError(folder, message);
            }

            @Override
            protected void onSuccess(FolderBrowseModel folderNode) {
                super.onSuccess(folderNode);
                isUploading = false;
                uploadListener.onComplete(folderNode);
            }
        };

        // 執行任務
        uploadTask.executeOn(null, null);
    }

    // 取消上傳任務
    public void cancelUpload() {
        // Cancels only while isUploading is true, so a task that has not reported progress 0, or
        // has already hit a terminal hook, is left running.
        if (uploadTask != null && !uploadTask.isCancelled() && isUploading) {
            uploadTask.cancel(true);
            isUploading = false;
        }
    }

    public interface UploadListener {
        void onProgress(Integer... progress);
        void onError(FolderBrowseModel folder, String message);
        void onStart();
        void onCancelled();
        void onComplete(FolderBrowseModel folderNode);
    }
}
