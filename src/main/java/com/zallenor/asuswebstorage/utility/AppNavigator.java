/*
 * Static helpers that move the user between screens: some swap the fragment shown in the
 * R.id.mainFragment container through replaceFragment, others build an Intent with extras and
 * start an activity, sometimes finishing the caller. Fragment helpers pack their arguments into a
 * Bundle handed to each fragment's newInstance factory, so the keys written here must match the
 * ones those fragments read. Helpers that cast the Context to FragmentActivity or Activity require
 * the caller to pass an activity. switchAccount clears state held by the ASUSWebstorage
 * application object and pauses transfers before handing off to openLoginWithAccount.
 */
package com.zallenor.asuswebstorage.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.IDownloadService;
import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.upload.Uploader;
import com.zallenor.asuswebstorage.view.DownloadQueueFragment;
import com.zallenor.asuswebstorage.view.DpmHistoryFragment;
import com.zallenor.asuswebstorage.view.IntroActivity;
import com.zallenor.asuswebstorage.view.MessageCenterFragment;
import com.zallenor.asuswebstorage.view.UploadQueueFragment;
import com.zallenor.asuswebstorage.view.common.PinCodeActivity;
import com.zallenor.asuswebstorage.view.common.SettingActivity;
import com.zallenor.asuswebstorage.view.common.SplashActivity;
import com.zallenor.asuswebstorage.view.common.login.LoginActivity;
import com.zallenor.asuswebstorage.view.common.login.SSOActivity;
import com.zallenor.asuswebstorage.view.folder.OfflineBrowseFragment;
import com.zallenor.asuswebstorage.view.folder.ProjectSpaceBrowseFragment;
import com.zallenor.asuswebstorage.view.folder.RecycleBinFragment;
import com.zallenor.asuswebstorage.view.folder.SharedBrowseFragment;
import com.zallenor.asuswebstorage.view.message.FilesMessageListActivity;

import net.obmevia.aws.api.ApiConfig;
import com.zallenor.asuswebstorage.view.folder.SharedFolderFragment;

/**
 * Holds no state; every member is static and works only from its arguments and application-wide
 * objects.
 */
public class AppNavigator {

    /**
     * Shows the shared-items list for one share type, replacing the current content without a
     * back-stack entry, so Back does not return to the previous fragment.
     */
    public static void openShareList(Context context, int shareType) {
        Bundle bundle = new Bundle();
        bundle.putInt("share_type", shareType);
        replaceFragment(context, SharedBrowseFragment.newInstance(bundle), false, null);
    }

    /**
     * Opens a folder entry in the shared-folder fragment. The backup flag is always the string "0"
     * and read-only is always false. The addToBackStack argument decides whether Back returns to
     * the current screen.
     */
    public static void openFolder(Context context, FileEntry entry, int shareType, boolean addToBackStack, boolean hideShareCopyLinkAndMoveFile, String shareRootId, boolean fromProjectSpace) {
        Bundle bundle = new Bundle();
        bundle.putInt("share_type", shareType);
        bundle.putString("owner_id", entry.ownerId);
        bundle.putString("fi.id", entry.fileId);
        bundle.putString("fi.display", entry.displayName);
        bundle.putString("fi.isbackup", "0");
        bundle.putBoolean("fi.isReadOnly", false);
        bundle.putBoolean("is_bulletin", entry.bulletin);
        bundle.putBoolean("isHideShareCopyLinkAndMoveFile", hideShareCopyLinkAndMoveFile);
        bundle.putString("share_root_id", shareRootId);
        bundle.putBoolean("isFromProjectSpace", fromProjectSpace);

        // Each of the four optional keys below is written only when its source field is non-null
        // and not blank after trim. A value such as "  " leaves the key absent, so the fragment
        // falls back to its own default.
        String privilege = entry.shareLink;
        if (privilege != null && privilege.trim().length() > 0) {
            bundle.putString("fi.privilege", entry.shareLink);
        }

        String nonMemberPrivilege = entry.ownerName;
        if (nonMemberPrivilege != null && nonMemberPrivilege.trim().length() > 0) {
            bundle.putString("fi.nonmemberprivilege", entry.ownerName);
        }

        String entityModeContributor = entry.revision;
        if (entityModeContributor != null && entityModeContributor.trim().length() > 0) {
            bundle.putString("fi.entityModeContributor", entry.revision);
        }

        String entityModeTeamMember = entry.hash;
        if (entityModeTeamMember != null && entityModeTeamMember.trim().length() > 0) {
            bundle.putString("fi.entityModeTeamMember", entry.hash);
        }

        // The entry is recorded under SharedBrowseFragment.TAG5, and only when addToBackStack is
        // true and TAG5 is non-null, because replaceFragment needs both.
        replaceFragment(context, SharedFolderFragment.newInstance(bundle), addToBackStack, SharedBrowseFragment.TAG5);
    }

