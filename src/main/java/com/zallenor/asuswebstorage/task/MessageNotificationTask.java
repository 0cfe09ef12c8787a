/*
 * Fetches the message list, sorts it newest first, fills in owner nicknames and hands the list to
 * the callback. It also posts a system notification when the newest unread message has not been
 * notified before. doInBackground does the network work and sets resultCode, messages and
 * hasNewMessage. onPostExecute, on the UI thread, then shows the notification and routes
 * resultCode to taskSuccess for 1, taskFail for -1 or taskOtherProblem otherwise. The unread
 * messages behind the last notification are stored through NotificationMappingHelper, so each run
 * compares against that stored set.
 */
package com.zallenor.asuswebstorage.task;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.database.NotificationMappingHelper;
import com.zallenor.asuswebstorage.data.records.MessageRecord;
import com.zallenor.asuswebstorage.view.MessageCenterFragment;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import com.zallenor.asuswebstorage.view.message.MessageInfoModel;
import com.zallenor.asuswebstorage.view.message.NotificationList;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetNicknamesResponse;
import net.obmevia.aws.api.helper.GetNicknamesHelper;
import net.obmevia.aws.api.helper.MessageHelper;

public class MessageNotificationTask extends ApiTask {

    public static final String TAG = MessageNotificationTask.class.getSimpleName();
    /**
     * Starts as an empty list so onPostExecute has a list to pass even when the fetch fails before
     * messages is replaced.
     */
    private ArrayList<MessageInfoModel> messages = new ArrayList<MessageInfoModel>();
    private NotificationList notificationList;
    private boolean hasNewMessage = false;

    /**
     * Counted in doInBackground and shown as the number on the notification.
     */
    private int unreadCount = 0;

    public MessageNotificationTask(Context context, ApiConfig apiConfig) {
        this.context = context;
        this.apiConfig = apiConfig;
        resultCode = -9999;
        // A progress indicator is requested only when the context is a BaseDrawerActivity.
        showProgress = context instanceof BaseDrawerActivity;
    }

    /**
     * Replaces the stored set instead of merging: all earlier rows are deleted, then one record
     * holding entry id and key is inserted per message. The next run matches against these
     * records.
     */
    private void saveNotifiedMessages(List<MessageInfoModel> messages) {
        NotificationMappingHelper.deleteAllNotifications(context);

        List<MessageRecord> records = new ArrayList<>();

        for (MessageInfoModel message : messages) {

            MessageRecord record = new MessageRecord();

            record.messageId = message.getEntryId();
            record.messageKey = message.getKey();

            records.add(record);
        }

        NotificationMappingHelper.insertNotifications(context, records);
    }

    @SuppressLint("WrongConstant")
    private void showNotification() {
        // The extras tell BaseDrawerActivity that it was opened from a notification and which
        // fragment, keyed by MessageCenterFragment.TAG, to show.
        Intent intent = new Intent(context, BaseDrawerActivity.class);
        intent.putExtra("from_notifi", true);
        intent.putExtra("taskTAG", MessageCenterFragment.TAG);

        PendingIntent pendingIntent = null;
        // From VERSION_CODES.S on, a PendingIntent must declare its mutability, so FLAG_MUTABLE is
        // passed there. Older versions use FLAG_CANCEL_CURRENT, which replaces any earlier pending
        // intent with request code 0.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        /* Start Android 8 notification controller.*/
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            /* If language changed we recreate(update) our notification channels.*/
            if(ASUSWebstorage.isLanguageChanged() || notificationManager.getNotificationChannel("messageChannel") == null) {
                ASUSWebstorage.createNotificationChannels(false, false, false, true);
            }
        }
        /* End Android 8 notification controller.*/

        Notification.Builder builder = new Notification.Builder(context)
                .setAutoCancel(true).setContentTitle(context.getString(R.string.notification_bar_title_new_message))
                .setContentText(context.getString(R.string.notification_bar_content_new_message)).setSmallIcon(R.drawable.noti_bar_message_icon)
                .setWhen(System.currentTimeMillis()).setNumber(unreadCount).setOngoing(true);

