/*
 * Base for the app's background API tasks: each subclass sets context, apiConfig and resultCode,
 * does its work in doInBackground, and reads resultCode in its own onPostExecute. When
 * showProgress is true at onPreExecute, a cancelable progress dialog is shown, and cancelling it
 * cancels the task. onPostExecute and onCancelled both dismiss that dialog. Subclass constructors
 * must set context before execution, because onPreExecute reads it for the layout and app name.
 * setCallback and setShowProgress only take effect if called before execute.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.callback.TaskCallback;
import com.zallenor.asuswebstorage.view.component.DialogUtils;

import java.util.concurrent.Executor;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiResponse;

abstract public class ApiTask extends AsyncTask<Void, Integer, Void> {
    protected Context context;
    protected AlertDialog progressDialog;
    protected boolean showProgress = true;
    protected TaskCallback callback;
    /**
     * -1 is the default; each subclass overwrites it with its own set of codes.
     */
    protected int resultCode = -1;
    protected String message;
    protected ApiConfig apiConfig;
    protected ApiResponse apiResponse;

    public void dismissProgress() {
        // Dismisses only while showProgress is still true, so switching it off after the dialog
        // was shown leaves the dialog open; any exception from dismiss is printed and ignored.
        if (showProgress && progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    // Always runs on the shared thread pool; the executor argument is not used.
    public void executeOn(Executor executor, Void... params) {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        dismissProgress();
    }

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        dismissProgress();
        cancel(true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is only created here, so progressDialog stays null when showProgress is
        // false.
        if (showProgress) {
            progressDialog = DialogUtils.showCancelableDialog(context,
                    R.layout.dialog_progress,
                    context.getString(R.string.app_name),
                    false,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling the task makes AsyncTask call onCancelled instead of
                            // onPostExecute, which dismisses the dialog.
                            cancel(true);
                        }
                    });
        }
    }
}