    /**
     * DpmHistoryFragment's factory takes no arguments, unlike the other list screens, which
     * receive an empty Bundle.
     */
    public static void openDpmHistory(Context context) {
        replaceFragment(context, DpmHistoryFragment.newInstance(), false, null);
    }

    public static void openDownloadList(Context context) {
        replaceFragment(context, DownloadQueueFragment.newInstance(new Bundle()), false, null);
    }

    /**
     * Starts the activity that lists messages for a single entry, identified by display name,
     * owner and entry id. Unlike the fragment helpers, it leaves the current screen in place
     * underneath.
     */
    public static void openEntry(Context context, String displayName, String owner, String entryId, Boolean isFolder) {
        Intent intent = new Intent(context, FilesMessageListActivity.class);
        intent.putExtra("DisplayName", displayName);
        intent.putExtra("Owner", owner);
        intent.putExtra("EntryId", entryId);

        intent.putExtra("IsFolder", isFolder);
        context.startActivity(intent);
    }

    /**
     * Replaces whatever fragment occupies R.id.mainFragment with the given one. The context must
     * be a FragmentActivity, or the cast throws ClassCastException. A back-stack entry is recorded
     * only when addToBackStack is true and backStackName is non-null. For example, passing true
     * with a null name replaces the fragment without recording it.
     */
    public static void replaceFragment(Context context, Fragment fragment, boolean addToBackStack, String backStackName) {
        FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.mainFragment, fragment);
        if (addToBackStack && backStackName != null) {
            transaction.addToBackStack(backStackName);
        }
        // commitAllowingStateLoss lets the change go through even after the activity has saved its
        // state, where commit would throw IllegalStateException. The cost is that the change can
        // be lost if the activity is later restored from that saved state.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Sends the user to the launcher by starting the system MAIN action with the HOME category;
     * the app's own activities are not finished.
     */
    public static void openHome(Context context) {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        intent.setFlags(268435456);
        context.startActivity(intent);
    }

