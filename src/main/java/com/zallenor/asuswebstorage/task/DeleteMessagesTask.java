/*
 * Deletes a list of messages in the background, with one MessageHelper.remove call per message
 * key, and reports only full success to the callback. resultCode starts at -9999. It becomes 1
 * when no removal threw and 0 when any removal or the setup threw.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;

import com.zallenor.asuswebstorage.view.message.MessageInfoModel;

import java.io.IOException;
import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.helper.MessageHelper;

public class DeleteMessagesTask extends ApiTask {
    public static final String TAG = DeleteMessagesTask.class.getSimpleName();
    private ArrayList<MessageInfoModel> messages;

    public DeleteMessagesTask(Context context, ApiConfig apiConfig, ArrayList<MessageInfoModel> messages) {
        this.context = context;
        this.apiConfig = apiConfig;
        this.resultCode = -9999;
        this.showProgress = true;
        this.messages = messages;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        try {
            // Only resultCode 1 reaches the callback, so a result of 0 is reported nowhere; the
            // null check lets the task run without a callback.
            if (callback != null && resultCode == 1) {
                callback.taskSuccess(TAG, 1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            boolean failed = false;
            // An empty list creates no helper and still ends with resultCode 1, so deleting zero
            // messages counts as success.
            if (!messages.isEmpty()) {
                MessageHelper helper = new MessageHelper(apiConfig.chameleonDB, apiConfig.isPrivate, apiConfig.userid);
                for (int i = 0; i < messages.size(); i++) {
                    // An IOException on one message skips it, and the loop continues. resultCode
                    // is 0 afterwards.
                    try {
                        helper.remove(apiConfig, messages.get(i).getKey());
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        failed = true;
                    }
                }
            }
            this.resultCode = failed ? 0 : 1;
        } catch (Exception ex) {
            // Catches setup failures, such as a null list or an exception from the helper
            // constructor; IOExceptions from removals are handled inside the loop.
            this.resultCode = 0;
        }
        return null;
    }
}
