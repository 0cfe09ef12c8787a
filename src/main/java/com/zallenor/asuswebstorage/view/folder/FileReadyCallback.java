/*
 * Finishes the offline-copy path of FileOpenPermissionCallback. After DownloadTask ends, it opens
 * the local copy with ASUSWebstorage.openFile or shows an error toast.
 */
package com.zallenor.asuswebstorage.view.folder;

import android.widget.Toast;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.database.OfflineFiles;
import com.zallenor.asuswebstorage.model.OfflineFileItem;
import com.zallenor.asuswebstorage.task.DownloadTask;

import java.io.File;

class FileReadyCallback implements DownloadTask.Callback
{
    final FileOpenPermissionCallback callback;

    FileReadyCallback(FileOpenPermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFinished() {
        OfflineFileItem fe = OfflineFiles.findById(callback.fragment.context,
                callback.item.fileId);
        File f = null;
        if (fe != null) {
            f = new File(fe.path, callback.item.displayName);
        }
        // The copy opens only when the record exists, the file is present and its length equals
        // the entry's size. For example, a size of 2048 against a 2000-byte file gives the error
        // toast.
        if ((f != null) && (f.exists()) && (callback.item.size == f.length())) {
            ASUSWebstorage.openFile(callback.fragment.context, f, callback.item.displayName.trim());
        } else {
            Toast.makeText(callback.fragment.context.getApplicationContext(),
                    callback.fragment.context.getString(R.string.error_msg_file_open)
                    , Toast.LENGTH_LONG).show();
        }
    }
}