    /**
     * Starts the intro screen with three flags combined. When called from an activity, it also
     * applies the platform fade animations and finishes the caller; from any other context only
     * the launch happens.
     */
    public static void openIntro(Context context) {
        Intent intent = new Intent(context, IntroActivity.class);
        intent.addFlags(67108864);
        intent.addFlags(268435456);
        intent.addFlags(32768);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            ((Activity) context).finish();
        }
    }

    public static void openLogin(Context context) {
        openLoginWithAccount(context, null, null, false);
    }

    /**
     * Opens the login screen and adds the account and orgPwd extras only when they are non-null,
     * so openLogin adds none. When finish is true the context must be an Activity.
     * overridePendingTransition(0, 0) runs right after finish to suppress the exit animation.
     */
    public static void openLoginWithAccount(Context context, String account, String password, boolean finish) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(67108864);
        intent.addFlags(268435456);
        intent.addFlags(32768);
        if (account != null) {
            intent.putExtra("account", account);
        }
        if (password != null) {
            intent.putExtra("orgPwd", password);
        }
        context.startActivity(intent);
        if (finish) {
            ((Activity) context).finish();
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    // When another user signs in, stops the running transfers before opening the login screen.
    public static void switchAccount(Context context, String account, String password) {
        // Reads the config stored under key "0". The reset runs only when a config exists and its
        // userid differs from the requested account, so signing in again as the same user keeps
        // transfers running. With no config, it goes straight to login.
        ApiConfig apiConfig = ASUSWebstorage.getApiConfig("0");
        if (apiConfig != null && !apiConfig.userid.equals(account)) {
            // Clears the application's active tasks and sets lastOpenedIndex to -1 before stopping
            // uploads. pauseAll is a call into the download service that can throw
            // RemoteException; it is caught and printed so the login screen still opens.
            try {
                ((ASUSWebstorage) context.getApplicationContext()).activeTasks = null;
                ((ASUSWebstorage) context.getApplicationContext()).lastOpenedIndex = -1;
                Uploader.stopUpload(context);
                // The static binder is copied to a local, so the null check and the call use the
                // same reference.
                final IDownloadService downloadBinder = ASUSWebstorage.downloadBinder;
                if (downloadBinder != null) {
                    downloadBinder.pauseAll();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        openLoginWithAccount(context, account, password, false);
    }

    public static void openMessageCenter(Context context) {
        replaceFragment(context, MessageCenterFragment.newInstance(new Bundle()), false, null);
    }

    public static void openOffline(Context context) {
        replaceFragment(context, OfflineBrowseFragment.newInstance(new Bundle()), false, null);
    }

    /**
     * Shared launcher used by restartApp. It adds from_splash when the caller is the splash
     * activity and au_login when autoLogin is set. When finish is true the context must be an
     * Activity, and the transition is suppressed.
     */
    private static void launchActivity(Context context, Class<?> activityClass, boolean finish, boolean autoLogin) {
        Intent intent = new Intent(context, activityClass);
        intent.addFlags(65536);
        intent.setFlags(67108864);
        if (context instanceof SplashActivity) {
            intent.putExtra("from_splash", true);
        }
        if (autoLogin) {
            intent.putExtra("au_login", true);
        }
        context.startActivity(intent);
        if (finish) {
            ((Activity) context).finish();
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    /**
     * Starts the PIN screen with status -2 and incoming_act 100, then finishes the caller, so the
     * context must be an Activity.
     */
    public static void openPinCodeLogin(Context context) {
        Intent intent = new Intent(context, PinCodeActivity.class);
        intent.setFlags(268468224);
        Bundle bundle = new Bundle();
        bundle.putInt("status", -2);
        bundle.putInt("incoming_act", 100);
        intent.putExtras(bundle);
        context.startActivity(intent);
        ((Activity) context).finish();
    }

    /**
     * Uses the same status as openPinCodeLogin but incoming_act 102 and no flags, and the caller
     * is not finished.
     */
    public static void openPinCodeSetting(Activity activity) {
        Intent intent = new Intent(activity, PinCodeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("status", -2);
        bundle.putInt("incoming_act", 102);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Builds the same extras as openPinCodeSetting but starts for a result with request code 9999.
     * The caller's onActivityResult must check that code to see the outcome.
     */
    public static void requestUnlock(Activity activity) {
        Intent intent = new Intent(activity, PinCodeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("status", -2);
        bundle.putInt("incoming_act", 102);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 9999);
    }

    public static void openProjectSpace(Context context) {
        replaceFragment(context, ProjectSpaceBrowseFragment.newInstance(new Bundle()), false, null);
    }

    public static void openRecycleBin(Context context) {
        replaceFragment(context, RecycleBinFragment.newInstance(new Bundle()), false, null);
    }

    /**
     * Adds the configured SSO URL only when ConfigResources returns non-null, looking it up twice.
     * The caller is then finished, so the context must be an Activity.
     */
    public static void openSso(Context context) {
        Intent intent = new Intent(context, SSOActivity.class);
        if (ConfigResources.getSsoLoginButtonUrl(context) != null) {
            intent.putExtra("URL", ConfigResources.getSsoLoginButtonUrl(context));
        }
        context.startActivity(intent);
        ((Activity) context).finish();
    }

    public static void openSettings(Context context, int callingActivity) {
        // Does nothing when already inside SettingActivity, so a second settings screen is not
        // stacked. callingActivity is passed on as calling_activity, and from_splash is set when
        // launched from the splash screen.
        if (!(context instanceof SettingActivity)) {
            Intent intent = new Intent(context, SettingActivity.class);
            intent.addFlags(65536);
            intent.setFlags(67108864);
            intent.putExtra("calling_activity", callingActivity);
            if (context instanceof SplashActivity) {
                intent.putExtra("from_splash", true);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Relaunches the splash screen. From the splash itself the caller is kept; from any other
     * context it is finished with no animation, so that context must then be an Activity.
     */
    public static void restartApp(Context context) {
        if (context instanceof SplashActivity) {
            launchActivity(context, SplashActivity.class, false, false);
        } else {
            launchActivity(context, SplashActivity.class, true, false);
        }
    }

    /**
     * Opens the system details page for this app, addressed by a package URI built from the
     * running app's package name.
     */
    public static void openAppSettings(Context context) {
        context.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                Uri.fromParts("package", context.getPackageName(), null)));
    }

    /**
     * Shows the upload queue in the main container with an empty Bundle and no back-stack entry,
     * like the other list helpers.
     */
    public static void openUploadList(Context context)
    {
        replaceFragment(context, UploadQueueFragment.newInstance(new Bundle()), false, null);
    }
}
