/*
 * Keeps one process-wide holder for a single search-and-browse task. startTask cancels a task that
 * is not yet cancelled, then starts a SearchBrowseTask subclass whose session-expiry, error,
 * result and progress hooks update the shared running flag and forward to the caller's
 * TaskCallback. task and running are public fields.
 */
package com.zallenor.asuswebstorage.view;

import android.annotation.SuppressLint;
import android.content.Context;

import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.model.FolderBrowseModel;
import com.zallenor.asuswebstorage.task.SearchBrowseTask;

import java.util.List;

public class FileTaskHolder {
    /**
     * Cleared by each finishing hook; set from progress only when the first progress value is 0.
     */
    public boolean running = false;
    public SearchBrowseTask task;

    private static FileTaskHolder instance;

    private FileTaskHolder() {
    }


    /**
     * Lazy creation under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized FileTaskHolder getInstance() {
        if (instance == null) {
            instance = new FileTaskHolder();
        }
        return instance;
    }

    @SuppressLint("StaticFieldLeak")
    public void startTask(Context ctx, FolderBrowseModel currentFolder, List<FileEntry> filelist, TaskCallback callback) {
            // Each task keeps the callback it was started with, so a late result from a cancelled
            // task reaches only its own callback. (Inside the task, callback names ApiTask's own
            // field.)
            final TaskCallback taskCallback = callback;
            // Only the latest task is kept: an earlier one not yet cancelled gets cancel(true)
            // before the field is replaced.
            if (task != null && !task.isCancelled()) {
                task.cancel(true);
            }
            
            task = new SearchBrowseTask(ctx, currentFolder, filelist) {

                @Override
                protected void onSessionExpired() {
                    running = false;
                    taskCallback.onCancel();
                }

                @Override
                protected void showError(FolderBrowseModel folder, String errMsg) {
                    super.showError(folder, errMsg);
                    running = false;
                    taskCallback.onFailure(folder, errMsg);
                }

                @Override
                protected void onResult(FolderBrowseModel result) {
                    super.onResult(result);
                    running = false;
                    taskCallback.onSuccess(result);
                }

                @Override
                protected void onProgressUpdate(Integer... values) {
                    // running is true only while the first progress value is 0, e.g. values {0}
                    // sets it and {1} clears it.
                    running = values[0] == 0;
                    taskCallback.onProgress(values);
                }
            };

            task.executeOn(null, null);
    }

    public interface TaskCallback {
        void onSuccess(FolderBrowseModel result);
        void onProgress(Integer... values);
        void onCancel();
        void onFailure(FolderBrowseModel result, String errMsg);
    }
}
