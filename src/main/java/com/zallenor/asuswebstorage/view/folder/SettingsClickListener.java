/*
 * Snackbar action for a denied storage permission when opening a file. A tap opens the app
 * settings page using the context of the callback's fragment.
 */
package com.zallenor.asuswebstorage.view.folder;

import android.view.View;

import com.zallenor.asuswebstorage.utility.AppNavigator;

class SettingsClickListener implements View.OnClickListener
{
    final FileOpenPermissionCallback callback;

    SettingsClickListener(FileOpenPermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View view)
    {
        AppNavigator.openAppSettings(this.callback.fragment.context);
    }
}
