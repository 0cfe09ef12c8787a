/*
 * Keeps home-screen folder widgets in line with the folder settings stored for each widget id.
 * onUpdate looks up each id in WidgetRepository. Only when a record holds both a folder id and a
 * display name does it push a layout that shows the name and reopens WidgetActivity on tap.
 * onDeleted removes the stored record for each deleted id, while onEnabled and onDisabled only
 * log.
 */
package com.zallenor.asuswebstorage.view.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.data.records.WidgetFolderInfo;
import com.zallenor.asuswebstorage.database.WidgetRepository;
import com.zallenor.asuswebstorage.utility.Logger;

public class MainWidgetProvider extends AppWidgetProvider {
    private static final String TAG = MainWidgetProvider.class.getSimpleName();

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Logger.info(true, TAG, "widget onDeleted", null);

        for (int appWidgetId : appWidgetIds) {
            // Each deleted widget's stored folder setting is removed, so the repository holds no
            // row for a widget that is gone.
            WidgetRepository.deleteWidget(context, appWidgetId);
        }

    }

    @Override
    public void onDisabled(Context context) {
        Logger.info(true, TAG, "widget onDisabled", null);
    }

    @Override
    public void onEnabled(Context context) {
        Logger.info(true, TAG, "widget onEnabled", null);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            WidgetFolderInfo widgetFolderInfo = WidgetRepository.getWidget(context, appWidgetId);
            // Unconfigured widgets, meaning those with no record or with a null folder id or
            // display name, are skipped and keep their current views.
            if (widgetFolderInfo != null && widgetFolderInfo.getFolderId() != null && widgetFolderInfo.getFolderDisplay() != null) {
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_main_layout);
                Intent launchIntent = new Intent(context, WidgetActivity.class);
                // WidgetActivity reads this id; a non-zero id with a stored record makes it open
                // that folder directly.
                launchIntent.putExtra("appWidgetId", appWidgetId);
                launchIntent.putExtra("widget_click", true);
                launchIntent.addFlags(65536);
                launchIntent.addFlags(872448000);
                PendingIntent pendingIntent;
                // The stored widget id is the request code, so each widget gets its own
                // PendingIntent instead of sharing one whose intents differ only in extras.
                if (android.os.Build.VERSION.SDK_INT >= 31)
                    pendingIntent = PendingIntent.getActivity(context, widgetFolderInfo.getWidgetId(), launchIntent, 33554432);
                else
                    pendingIntent = PendingIntent.getActivity(context, widgetFolderInfo.getWidgetId(), launchIntent, 134217728);
                views.setOnClickPendingIntent(R.id.widget, pendingIntent);
                views.setTextViewText(R.id.widget_text, widgetFolderInfo.getFolderDisplay());
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        }

    }
}
