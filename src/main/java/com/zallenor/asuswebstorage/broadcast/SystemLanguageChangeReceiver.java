/*
 * Reacts to a broadcast by comparing the language saved in preferences with the language of the
 * current default locale. When they differ, or none is saved, the new language is stored and the
 * four notification channels used by the app (upload, download, auto upload, message) are
 * recreated. Their display names come from string resources, so they are rebuilt in the new
 * language. A repeated broadcast with an unchanged language does nothing.
 */
package com.zallenor.asuswebstorage.broadcast;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.Logger;

import java.util.Locale;

public class SystemLanguageChangeReceiver extends BroadcastReceiver {

    public static final String TAG = SystemLanguageChangeReceiver.class.getSimpleName();

    /**
     * Returns true only when the saved language is null or different; for example, saved "en" with
     * a default locale of "zh" stores "zh" under key "language" in the "login_input" preferences
     * and returns true, while saved "zh" returns false and writes nothing.
     */
    private boolean changeLanguage(Context context) {
        boolean result = false;
        String currentLanguage = AppPreferences.getLanguage(context);
        String newLanguage = Locale.getDefault().getLanguage();
        if (currentLanguage == null || !currentLanguage.equals(newLanguage)) {
            new AppPreferences(context, "login_input").saveString("language", newLanguage);
            result = true;
        }
        return result;
    }

    /**
     * Notification channels exist only from API 26 (O), so on older versions nothing happens. Each
     * of the four blocks builds a low-importance channel whose name is a localized string, removes
     * any existing channel with the same id, then registers the new one.
     */
    private void createNotificationChannels(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                NotificationChannel notificationChannel = new NotificationChannel("uploadChannel", context.getString(R.string.menu_upload_bttn), NotificationManager.IMPORTANCE_LOW);

                if (notificationManager.getNotificationChannel("uploadChannel") != null) {
                    notificationManager.deleteNotificationChannel("uploadChannel");
                }

                notificationManager.createNotificationChannel(notificationChannel);

            }
            // The manager is fetched again for each channel, and each block is skipped on its own
            // if the service returns null.
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                NotificationChannel notificationChannel = new NotificationChannel("downloadChannel", context.getString(R.string.downloads), NotificationManager.IMPORTANCE_LOW);

                if (notificationManager.getNotificationChannel("downloadChannel") != null) {
                    notificationManager.deleteNotificationChannel("downloadChannel");
                }
                notificationManager.createNotificationChannel(notificationChannel);
            }

            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                NotificationChannel notificationChannel = new NotificationChannel("autoUpload", context.getString(R.string.oobe_instantupload_title), NotificationManager.IMPORTANCE_LOW);

                if (notificationManager.getNotificationChannel("autoUpload") != null) {
                    notificationManager.deleteNotificationChannel("autoUpload");
                }
                notificationManager.createNotificationChannel(notificationChannel);

            }

            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                NotificationChannel notificationChannel = new NotificationChannel("messageChannel", context.getString(R.string.browse_page_title_message_center), NotificationManager.IMPORTANCE_LOW);

                if (notificationManager.getNotificationChannel("messageChannel") != null) {
                    notificationManager.deleteNotificationChannel("messageChannel");
                }
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Channels are rebuilt only after changeLanguage has recorded a real change, which keeps
        // the stored language and the channel names in step.
        if (changeLanguage(context)) {
            Logger.debug(true, TAG, "change Notification Language", null);
            createNotificationChannels(context);
        }
    }
}
