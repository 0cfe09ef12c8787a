/*
 * Suggests app updates from Google Play. checkForUpdate asks the Play Core update manager for
 * update info asynchronously, and on success showUpdateSuggestion compares the available version
 * code with the one read from AppPreferences. If the new code is larger, a two-button dialog
 * appears. Either button records the offered code under google_play_version_code, and the update
 * button also opens the store listing.
 */
package com.zallenor.asuswebstorage.utility;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.view.component.DialogUtils;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;

public final class ThemeUtils {

    public static final ThemeUtils INSTANCE = new ThemeUtils();

    private ThemeUtils(){

    }

    // Fetches the update info and suggests updating when a version newer than the last offered one is available.
    public static final void checkForUpdate(final Context context) {
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(context);
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        // The listener runs only on success, so a failed lookup shows nothing.
        appUpdateInfoTask.addOnSuccessListener((OnSuccessListener<AppUpdateInfo>) item -> showUpdateSuggestion(context, item));
    }

    private static final void showUpdateSuggestion(Context context, AppUpdateInfo info) {
        // Availability status 2 is the only case acted on; any other status shows no dialog.
        if (info.updateAvailability() == 2) {
            int version_code = info.availableVersionCode();
            Integer num = AppPreferences.getGooglePlayVersionCode(context);
            // The comparison is strict, so a version equal to the stored code is not offered: with
            // 41 stored, 42 prompts and 41 does not.
            if (version_code > num.intValue()) {
                AppPreferences appPreferences = new AppPreferences(context, "aws");
                String string = context.getString(R.string.new_version_suggestion_message);
                String versionText = String.valueOf(version_code);

               // Every %@ in the message text is replaced with the version number, matched
               // case-sensitively; with version 42, "Version %@" becomes "Version 42".
               String message= kotlin.text.StringsKt.replace(string,"%@",versionText, false);
                DialogUtils.showNamedTwoButtonDialog(context, context.getString(R.string.new_version_suggestion_title), message, context.getString(R.string.new_version_update_now), (dialog, which) -> {
                    saveAndOpenStore(appPreferences, version_code, context, dialog, which);
                }, context.getString(R.string.new_version_update_next_time), (dialog, which) -> {
                    saveAndDismiss(appPreferences, version_code, dialog, which);
                });
            }
        }
    }

    /**
     * Stores the version before leaving the app, then tries the store app's market URI. If no
     * activity can handle it, it falls back to the web listing, and if that also fails the error
     * is only logged.
     */
    private static final void saveAndOpenStore(AppPreferences sharedPreferencesUtility, int versionCode, Context context, DialogInterface dialogInterface, int which) {
        sharedPreferencesUtility.saveInt("google_play_version_code", versionCode);
        String packageName = context.getPackageName();
        try {
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException unused) {
            try {
                context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (ActivityNotFoundException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Choosing later records the offered code just as the update button does, without opening the
     * store.
     */
    private static final void saveAndDismiss(AppPreferences sharedPreferencesUtility, int versionCode, DialogInterface dialogInterface, int which) {
        sharedPreferencesUtility.saveInt("google_play_version_code", versionCode);
    }
}
