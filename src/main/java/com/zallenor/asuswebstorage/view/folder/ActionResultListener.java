/*
 * Shows the result of a request that FolderItemActions.quit starts: failure or any other problem
 * shows the generic fail toast, while success shows a confirmation toast, then removes the row at
 * the handler's position from the fragment's adapter and redraws the list.
 */
package com.zallenor.asuswebstorage.view.folder;

import android.widget.Toast;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.callback.TaskCallback;

class ActionResultListener implements TaskCallback {
    final FolderItemActions actions;

    ActionResultListener(FolderItemActions actions) {
        this.actions = actions;
    }

    @Override
    public void taskFail(Object taskName) {
        Toast.makeText(actions.fragment.context, R.string.fail_msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void taskOtherProblem(Object taskName, Object result) {
        Toast.makeText(actions.fragment.context, R.string.fail_msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void taskSuccess(Object taskName, Object response) {
        Toast.makeText(actions.fragment.context, R.string.cloud_status_0, Toast.LENGTH_LONG).show();

        actions.fragment.fileAdapter.removeItem(actions.position);
        actions.fragment.fileAdapter.notifyDataSetChanged();
    }
}