        // From VERSION_CODES.Q the intent is attached as a high-priority full-screen intent;
        // earlier versions attach it as the normal tap action.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            builder.setFullScreenIntent(pendingIntent, true);
        } else {
            builder.setContentIntent(pendingIntent);
        }

        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            /* Android 8 notification controller.*/
            builder.setChannelId("messageChannel");
        }

        Notification notification = builder.build();
        // Assigning flags replaces every flag the builder set, including the one from
        // setOngoing(true), leaving only FLAG_AUTO_CANCEL.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // The icon resource id doubles as the notification id, so each new post replaces the
        // earlier message notification instead of adding another.
        notificationManager.notify(R.drawable.noti_bar_message_icon, notification);
    }

    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // hasNewMessage was decided in doInBackground, so the notification appears only after the
        // background work has finished.
        if (hasNewMessage) {
            showNotification();
        }

        if (callback != null) {
            if (resultCode == 1) {
                callback.taskSuccess(TAG, messages);
            } else if (resultCode == -1) {
                callback.taskFail(TAG);
            } else {
                callback.taskOtherProblem(TAG, resultCode);
            }
        }

        hasNewMessage = false;
    }

    @Override
    protected Void doInBackground(Void... args) {
        MessageHelper messageHelper = new MessageHelper(apiConfig.chameleonDB, apiConfig.isPrivate, apiConfig.userid);
        HashMap maps;
        try {
            maps = messageHelper.queryList(this.apiConfig);
            if (maps != null && maps.get("status") != null) {
                // Only status 0 is parsed. The "result" entry is a JSON string that Gson maps onto
                // NotificationList, whose Entries become the message list. Any other status is
                // copied to resultCode unchanged.
                if (maps.get("status") != null && (Integer)maps.get("status") == 0) {
                    Gson gson = new Gson();
                    String messageStr = (String)maps.get("result");
                    notificationList = (NotificationList)gson.fromJson(messageStr, NotificationList.class);
                    messages = notificationList.Entries;
                    if (messages.size() > 0) {
                        // Sorts by timestamp, largest first, so index 0 is the newest; e.g.
                        // timestamps 5 and 9 put the message with 9 first.
                        Collections.sort(messages, (lhs, rhs) -> {
                            return Float.compare(rhs.timestamp, lhs.timestamp);
                        });
                    }

                    List<MessageInfoModel> unreadMessages = new ArrayList<>();

                    for (MessageInfoModel message : messages) {
                        if (!message.isRead()) {
                            unreadCount++;
                            unreadMessages.add(message);
                        }
                    }

                    MessageInfoModel lastMessage = null;

                    // Because the list is sorted newest first, the first unread entry is the
                    // newest unread message.
                    if (unreadMessages.size() > 0) {
                        lastMessage = unreadMessages.get(0);
                    }

                    if (lastMessage != null) {
                        List<MessageRecord> recordList = NotificationMappingHelper.getNotifications(context);

                        // When records are stored, the newest unread message counts as new only if
                        // no record matches both its entry id and its key. With nothing stored,
                        // any unread message counts as new. With no unread messages at all,
                        // hasNewMessage stays false.
                        if (recordList.size() > 0) {
                            hasNewMessage = true;

                            for (MessageRecord record : recordList) {

                                if (record.messageId.equals(lastMessage.getEntryId()) && record.messageKey.equals(lastMessage.getKey())) {
                                    hasNewMessage = false;
                                    break;
                                }
                            }
                        } else {
                            hasNewMessage = true;
                        }
                    }

                    // Saving only when something is new keeps the stored set equal to the unread
                    // list seen at the last notification.
                    if (hasNewMessage) {
                        saveNotifiedMessages(unreadMessages);
                    }

                    List<String> owners = new ArrayList<>();

                    for (MessageInfoModel message : messages) {
                        // Owners are collected without duplicates so each is named once in the
                        // nickname request; e.g. owners a, b, a give [a, b].
                        if (!owners.contains(message.getOwner())) {
                            owners.add(message.getOwner());
                        }
                    }

                    if (owners.size() > 0) {
                        GetNicknamesHelper getNicknameHelper = new GetNicknamesHelper(owners);
                        GetNicknamesResponse getNicknamesResponse = (GetNicknamesResponse)getNicknameHelper.process(this.apiConfig);
                        // Only owners that appear in the reply get a nickname set; the others are
                        // left unchanged.
                        if (getNicknamesResponse.getStatus() == 0) {
                            Map<String, String> userMaps = getNicknamesResponse.getUserMaps();

                            Iterator iterator = messages.iterator();

                            while(iterator.hasNext()) {
                                MessageInfoModel message = (MessageInfoModel)iterator.next();
                                if (userMaps.get(message.getOwner()) != null) {
                                    message.setNickname((String)userMaps.get(message.getOwner()));
                                }
                            }

                            resultCode = 1;
                        } else {
                            resultCode = -1;
                        }
                    }

                    resultCode = 1;
                } else {
                    resultCode = (Integer)maps.get("status");
                }
            } else {
                // A null map or one with no "status" entry counts as a failure, with the server
                // error text plus a note as the message.
                message = context.getString(R.string.dialog_na_server) + "\rresponse is null";
                resultCode = -1;
            }
        } catch (Exception e) {
            // Any exception, including a Gson parse error or a failed nickname request, ends the
            // run with resultCode -1 and the exception's message.
            resultCode = -1;
            message = e.getMessage();
        }

        return null;
    }
}
