/*
 * Resolves the share folder id through FolderIdResolver in the background. If the id is positive,
 * the R.id.mainFragment container is replaced with a ShareCollectionFragment opened on that
 * folder. doInBackground records the outcome in resultCode and the id in folderId, and
 * onPostExecute reads both on the UI thread. A failed lookup shows a server dialog; any other
 * outcome picks a dialog from the inherited message string.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.model.FolderIdResolver;
import com.zallenor.asuswebstorage.utility.AppNavigator;
import com.zallenor.asuswebstorage.view.folder.ShareCollectionFragment;

import net.obmevia.aws.api.ApiConfig;
import com.zallenor.asuswebstorage.view.component.DialogUtils;

public class LoginTask extends ApiTask {
    public static final String TAG = LoginTask.class.getSimpleName();
    private boolean backup;
    /**
     * -999 stays when the lookup is skipped or throws. It is read only when resultCode is 1, which
     * needs a positive id.
     */
    private long folderId = -999;

    public LoginTask(Context context, ApiConfig apiConfig, boolean backup, boolean showProgress) {
        this.context = context;
        this.apiConfig = apiConfig;
        this.backup = backup;
        this.showProgress = showProgress;
    }

    @Override
    protected Void doInBackground(Void... param) {
        // get folder id
        resultCode = 0;
        // resultCode is reset to 0 first. It stays 0 only when the lookup throws, and
        // onPostExecute then falls through to the message switch.
        try {
            if (ASUSWebstorage.isNetworkAvailable()) {
                folderId = FolderIdResolver.getShareFolderId(context, apiConfig);

                // A zero or negative id counts as failure, just like having no network; for
                // example, an id of 0 gives -1 and the server dialog.
                if (folderId > 0) {
                    resultCode = 1;
                } else {
                    resultCode = -1;
                }
            } else {
                resultCode = -1;
            }
        } catch (Exception e) {
            resultCode = 0;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        try {
            if (resultCode == -1) {
                DialogUtils.showNamedButtonDialog(context, null, context.getString(R.string.dialog_na_server), context.getString(R.string.app_continue), null);
            } else if (resultCode == 1) {
                Bundle bundle = new Bundle();
                // The id is passed as text, so 1234 becomes "1234", and fi.isbackup is fixed at
                // "0" whatever the backup field holds.
                bundle.putString("fi.id", String.valueOf(folderId));
                bundle.putString("fi.display", context.getString(R.string.upload_folder));
                bundle.putString("fi.isbackup", "0");
                // The cast on the next line needs context to be a FragmentActivity; if it is not,
                // the ClassCastException is caught and only printed.
                ShareCollectionFragment fragment = ShareCollectionFragment.newInstance(bundle);
                ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().replace(R.id.mainFragment, fragment).commit();
            } else {
                // Message values other than these three show no dialog at all.
                switch (message) {
                    case "err.login.freeze":
                        DialogUtils.showNamedButtonDialog(context, context.getString(R.string.dialog_warning), context.getString(R.string.dialog_acc_freeze), context.getString(R.string.app_continue), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ASUSWebstorage.resetAppState(context);
                            }
                        });
                        break;

                    case "err.login.fail":
                        DialogUtils.showNamedButtonDialog(context, null, context.getString(R.string.dialog_login_fail_authen), context.getString(R.string.app_continue), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppNavigator.openLogin(context);
                            }
                        });
                        break;

                    case "err.connect":
                        DialogUtils.showNamedButtonDialog(context, null, context.getString(R.string.dialog_na_server), context.getString(R.string.app_continue), null);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
