/*
 * Handles both configuring a folder widget and opening it when tapped, choosing its path from the
 * incoming widget id and intent action. With no valid session it refreshes the widget's tap
 * action, records the widget in ASUSWebstorage.startupState and sends the user to login. With a
 * stored folder it forwards to BaseDrawerActivity; otherwise it starts TargetFolderSelectActivity
 * with the operation as request code. onActivityResult then saves the chosen folder through
 * WidgetRepository and redraws the widget, directly for a configure request or through
 * MainWidgetProvider.onUpdate otherwise.
 */
package com.zallenor.asuswebstorage.view.appwidget;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.appcompat.app.AppCompatActivity;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.data.records.WidgetFolderInfo;
import com.zallenor.asuswebstorage.database.WidgetRepository;
import com.zallenor.asuswebstorage.utility.AppNavigator;
import com.zallenor.asuswebstorage.utility.Logger;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import com.zallenor.asuswebstorage.view.navigate.TargetFolderSelectActivity;

import net.obmevia.aws.api.ApiConfig;

public class WidgetActivity extends AppCompatActivity {
    private static String TAG = WidgetActivity.class.getSimpleName();
    /**
     * Request code for the folder picker: 903 for configuration, 904 for other launches that carry
     * a widget id, and otherwise the caller's "operation" extra or -1.
     */
    private int operation = -1;
    /**
     * 0 means no widget; every widget-specific branch checks for a non-zero value.
     */
    private int widgetId = 0;
    private ApiConfig apiConfig;

    @SuppressLint({"WrongConstant"})
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, or a result with no data, closes the activity without changing the
        // widget.
        if (resultCode != RESULT_CANCELED && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }

            if (resultCode == RESULT_OK) {
                String folderID = bundle.getString("currentTargetFolder");
                String folderDisplay = bundle.getString("currentTargetFolderDisplay");
                Logger.info(true, TAG, "Result OK. folderId = " + folderID + ", folderName = " + folderDisplay, null);
                RemoteViews views;
                // 903 is the configure request. The widget is drawn with the chosen folder here,
                // and the host gets RESULT_OK with the widget id, which an APPWIDGET_CONFIGURE
                // activity returns for the widget to be kept.
                if (requestCode == 903) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
                    views = new RemoteViews(this.getPackageName(), R.layout.widget_main_layout);
                    Intent launchIntent = new Intent(this, WidgetActivity.class);
                    launchIntent.putExtra("appWidgetId", this.widgetId);
                    launchIntent.putExtra("widget_click", true);
                    launchIntent.addFlags(65536);
                    launchIntent.addFlags(872448000);
                    PendingIntent pendingIntent;
                    if (android.os.Build.VERSION.SDK_INT >= 31)
                        pendingIntent = PendingIntent.getActivity(this, this.widgetId, launchIntent, 33554432);
                    else
                        pendingIntent = PendingIntent.getActivity(this, this.widgetId, launchIntent, 134217728);

                    views.setOnClickPendingIntent(R.id.widget, pendingIntent);
                    views.setTextViewText(R.id.widget_text, folderDisplay);
                    appWidgetManager.updateAppWidget(this.widgetId, views);
                    WidgetRepository.saveWidgetSetting(this, this.widgetId, folderID, folderDisplay);
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("appWidgetId", this.widgetId);
                    this.setResult(RESULT_OK, resultIntent);
                } else if (requestCode == 904) {
                    // Resets the widget id that the login branch of onCreate stored in
                    // startupState.
                    ASUSWebstorage.startupState = -1;
                    // Saving must come first, because the onUpdate call below reads the folder
                    // back from WidgetRepository and skips any widget with no stored folder.
                    WidgetRepository.saveWidgetSetting(this, this.widgetId, folderID, folderDisplay);
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this.getApplication());
                    ComponentName componentName = new ComponentName(this.getApplication(), MainWidgetProvider.class);
                    int[] appIds = appWidgetManager.getAppWidgetIds(componentName);
                    // Calling onUpdate on a new provider instance redraws every folder widget of
                    // this provider from the stored settings, not only this one.
                    MainWidgetProvider myProvider = new MainWidgetProvider();
                    myProvider.onUpdate(this, AppWidgetManager.getInstance(this), appIds);
                }

                this.finish();
            }

            super.onActivityResult(requestCode, resultCode, data);
        } else {
            this.finish();
        }

    }

    @SuppressLint({"WrongConstant"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.apiConfig = ASUSWebstorage.getApiConfig("0");
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            this.operation = bundle.getInt("operation", -1);
            this.widgetId = bundle.getInt("appWidgetId", 0);
            if (this.widgetId != 0) {
                // Example: a host launch with action APPWIDGET_CONFIGURE and widget id 12 gives
                // operation 903, while a tap from an existing widget, which has no action, gives
                // 904. Without a widget id, the caller's "operation" extra is kept.
                this.operation = this.getIntent().getAction() != null && this.getIntent().getAction().equals("android.appwidget.action.APPWIDGET_CONFIGURE") ? 903 : 904;
            }
        }

        WidgetFolderInfo widgetFolderInfo = WidgetRepository.getWidget(this, this.widgetId);
        if (ASUSWebstorage.isSessionInvalid(this.apiConfig)) {
            if (this.widgetId != 0) {
                // startupState keeps the widget id through the login flow; the 904 branch of
                // onActivityResult sets it back to -1.
                ASUSWebstorage.startupState = this.widgetId;
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
                // The widget is redrawn with only its tap action and no folder text, so a later
                // tap comes back here with the same id.
                RemoteViews views = new RemoteViews(this.getPackageName(), R.layout.widget_main_layout);
                Intent launchIntent = new Intent(this, WidgetActivity.class);
                launchIntent.putExtra("appWidgetId", this.widgetId);
                launchIntent.putExtra("widget_click", true);
                PendingIntent pendingIntent;
                if (android.os.Build.VERSION.SDK_INT >= 31)
                    pendingIntent = PendingIntent.getActivity(this, this.widgetId, launchIntent, 33554432);
                else
                    pendingIntent = PendingIntent.getActivity(this, this.widgetId, launchIntent, 134217728);

                views.setOnClickPendingIntent(R.id.widget, pendingIntent);
                appWidgetManager.updateAppWidget(this.widgetId, views);
                Intent resultIntent = new Intent();
                resultIntent.putExtra("appWidgetId", this.widgetId);
                this.setResult(RESULT_OK, resultIntent);
            }
            AppNavigator.openLogin(this);
        } else if (this.widgetId != 0 && widgetFolderInfo != null) {
            Intent drawer = new Intent(this, BaseDrawerActivity.class);
            drawer.putExtra("appWidgetId", this.widgetId);
            drawer.putExtra("widget_click", true);
            drawer.putExtra("target_folder_id", widgetFolderInfo.getFolderId());
            drawer.putExtra("target_folder_display", widgetFolderInfo.getFolderDisplay());
            if (bundle != null) {
                // The caller's extras are added last, so any matching keys from the launching
                // intent replace the values set above.
                drawer.putExtras(bundle);
            }

            this.startActivity(drawer);
            this.finish();
        } else {
            Intent targetFolderSelectIntent = new Intent(this, TargetFolderSelectActivity.class);
            targetFolderSelectIntent.putExtra("operation", this.operation);
            targetFolderSelectIntent.putExtra("appWidgetId", this.widgetId);
            // The operation doubles as request code, which is how onActivityResult tells
            // configuration (903) from the other case (904).
            this.startActivityForResult(targetFolderSelectIntent, this.operation);
        }

    }
}
