/*
 * Keeps process-wide state in static fields and offers helpers that screens and services call on
 * it. onCreate must run first: it sets appContext, the two lock objects and the request counter,
 * reads the version and debug flag, applies the saved theme and loads the session, and almost
 * every static method reads appContext. The account settings and display settings are cached in
 * statics and reread from the stores once cleared, so login and logout swap accounts by nulling
 * these caches and reloading the session. The other helpers compare versions, build browse-cache
 * keys, check file names and open files.
 */
package com.zallenor.asuswebstorage;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.InputFilter;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.data.records.AccountSettings;
import com.zallenor.asuswebstorage.data.records.AuthInfo;
import com.zallenor.asuswebstorage.data.records.DisplaySettings;
import com.zallenor.asuswebstorage.data.records.UploadItem;
import com.zallenor.asuswebstorage.data.records.UploadRecord;
import com.zallenor.asuswebstorage.database.AccountConfigStore;
import com.zallenor.asuswebstorage.database.AwsAccountStore;
import com.zallenor.asuswebstorage.database.LocalSettingHelper;
import com.zallenor.asuswebstorage.database.SettingRepository;
import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.filebrowser.LoginHelper;
import com.zallenor.asuswebstorage.model.FolderBrowseModel;
import com.zallenor.asuswebstorage.model.OfflineFileItem;
import com.zallenor.asuswebstorage.services.DownloadService;
import com.zallenor.asuswebstorage.services.FileUploadServiceOptimization;
import com.zallenor.asuswebstorage.upload.Uploader;
import com.zallenor.asuswebstorage.utility.AppNavigator;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.utility.FileTypeHelper;
import com.zallenor.asuswebstorage.utility.LinkUtils;
import com.zallenor.asuswebstorage.utility.Logger;
import com.zallenor.asuswebstorage.utility.StorageDirs;
import com.zallenor.asuswebstorage.view.component.DialogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.utility.ASCAPIUtility;

import util.bytes.Base64Util;

/**
 * The application. It holds the process-wide state the screens, tasks and services share: the
 * current session (through AppSession), the in-memory mirrors of the transfer queues, the locks the
 * upload and download threads wait on, and a few helpers every screen uses.
 */
public class ASUSWebstorage extends BaseActivity2 {
    /**
     * Log tag passed to the Logger calls in this class.
     */
    private static final String TAG = "ASUSWebstorage";

    /** Prefix of the in-app broadcast actions (the code package). */
    public static final String ACTION_PREFIX = "com.zallenor.asuswebstorage";
    /** Package of the download service; its running check compares packageName + ".DownloadService". */
    public static final String packageName = DownloadService.class.getName()
            .substring(0, DownloadService.class.getName().lastIndexOf('.'));

    /** Characters a file name (and, in security mode, an account or search text) may not hold. */
    private static final String FORBIDDEN_NAME_CHARS = "\\/:*?\"<>|";

    /**
     * Set in onCreate before anything else runs there. Any static helper here that uses it fails
     * if called before the application is created.
     */
    public static Context appContext;
    /**
     * A new object is created in onCreate, so the field is null until then. Anything that
     * synchronizes on it must run after application start.
     */
    public static Object downloadLock;
    public static Object uploadLock;
    /**
     * Starts at 0 in onCreate. Because it is atomic, several threads can increment it without
     * sharing a lock.
     */
    public static AtomicInteger requestCounter;

    /**
     * Stays "" and appVersionCode stays 0 when the package lookup in onCreate fails.
     */
    public static String appVersionName = "";
    public static int appVersionCode;
    /**
     * True when the manifest's debuggable flag is set. It is the first argument of every Logger
     * call in this class.
     */
    public static boolean isDebuggable;
    public static com.google.firebase.crashlytics.FirebaseCrashlytics crashReporter;

    /** Paging of folder listings: on, with this many entries a page. */
    public static boolean isFirstRun = true;
    public static int batchSize = 20;

