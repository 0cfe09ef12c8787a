/*
 * Runs the session steps of start-up against the account config stored under key "0".
 * checkLoginResult gates on the PIN lock. checkSessionAndSync then checks the session, hands the
 * gateway, info-relay and web-relay host lists to AscApiConfig with a version call for each, and
 * picks the next screen. The host setters write global state in AscApiConfig, so later API calls
 * use whichever list was applied last, and update does the same for the search server. Each
 * version call gets the application context, so it does not hold the calling screen.
 */
package com.zallenor.asuswebstorage.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.brireria.ascapi.common.config.AscApiConfig;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.api.FulltextVersionLauncher;
import com.zallenor.asuswebstorage.api.InfoRelayVersionLauncher;
import com.zallenor.asuswebstorage.api.ServiceGatewayVersionCoroutine;
import com.zallenor.asuswebstorage.api.WebRelayVersionCoroutine;
import com.zallenor.asuswebstorage.data.records.AuthInfo;
import com.zallenor.asuswebstorage.database.AwsAccountStore;
import com.zallenor.asuswebstorage.settings.SettingsKeys;
import com.zallenor.asuswebstorage.task.SyncFolderTask;
import com.zallenor.asuswebstorage.view.common.CameraUploadGuideActivity;
import com.zallenor.asuswebstorage.view.common.SplashActivity;

import net.obmevia.aws.api.ApiConfig;

/**
 * The steps around a session: the PIN lock at start, opening the main screen once signed in, and
 * handing the account's service hosts to the API client (which also reads their versions).
 */
public class ServiceConfigUtil {

    /**
     * True when start-up may go on. With a PIN lock set, start-up goes on only when the PIN screen
     * sent it back with "result" 1; otherwise the PIN screen opens.
     */
    public static boolean checkLoginResult(Activity activity, Bundle extras) {
        ApiConfig config = ASUSWebstorage.getApiConfig("0");
        // The PIN is read under SettingsKeys.passwordKey for the signed-in user; with no config
        // the user id passed is null.
        String pin = AccountUtil.getDefaultFolder(activity, config == null ? null : config.userid, SettingsKeys.passwordKey);
        // Missing extras, a missing result (-1) or any value but 1 all count as not yet verified;
        // for example, result 0 reopens the PIN screen.
        if (!LinkUtils.isNullOrEmpty(pin) && (extras == null || extras.getInt("result", -1) != 1)) {
            AppNavigator.openPinCodeLogin(activity);
            return false;
        }
        return true;
    }

    /**
     * After a sign-in: reads the service versions, and opens My Sync Folder (or the folder the
     * splash screen was asked for) in the main screen (closing the calling screen), or the login
     * screen when the session has no user or token.
     */
    public static void checkSessionAndSync(Context context) {
        ApiConfig config = ASUSWebstorage.getApiConfig("0");
        // An invalid session stops here, before any host is applied, so AscApiConfig keeps its
        // previous lists.
        if (ASUSWebstorage.isSessionInvalid(config)) {
            AppNavigator.openLogin(context);
            return;
        }
        // Hosts are applied before any screen opens, so the guide and the folder task start with
        // this account's servers already set.
        applySgHosts(context, config);
        applyIrHosts(context, config);
        applyWrHosts(context, config);
        // Until the camera-upload guide has been shown ("Y"), it comes first; it opens the folder itself.
        AuthInfo account = AwsAccountStore.getAccount(context, config.userid);
        // A missing account skips the guide and falls through; any value other than "Y", including
        // null, shows it.
        if (account != null && !"Y".equals(account.hasShowCameraUploadGuide)) {
            // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context; finish runs only
            // when the context is an Activity.
            context.startActivity(new Intent(context, CameraUploadGuideActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            if (context instanceof Activity) ((Activity) context).finish();
            return;
        }
        // Only a SplashActivity can supply a pending drawer intent; any other context goes
        // straight to the sync folder task.
        Intent drawer = context instanceof SplashActivity ? ((SplashActivity) context).getDrawerIntent() : null;
        if (drawer != null) {
            // The cast holds because drawer is non-null only when the context is a SplashActivity.
            context.startActivity(drawer);
            ((Activity) context).finish();
            return;
        }
        // The third argument is true only when an Activity is the caller; the last two are fixed
        // at true and false.
        new SyncFolderTask(context, config, context instanceof Activity, true, false).executeOn(null, null);
    }

    public static void applySgHosts(Context context, ApiConfig apiConfig) {
        // A null config leaves the previously applied list in place and skips the version call.
        if (apiConfig == null) return;
        AscApiConfig.setSgHostList(apiConfig.ServiceGateway);
        new ServiceGatewayVersionCoroutine().callApi(context.getApplicationContext());
    }

    public static void applyIrHosts(Context context, ApiConfig apiConfig) {
        if (apiConfig == null) return;
        // Unlike the gateway, the info and web relays are passed as the full lists from
        // getAllInfoRelay and getAllWebRelay.
        AscApiConfig.setIrHostList(apiConfig.getAllInfoRelay());
        new InfoRelayVersionLauncher().checkInfoRelayVersion(context.getApplicationContext());
    }

    public static void applyWrHosts(Context context, ApiConfig apiConfig) {
        if (apiConfig == null) return;
        AscApiConfig.setWrHostList(apiConfig.getAllWebRelay());
        new WebRelayVersionCoroutine().callApi(context.getApplicationContext());
    }

    /** Hands the search server to the API client and reads its version. */
    public static void update(Context context, ApiConfig apiConfig) {
        // A config without searchServer leaves the previous search host in place and skips the
        // version check.
        if (apiConfig == null || apiConfig.searchServer == null) return;
        AscApiConfig.setSsHost(apiConfig.searchServer);
        new FulltextVersionLauncher().checkFulltextVersion(context.getApplicationContext());
    }

    /** An account whose package has no capacity limit ("-1"). */
    public static boolean isCapacityUnlimited(Context context, ApiConfig apiConfig) {
        // Compares the capacity text exactly: "-1" counts as unlimited, while a null config or a
        // null capacity gives false.
        return apiConfig != null && "-1".equals(apiConfig.capacity);
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing ConnectivityManager or no active network gives false; only a connected network
        // of type Wi-Fi gives true, so mobile data or Ethernet give false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
