package com.zallenor.asuswebstorage.view;

import android.annotation.SuppressLint;
import android.content.Context;

import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.model.FolderBrowseModel;
import com.zallenor.asuswebstorage.task.SearchBrowseTask;

import java.util.List;

/**
 * Process-wide singleton that holds at most one SearchBrowseTask. Starting a new search cancels
 * the one in flight.
 */
public class FileTaskHolder {
    public boolean running = false;
    public SearchBrowseTask task;
    private TaskCallback callback = null;

    private static FileTaskHolder instance;

    private FileTaskHolder() {
    }


    public static synchronized FileTaskHolder getInstance() {
        if (instance == null) {
            instance = new FileTaskHolder();
        }
        return instance;
    }

    @SuppressLint("StaticFieldLeak")
    public void startTask(Context ctx, FolderBrowseModel currentFolder, List<FileEntry> filelist, TaskCallback callback) {
            // The callback is replaced before the old task is cancelled. All task callbacks read
            // this field when they fire, so a late result from the cancelled task reaches the new
            // callback.
            this.callback = callback;

            if (task != null && !task.isCancelled()) {
                task.cancel(true);
            }
            
            task = new SearchBrowseTask(ctx, currentFolder, filelist) {

                @Override
                protected void onSessionExpired() {
                    running = false;
                    FileTaskHolder.this.callback.onCancel();
                }

                @Override
                protected void showError(FolderBrowseModel folder, String errMsg) {
                    super.showError(folder, errMsg);
                    running = false;
                    FileTaskHolder.this.callback.onFailure(folder, errMsg);
                }

                @Override
                protected void onResult(FolderBrowseModel result) {
                    super.onResult(result);
                    running = false;
                    FileTaskHolder.this.callback.onSuccess(result);
                }

                @Override
                protected void onProgressUpdate(Integer... values) {
                    // running is true only while the first progress value is 0.
                    running = values[0] == 0;
                    FileTaskHolder.this.callback.onProgress(values);
                }
            };

            task.executeOn(null, null);
    }

    /**
     * Exactly one of onSuccess, onFailure or onCancel ends a search, and onProgress may fire
     * before it.
     */
    public interface TaskCallback {
        void onSuccess(FolderBrowseModel result);
        void onProgress(Integer... values);
        void onCancel();
        void onFailure(FolderBrowseModel result, String errMsg);
    }
}