    public static boolean isDbRemoved;
    /**
     * Set to true by openFile only after another app has been started on a file. Nothing in this
     * class sets it back.
     */
    public static boolean fileOpened;
    public static boolean isPickingFiles;
    public static boolean isRunning;
    public static boolean isSyncing;
    public static boolean isUploadRunning;
    public static boolean isUploadSuspended;

    /** Mirror of table uploadqueue. */
    public static List<UploadItem> pendingTasks;
    /** Mirror of table autouploadqueue. */
    public static List<UploadItem> queuedTasks;
    /** Mirror of table download_queue. */
    public static List<UploadRecord> transferTasks;
    /** Running downloads by file id. */
    public static final Map<String, UploadRecord> taskCache = new ConcurrentHashMap<>();
    /** Offline copies by file id. */
    public static final Map<String, OfflineFileItem> fileCache = new ConcurrentHashMap<>();
    /**
     * Set to null by resetTransfers together with the queue mirrors.
     */
    public static ArrayList<Uri> pendingUris;
    public static IDownloadService downloadBinder;

    /**
     * Lazy cache read by getOrCreateSession. Null makes the next call read LocalSettingHelper
     * again, and restoreAccount and logoutAndClear clear it for that reason.
     */
    public static DisplaySettings sessionInfo;
    /** The URI of an incoming VIEW link, handled once the drawer is up. */
    public static String cachedValue;
    /** The document tree the last download went to. */
    public static String externalStoragePath;
    public static String downloadTargetUri;
    public static String downloadTreeUri;
    public static String deviceId;
    /**
     * Filled from Build.MODEL in onCreate.
     */
    public static String deviceModel;
    public static String currentActivityName;
    /** Widget waiting for a login, or -1. */
    public static int startupState = -1;
    /**
     * Set in onCreate from StorageDirs.getCacheDir.
     */
    public static File storageDir;
    public static File captureFile;
    public static String lastError;
    /** Privilege of the owner's own entry in a new acl list (full rights, as the share screens give it). */
    public static final String fallbackValue = "ff";

    /**
     * Cache for getOrCreateAccount. It is replaced only for a non-empty user id, and
     * restoreAccount and logoutAndClear clear it.
     */
    private static AccountSettings currentAccount;

    /** The preview play list and the index of the open item. */
    public List<FileEntry> activeTasks = new ArrayList<>();
    public int lastOpenedIndex;
    public int selectedIndex;
    public MediaRecorder mediaRecorder;

    /**
     * The order of steps matters. appContext is set before loadCurrentSession and the storage
     * lookup, which both read it, and the locks and counter exist before any later caller can use
     * them.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        downloadLock = new Object();
        uploadLock = new Object();
        requestCounter = new AtomicInteger(0);
        // Computed before the package lookup, so a failed lookup is logged with the correct debug
        // setting.
        isDebuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        try {
            // Flags 0 is enough because only versionName and versionCode are read.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersionName = info.versionName;
            appVersionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(isDebuggable, TAG, e.getMessage(), e);
        }
        deviceModel = Build.MODEL;
        storageDir = StorageDirs.getCacheDir(this);
        // The theme chosen in ThemeActivity (0 system, 1 light, 2 dark) holds from the start.
        int themeMode = AppPreferences.getThemeMode(this);
        // Any value other than 0 or 1 falls through to dark mode, so a stored 3 also gives
        // MODE_NIGHT_YES.
        AppCompatDelegate.setDefaultNightMode(themeMode == 0 ? AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                : themeMode == 1 ? AppCompatDelegate.MODE_NIGHT_NO : AppCompatDelegate.MODE_NIGHT_YES);
        // Runs last, so the session is filled before the first screen calls getApiConfig.
        loadCurrentSession();
    }

    //region -- session and account --

    /**
     * Fills AppSession from the store: the first stored account and its config for area "0". With
     * no account the session keeps an empty config.
     */
    public static void loadCurrentSession() {
        // The singleton is updated in place. The branch without a stored config writes into
        // session.apiConfig, so the session must already hold a config object.
        AppSession session = AppSession.getInstance();
        AuthInfo user = AwsAccountStore.getFirstAccount(appContext);
        // Assigned even when null. With no account the config branch is skipped, and apiConfig
        // keeps whatever it held.
        session.currentUser = user;
        if (user != null && !LinkUtils.isNullOrEmpty(user.userId)) {
            // Area "0" is the main area. getApiConfig reads the other areas with the same store
            // call.
            ApiConfig stored = AccountConfigStore.getAccountConfig(appContext, user.userId, "0");
            if (stored != null) {
                session.apiConfig = stored;
            } else {
                // No stored config exists, so only the user id goes into the existing config and
                // its other fields keep their values.
                session.apiConfig.userid = user.userId;
            }
            // A non-empty device id from the account overrides the one in the stored config.
            if (!LinkUtils.isNullOrEmpty(user.deviceId)) {
                session.apiConfig.deviceId = user.deviceId;
            }
        }
    }

