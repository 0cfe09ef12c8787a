/*
 * Fetches the stored API config for key "0" and, only when it has a non-empty user id, runs a
 * message notification task with this receiver as its callback. On success the task's result, a
 * list of notice items, is turned into a badge count that is applied through BadgeUtil. Failure
 * and other problems leave the badge as it was.
 */
package com.zallenor.asuswebstorage.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.callback.TaskCallback;
import com.zallenor.asuswebstorage.task.ApiTask;
import com.zallenor.asuswebstorage.task.MessageNotificationTask;
import com.zallenor.asuswebstorage.utility.Logger;
import com.zallenor.asuswebstorage.view.message.BadgeUtil;

import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;

public class BadgeUpdateReceiver extends BroadcastReceiver implements TaskCallback {
    public static final String TAG = BadgeUpdateReceiver.class.getSimpleName();
    /**
     * Kept from onReceive so the later taskSuccess callback has a context for updating the badge;
     * each new broadcast overwrites it.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        Logger.debug(true, TAG, "Start", null);
        ApiConfig config = ASUSWebstorage.getApiConfig("0");
        // A null or empty user id means no request is made, so there is nothing to count.
        if (config != null && config.userid != null && config.userid.length() > 0) {
            ApiTask apiTask = new MessageNotificationTask(context, config);
            apiTask.setCallback(this);
            apiTask.executeOn(null, null);
        }
    }

    @Override
    public void taskSuccess(Object obj, Object result) {
        // The raw ArrayList cast relies on MessageNotificationTask delivering a list of notice
        // items as its result.
        ArrayList noticeItems = (ArrayList)result;
        int notice_cnt = BadgeUtil.getBadgeCount(noticeItems);
        BadgeUtil.updateBadge(context, notice_cnt);
    }

    @Override
    public void taskFail(Object obj) {

    }

    @Override
    public void taskOtherProblem(Object obj, Object result) {

    }
}
