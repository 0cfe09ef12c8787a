/*
 * Runs an OpenPreviewTask for an image or video chosen in the folder list. Once the launch is
 * done, it asks the fragment, reached through the permission callback, to refresh its login
 * config.
 */
package com.zallenor.asuswebstorage.view.folder;

import android.content.Context;
import android.os.Bundle;

import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.task.OpenPreviewTask;

import net.obmevia.aws.api.ApiConfig;

class FileOpenTask extends OpenPreviewTask {

    final FileOpenPermissionCallback callback;

    FileOpenTask(final FileOpenPermissionCallback callback, Context context, ApiConfig apiConfig,
                                FileEntry item, Bundle bundle) {
        super(context, apiConfig, item, bundle);
        this.callback = callback;
    }

    @Override
    protected void onLaunchDone() {
        callback.fragment.refreshConfig();
    }
}