    /**
     * The config of the main area ("0", empty or null) is the session's; a session without a user
     * is loaded again from the store first, so an account stored since then is found. Any other
     * area comes from the store for the current user and is null when it was never stored.
     */
    public static ApiConfig getApiConfig(String areaId) {
        ApiConfig main = AppSession.getInstance().apiConfig;
        // A config without a userid counts as not loaded. The session is reloaded once, and the
        // result is used even if it is still empty.
        if (main == null || LinkUtils.isNullOrEmpty(main.userid)) {
            loadCurrentSession();
            main = AppSession.getInstance().apiConfig;
        }
        // Null, "" and "0" all mean the main area. For example, getApiConfig("") returns the
        // session config, even if it is empty.
        if (areaId == null || areaId.length() == 0 || areaId.equals("0")) {
            return main;
        }
        // Other areas are keyed by user id in the store, so without one they give null.
        if (main == null || LinkUtils.isNullOrEmpty(main.userid)) {
            return null;
        }
        return AccountConfigStore.getAccountConfig(appContext, main.userid, areaId);
    }

    /**
     * The settings of the given user, read from the store or created (and stored) on first use.
     * The last one read is kept as the current account.
     */
    public static AccountSettings getOrCreateAccount(String userId) {
        // Copied into a local, so the check and the return use the same object even if
        // currentAccount is replaced meanwhile.
        AccountSettings current = currentAccount;
        // A cache hit needs a non-null id equal to the cached one. A null id always goes to the
        // store path.
        if (current != null && userId != null && userId.equals(current.userId)) {
            return current;
        }
        // A null or empty id skips the store read and gets fresh settings. These are still saved
        // below but never cached.
        AccountSettings settings = LinkUtils.isNullOrEmpty(userId) ? null : SettingRepository.getSetting(appContext, userId);
        if (settings == null) {
            settings = new AccountSettings(userId);
            SettingRepository.saveSetting(appContext, settings);
        }
        // Only a real user id replaces the cache, so a call with null leaves the current account
        // in place.
        if (!LinkUtils.isNullOrEmpty(userId)) {
            currentAccount = settings;
        }
        return settings;
    }

    /**
     * Replaces the cache that getOrCreateAccount checks first. Passing null forces its next call
     * to go to the store.
     */
    public static void setCurrentAccount(AccountSettings settings) {
        currentAccount = settings;
    }

    /** The display settings of this device, read from the store once and then kept. */
    public static DisplaySettings getOrCreateSession() {
        // Null at first, and again after restoreAccount or logoutAndClear. A missing stored row
        // gives defaults, which are not saved here.
        if (sessionInfo == null) {
            DisplaySettings stored = LocalSettingHelper.getSetting(appContext);
            sessionInfo = stored != null ? stored : new DisplaySettings();
        }
        return sessionInfo;
    }

