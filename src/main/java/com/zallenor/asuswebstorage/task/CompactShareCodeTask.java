/*
 * Turns a share code into its compact form on the server and hands it to the user. doInBackground
 * sends the code with ToCompactFormHelper using the supplied ApiConfig. On status 0 it stores the
 * compact code and sets resultCode to 1; otherwise it leaves 0 with an error text in message.
 * onPostExecute then passes the code to a callback when one was given. Without a callback it shows
 * the code in a dialog with a copy button, or copies it straight to the clipboard when
 * showProgress is off. Failures show a server-failure toast.
 */
package com.zallenor.asuswebstorage.task;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.callback.TaskCallback;
import com.zallenor.asuswebstorage.view.component.AlertDialogHelper;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ToCompactFormResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.ToCompactFormHelper;

public class CompactShareCodeTask extends ApiTask {
    public static final String LOG_TAG = CompactShareCodeTask.class.getSimpleName();
    private String shareCode;
    private String compactShareCode;

    public CompactShareCodeTask(Context context,ApiConfig apiConfig, String shareCode) {
        this.context = context;
        this.apiConfig = apiConfig;
        this.shareCode = shareCode;
        this.showProgress = true;

    }

    /**
     * On success the result goes only to taskSuccess, with no dialog or toast; on failure the
     * toast is still shown and the callback is not called.
     */
    public CompactShareCodeTask(Context context,ApiConfig apiConfig, String shareCode, TaskCallback callback) {
        this.context = context;
        this.apiConfig = apiConfig;
        this.shareCode = shareCode;
        this.callback = callback;
        this.showProgress = true;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        try {

            // Stays null on the success paths that return early; each path that reaches show()
            // below assigns it.
            Toast toast = null;


            if(resultCode == 1){
                if(this.callback != null){
                    this.callback.taskSuccess(LOG_TAG,compactShareCode);
                    return;
                }

                // Both constructors set showProgress to true, so the clipboard-only branch runs
                // only if the flag is cleared before execution.
                if(this.showProgress){

                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View ibon_view = inflater.inflate(R.layout.dialog_ibon_share_code, null);
                    TextView txtView = (TextView) ibon_view.findViewById(R.id.ibon_dialog_ibon_sharecode_txt);
                    txtView.setText(this.compactShareCode);

                    final AlertDialogHelper dialog = new AlertDialogHelper(context);

                    // The copy button dismisses the dialog, puts the compact code on the clipboard
                    // under the share-code label and confirms with a toast; the close button has
                    // no listener of its own.
                    dialog.showViewDialogWithAllButtons(
                            ibon_view, this.context.getString(R.string.dialog_share_code),
                            this.context.getString(R.string.menu_copy_to_clipboard), (view) -> {
                                dialog.dismiss();

                                ClipboardManager clipboard = (ClipboardManager)
                                        context.getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText(
                                        context.getString(R.string.dialog_share_code), this.compactShareCode);
                                clipboard.setPrimaryClip(clip);
                                Toast.makeText(context.getApplicationContext(),
                                        R.string.msg_selected_content,
                                        Toast.LENGTH_LONG).show();
                            }, this.context.getString(R.string.app_close), null);

                    dialog.show();
                    return;
                }else{
                    ClipboardManager clipboard = (ClipboardManager)
                            context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(
                            context.getString(R.string.dialog_share_code), this.compactShareCode);
                    clipboard.setPrimaryClip(clip);;
                    toast = Toast.makeText(context.getApplicationContext(),
                            R.string.msg_selected_content,
                            Toast.LENGTH_LONG);
                }

            }else{
                toast = Toast.makeText(context.getApplicationContext(),
                        R.string.dialog_na_server_fail,
                        Toast.LENGTH_LONG);
            }

            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        resultCode = 0;

        BaseHelper helper = new ToCompactFormHelper(shareCode);
        try {
            ToCompactFormResponse response = (ToCompactFormResponse) helper.process(apiConfig);

            // A null response or a non-zero status leaves resultCode at 0; message gets the
            // server-error text, with the detail after a carriage return.
            if(response == null){
                message = context.getString(R.string.dialog_na_server) + "\rresponse is null";
                return null;
            }

            if (response.getStatus() == 0) {
                //success
                this.compactShareCode = response.getCompactShareCode();
                resultCode = 1;
            }
            else{
                message = context.getString(R.string.dialog_na_server) + "\rstatus:" + response.getStatus();
                return null;
            }
        } catch (APIException e) {
            // resultCode stays 0 here as well, so onPostExecute treats this like any other
            // failure.
            message = context.getString(R.string.dialog_na_server) + "\r" + e.getMessage();
        }

        return null;
    }
}
