/*
 * Builds the quick-capture widget. Every widget id gets the same layout with five tap targets: a
 * logo that opens SplashActivity, and four buttons that open QuickCaptureActivity, each with a
 * different "quickCapture" value. No per-widget data is stored or read, so all instances look and
 * behave alike. The delete, enable and disable callbacks only log.
 */
package com.zallenor.asuswebstorage.view.appwidget;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.utility.Logger;
import com.zallenor.asuswebstorage.view.capture.QuickCaptureActivity;
import com.zallenor.asuswebstorage.view.common.SplashActivity;

public class MemoWidgetProvider extends AppWidgetProvider {
    private static final String TAG = MemoWidgetProvider.class.getSimpleName();

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // There is nothing to clean up on delete, because this widget keeps no stored state,
        // unlike the folder widget.
        Logger.info(true, TAG, "widget onDeleted", null);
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
    @SuppressLint({"WrongConstant"})
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Logger.info(true, TAG, "widget onUpdate", null);

        // Each pass rebuilds the whole RemoteViews, and updateAppWidget replaces the widget's
        // views, so every click handler must be set before that call.
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_memowidget);
            Intent launchSplashIntent = new Intent(context, SplashActivity.class);
            launchSplashIntent.setAction(null);
            launchSplashIntent.putExtra("startIntent", 35);
            launchSplashIntent.addFlags(65536);
            PendingIntent launchSplashIntentPending;
            // Every target uses a distinct request code (35, 3, 0, 1, 2). The four
            // QuickCaptureActivity intents differ only in extras, so equal request codes would
            // make them share one PendingIntent and every button would launch the same capture.
            if (android.os.Build.VERSION.SDK_INT >= 31)
                launchSplashIntentPending = PendingIntent.getActivity(context, 35, launchSplashIntent, 33554432);
            else
                launchSplashIntentPending = PendingIntent.getActivity(context, 35, launchSplashIntent, 0);
            views.setOnClickPendingIntent(R.id.logo, launchSplashIntentPending);
            Intent captureNoteIntent = new Intent(context, QuickCaptureActivity.class);
            // The note button passes 3; the picture, video and audio buttons below pass 0, 1 and
            // 2, each matched to its own request code.
            captureNoteIntent.putExtra("quickCapture", 3);
            captureNoteIntent.addFlags(65536);
            captureNoteIntent.addFlags(872448000);
            PendingIntent captureNoteIntentPending;
            if (android.os.Build.VERSION.SDK_INT >= 31)
                captureNoteIntentPending = PendingIntent.getActivity(context, 3, captureNoteIntent, 33554432);
            else
                captureNoteIntentPending = PendingIntent.getActivity(context, 3, captureNoteIntent, 0);
            views.setOnClickPendingIntent(R.id.widget_note, captureNoteIntentPending);
            Intent capturePhotoIntent = new Intent(context, QuickCaptureActivity.class);
            capturePhotoIntent.putExtra("quickCapture", 0);
            capturePhotoIntent.addFlags(65536);
            capturePhotoIntent.addFlags(872448000);
            PendingIntent capturePhotoIntentPending;
            if (android.os.Build.VERSION.SDK_INT >= 31)
                capturePhotoIntentPending = PendingIntent.getActivity(context, 0, capturePhotoIntent, 33554432);
            else
                capturePhotoIntentPending = PendingIntent.getActivity(context, 0, capturePhotoIntent, 0);
            views.setOnClickPendingIntent(R.id.widget_picture, capturePhotoIntentPending);
            Intent captureVideoIntent = new Intent(context, QuickCaptureActivity.class);
            captureVideoIntent.putExtra("quickCapture", 1);
            captureVideoIntent.addFlags(65536);
            captureVideoIntent.addFlags(872448000);
            PendingIntent captureVideoIntentPending;
            if (android.os.Build.VERSION.SDK_INT >= 31)
                captureVideoIntentPending = PendingIntent.getActivity(context, 1, captureVideoIntent, 33554432);
            else
                captureVideoIntentPending = PendingIntent.getActivity(context, 1, captureVideoIntent, 0);
            views.setOnClickPendingIntent(R.id.widget_video, captureVideoIntentPending);
            Intent captureAudioIntent = new Intent(context, QuickCaptureActivity.class);
            captureAudioIntent.putExtra("quickCapture", 2);
            captureAudioIntent.addFlags(65536);
            captureAudioIntent.addFlags(872448000);
            PendingIntent captureAudioIntentPending;
            if (android.os.Build.VERSION.SDK_INT >= 31)
                captureAudioIntentPending = PendingIntent.getActivity(context, 2, captureAudioIntent, 33554432);
            else
                captureAudioIntentPending = PendingIntent.getActivity(context, 2, captureAudioIntent, 0);
            views.setOnClickPendingIntent(R.id.widget_audio, captureAudioIntentPending);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }

    }
}