    /** Reloads the session and account settings after a login stored a new account. */
    public static void restoreAccount() {
        // Both caches are cleared before the reload. Without this, getOrCreateAccount below would
        // return the previous account's settings.
        currentAccount = null;
        sessionInfo = null;
        loadCurrentSession();
        ApiConfig config = getApiConfig("0");
        if (config != null && !LinkUtils.isNullOrEmpty(config.userid)) {
            // The result is unused. The call caches the new account's settings and creates them on
            // first use.
            getOrCreateAccount(config.userid);
        }
    }

    /** Drops the in-memory transfer state of the previous account. */
    public static void resetTransfers() {
        // The list mirrors are set to null, not emptied. The two maps are final, so they are
        // cleared in place instead.
        pendingTasks = null;
        queuedTasks = null;
        transferTasks = null;
        taskCache.clear();
        fileCache.clear();
        pendingUris = null;
        isRunning = false;
        isSyncing = false;
    }

    /** A session without a user id or a token cannot call the service. */
    public static boolean isSessionInvalid(ApiConfig apiConfig) {
        // For example, userid "u1" with an empty token gives true, and so does a null config.
        return apiConfig == null || LinkUtils.isNullOrEmpty(apiConfig.userid)
                || LinkUtils.isNullOrEmpty(apiConfig.getToken());
    }

    /** Removes the stored login (accounts, configs, uploads) and the session, staying on screen. */
    public static void logoutAndClear(Context context) {
        // Uploads are stopped first, before the stored login is removed, and the session is logged
        // out last.
        stopAutoUpload();
        Uploader.stopUpload(context);
        LoginHelper.clearLoginData(context);
        resetTransfers();
        currentAccount = null;
        sessionInfo = null;
        AppSession.getInstance().logout();
    }

