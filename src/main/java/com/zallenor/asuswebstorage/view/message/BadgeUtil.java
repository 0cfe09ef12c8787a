/*
 * Keeps the unread count and shows it. getBadgeCount counts unread messages. updateBadge stores
 * that count, sets the launcher badge through setBadgeCount and sends an in-app refresh broadcast.
 * setBadgeCount can also be called alone to change the launcher badge without storing the count.
 */
package com.zallenor.asuswebstorage.view.message;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.zallenor.asuswebstorage.utility.AppPreferences;

import java.util.List;

/**
 * The unread-message count: kept as "badge_num" in the session preferences (read back by
 * AppPreferences.getBadgeNum), shown on the launcher icon and on the drawer's menu icon.
 */
public class BadgeUtil {
    /** Action of BaseDrawerActivity.BadgeRefreshReceiver. */
    public static final String ACTION_BADGE_REFRESH = "net.obmevia.utility.receiver.BroadcastReceiver";
    /** The launcher badge broadcast that launchers with icon counts listen for. */
    public static final String ACTION_LAUNCHER_BADGE = "android.intent.action.BADGE_COUNT_UPDATE";

    /**
     * A null list gives 0.
     */
    public static int getBadgeCount(List<MessageInfoModel> messages) {
        int count = 0;
        if (messages != null) {
            for (MessageInfoModel message : messages) {
                if (!message.isRead()) count++;
            }
        }
        return count;
    }

    /** Stores the count, sets the launcher badge and tells an open drawer to redraw its icon. */
    public static void updateBadge(Context context, int count) {
        new AppPreferences(context, "PREF_SESSION").saveInt("badge_num", count);
        setBadgeCount(context, count);
        // setPackage limits the broadcast to this app's own receivers.
        context.sendBroadcast(new Intent(ACTION_BADGE_REFRESH).setPackage(context.getPackageName()));
    }

    public static void setBadgeCount(Context context, int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName launcher = launch != null ? launch.getComponent() : null;
        // Without a launchable activity there is no component to name, so no badge broadcast is
        // sent.
        if (launcher == null) return;
        Intent intent = new Intent(ACTION_LAUNCHER_BADGE);
        // Negative counts are sent as 0.
        intent.putExtra("badge_count", Math.max(count, 0));
        intent.putExtra("badge_count_package_name", launcher.getPackageName());
        intent.putExtra("badge_count_class_name", launcher.getClassName());
        context.sendBroadcast(intent);
    }
}