    /** Logs out as logoutAndClear does, then opens the login screen. */
    public static void resetAppState(Context context) {
        logoutAndClear(context);
        AppNavigator.openLogin(context);
        // Only an Activity has a screen to finish. With any other context the login screen is just
        // opened.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    //endregion

    //region -- auto upload and notifications --

    /**
     * Starts the auto-upload service, which uploads every intervalMinutes. With restart a running
     * service is stopped first, so the new interval counts from now. isUploadRunning ("upload was
     * just turned on") is left to the screens that turn upload on.
     */
    public static void startAutoUpload(long intervalMinutes, boolean restart) {
        // The running service is stopped first, so the new interval counts from this call.
        if (restart) {
            stopAutoUpload();
        }
        Intent intent = new Intent(appContext, FileUploadServiceOptimization.class);
        intent.setAction("autoUploadAction");
        // The interval goes to the service as a long extra in minutes, along with the
        // "autoUploadAction" action.
        intent.putExtra("interval", intervalMinutes);
        // On Android O and later the service is started as a foreground service. ContextCompat
        // uses a plain start on older versions.
        ContextCompat.startForegroundService(appContext, intent);
    }

    public static void stopAutoUpload() {
        // Stops the service whatever action started it.
        appContext.stopService(new Intent(appContext, FileUploadServiceOptimization.class));
    }

    /**
     * Saves the current language; true when it differs from the saved one, so channel names are
     * rebuilt once per change.
     */
    public static boolean isLanguageChanged() {
        // A missing saved language counts as a change. For example, with "en" saved and "de"
        // current, "de" is saved and true is returned, and the next call returns false.
        String saved = AppPreferences.getLanguage(appContext);
        String current = Locale.getDefault().getLanguage();
        if (saved == null || !saved.equals(current)) {
            new AppPreferences(appContext, "login_input").saveString("language", current);
            return true;
        }
        return false;
    }

    /** (Re)creates the chosen channels with names in the current language. */
    public static void createNotificationChannels(boolean upload, boolean download, boolean autoUpload, boolean message) {
        // Notification channels exist only from Android O, so on older versions every flag is
        // ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // Each flag creates one channel again, so only the chosen channels take the current
        // language's names.
        if (upload) createChannel(manager, "uploadChannel", R.string.menu_upload_bttn);
        if (download) createChannel(manager, "downloadChannel", R.string.downloads);
        if (autoUpload) createChannel(manager, "autoUpload", R.string.oobe_instantupload_title);
        if (message) createChannel(manager, "messageChannel", R.string.browse_page_title_message_center);
    }

    private static void createChannel(NotificationManager manager, String id, int nameRes) {
        if (manager.getNotificationChannel(id) != null) {
            manager.deleteNotificationChannel(id);
        }
        // Created with IMPORTANCE_LOW, so the notifications on these channels make no sound.
        manager.createNotificationChannel(new NotificationChannel(id, appContext.getString(nameRes),
                NotificationManager.IMPORTANCE_LOW));
    }

    //endregion

    //region -- helpers --

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getProductSid() {
        return ASCAPIUtility.getInstance().getProductSID(ApiCookies.productName, ApiCookies.deviceType);
    }

    /** Compares dotted versions part by part as numbers; a missing or null version is lowest. */
    private static int compareVersions(String a, String b) {
        // Null ranks lowest. For example, (null, "1.0") gives -1 and (null, null) gives 0.
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        // Each version is trimmed and split on literal dots. The shorter one is padded with 0, so
        // "1.2" equals "1.2.0".
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            // Parts are compared as numbers, so "1.10" against "1.9" compares 10 with 9 and
            // returns 1, where string order would say the opposite.
            long va = i < pa.length ? leadingNumber(pa[i]) : 0;
            long vb = i < pb.length ? leadingNumber(pb[i]) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    private static long leadingNumber(String part) {
        // Reads at most 18 leading digits, so the value fits in a long. For example, "3beta" gives
        // 3 and "rc1" gives 0, so "1.rc1" equals "1.0".
        int end = 0;
        while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
    }

    public static boolean isVersionGreater(String version, String target) {
        // A null version is never greater. A null target with a non-null version makes
        // compareVersions return 1, so the result is true.
        return version != null && compareVersions(version, target) > 0;
    }

    public static boolean isVersionAtLeast(String version, String target) {
        // For example, ("2.0.1", "2.0") and ("2.0", "2.0.0") are both true.
        return version != null && compareVersions(version, target) >= 0;
    }

    /** Appends one part of a cache key; parts are separated by '_'. */
    public static void appendKeyPart(StringBuffer key, String part) {
        // No separator goes before the first part. A null part still adds its separator, so parts
        // "u", null, "f" give "u__f".
        if (key.length() > 0) {
            key.append('_');
        }
        key.append(part == null ? "" : part);
    }

    /** Deletes every cached listing of one folder (all pages and sort orders) of the user. */
    public static void clearBrowseCache(String userId, FolderBrowseModel.BrowseType browseType, String folderId) {
        StringBuffer key = new StringBuffer();
        // In security mode the key uses the Base64 encoding of the user id instead of the plain
        // id.
        appendKeyPart(key, userId == null ? "" : (ConfigResources.isSecurityMode(appContext) ? Base64Util.encode(userId) : userId));
        // A null type or folder is left out rather than added empty, which widens the prefix. With
        // only a user id, every cached listing of that user matches.
        if (browseType != null) {
            appendKeyPart(key, String.valueOf(browseType.getCode()));
        }
        if (folderId != null) {
            appendKeyPart(key, folderId);
        }
        // For example, user "u1", type code 2 and folder "f9" give the prefix "u1_2_f9_". The
        // trailing '_' keeps folder "f1" from matching files of folder "f12".
        String prefix = key.append('_').toString();
        File[] files = StorageDirs.getInternalSubDir(appContext, "folderBrowseCache").listFiles();
        // listFiles returns null when the directory cannot be listed. In that case nothing is
        // deleted.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Only .xml files with the prefix are removed. A failed delete is logged, and the loop
            // goes on.
            if (file.getName().startsWith(prefix) && file.getName().endsWith(".xml") && !file.delete()) {
                Logger.warn(isDebuggable, TAG, "cannot delete " + file.getName(), null);
            }
        }
    }

    /** The text of a transfer status; unknown statuses read as a failed transfer. */
    public static String getCloudStatusMessage(Context context, int status, String kind) {
        int res;
        // kind is used only as the log tag for an unknown status. For example, status 500 logs
        // "status 500" and returns the upload failure title.
        switch (status) {
            case -1: res = R.string.dialog_waiting; break;
            case -2: res = R.string.queue_stop; break;
            case 0: res = R.string.cloud_status_0; break;
            case 213: res = R.string.cloud_status_213; break;
            case 214: res = R.string.cloud_status_214; break;
            case 218: res = R.string.cloud_status_218; break;
            case 219: res = R.string.cloud_status_219; break;
            case 224: res = R.string.cloud_status_224; break;
            case 999: res = R.string.cloud_status_999; break;
            default:
                Logger.debug(isDebuggable, kind, "status " + status, null);
                res = R.string.dialog_upload_fail_title;
        }
        return context.getString(res);
    }

    /** 0: valid; 1: empty; 2: holds a character a file name may not hold. */
    public static int validateFileName(String name) {
        // A name of only whitespace counts as empty. Other names are not trimmed, so " a" is
        // valid.
        if (name == null || name.trim().length() == 0) {
            return 1;
        }
        for (int i = 0; i < name.length(); i++) {
            // Stops at the first forbidden character, so "a:b" gives 2.
            if (FORBIDDEN_NAME_CHARS.indexOf(name.charAt(i)) >= 0) {
                return 2;
            }
        }
        return 0;
    }

    /** Keeps the characters a file name may not hold out of the field. */
    public static void addFileNameFilter(EditText editText) {
        // The field's existing filters are kept, and this one is added last.
        InputFilter[] old = editText.getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = (source, start, end, dest, dstart, dend) -> {
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                if (FORBIDDEN_NAME_CHARS.indexOf(source.charAt(i)) < 0) {
                    kept.append(source.charAt(i));
                }
            }
            // Under the InputFilter contract, null keeps the typed text unchanged and a returned
            // sequence replaces source[start, end). For example, pasting "a/b" inserts "ab".
            return kept.length() == end - start ? null : kept;
        };
        editText.setFilters(filters);
    }

    /** Opens a local file in another app, chosen by the MIME type of its name. */
    public static void openFile(Context context, File file, String fileName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = FileProvider.getUriForFile(context, "com.asus.userprivatestorage.fileProvider", file);
        intent.setDataAndType(uri, FileTypeHelper.getMimeType(fileName));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            // Set only after startActivity returns. When no app handles the file, the flag keeps
            // its old value.
            fileOpened = true;
        } catch (ActivityNotFoundException e) {
            // No app handles this MIME type, so a message dialog is shown instead of the exception
            // escaping.
            DialogUtils.showMessageDialog(context, context.getString(R.string.dialog_error),
                    context.getString(R.string.cannot_open_file_format_message));
        }
    }

    public static String readAssetFile(String name) throws IOException {
        // try-with-resources closes the asset stream even when a read fails. The whole file is
        // held in memory and then decoded as UTF-8.
        try (InputStream in = appContext.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** Gives the screen a transparent status bar; its content is laid out below the status and action bars. */
    public static void setTransparentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        // The translucent flag must be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, or
        // setStatusBarColor has no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /** Back on a root screen of the start flow: the pending widget is dropped and the screen closes. */
    public static void handleBackPressed(Activity activity) {
        startupState = -1;
        activity.finish();
    }

    /** Closes every screen of the app's task. */
    public static void exitApp(Activity activity) {
        activity.finishAffinity();
    }

    //endregion
}
