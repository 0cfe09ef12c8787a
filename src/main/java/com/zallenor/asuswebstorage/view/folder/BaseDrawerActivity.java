/*
 * Builds the drawer-based base screen that the folder pages run in. It sets up the toolbar and
 * side menu, shows the signed-in account's name, avatar and storage use, and routes menu clicks to
 * fragments or to other screens. Account data is fetched by GetAccountInfoHelper on a worker
 * thread, written into the shared apiConfig and saved, and is then pushed to the drawer views on
 * the UI thread. Fragments register listeners through the set… methods, and onOptionsItemSelected
 * and the broadcast receivers forward toolbar items and service broadcasts to whichever listener
 * is set. onCreate must load apiConfig before setupDrawer and must create badgeView before
 * onResume reaches refreshState. The multiSelectMode, drawerLocked and browseType fields decide
 * what the navigation icon, the back key and the options menu do.
 */
package com.zallenor.asuswebstorage.view.folder;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.asus.userprivatestorage.R;
import com.brireria.ascapi.common.config.AscApiConfig;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AppSession;
import com.zallenor.asuswebstorage.broadcast.SyncReceiver;
import com.zallenor.asuswebstorage.callback.ActivityResultListener;
import com.zallenor.asuswebstorage.callback.TaskCallback;
import com.zallenor.asuswebstorage.database.AccountConfigStore;
import com.zallenor.asuswebstorage.database.WidgetRepository;
import com.zallenor.asuswebstorage.data.records.WidgetFolderInfo;
import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.fileentry.ShareStatus;
import com.zallenor.asuswebstorage.services.DownloadService;
import com.zallenor.asuswebstorage.settings.SettingsKeys;
import com.zallenor.asuswebstorage.task.LoadShareInfoTask;
import com.zallenor.asuswebstorage.task.LoginTask;
import com.zallenor.asuswebstorage.task.SetAccessLogTask;
import com.zallenor.asuswebstorage.task.SyncFolderTask;
import com.zallenor.asuswebstorage.upload.OfflineDownloadManager;
import com.zallenor.asuswebstorage.upload.Uploader;
import com.zallenor.asuswebstorage.utility.AccountUtil;
import com.zallenor.asuswebstorage.utility.AppNavigator;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.AppProcessUtil;
import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.utility.FileSizeUtils;
import com.zallenor.asuswebstorage.utility.LinkUtils;
import com.zallenor.asuswebstorage.utility.Logger;
import com.zallenor.asuswebstorage.utility.ServiceConfigUtil;
import com.zallenor.asuswebstorage.view.AccountChangeCallback;
import com.zallenor.asuswebstorage.view.ActionListener;
import com.zallenor.asuswebstorage.view.ActionListener2;
import com.zallenor.asuswebstorage.view.BackListener;
import com.zallenor.asuswebstorage.view.CallbackListener;
import com.zallenor.asuswebstorage.view.CancelCallback;
import com.zallenor.asuswebstorage.view.CompleteCallback;
import com.zallenor.asuswebstorage.view.DeleteSelectedCallback;
import com.zallenor.asuswebstorage.view.DismissCallback;
import com.zallenor.asuswebstorage.view.DpmDetailFragment;
import com.zallenor.asuswebstorage.view.DpmHistoryFragment;
import com.zallenor.asuswebstorage.view.DownloadQueueFragment;
import com.zallenor.asuswebstorage.view.ErrorCallback;
import com.zallenor.asuswebstorage.view.FolderSelectAction;
import com.zallenor.asuswebstorage.view.IntentResultListener;
import com.zallenor.asuswebstorage.view.IntentSelectionListener;
import com.zallenor.asuswebstorage.view.MenuSelectListener;
import com.zallenor.asuswebstorage.view.MessageCenterFragment;
import com.zallenor.asuswebstorage.view.NavigationAction;
import com.zallenor.asuswebstorage.view.OnActionListener;
import com.zallenor.asuswebstorage.view.OnCancelListener;
import com.zallenor.asuswebstorage.view.OnDismissListener;
import com.zallenor.asuswebstorage.view.OnPageSelectedListener;
import com.zallenor.asuswebstorage.view.OnRefreshListener;
import com.zallenor.asuswebstorage.view.OnToggleListener;
import com.zallenor.asuswebstorage.view.OpenFileAction;
import com.zallenor.asuswebstorage.view.RefreshCallback;
import com.zallenor.asuswebstorage.view.RefreshCallback2;
import com.zallenor.asuswebstorage.view.RefreshListener;
import com.zallenor.asuswebstorage.view.RefreshListener2;
import com.zallenor.asuswebstorage.view.ResultListener;
import com.zallenor.asuswebstorage.view.StartStopListener;
import com.zallenor.asuswebstorage.view.UploadClearCallback;
import com.zallenor.asuswebstorage.view.UploadProgressListener;
import com.zallenor.asuswebstorage.view.UploadQueueFragment;
import com.zallenor.asuswebstorage.view.UploadTaskManager;
import com.zallenor.asuswebstorage.view.base.BaseActivity;
import com.zallenor.asuswebstorage.view.capture.QuickUploadToSelectActivity;
import com.zallenor.asuswebstorage.view.common.InAppBillingActivity2;
import com.zallenor.asuswebstorage.view.common.SettingActivity;
import com.zallenor.asuswebstorage.view.component.AlertDialogHelper;
import com.zallenor.asuswebstorage.view.component.DialogUtils;
import com.zallenor.asuswebstorage.view.message.BadgeUtil;
import com.zallenor.asuswebstorage.view.appwidget.WidgetActivity;
import com.zallenor.asuswebstorage.view.others.ConsoleActivity;
import com.melnykov.fab.FloatingActionButton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.GetAccountInfoResponse;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.GetAccountInfoHelper;

/**
 * Implements View.OnClickListener so that one onClick handles every drawer button wired in
 * bindMenuClicks. Fragments read and write its public fields (multiSelectMode, selectedCount,
 * browseType, shareInfo) to share page state with the activity.
 */
public class BaseDrawerActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = BaseDrawerActivity.class.getSimpleName();
    /**
     * True while a fragment has put its list into multi-select. In that state updateNavigationIcon
     * shows a back arrow and locks the drawer, the navigation click and onBackPressed call
     * resetMultiSelect, and onPrepareOptionsMenu swaps in a batch-action menu. Apart from
     * onCreate, resetMultiSelect is the only code here that clears it.
     */
    public boolean multiSelectMode;
    /**
     * Created once at the end of onCreate and attached to the message-center button. refreshState
     * and updateNavigationIcon write the badge count into it, so it must exist before the first
     * onResume.
     */
    protected com.jauker.widget.BadgeView badgeView;
    /**
     * Set by onStop through updateBackgroundState and by BackgroundChangeReceiver. refreshState
     * reads it to decide whether to show the unlock screen, then resets it to false.
     */
    protected boolean inBackground = false;
    /**
     * Account configuration for key "0", loaded in onCreate. fetchAccountInfo writes its fields
     * from a worker thread and saves it, while the drawer views read the same object on the UI
     * thread.
     */
    public ApiConfig apiConfig;
    /**
     * Selected item count kept by fragments. onPrepareOptionsMenu greys out and disables the batch
     * actions while it is zero or less.
     */
    public int selectedCount = 0;
    public ShareStatus shareStatus;
    /**
     * Filled by the success callback of the share-link task in onCreate, with the FileEntry that
     * the task returned.
     */
    public FileEntry shareInfo = null;
    /** Permission codes of the shared folder's root, set by SharedFolderFragment. */
    public FileEntry rootPermission;
    public FloatingActionButton fab;
    /**
     * browseType is checked against fixed negative values in onBackPressed and
     * onPrepareOptionsMenu.
     */
    public int browseType;
    /** The page a search was opened from; the search pages keep it while browseType is theirs. */
    public int previousBrowseType;

    /**
     * Registered in registerReceivers for DownloadService.RECENTCHANGEOFFLINEUPDATE and kept until
     * onDestroy. The broadcast must carry extras, because getExtras() is read without a null
     * check. Its int "status" goes to the page-selected listener.
     */
    private class TaskStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getExtras().getInt("status");
            if (pageSelectedListener != null) {
                pageSelectedListener.onPageSelected(state);
            }
        }
    }

    /**
     * Listens for "BrowseActivityUtility.Remove" and signals the listener from
     * setMoveRemoveListener through onStart.
     */
    private class RemoveReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (startStopListener != null) {
                startStopListener.onStart();
            }
        }
    }

    /**
     * Listens for "BrowseActivityUtility.Move". It shares the same StartStopListener as
     * RemoveReceiver but calls onStop, so a single listener tells the two events apart by the
     * method called.
     */
    private class MoveReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (startStopListener != null) {
                startStopListener.onStop();
            }
        }
    }

    /**
     * Registered for the PinCodeActivity action. It finishes this activity unless a running task
     * has SettingActivity at its base or its top. A "status" extra of -2 finishes it in every
     * case.
     */
    private class SettingClosedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent settingIntent = new Intent(context, SettingActivity.class);
            ComponentName settingComponent = settingIntent.resolveActivity(getPackageManager());
            boolean hasActive = false;
            if (settingComponent != null) {
                // Only the first 10 running tasks are inspected. A task matches when
                // SettingActivity is either its base or its top activity.
                for (ActivityManager.RunningTaskInfo taskInfo : ((ActivityManager) getSystemService("activity")).getRunningTasks(10)) {
                    if ((taskInfo.baseActivity.equals(settingComponent)) || (taskInfo.topActivity.equals(settingComponent))) {
                        hasActive = true;
                        break;
                    }
                }
            } else {
                // When SettingActivity cannot be resolved the app is restarted, and since
                // hasActive stays false, finish() below runs as well.
                AppNavigator.restartApp(context);
            }
            // Example: SettingActivity is the top of a task and status is 0, so the activity stays
            // open. With the same task and status -2 it finishes. With no such task it finishes
            // whatever the status is.
            if ((!hasActive) || (intent.getExtras().getInt("status", 0) == -2)) {
                finish();
            }
        }
    }

    /**
     * Listens on the utility broadcast action. It ignores the intent's contents and re-reads the
     * stored badge count, so the count has to be saved in AppPreferences before the broadcast is
     * sent.
     */
    public class BadgeRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int badgeNumber = AppPreferences.getBadgeNum(BaseDrawerActivity.this);
            updateNavigationIcon(badgeNumber);
        }
    }

    /**
     * Registered for the SettingActivity action. It copies the boolean extra into inBackground and
     * tells the toggle listener. A missing key reads as false.
     */
    private class BackgroundChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            boolean background = bundle.getBoolean("ChangePreIsBackgroundValue");
            setInBackground(background);
            if (toggleListener != null) {
                toggleListener.onToggled(background);
            }
        }
    }

    /**
     * Registered in onResume against offlinePercentFilter, not against a download-result action.
     */
    private class DownloadResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "dlstatus" reads as -1 and counts as a success. Example: -1 or 0 calls
            // onIntentSelected. Any other value, such as 3, calls onIntentCanceled.
            int resultCode = intent.getIntExtra("dlstatus", -1);
            if (intentSelectionListener != null) {
                if (resultCode == -1 || resultCode == 0) {
                    intentSelectionListener.onIntentSelected(intent);
                } else {
                    intentSelectionListener.onIntentCanceled(intent);
                }
            }
        }
    }

    /**
     * Registered in onResume for DownloadService.DOWNLOADPERCENTUPDATE. It hands the whole intent
     * to the listener set by setFileTransferProgressListener.
     */
    private class DownloadPercentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intentResultListener != null) {
                intentResultListener.onResult(intent);
            }
        }
    }

    /**
     * Registered in onResume for Uploader.UPLOAD_SERVICE_ACTION. It passes the extras bundle to
     * uploadProgressListener.onResultBundle, the same listener that UploadProgressReceiver uses
     * for per-item progress.
     */
    private class FileOperationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (uploadProgressListener != null) {
                uploadProgressListener.onResultBundle(extras);
            }
        }
    }

    /**
     * Registered in onResume for Uploader.FILE_UPLOAD_OPTIMIZATION_ACTION. It unpacks "status",
     * "title" and "text" for the listener set by setBackgroundStatusListener, and only reads the
     * extras when that listener is set.
     */
    private class NotificationStatusReceiver extends BroadcastReceiver {
        private NotificationStatusReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (resultListener != null) {
                Bundle extras = intent.getExtras();
                int status = extras.getInt("status");
                String titleOrName = extras.getString("title");
                String text = extras.getString("text");
                resultListener.onResult(status, titleOrName, text);
            }
        }
    }

    /**
     * Registered in onResume for Uploader.UPLOAD_PERCENT_ACTION while the activity is in the
     * foreground.
     */
    private class UploadProgressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults are -999 for a missing upload id and 0 for a missing percent. These values
            // are passed through unchanged, so the listener has to tell a real id apart from -999.
            long upid = intent.getLongExtra("upid", -999L);
            String uploadItem = intent.getStringExtra("file");
            int uploadProgress = intent.getIntExtra("percent", 0);
            if (uploadProgressListener != null) {
                uploadProgressListener.onResultItem(upid, uploadItem, uploadProgress);
            }
        }
    }

    /**
     * Mirrors the DrawerLayout lock mode and is changed only through setDrawerLocked. While it is
     * true, the navigation icon is a back arrow, and both the navigation click and onBackPressed
     * call dismissListener.onDismiss.
     */
    private boolean drawerLocked = false;
    private IntentFilter removeFilter;
    private IntentFilter moveFilter;
    private IntentFilter utilityFilter;
    private IntentFilter connectivityFilter;
    /**
     * These receiver fields are created in registerReceivers. They are null until that runs, and
     * some onCreate paths never call it.
     */
    private FileOperationReceiver fileOperationReceiver;
    private DownloadResultReceiver downloadResultReceiver;
    private RemoveReceiver removeReceiver;
    private MoveReceiver moveReceiver;
    private DownloadPercentReceiver downloadPercentReceiver;
    private BadgeRefreshReceiver badgeRefreshReceiver;
    private SettingClosedReceiver settingClosedReceiver;
    private TaskStatusReceiver taskStatusReceiver;
    private IntentFilter offlineUpdateFilter;
    private IntentFilter settingFilter;
    private IntentFilter pinCodeFilter;
    private BackgroundChangeReceiver backgroundChangeReceiver;
    private IntentFilter uploadPercentFilter;
    private IntentFilter fileOptimizationFilter;
    private IntentFilter downloadPercentFilter;
    private IntentFilter offlinePercentFilter;
    private IntentFilter uploadServiceFilter;
    private UploadProgressReceiver uploadProgressReceiver;
    private SyncReceiver syncReceiver;
    private NotificationStatusReceiver notificationStatusReceiver;
    /**
     * Taken from the "from_notifi" extra in onCreate. It makes refreshState ask for the unlock
     * screen, and handleActivityResultCode clears it.
     */
    private boolean fromNotification;
    private boolean pendingAction = false;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private Toolbar toolbar;
    private TextView userNameText;
    private TextView useSpaceText;
    private TextView totalSpaceText;
    private TextView useRateText;
    private ProgressBar progressDisk;
    private LinearLayout upgradeButton;
    /**
     * The listener slots below are filled by the public set… methods, and the setter names often
     * differ from the field types. Examples: setCopyListener fills navigationAction,
     * setDownloadListener fills dismissListener, setRemoveListener fills backListener and
     * setSearchListener fills errorCallback.
     */
    private StartStopListener startStopListener;
    private OnActionListener onActionListener;
    private NavigationAction navigationAction;
    private DeleteSelectedCallback deleteSelectedCallback;
    private OpenFileAction openFileAction;
    private ResultListener resultListener;
    private OnToggleListener toggleListener;
    private OnPageSelectedListener pageSelectedListener;
    private OnRefreshListener selectAllListener;
    private OnCancelListener cancelListener;
    private RefreshListener refreshListener;
    private BackListener backListener;
    private ActionListener actionListener;
    private CompleteCallback completeCallback;
    private ErrorCallback errorCallback;
    private MenuSelectListener menuSelectListener;
    private CancelCallback cancelCallback;
    private DismissCallback dismissCallback;
    private RefreshCallback2 refreshCallback2;
    private OnDismissListener dismissListener;
    private RefreshCallback refreshCallback;
    private AccountChangeCallback accountChangeCallback;
    private UploadClearCallback uploadClearCallback;
    private ActionListener2 actionListener2;
    private CallbackListener callbackListener;
    private FolderSelectAction folderSelectAction;
    private RefreshListener2 refreshListener2;
    private UploadProgressListener uploadProgressListener;
    private IntentResultListener intentResultListener;
    private IntentSelectionListener intentSelectionListener;
    private ActivityResultListener activityResultListener;


    /**
     * Requires apiConfig to be loaded first, because it reads nickname, userid and packageAttrs
     * and builds the avatar URL from it.
     */
    private void setupDrawer() {
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        // The home button is shown with the custom icon_menu drawable. updateNavigationIcon later
        // swaps it for the badge or back-arrow variant.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_menu);
        getSupportActionBar().setHomeButtonEnabled(true);
        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // 0 is DrawerLayout.LOCK_MODE_UNLOCKED, so the drawer starts out swipeable.
        this.drawerLayout.setDrawerLockMode(0);
        this.drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, this.toolbar, 0, 0);
        // With the toggle's own indicator turned off, the toolbar keeps the icon set through
        // setHomeAsUpIndicator. Taps go to onDrawerNavigationClick instead of simply toggling the
        // drawer.
        this.drawerToggle.setDrawerIndicatorEnabled(false);
        this.drawerToggle.setToolbarNavigationClickListener((View view) -> onDrawerNavigationClick(view));
        this.drawerLayout.addDrawerListener(this.drawerToggle);
        // Aligns the toggle with the drawer's current open or closed state after it has been
        // attached.
        this.drawerToggle.syncState();
        // Routes every drawer menu button to onClick on this activity.
        bindMenuClicks();
        findViewById(R.id.layout_disk_space);
        View switchLayout = findViewById(R.id.layout_siwtch);
        ImageView userAvatarImageView = (ImageView) findViewById(R.id.iv_service);
        this.userNameText = ((TextView) findViewById(R.id.tv_userName));
        this.useSpaceText = ((TextView) findViewById(R.id.tv_useSpace));
        this.totalSpaceText = ((TextView) findViewById(R.id.tv_totalSpace));
        this.useRateText = ((TextView) findViewById(R.id.tv_useRate));
        this.progressDisk = ((ProgressBar) findViewById(R.id.progress_disk));
        this.upgradeButton = ((LinearLayout) findViewById(R.id.btn_user_upgrade));
        bindUpgradeClick();
        // The storage labels start at zero until fetchAccountInfo finishes and refreshAccountInfo
        // calls updateStorageUsage.
        switchLayout.setVisibility(View.VISIBLE);
        // An empty or null nickname falls back to the user id. updateStorageUsage repeats the same
        // rule.
        this.userNameText.setText(apiConfig.nickname != null && !apiConfig.nickname.isEmpty() ? apiConfig.nickname : apiConfig.userid);
        this.useSpaceText.setText("0.0 MB");
        this.totalSpaceText.setText("0.0 GB");
        this.useRateText.setText("0 %");
        this.progressDisk.setProgress(0);
        loadAvatar(userAvatarImageView);
        // Hides the project-space button unless packageAttrs allows it.
        updateProjectSpaceVisibility();
    }

    /**
     * Runs from the button of the password-expired dialog. It opens a browser page built from the
     * service gateway host, the user id, the app scheme and an encoded client-info block.
     */
    private void openChangePassword(DialogInterface dialog, int which) {
        String device2 = Build.DEVICE;

        try {
            // The device name is Base64-encoded and then URL-encoded so that it can sit inside the
            // query. If encoding throws, device2 keeps whatever value it had reached.
            device2 = util.bytes.Base64Util.encodeWithCharset(device2, "UTF-8");
            device2 = URLEncoder.encode(device2, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // This parameter string is not sent as it is. It is Base64-encoded whole and appended as
        // the clientInfo value.
        String realBase64 = "sid=" + ASUSWebstorage.getProductSid() +
                "&osVersion=" + Build.VERSION.RELEASE +
                "&clientVersion=" + ApiCookies.v_ClientVersion +
                "(1027)&deviceName=" + device2 +
                "&deviceMaker=" + Build.MANUFACTURER +
                "&deviceModel=" + Build.MODEL;

        // If the Base64 step fails, clientInfo is sent with an empty value.
        String fakeBase64 = "&clientInfo=";

        try {
            fakeBase64 = "&clientInfo=" + util.bytes.Base64Util.encodeWithCharset(realBase64, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The host is ServiceGateway with "/sg" removed. For example, "host/sg" becomes "host".
        String url = "https://" + apiConfig.ServiceGateway.replace("/sg", "") + "/navigate/pwd/expired/?uid=" + apiConfig.userid +
                "&pr=" + getString(R.string.app_scheme) +
                "&ur=" + getString(R.string.pwd_host) +
                fakeBase64;

        // When no installed app can view the URL, ActivityNotFoundException is caught and an error
        // dialog is shown in place of the browser.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            DialogUtils.showMessageDialog(BaseDrawerActivity.this, getString(R.string.dialog_error), getString(R.string.cannot_open_file_format_message));
        }
    }

    /**
     * Handler for the toolbar navigation icon. Every tap first collapses the menu groups,
     * re-highlights the current page, refreshes the account data and reapplies the host lists.
     * Only after that does it decide whether to leave multi-select, dismiss a locked page, close
     * the drawer or open it.
     */
    private void onDrawerNavigationClick(View view) {
        this.hideKeyBoard();
        // showSection(0) collapses all groups first, and highlightMenuButton then re-expands only
        // the group that holds the page whose title the toolbar shows.
        this.showSection(0);
        CharSequence currentTitle = this.toolbar.getTitle();
        this.highlightMenuButton(currentTitle);
        // Starts a background fetch. Its result reaches the drawer later through
        // refreshAccountInfo on the UI thread.
        this.loadAccountInfoAsync();
        ServiceConfigUtil.applySgHosts(BaseDrawerActivity.this, apiConfig);
        ServiceConfigUtil.applyIrHosts(BaseDrawerActivity.this, apiConfig);
        ServiceConfigUtil.applyWrHosts(BaseDrawerActivity.this, apiConfig);
        UploadTaskManager manager = UploadTaskManager.getInstance();
        // While an upload is running, the tap stops here once the refresh steps are done, so the
        // drawer neither opens nor closes.
        if (manager.isUploading) {
            return;
        }
        // The order gives multi-select priority over the locked state, and the locked state
        // priority over the drawer's open or closed state.
        if (this.multiSelectMode) {
            this.resetMultiSelect();
            // refreshCallback2 is called without a null check, so a fragment that turns on
            // multiSelectMode must first call setMessageClearListener.
            refreshCallback2.onRefresh();
        } else if (drawerLocked) {
            // dismissListener is called without a null check, so a fragment that locks the drawer
            // must first call setDownloadListener.
            dismissListener.onDismiss();
        } else if (this.drawerLayout.isDrawerOpen(8388611)) {
            // 8388611 is Gravity.START
            this.onBackPressed();
        } else {
            this.drawerLayout.openDrawer(8388611);
        }
    }

    /**
     * Touches views, so it must run on the UI thread. fetchAccountInfo posts it through
     * runOnUiThread after saving the new account data.
     */
    private void refreshAccountInfo() {
        updateStorageUsage(apiConfig);
        bindUpgradeClick();
        // The expiry check runs each time fresh account data arrives, so the dialog can appear on
        // any navigation tap once the time has passed.
        checkPasswordExpired();
        loadAvatar((ImageView) findViewById(R.id.iv_service));
    }

    /**
     * Called from setupDrawer and again from refreshAccountInfo. setOnClickListener replaces the
     * earlier listener, so the button keeps a single handler.
     */
    private void bindUpgradeClick() {
        this.upgradeButton.setOnClickListener(v -> {
            onUpgradeClicked(v);
        });
    }

    /**
     * Closes the drawer before leaving so it is not open on return, records the
     * "/iap/click_updatepackage/" access log, and opens the billing screen.
     */
    private void onUpgradeClicked(View view) {
        if (drawerLayout.isDrawerOpen(8388611)) {
            drawerLayout.closeDrawer(8388611);
        }
        new SetAccessLogTask(BaseDrawerActivity.this, apiConfig, "/iap/click_updatepackage/", "").execute();
        Intent intent = new Intent(BaseDrawerActivity.this, InAppBillingActivity2.class);
        startActivity(intent);
    }

    private void loadAccountInfoAsync() {
        // Starts a new thread on every call, so rapid taps can run several fetches, each writing
        // into the same apiConfig.
        new Thread(() -> fetchAccountInfo()).start();
    }

    /**
     * Runs off the UI thread. Each field is copied into apiConfig only under its own guard, the
     * config is saved under key "0", and the view refresh is then posted to the UI thread. An
     * exception at any step is printed and skips the save and the refresh, but fields already
     * written stay changed in memory.
     */
    private void fetchAccountInfo() {
        BaseHelper baseHelper = new GetAccountInfoHelper();
        try {
            GetAccountInfoResponse response = (GetAccountInfoResponse) baseHelper.process(apiConfig);
            // A null source type keeps the previous account type, which checkPasswordExpired later
            // compares with "db".
            if (response.getSourcetype() != null) {
                apiConfig.accountType = response.getSourcetype();
            }
            // A zero expiry time from the server keeps the stored value, so checkPasswordExpired
            // keeps seeing the last known time.
            if (response.getPwdexpiredtime() != 0L) {
                apiConfig.pwdExpiredTime = response.getPwdexpiredtime();
            }
            if (response.getPackageinfo() != null) {
                // The omni-app flag is updated only when startOnUrl is non-blank after trim.
                // Otherwise enableOmniApp keeps its earlier value.
                if ((apiConfig.startOnUrl != null) &&
                        (apiConfig.startOnUrl.trim().length() > 0)) {
                    apiConfig.enableOmniApp = response.getPackageinfo().getOmniapp();
                }
                // A null capacity, or the literal text "null" or "Null", keeps the previous
                // capacity. updateStorageUsage parses this string later.
                if ((response.getPackageinfo().getCapacity() != null) && (!response.getPackageinfo().getCapacity().equals("null")) && (!response.getPackageinfo().getCapacity().equals("Null"))) {
                    apiConfig.capacity = response.getPackageinfo().getCapacity();
                }
                // The used capacity is stored as a decimal string. updateStorageUsage parses it
                // back and scales it.
                apiConfig.usedquota = Long.toString(response.getUsedcapacity());
            }

            // A null nickname is replaced by the user id, so the drawer always has a name to show.
            if (response.getNickName() != null) {
                apiConfig.nickname = response.getNickName();
            } else {
                apiConfig.nickname = apiConfig.userid;
            }
            apiConfig.avatarid = response.getAvatarid();
            apiConfig.packageAttrs = response.getPackageattrs();
            apiConfig.accountid = response.getAccount();
            // Saves the updated config before the UI refresh, so the saved copy matches what the
            // drawer is about to show.
            AccountConfigStore.saveAccountConfig(BaseDrawerActivity.this, apiConfig, "0");
            this.runOnUiThread(() -> refreshAccountInfo());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handler for the exit confirmation. It closes the dialog before finishing so that the dialog
     * does not outlive the activity.
     */
    private void exitApp(AlertDialogHelper dialog, View view) {
        dialog.dismiss();
        finish();
    }

    /**
     * Marks the drawer button whose label equals the toolbar title and resets every other button.
     * Matching is by exact text, so a page title that differs from its button label leaves every
     * button unmarked. Matching buttons 1–2, 8, 9, 11 and 15 also expand their group.
     */
    private void highlightMenuButton(CharSequence currentTitle) {
        int i = 0;

        Button mSyncBt = (Button) findViewById(R.id.mSyncBt);
        Button mBackupBt = (Button) findViewById(R.id.mBackupBt);
        Button mCollectionBt = (Button) findViewById(R.id.mCollectionBt);
        Button mProjectSpaceBt = (Button) findViewById(R.id.mProjectSpaceBt);
        Button mStarBt = (Button) findViewById(R.id.mStarBt);
        Button mOfflineBt = (Button) findViewById(R.id.mOfflineBt);
        Button recentChangedBt = (Button) findViewById(R.id.recentChangedBt);
        Button recycleBinBt = (Button) findViewById(R.id.recycleBinBt);
        Button settingAreaBt = (Button) findViewById(R.id.btn_share_to_others);
        Button notificationAreaBt = (Button) findViewById(R.id.btn_share_from_others);
        Button notificationBt = (Button) findViewById(R.id.menu_message_center_btn);
        Button sharecollectionBt = (Button) findViewById(R.id.shareCollectionBt);
        Button uploadlistBt = (Button) findViewById(R.id.menu_uploadlist_btn);
        Button downloadlistBt = (Button) findViewById(R.id.menu_downloadlist_btn);
        Button settingBt = (Button) findViewById(R.id.menu_setting_btn);
        Button dpmHistoryBtn = (Button) findViewById(R.id.btn_dpm_history);
        Drawable syncButtonDrawable = ContextCompat.getDrawable(this, R.drawable.icon_menu_mysyncfolder_clicked);
        Drawable backupButtonDrawable = ContextCompat.getDrawable(this, R.drawable.icon_menu_backup_clicked);
        Drawable collectionButtonDrawable = ContextCompat.getDrawable(this, R.drawable.icon_menu_cloudfile_clicked);
        Drawable projectspaceDrawable = ContextCompat.getDrawable(this, R.drawable.icon_menu_projectspace_clicked);
        Drawable starButtonDrawable = ContextCompat.getDrawable(this, R.drawable.icon_menu_starred_clicked);
        Drawable offlineButtonDrawable = ContextCompat.getDrawable(this, R.drawable.icon_menu_filesoffline_clicked);
        Drawable recentChangedButtonDrawable = ContextCompat.getDrawable(this, R.drawable.icon_menu_recentchanges_clicked);
        Drawable recycleBinButtonDrawable = ContextCompat.getDrawable(this, R.drawable.icon_menu_delete_clicked);
        Drawable settingAreaButtonDrawable = ContextCompat.getDrawable(this, R.drawable.icon_menu_collaboration_clicked);
        Drawable notificationAreaButtonDrawable = ContextCompat.getDrawable(this, R.drawable.icon_menu_collaboration_clicked);
        Drawable notificationButtonDrawable = ContextCompat.getDrawable(this, R.drawable.icon_menu_notification_clicked);
        Drawable sharecollectionButtonDrawable = ContextCompat.getDrawable(this, R.drawable.icon_menu_collectionsharelinks_clicked);
        Drawable uploadlistButtonDrawable = ContextCompat.getDrawable(this, R.drawable.icon_menu_upload_clicked);
        Drawable downloadlistButtonDrawable = ContextCompat.getDrawable(this, R.drawable.icon_menu_download_clicked);
        Drawable settingButtonDrawable = ContextCompat.getDrawable(this, R.drawable.icon_menu_set_clicked);
        Drawable dpmHistoryBtnDrawable = ContextCompat.getDrawable(this, R.drawable.icon_menu_collaboration_clicked);

        // The three arrays and the title chain below are parallel. Index i must mean the same
        // button in each of them, so adding a button means adding it at the same position in all
        // four places.
        Button[] buttonArr = new Button[]{mSyncBt, mBackupBt, mCollectionBt, mProjectSpaceBt, mStarBt, mOfflineBt, recentChangedBt, recycleBinBt, settingAreaBt, notificationAreaBt, notificationBt,sharecollectionBt,uploadlistBt,downloadlistBt,settingBt,dpmHistoryBtn};
        Drawable[] buttonDrawableSelected = new Drawable[]{syncButtonDrawable, backupButtonDrawable, collectionButtonDrawable, projectspaceDrawable, starButtonDrawable, offlineButtonDrawable, recentChangedButtonDrawable, recycleBinButtonDrawable, settingAreaButtonDrawable, notificationAreaButtonDrawable, notificationButtonDrawable,sharecollectionButtonDrawable,uploadlistButtonDrawable,downloadlistButtonDrawable,settingButtonDrawable,dpmHistoryBtnDrawable};

        Drawable[] buttonDrawableUnselected = new Drawable[]{ContextCompat.getDrawable(this, R.drawable.icon_menu_mysyncfolder),
                ContextCompat.getDrawable(this, R.drawable.icon_menu_backup),
                ContextCompat.getDrawable(this, R.drawable.icon_menu_cloudfile),
                ContextCompat.getDrawable(this, R.drawable.icon_menu_projectspace),
                ContextCompat.getDrawable(this, R.drawable.icon_menu_starred),
                ContextCompat.getDrawable(this, R.drawable.icon_menu_filesoffline),
                ContextCompat.getDrawable(this, R.drawable.icon_menu_recentchanges),
                ContextCompat.getDrawable(this, R.drawable.icon_menu_delete),
                ContextCompat.getDrawable(this, R.drawable.icon_menu_collaboration),
                ContextCompat.getDrawable(this, R.drawable.icon_menu_collaboration),
                ContextCompat.getDrawable(this, R.drawable.icon_menu_notification),
                ContextCompat.getDrawable(this, R.drawable.icon_menu_collectionsharelinks),
                ContextCompat.getDrawable(this, R.drawable.icon_menu_upload),
                ContextCompat.getDrawable(this, R.drawable.icon_menu_download_operating),
                ContextCompat.getDrawable(this, R.drawable.icon_menu_set),
                ContextCompat.getDrawable(this, R.drawable.icon_menu_collaboration)};
        // Stays -1 when the title matches no label, so the loop resets every button and expands no
        // group.
        int j = -1;
        String mSyncBtString = getString(R.string.navigate_root_my_syncfolder);
        String backupBtString = getString(R.string.navigate_root_my_backups);
        String collectionBtString = getString(R.string.navigate_root_my_collections);
        String projectspaceString = getString(R.string.navigate_projectspace);
        String starBtString = getString(R.string.home_starred);
        String offlineBtString = getString(R.string.brireria_offline);
        String recentChangedBtString = getString(R.string.home_recent_changes);
        String recycleBinBtString = getString(R.string.recycle_bin);
        String settingAreaBtString = getString(R.string.new_slide_menu3);
        String notificationAreaBtString = getString(R.string.new_slide_menu2);
        String notificationBtString = getString(R.string.side_column_title_message_center);
        String sharecollectionBtString = getString(R.string.saved_share);
        String uploadlistBtString = getString(R.string.queue_upload_name);
        String downloadlistBtString = getString(R.string.queue_download_name);
        String settingBtString = getString(R.string.menu_settings_bttn);
        String dpmHistoryBtnString = getString(R.string.file_approval_management_menu1);
        // Example: a title equal to the recycle-bin label gives j = 7, so only button 7 is marked
        // and no group expands. A title equal to the backups label gives j = 1, which expands the
        // backup group.
        if (currentTitle.equals(mSyncBtString)) {
            j = 0;
        } else if (currentTitle.equals(backupBtString)) {
            j = 1;
        } else if (currentTitle.equals(collectionBtString)) {
            j = 2;
        } else if (currentTitle.equals(projectspaceString)) {
            j = 3;
        } else if (currentTitle.equals(starBtString)) {
            j = 4;
        } else if (currentTitle.equals(offlineBtString)) {
            j = 5;
        } else if (currentTitle.equals(recentChangedBtString)) {
            j = 6;
        } else if (currentTitle.equals(recycleBinBtString)) {
            j = 7;
        } else if (currentTitle.equals(settingAreaBtString)) {
            j = 8;
        } else if (currentTitle.equals(notificationAreaBtString)) {
            j = 9;
        } else if (currentTitle.equals(notificationBtString)) {
            j = 10;
        } else if(currentTitle.equals(sharecollectionBtString)) {
            j = 11;
        } else if(currentTitle.equals(uploadlistBtString)) {
            j = 12;
        } else if(currentTitle.equals(downloadlistBtString)) {
            j = 13;
        } else if(currentTitle.equals(settingBtString)) {
            j = 14;
        } else if(currentTitle.equals(dpmHistoryBtnString)) {
            j = 15;
        }
        for (; i < buttonArr.length; i++) {
            if (i == j) {
                // Indexes 1 and 2 live in the backup group, 8, 9 and 11 in the share group, and 15
                // in the approval-history group. showSection opens only that group and relies on
                // the earlier showSection(0) having closed the others.
                if (i == 1 || i == 2) {
                    showSection(1);
                } else if (i == 8 || i == 9 || i == 11) {
                    showSection(2);
                } else if(i == 15) {
                    showSection(3);
                }
                // The selected look is the "_clicked" icon, a fixed background colour, the pressed
                // state and a fixed text colour.
                buttonArr[i].setCompoundDrawablesWithIntrinsicBounds(buttonDrawableSelected[i], null, null, null);
                buttonArr[i].setBackgroundColor(ContextCompat.getColor(this, R.color.background19));
                buttonArr[i].setPressed(true);
                buttonArr[i].setTextColor(ContextCompat.getColor(this, R.color.text16));
            } else {
                // Unselected buttons get their normal icon back, the theme's
                // selectableItemBackground for ripple feedback, and the colour-state list for
                // their text.
                buttonArr[i].setPressed(false);
                buttonArr[i].setCompoundDrawablesWithIntrinsicBounds(buttonDrawableUnselected[i], null, null, null);
                TypedValue typedValue = new TypedValue();
                getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
                buttonArr[i].setBackgroundResource(typedValue.resourceId);
                ColorStateList textColor = ContextCompat.getColorStateList(this, R.color.slide_menu_btn_text_color);
                buttonArr[i].setTextColor(textColor);
            }

        }
    }


    private void setInBackground(boolean value) {
        inBackground = value;
    }

    /**
     * Shows a dialog that cannot be cancelled only when the account type is "db" (in any letter
     * case), an expiry time is set, and that time in epoch milliseconds is not after the current
     * time.
     */
    private void checkPasswordExpired() {
        String accountType = this.apiConfig.accountType;
        // Example: accountType "DB", pwdExpiredTime 1000 and a current time later than that shows
        // the dialog. pwdExpiredTime 0, or any other account type, shows nothing.
        if ((accountType != null) && (accountType.toLowerCase().equals("db")) &&
                (apiConfig.pwdExpiredTime != 0L) &&
                (apiConfig.pwdExpiredTime <= new Date().getTime())) {
            // setCancelable(false) means back and outside taps cannot close the dialog. Its named
            // button runs openChangePassword.
            DialogUtils.showNamedButtonDialog(BaseDrawerActivity.this, getString(R.string.password_message_expired_title), getString(R.string.password_message_expired), getString(R.string.header_changepwd), (dialog, which) -> openChangePassword(dialog, which)).setCancelable(false);
        }
    }

    /**
     * Every id here sends its clicks to onClick. An id with no case there only gets the
     * onBackPressed that onClick runs before its switch.
     */
    private void bindMenuClicks() {
        findViewById(R.id.ivBtn_setting).setOnClickListener(this);
        findViewById(R.id.mSyncBt).setOnClickListener(this);
        findViewById(R.id.btn_backup_area).setOnClickListener(this);
        findViewById(R.id.btn_share_area).setOnClickListener(this);
        findViewById(R.id.mBackupBt).setOnClickListener(this);
        findViewById(R.id.mCollectionBt).setOnClickListener(this);
        findViewById(R.id.mProjectSpaceBt).setOnClickListener(this);
        findViewById(R.id.btn_dpm_area).setOnClickListener(this);
        findViewById(R.id.mStarBt).setOnClickListener(this);
        findViewById(R.id.mOfflineBt).setOnClickListener(this);
        findViewById(R.id.recentChangedBt).setOnClickListener(this);
        findViewById(R.id.recycleBinBt).setOnClickListener(this);
        findViewById(R.id.btn_share_to_others).setOnClickListener(this);
        findViewById(R.id.btn_share_from_others).setOnClickListener(this);
        findViewById(R.id.menu_message_center_btn).setOnClickListener(this);
        findViewById(R.id.shareCollectionBt).setOnClickListener(this);
        findViewById(R.id.menu_uploadlist_btn).setOnClickListener(this);
        findViewById(R.id.menu_downloadlist_btn).setOnClickListener(this);
        findViewById(R.id.menu_setting_btn).setOnClickListener(this);
        findViewById(R.id.btn_dpm_history).setOnClickListener(this);
    }

    /**
     * Builds every receiver and filter. Six receivers are registered here for the activity's whole
     * life and released in unregisterReceivers. The other six are only created here and are
     * registered in onResume and released in onPause.
     */
    private void registerReceivers() {
        this.pinCodeFilter = new IntentFilter("com.zallenor.asuswebstorage.view.common.PinCodeActivity");
        this.settingClosedReceiver = new SettingClosedReceiver();
        // The PinCodeActivity action goes to SettingClosedReceiver, and the SettingActivity action
        // below goes to BackgroundChangeReceiver.
        registerAppReceiver(this.settingClosedReceiver, this.pinCodeFilter);
        this.settingFilter = new IntentFilter("com.zallenor.asuswebstorage.view.common.SettingActivity");
        this.backgroundChangeReceiver = new BackgroundChangeReceiver();
        registerAppReceiver(this.backgroundChangeReceiver, this.settingFilter);
        this.offlineUpdateFilter = new IntentFilter(DownloadService.RECENTCHANGEOFFLINEUPDATE);
        this.taskStatusReceiver = new TaskStatusReceiver();
        registerAppReceiver(this.taskStatusReceiver, this.offlineUpdateFilter);
        // the following receivers are registered in onResume and unregistered in onPause
        this.uploadPercentFilter = new IntentFilter(Uploader.UPLOAD_PERCENT_ACTION);
        this.uploadProgressReceiver = new UploadProgressReceiver();
        // onResume pairs fileOptimizationFilter with notificationStatusReceiver and
        // uploadServiceFilter with fileOperationReceiver.
        this.fileOptimizationFilter = new IntentFilter(Uploader.FILE_UPLOAD_OPTIMIZATION_ACTION);
        this.notificationStatusReceiver = new NotificationStatusReceiver();
        this.uploadServiceFilter = new IntentFilter(Uploader.UPLOAD_SERVICE_ACTION);
        this.fileOperationReceiver = new FileOperationReceiver();
        this.downloadPercentFilter = new IntentFilter(DownloadService.DOWNLOADPERCENTUPDATE);
        this.downloadPercentReceiver = new DownloadPercentReceiver();
        // offlinePercentFilter is paired in onResume with downloadResultReceiver.
        this.offlinePercentFilter = new IntentFilter(OfflineDownloadManager.ACTION_PERCENT_UPDATE);
        this.downloadResultReceiver = new DownloadResultReceiver();
        // Unlike the receivers just above, these three are registered straight away and stay
        // registered until unregisterReceivers runs in onDestroy.
        this.removeFilter = new IntentFilter("BrowseActivityUtility.Remove");
        this.removeReceiver = new RemoveReceiver();
        registerAppReceiver(this.removeReceiver, this.removeFilter);
        this.moveFilter = new IntentFilter("BrowseActivityUtility.Move");
        this.moveReceiver = new MoveReceiver();
        registerAppReceiver(this.moveReceiver, this.moveFilter);
        this.utilityFilter = new IntentFilter("net.obmevia.utility.receiver.BroadcastReceiver");
        this.badgeRefreshReceiver = new BadgeRefreshReceiver();
        registerAppReceiver(this.badgeRefreshReceiver, this.utilityFilter);
        this.connectivityFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        // Paired in onResume with the connectivity filter, so connectivity changes reach
        // SyncReceiver only while the activity is resumed.
        this.syncReceiver = new SyncReceiver();
    }

    /**
     * Every registration in this class goes through here with RECEIVER_NOT_EXPORTED, so broadcasts
     * that other apps send are not delivered to these receivers.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Both views are looked up and null-checked, so layouts that lack either of them are left
     * alone.
     */
    protected void showMainFragment() {
        if (this.findViewById(R.id.mainFragment) != null) {
            this.findViewById(R.id.mainFragment).setVisibility(View.VISIBLE);
        }
        if (this.findViewById(R.id.base_layout_wait_txt) != null) {
            this.findViewById(R.id.base_layout_wait_txt).setVisibility(View.GONE);
        }
    }

    /**
     * Handler for the folder-not-found dialog. ASUSWebstorage.startupState still holds the widget
     * id on this path, so WidgetActivity receives it as "appWidgetId". This activity then
     * finishes.
     */
    private void openTargetFolderSelect(AlertDialogHelper dialog, View view) {
        dialog.dismiss();
        Intent intent = new Intent(this, WidgetActivity.class);
        intent.putExtra("appWidgetId", ASUSWebstorage.startupState);
        startActivity(intent);
        finish();
    }

    public void recentChangedBtFunction(View view) {
        // Replaces the main fragment with a fresh RecentChangesFragment and adds nothing to the
        // back stack.
        RecentChangesFragment recentChangesFragment = RecentChangesFragment.newInstance(new Bundle());
        this.getSupportFragmentManager().beginTransaction().replace(R.id.mainFragment, recentChangesFragment).commit();
    }

    public void recycleBinBtFunction(View view) {
        AppNavigator.openRecycleBin(this);
    }

    public void tagBtFunction(View view) {
        Bundle bundle = new Bundle();
        // The "skey" argument is handed to StarredFolderFragment unchanged.
        bundle.putString("skey", "0?-?-?1?0?");
        StarredFolderFragment starredFolderFragment = StarredFolderFragment.newInstance(bundle);
        AppNavigator.replaceFragment(this, starredFolderFragment, false, null);
    }

    public void mSyncBtFunction(View view) {
        // Uses a freshly loaded config for key "0" rather than the apiConfig field. onBackPressed
        // also calls this for any browseType it does not handle itself.
        new SyncFolderTask(this, ASUSWebstorage.getApiConfig("0"), true, false).executeOn(null, null);
    }

    public void msgCenterBtFunction(View view) {
        // Records the "/open_notification/" access log before opening the message center.
        new SetAccessLogTask(this, apiConfig, "/open_notification/", "").execute();
        AppNavigator.openMessageCenter(this);
    }

    /**
     * Opens the fixed backup root, marked as a backup and read-only, by replacing the main
     * fragment without a back-stack entry.
     */
    public void mBackupBtFunction(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("fi.id", "system.backup.root");
        bundle.putString("fi.display", getString(R.string.navigate_root_my_backups));
        bundle.putString("fi.isbackup", "1");
        bundle.putBoolean("fi.isReadOnly", true);
        FolderFragment2 fragment = FolderFragment2.newInstance(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.mainFragment, fragment).commit();
    }

    public void mCollectionBtFunction(View view) {
        Bundle args = new Bundle();
        // The folder id is built from packageDisplay. For example, packageDisplay "x" gives
        // "system.x.home.root".
        args.putString("fi.id", "system." + apiConfig.packageDisplay + ".home.root");
        args.putString("fi.display", getString(R.string.navigate_root_my_collections));
        args.putString("fi.isbackup", "0");
        args.putBoolean("fi.isReadOnly", false);
        FolderBrowseFragment2 folderFragment = FolderBrowseFragment2.newInstance(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.mainFragment, folderFragment).commit();
    }

    public void mProjectSpaceBtFunction(View view) {
        AppNavigator.openProjectSpace(this);
    }

    public void setDlStatusListener(IntentSelectionListener listener) {
        this.intentSelectionListener = listener;
    }

    /**
     * A null intent means the current activity intent. The extras must be present, because they
     * are read without a null check. A "widget_click" flag opens the widget's folder. Otherwise
     * "taskTAG" chooses the fragment, a non-matching tag opens nothing, and the tag must not be
     * null because equals is called on it.
     */
    public void handleIntent(Intent intent) {
        Bundle args;
        if (intent == null) {
            intent = this.getIntent();
        }
        args = intent.getExtras();
        FolderBrowseFragment fragment = null;
        if (args.getBoolean("widget_click", false)) {
            fragment = FolderBrowseFragment3.newInstance(args);
        } else {
            String taskTag = args.getString("taskTAG");
            if (taskTag.equals(SyncFolderTask.TAG)) {
                fragment = FolderFragment.newInstance(args);
            } else if (taskTag.equals(UploadQueueFragment.TAG17)) {
                // The upload queue is shown directly and the method returns early, skipping the
                // shared replace at the end.
                AppNavigator.replaceFragment(this, UploadQueueFragment.newInstance(args), false, null);
                String defaultFolder = AccountUtil.getDefaultFolder(this, apiConfig.userid, SettingsKeys.passwordKey);
                // A non-empty default folder stored under the password key triggers the unlock
                // screen on top of the upload queue.
                if (!LinkUtils.isNullOrEmpty(defaultFolder)) {
                    AppNavigator.requestUnlock(this);
                }
                return;
            } else if (taskTag.equals(DownloadQueueFragment.TAG)) {
                fragment = DownloadQueueFragment.newInstance(args);
            } else if (taskTag.equals(MessageCenterFragment.TAG)) {
                fragment = MessageCenterFragment.newInstance(args);
            }
        }
        if (fragment != null) {
            AppNavigator.replaceFragment(this, fragment, false, null);
        }
    }

    /**
     * Loads the user's avatar into the given view as a circle. The URL is built from accountid,
     * the web relay host, the token and the product sid. The Base64 step can throw, which leaves
     * the URL null.
     */
    protected void loadAvatar(ImageView imageView) {
        String avartarUrl = null;
        try {
            // This key string is Base64-encoded into the path segment that comes before ".jpg".
            String avatarString = "ac=" + this.apiConfig.accountid + ",st=0,pv=1";
            avartarUrl = "https://" + this.apiConfig.getWebRelay() + "/webrelay/getuseravatar/" + this.apiConfig.getToken() + "/" + util.bytes.Base64Util.encodeWithCharset(avatarString, "UTF-8") + ".jpg?dis=" + ASUSWebstorage.getProductSid() + "&ecd=1&fue=0";
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        try {
            // Disk and memory caching are both off, so each call fetches the avatar again and a
            // changed picture shows on the next load. A null URL makes Glide show the fallback
            // icon.
            com.bumptech.glide.Glide
                    .with(this)
                    .load(avartarUrl)
                    .error(R.drawable.icon_user)
                    .fallback(R.drawable.icon_user)
                    .placeholder(R.drawable.icon_user)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop()))
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the flag set through setDrawerLocked, which is also the value that onBackPressed and
     * the navigation click check.
     */
    public boolean isDrawerLocked() {
        return this.drawerLocked;
    }

    public void setMessageListener(CancelCallback messageListener) {
        this.cancelCallback = messageListener;
    }

    public void setRefreshListener(CompleteCallback refreshListener) {
        this.completeCallback = refreshListener;
    }

    public void setSearchListener(ErrorCallback searchListener) {
        this.errorCallback = searchListener;
    }

    public void setViewModeListener(MenuSelectListener viewModeListener) {
        this.menuSelectListener = viewModeListener;
    }

    public void setFileTransferListener(UploadProgressListener listener) {
        this.uploadProgressListener = listener;
    }

    /**
     * onClick passes tab 1 for the "share to others" button and tab 0 for "share from others".
     */
    public void openSettingsTab(int settingsTab) {
        AppNavigator.openShareList(this, settingsTab);
    }

    /**
     * Works as an accordion: opening the backup group closes the share and approval groups and
     * points their arrows right. Closing it only collapses this group and resets this arrow.
     */
    public void toggleBackupArea() {
        LinearLayout backupArea = (LinearLayout) this.findViewById(R.id.ll_backup_area);
        if (backupArea.getVisibility() == View.GONE) {
            backupArea.setVisibility(View.VISIBLE);
            LinearLayout shareArea = (LinearLayout) this.findViewById(R.id.ll_share_area);
            shareArea.setVisibility(View.GONE);
            LinearLayout dpmArea = (LinearLayout) this.findViewById(R.id.ll_dpm_area);
            dpmArea.setVisibility(View.GONE);
            Button backupAreaBt = (Button) this.findViewById(R.id.btn_backup_area);
            backupAreaBt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_menu_backup, 0, R.drawable.icon_down_arrow_15dp, 0);
            Button shareAreaBt = (Button) this.findViewById(R.id.btn_share_area);
            shareAreaBt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_menu_collaboration, 0, R.drawable.icon_arrow_right_15dp, 0);
            Button dpmAreaBt = (Button) this.findViewById(R.id.btn_dpm_area);
            dpmAreaBt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_menu_collaboration, 0, R.drawable.icon_arrow_right_15dp, 0);
        } else {
            backupArea.setVisibility(View.GONE);
            Button backupAreaBt = (Button) this.findViewById(R.id.btn_backup_area);
            backupAreaBt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_menu_backup, 0, R.drawable.icon_arrow_right_15dp, 0);
        }
    }

    /**
     * Opens the approval group and closes the other two, setting the down arrow on its header.
     * When the group is already open, the else branch only hides it.
     */
    public void toggleDpmArea() {
        LinearLayout dpmArea = (LinearLayout) this.findViewById(R.id.ll_dpm_area);
        if (dpmArea.getVisibility() == View.GONE) {
            dpmArea.setVisibility(View.VISIBLE);
            LinearLayout shareArea = (LinearLayout) this.findViewById(R.id.ll_share_area);
            shareArea.setVisibility(View.GONE);
            LinearLayout backupArea = (LinearLayout) this.findViewById(R.id.ll_backup_area);
            backupArea.setVisibility(View.GONE);
            Button dpmAreaBt = (Button) this.findViewById(R.id.btn_dpm_area);
            dpmAreaBt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_menu_collaboration, 0, R.drawable.icon_down_arrow_15dp, 0);
            Button shareAreaBt = (Button) this.findViewById(R.id.btn_share_area);
            shareAreaBt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_menu_collaboration, 0, R.drawable.icon_arrow_right_15dp, 0);
            Button backupAreaBt = (Button) this.findViewById(R.id.btn_backup_area);
            backupAreaBt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_menu_backup, 0, R.drawable.icon_arrow_right_15dp, 0);
        } else {
            dpmArea.setVisibility(View.GONE);
        }
    }

    /**
     * Same accordion rule as toggleBackupArea, applied to the share group.
     */
    public void toggleShareArea() {
        LinearLayout shareArea = (LinearLayout) this.findViewById(R.id.ll_share_area);
        if (shareArea.getVisibility() == View.GONE) {
            shareArea.setVisibility(View.VISIBLE);
            LinearLayout backupArea = (LinearLayout) this.findViewById(R.id.ll_backup_area);
            backupArea.setVisibility(View.GONE);
            LinearLayout dpmArea = (LinearLayout) this.findViewById(R.id.ll_dpm_area);
            dpmArea.setVisibility(View.GONE);
            Button shareAreaBt = (Button) this.findViewById(R.id.btn_share_area);
            shareAreaBt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_menu_collaboration, 0, R.drawable.icon_down_arrow_15dp, 0);
            Button backupAreaBt = (Button) this.findViewById(R.id.btn_backup_area);
            backupAreaBt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_menu_backup, 0, R.drawable.icon_arrow_right_15dp, 0);
            Button dpmAreaBt = (Button) this.findViewById(R.id.btn_dpm_area);
            dpmAreaBt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_menu_collaboration, 0, R.drawable.icon_arrow_right_15dp, 0);
        } else {
            shareArea.setVisibility(View.GONE);
            Button shareAreaBt = (Button) this.findViewById(R.id.btn_share_area);
            shareAreaBt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_menu_collaboration, 0, R.drawable.icon_arrow_right_15dp, 0);
        }
    }


    /**
     * Shows or hides drawer entries from the session info and config flags. It creates the session
     * info when it is missing and does nothing when that still fails. Each button is null-checked
     * except the share-collection one, which is used whenever the collection button exists.
     */
    protected void updateMenuVisibility() {
        if (ASUSWebstorage.sessionInfo == null) {
            ASUSWebstorage.sessionInfo = ASUSWebstorage.getOrCreateSession();
        }
        if (ASUSWebstorage.sessionInfo == null) {
            return;
        }

        Button mBackupBt = (Button) this.findViewById(R.id.mBackupBt);
        if (mBackupBt != null) {
            mBackupBt.setVisibility(View.VISIBLE);
        }

        Button collectionBtn = (Button) this.findViewById(R.id.mCollectionBt);
        if (collectionBtn != null) {
            // My Collection shows only when the session's showMyCollection flag is 1 and the local
            // config option is checked. Both conditions are required.
            if ((ASUSWebstorage.sessionInfo.showMyCollection == 1) && (ConfigResources.isMyCollectionChecked(this))) {
                collectionBtn.setVisibility(View.VISIBLE);
            } else {
                collectionBtn.setVisibility(View.GONE);
            }
        }

        if ((mBackupBt != null) && (mBackupBt.getVisibility() == View.GONE) &&
                (collectionBtn != null) && (collectionBtn.getVisibility() == View.GONE)) {
            this.findViewById(R.id.btn_backup_area).setVisibility(View.GONE);
        }

        Button mOfflineBt = (Button) this.findViewById(R.id.mOfflineBt);
        if (mOfflineBt != null) {
            // The offline entry shows only when offlinePreview is exactly 1. Any other value hides
            // it.
            if (apiConfig.offlinePreview != 1) {
                mOfflineBt.setVisibility(View.GONE);
            } else {
                mOfflineBt.setVisibility(View.VISIBLE);
            }
        }

        Button shareCollectionBt = (Button) this.findViewById(R.id.shareCollectionBt);
        if (collectionBtn != null) {
            if (ConfigResources.isShareCollectionMenuVisible(this)) {
                shareCollectionBt.setVisibility(View.VISIBLE);
            } else {
                shareCollectionBt.setVisibility(View.GONE);
            }
        }

        Button dpmBtn = (Button) this.findViewById(R.id.btn_dpm_area);
        if (dpmBtn != null) {
            if (ConfigResources.isDpmEnabled(this)) {
                dpmBtn.setVisibility(View.VISIBLE);
            } else {
                dpmBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the project-space button only when the third character of packageAttrs (index 2) is
     * "F" or "P". Example: "ABF" shows it, and "ABX" hides it. A string shorter than 3 makes
     * substring throw, which is logged, and the button is hidden.
     */
    protected void updateProjectSpaceVisibility() {
        Button mProjectSpaceBt = (Button) this.findViewById(R.id.mProjectSpaceBt);
        if (apiConfig.packageAttrs != null) {
            try {
                String projectSpaceAttr = apiConfig.packageAttrs.substring(2, 3);
                if ((projectSpaceAttr.equals("F")) || (projectSpaceAttr.equals("P"))) {
                    mProjectSpaceBt.setVisibility(View.VISIBLE);
                    return;
                }
            } catch (Exception ex) {
                Logger.error(false, TAG, ex.getMessage(), ex);
            }

        }
        mProjectSpaceBt.setVisibility(View.GONE);
    }


    /**
     * The second argument becomes the folder id (fi.id), while the display title is always the My
     * Collections label.
     */
    public void openCollectionFragment(View view, String displayName) {
        Bundle bundle = new Bundle();
        bundle.putString("fi.id", displayName);
        bundle.putString("fi.display", this.getString(R.string.navigate_root_my_collections));
        bundle.putString("fi.isbackup", "0");
        bundle.putBoolean("fi.isReadOnly", false);
        FolderBrowseFragment2 browseFragment = FolderBrowseFragment2.newInstance(bundle);
        this.getSupportFragmentManager().beginTransaction().replace(R.id.mainFragment, browseFragment).commit();
    }

    /**
     * Like mSyncBtFunction, but passes folderId to SyncFolderTask as well.
     */
    public void syncFolder(View view, String folderId) {
        (new SyncFolderTask(this, ASUSWebstorage.getApiConfig("0"), true, false, folderId)).executeOn(null, null);
    }

    /**
     * Releases only the six receivers that registerReceivers registered at once. The resume-time
     * receivers are released in onPause. Failures are logged rather than thrown.
     */
    protected void unregisterReceivers() {
        try {
            this.unregisterReceiver(this.taskStatusReceiver);
            this.unregisterReceiver(this.removeReceiver);
            this.unregisterReceiver(this.moveReceiver);
            this.unregisterReceiver(this.badgeRefreshReceiver);
            this.unregisterReceiver(this.backgroundChangeReceiver);
            this.unregisterReceiver(this.settingClosedReceiver);
        } catch (Exception ex) {
            Logger.error(true, TAG, "unregister Receiver error", null);
        }
    }

    /**
     * Handles request 9999. A result of 1 shows the main fragment, 4 and 5 only clear
     * fromNotification, 2 cancels any upload and closes every activity in this task's affinity,
     * and any other value changes nothing.
     */
    protected void handleActivityResultCode(int resultCode) {
        if (resultCode != 1) {
            if (resultCode == 2) {
                this.fromNotification = false;
                UploadTaskManager.getInstance().cancelUpload();
                androidx.core.app.ActivityCompat.finishAffinity(this);
                return;
            }
            if ((resultCode != 4) && (resultCode != 5)) {
                return;
            }
        } else {
            this.showMainFragment();
        }
        this.fromNotification = false;
    }

    /**
     * Runs from onResume to decide whether to show the unlock screen or the main fragment, then
     * refreshes the badge and the menu entries.
     */
    protected void refreshState() {
        // Must come before the unlock decision, so that returning from an opened file clears
        // inBackground and no unlock is asked for.
        if (ASUSWebstorage.fileOpened) {
            inBackground = false;
            ASUSWebstorage.fileOpened = false;
        }
        // The unlock screen appears only when a session exists and the app was in the background
        // or was opened from a notification. Otherwise the main fragment is made visible directly.
        if ((AccountUtil.hasSession(this)) && ((inBackground) || (this.fromNotification))) {
            AppNavigator.requestUnlock(this);
            // After an unlock that a notification caused, fileOpened is set, so the next
            // refreshState clears inBackground before deciding again.
            if (this.fromNotification) {
                ASUSWebstorage.fileOpened = true;
            }
        } else {
            this.showMainFragment();
        }
        inBackground = false;
        int badgeNum = AppPreferences.getBadgeNum(this);
        this.badgeView.setBadgeCount(badgeNum);
        BadgeUtil.setBadgeCount(this, badgeNum);
        this.updateNavigationIcon(badgeNum);
        this.updateMenuVisibility();
    }

    /**
     * Runs from onStop. A true inBackground is simply reset to false. Otherwise the process state
     * is checked, the result is stored, and the holder is flagged for refresh.
     */
    protected void updateBackgroundState() {
        if (inBackground) {
            inBackground = false;
        } else {
            boolean bIsBackground = AppProcessUtil.isActivityInBackground(this);
            Logger.info(false, TAG, "is Background : " + bIsBackground, null);
            inBackground = bIsBackground;
            BaseActivityHolder.needsRefresh = true;
        }
    }

    /**
     * Section 0 collapses all three groups and points every arrow right. Sections 1, 2 and 3 only
     * open the backup, share or approval group, without closing the others. Any other value
     * changes nothing.
     */
    public void showSection(int section) {
        LinearLayout backupArea = (LinearLayout) this.findViewById(R.id.ll_backup_area);
        LinearLayout shareArea = (LinearLayout) this.findViewById(R.id.ll_share_area);
        LinearLayout dpmArea = (LinearLayout) this.findViewById(R.id.ll_dpm_area);
        Button backupAreaBt = (Button) this.findViewById(R.id.btn_backup_area);
        Button shareAreaBt = (Button) this.findViewById(R.id.btn_share_area);
        Button dpmAreaBt = (Button) this.findViewById(R.id.btn_dpm_area);
        if (section == 0) {
            backupArea.setVisibility(View.GONE);
            shareArea.setVisibility(View.GONE);
            dpmArea.setVisibility(View.GONE);
            backupAreaBt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_menu_backup, 0, R.drawable.icon_arrow_right_15dp, 0);
            shareAreaBt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_menu_collaboration, 0, R.drawable.icon_arrow_right_15dp, 0);
            dpmAreaBt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_menu_collaboration, 0, R.drawable.icon_arrow_right_15dp, 0);
        } else if (section == 1) {
            backupArea.setVisibility(View.VISIBLE);
            backupAreaBt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_menu_backup, 0, R.drawable.icon_down_arrow_15dp, 0);
        } else if (section == 2) {
            shareArea.setVisibility(View.VISIBLE);
            shareAreaBt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_menu_collaboration, 0, R.drawable.icon_down_arrow_15dp, 0);
        } else if(section == 3) {
            dpmArea.setVisibility(View.VISIBLE);
            dpmAreaBt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_menu_collaboration, 0, R.drawable.icon_down_arrow_15dp, 0);
        }
    }

    /**
     * Wraps a string resource in a span that covers its whole length and uses the given colour
     * resource. Example: (R.string.button_copy, R.color.Text) gives the copy label drawn in the
     * Text colour.
     */
    public SpannableString coloredString(int stringId, int colorId) {
        SpannableString s;
        s = new SpannableString(this.getString(stringId));
        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, colorId)), 0, s.length(), 0);
        return s;
    }

    public void setActivityResultListener(ActivityResultListener listener) {
        this.activityResultListener = listener;
    }


    public void setPermanentDeleteListener(OnCancelListener listener) {
        this.cancelListener = listener;
    }

    public void setSelectAllListener(OnRefreshListener listener) {
        this.selectAllListener = listener;
    }

    public void setDownloadListener(OnDismissListener dl) {
        this.dismissListener = dl;
    }

    public void setMessageClearListener(RefreshCallback2 messageClearListener) {
        this.refreshCallback2 = messageClearListener;
    }

    public void setMessageSetReadListener(DismissCallback messageSetReadListener) {
        this.dismissCallback = messageSetReadListener;
    }

    /**
     * Consumes every key event whose code is 82, press and release alike, so these events never
     * reach the superclass dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        boolean result;
        // 82 is KEYCODE_MENU
        if (keyEvent.getKeyCode() == 82) {
            return true;
        } else {
            result = super.dispatchKeyEvent(keyEvent);
            return result;
        }
    }

    /**
     * The display name comes from the apiConfig field, while the quotas come from the argument.
     * The one caller in this class passes the field, so both are the same object there.
     */
    public void updateStorageUsage(ApiConfig apiConfig) {
        if (apiConfig != null) {
            this.userNameText.setText(this.apiConfig.nickname != null && !this.apiConfig.nickname.isEmpty() ? this.apiConfig.nickname : this.apiConfig.userid);
            float usedQuota = 0.0F;
            // Both quota strings are parsed and scaled by 1024 × 1024 before formatting. An empty
            // string leaves the value at 0.
            if (!apiConfig.usedquota.equals("") && apiConfig.usedquota.length() > 0) {
                usedQuota = FileSizeUtils.parseFloatSafe(apiConfig.usedquota) * 1024.0F * 1024.0F;
            }

            float totalQuota = 0.0F;
            if (!apiConfig.capacity.equals("") && apiConfig.capacity.length() > 0) {
                totalQuota = FileSizeUtils.parseFloatSafe(apiConfig.capacity) * 1024.0F * 1024.0F;
            }

            // The percentage is truncated to an int, which sets both the bar and the label.
            int progress = (int) FileSizeUtils.percentage(usedQuota, totalQuota);

            int bestUsageState = 0;
            this.useSpaceText.setText(FileSizeUtils.formatFileSize(usedQuota));
            this.totalSpaceText.setText(FileSizeUtils.formatFileSize(totalQuota));
            this.progressDisk.setProgress(progress);
            StringBuilder useRateTextLable = new StringBuilder();
            useRateTextLable.append(progress + " %");
            int percentColorId = 0;
            int textColorId = 0;
            int progressTintColorId = 0;
            // Example: progress 100 or more uses the warning colour everywhere and adds the "space
            // is full" text. Progress 95 uses the warning colour with a different total-text
            // colour and adds the "being full" text. Progress 40 uses the main colours and adds no
            // text.
            if (progress >= 100) {
                percentColorId = R.color.slide_menu_warning_text;
                textColorId = R.color.slide_menu_warning_text;
                progressTintColorId = R.color.slide_menu_warning_text;
                bestUsageState = R.string.space_is_full;
            } else if (progress < 90) {
                percentColorId = R.color.Main;
                textColorId = R.color.text10;
                progressTintColorId = R.color.Main;
            } else {
                percentColorId = R.color.slide_menu_warning_text;
                textColorId = R.color.Text;
                progressTintColorId = R.color.slide_menu_warning_text;
                bestUsageState = R.string.space_being_full;
            }

            this.useSpaceText.setTextColor(ContextCompat.getColor(this, percentColorId));
            this.totalSpaceText.setTextColor(ContextCompat.getColor(this, textColorId));
            this.useRateText.setTextColor(ContextCompat.getColor(this, percentColorId));
            this.progressDisk.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(this, progressTintColorId)));
            // the usage warning is only shown from 90 % on
            if (bestUsageState != 0) {
                // A full-width comma separates the percentage from the warning text.
                useRateTextLable.append("\uFF0C");
                useRateTextLable.append(getString(bestUsageState));
            }
            this.useRateText.setText(useRateTextLable.toString());
        }

    }


    public void setFileTransferProgressListener(IntentResultListener listener) {
        this.intentResultListener = listener;
    }

    public void goDownloadListBtFunction(View view) {
        AppNavigator.openDownloadList(this);
    }

    public void goPanel(View view) {
        if (apiConfig != null) {
            if (this.drawerLayout.isDrawerOpen(8388611)) {
                this.drawerLayout.closeDrawer(8388611);
            }
            Intent intent = new Intent(this, ConsoleActivity.class);
            startActivity(intent);
        }
    }

    public void goSettingBtFunction(View view) {
        AppNavigator.openSettings(this, 1001);
    }

    public void goUploadListBtFunction(View view) {
        AppNavigator.openUploadList(this);
    }

    /**
     * In normal mode the menu icon shows a dot variant when badgeCount is above 0, and the badge
     * count is pushed to the view and to the launcher. In multi-select or locked mode it shows a
     * back arrow and locks the drawer closed (mode 1), which leaves the badge unchanged. The
     * normal branch never unlocks the drawer.
     */
    public void updateNavigationIcon(int badgeCount) {
        if (!this.multiSelectMode && !this.drawerLocked) {
            int iconId = badgeCount > 0 ? R.drawable.icon_menu_n : R.drawable.icon_menu;
            this.getSupportActionBar().setHomeAsUpIndicator(iconId);
            this.badgeView.setBadgeCount(badgeCount);
            BadgeUtil.setBadgeCount(this, badgeCount);
        } else {
            this.getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_backarrow);
            this.drawerLayout.setDrawerLockMode(1);
        }

    }

    /**
     * Looks up the "input_method" service and hides the keyboard for the focused view. Flag 2 is
     * HIDE_NOT_ALWAYS. When no view has focus, nothing happens.
     */
    public void hideKeyBoard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService("input_method");
        if ((inputMethodManager != null) && (getCurrentFocus() != null)) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
        }
    }

    public void setBackgroundStatusListener(ResultListener listener) {
        this.resultListener = listener;
    }

    /**
     * Maps the flag to mode 1 (locked closed) or 0 (unlocked), applies it, and then resets the
     * icon. While multiSelectMode is true, updateNavigationIcon locks the drawer again even after
     * an unlock here.
     */
    public void setDrawerLocked(boolean locked) {
        int lockMode = locked ? 1 : 0;
        this.drawerLocked = lockMode != 0;
        this.drawerLayout.setDrawerLockMode(lockMode);
        this.updateNavigationIcon(AppPreferences.getBadgeNum(this));
    }

    public void setMoveRemoveListener(StartStopListener listener) {
        this.startStopListener = listener;
    }

    public void setShareCodeListener(OnActionListener shareCodeListener) {
        this.onActionListener = shareCodeListener;
    }

    public void setCopyListener(NavigationAction copyListener) {
        this.navigationAction = copyListener;
    }



    public void setDeleteListener(DeleteSelectedCallback deleteListener) {
        this.deleteSelectedCallback = deleteListener;
    }

    public void setDownloadAllListener(OpenFileAction downloadAllListener) {
        this.openFileAction = downloadAllListener;
    }

    public void offlineBtFunction(View view) {
        AppNavigator.openOffline(this);
    }

    /**
     * Request 9999 is handled here. Every other request goes to the listener set through
     * setActivityResultListener, and is dropped when no listener is set.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 9999) {
            this.handleActivityResultCode(resultCode);
        } else if (this.activityResultListener != null) {
            this.activityResultListener.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * An open drawer is closed first, even during an upload. Otherwise an active upload blocks
     * back entirely. Multi-select is then reset before the locked state is checked, and the
     * browseType rules apply last.
     */
    @Override
    public void onBackPressed() {
        if (this.drawerLayout.isDrawerOpen(8388611)) {
            this.drawerLayout.closeDrawer(8388611);
        } else {
            UploadTaskManager manager = UploadTaskManager.getInstance();
            if (manager.isUploading) {
                return;
            }
            if (this.multiSelectMode) {
                this.resetMultiSelect();
                // Called without a null check, so multi-select pages must register it through
                // setMessageClearListener.
                this.refreshCallback2.onRefresh();
            } else if (drawerLocked) {
                dismissListener.onDismiss();
            } else {
                // browseType -511 asks before exiting. The values -521, -522, -530 and -531 pop
                // back to their named fragment. Any other value restarts the sync folder task.
                if (this.browseType != -511) {
                    if (this.browseType == -521) {
                        // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so the entry with
                        // this name is popped along with every entry above it.
                        this.getSupportFragmentManager().popBackStack(SharedBrowseFragment.TAG5, 1);
                    } else if (this.browseType == -522) {
                        this.getSupportFragmentManager().popBackStack(ShareCollectionFragment.TAG11, 1);
                    } else if (this.browseType == -530) {
                        this.getSupportFragmentManager().popBackStack(DpmHistoryFragment.TAG2, 1);
                    } else if (this.browseType == -531) {
                        this.getSupportFragmentManager().popBackStack(DpmDetailFragment.TAG18, 1);
                    } else {
                        this.mSyncBtFunction(null);
                    }
                } else {
                    // Leaving from the exit page needs a confirmation. exitApp dismisses the
                    // dialog and finishes the activity.
                    AlertDialogHelper confirmDialogHelper = new AlertDialogHelper(this);
                    confirmDialogHelper.showConfirm(BaseDrawerActivity.this.getString(R.string.brireria_exit_application_message), view -> exitApp(confirmDialogHelper, view));
                    confirmDialogHelper.show();
                }
            }
        }
    }


    /**
     * Every button except the three group headers first runs onBackPressed. With the drawer open
     * this only closes it, and the navigation below then runs. The headers only expand or collapse
     * their group.
     */
    @Override
    public void onClick(View view) {
        int btn_id = view.getId();
        int setting_tab = 0;
        if (btn_id != R.id.btn_backup_area) {
            if (btn_id != R.id.btn_share_area) {
                if (btn_id != R.id.btn_dpm_area) {
                    this.onBackPressed();
                }
            }
        }

        switch (btn_id) {
            case R.id.btn_backup_area:
                toggleBackupArea();
                break;
            case R.id.btn_dpm_area:
                toggleDpmArea();
                break;
            case R.id.btn_dpm_history:
                openDpmHistory();
                break;
            case R.id.btn_share_area:
                toggleShareArea();
                break;
            // Sets tab 1 and falls through to the shared call. The "share from others" button
            // keeps the initial 0.
            case R.id.btn_share_to_others:
                setting_tab = 1;
                // falls through
            case R.id.btn_share_from_others:
                this.openSettingsTab(setting_tab);
                break;
            case R.id.menu_setting_btn:
            // The gear icon and the settings menu entry both open settings.
            case R.id.ivBtn_setting:
                this.goSettingBtFunction(view);
                break;
            case R.id.mBackupBt:
                this.mBackupBtFunction(view);
                break;
            case R.id.mCollectionBt:
                this.mCollectionBtFunction(view);
                break;
            case R.id.mOfflineBt:
                this.offlineBtFunction(view);
                break;
            case R.id.mProjectSpaceBt:
                this.mProjectSpaceBtFunction(view);
                break;
            case R.id.mStarBt:
                this.tagBtFunction(view);
                break;
            case R.id.mSyncBt:
                this.mSyncBtFunction(view);
                break;
            case R.id.menu_downloadlist_btn:
                this.goDownloadListBtFunction(view);
                break;
            case R.id.menu_message_center_btn:
                this.msgCenterBtFunction(view);
                break;
            case R.id.menu_uploadlist_btn:
                this.goUploadListBtFunction(view);
                break;
            case R.id.recentChangedBt:
                this.recentChangedBtFunction(view);
                break;
            case R.id.recycleBinBt:
                this.recycleBinBtFunction(view);
                break;
            case R.id.shareCollectionBt:
                this.shareCollectionBtFunction(view);
                break;
            default:
                break;
        }
    }

    /**
     * Order matters. The config and hosts load before setupDrawer, a widget start, pending uploads
     * or a cached link then choose the first page, and the badge view is created last but still
     * before onResume. Receivers are registered only on the paths that call registerReceivers, not
     * on the widget-not-found or pending-upload paths.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.base_fragment_layout);
        ASUSWebstorage.setTransparentStatusBar(this);
        if (ASUSWebstorage.isDebuggable) {
            StrictMode.VmPolicy.Builder vmPolicy = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(vmPolicy.build());
            vmPolicy.detectFileUriExposure();
        }

        this.fromNotification = this.getIntent().getBooleanExtra("from_notifi", false);
        this.multiSelectMode = false;
        // A missing current user triggers a logout before the config is read.
        if (AppSession.getInstance().currentUser == null) {
            AppSession.getInstance().logout();
        }
        this.apiConfig = ASUSWebstorage.getApiConfig("0");
        com.google.firebase.crashlytics.FirebaseCrashlytics saveConfig = ASUSWebstorage.crashReporter;
        // A null or empty web-relay list is replaced with a one-element array, which is saved and
        // copied into the session, so later code can read getWebRelays without a null or length
        // check.
        if (this.apiConfig.getWebRelays() == null || this.apiConfig.getWebRelays().length == 0) {
            this.apiConfig.setWebRelays(new String[]{""});
            AccountConfigStore.saveAccountConfig(this, apiConfig, "0");
            AppSession.getInstance().apiConfig = apiConfig;
        }

        // Pushes the relay, mail and gateway host lists into the API client config. This has to
        // happen before any task in this method makes a request.
        AscApiConfig.setIrHostList(apiConfig.getAllInfoRelay());
        AscApiConfig.setWrHostList(apiConfig.getAllWebRelay());
        AscApiConfig.setMrHostList(apiConfig.getAllMailRelay());
        AscApiConfig.setSgHostList(apiConfig.ServiceGateway);
        if (this.apiConfig.searchServer != null) {
            AscApiConfig.setSsHost(apiConfig.searchServer);
        }
        this.setupDrawer();

        int startupState = ASUSWebstorage.startupState;
        // Any value other than -1 is a widget id from a widget launch.
        if (startupState != -1) {
            WidgetFolderInfo widgetInfo = WidgetRepository.getWidget(this, startupState);
            if (widgetInfo != null) {
                // Resetting to -1 once the widget is found means a later onCreate takes the normal
                // path.
                ASUSWebstorage.startupState = -1;
                Intent intent = new Intent();
                intent.putExtra("appWidgetId", widgetInfo.getWidgetId());
                // The "widget_click" flag makes handleIntent open FolderBrowseFragment3 with the
                // widget's target folder.
                intent.putExtra("widget_click", true);
                intent.putExtra("target_folder_id", widgetInfo.getFolderId());
                intent.putExtra("target_folder_display", widgetInfo.getFolderDisplay());
                this.handleIntent(intent);
                this.registerReceivers();
            } else {
                // When the widget's folder is missing, startupState keeps its value, so
                // openTargetFolderSelect can pass it on.
                AlertDialogHelper confirmDialogHelper = new AlertDialogHelper(this);
                confirmDialogHelper.showConfirm("找不到資料夾", view -> openTargetFolderSelect(confirmDialogHelper, view));
                confirmDialogHelper.show();
            }
        } else {
            String url1;
            String[] strArray;
            // Shared URIs waiting to be uploaded take over: the upload target picker opens and
            // this activity finishes without loading a page.
            if (ASUSWebstorage.pendingUris != null && ASUSWebstorage.pendingUris.size() > 0) {
                Intent intent = new Intent(BaseDrawerActivity.this, QuickUploadToSelectActivity.class);
                BaseDrawerActivity.this.startActivity(intent);
                BaseDrawerActivity.this.finish();
            } else {
                if (ASUSWebstorage.cachedValue != null) {
                    // Share links are matched on "/s/", and any value containing "/#/s/" matches
                    // too. The last "/" segment is taken as the share code. Example: "…/s/abc"
                    // gives "abc".
                    if (ASUSWebstorage.cachedValue.contains("/#/s/") || ASUSWebstorage.cachedValue.contains("/s/")) {
                        strArray = ASUSWebstorage.cachedValue.split("/");
                        if (strArray.length > 0) {
                            String shareCode = strArray[strArray.length - 1];
                            LoadShareInfoTask loadShareInfoTask = new LoadShareInfoTask(this, apiConfig, shareCode);
                            loadShareInfoTask.setCallback(new TaskCallback() {
                                @Override
                                public void taskFail(Object object) {
                                    Toast.makeText(BaseDrawerActivity.this, getString(R.string.fail_msg), Toast.LENGTH_LONG).show();
                                    ASUSWebstorage.cachedValue = null;
                                }

                                @Override
                                public void taskOtherProblem(Object object, Object object2) {
                                    Toast.makeText(BaseDrawerActivity.this, object.toString(), Toast.LENGTH_LONG).show();
                                    ASUSWebstorage.cachedValue = null;
                                }

                                @Override
                                public void taskSuccess(Object object, Object object2) {
                                    FileEntry shareInfo = (FileEntry) object2;
                                    BaseDrawerActivity.this.shareInfo = shareInfo;
                                    // Whether the link opens in a browser depends on the stored
                                    // relay version. Above "1.6.0" it needs groupAware 1 and an
                                    // ownerName of "20" or "4". At or below that version
                                    // groupAware 0 is enough.
                                    String irVersion = AppPreferences.getIrVersion(BaseDrawerActivity.this);
                                    boolean openInBrowser;
                                    if (ASUSWebstorage.isVersionGreater(irVersion, "1.6.0")) {
                                        openInBrowser = (shareInfo.groupAware == 1) && ((shareInfo.ownerName.equals("20")) || (shareInfo.ownerName.equals("4")));
                                    } else {
                                        openInBrowser = (shareInfo.groupAware == 0);
                                    }
                                    if (openInBrowser) {
                                        // cachedValue is read here before it is cleared at the end
                                        // of the callback, so the clear has to stay last.
                                        Uri uri = Uri.parse(ASUSWebstorage.cachedValue);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        // The intent first targets one browser package. If that
                                        // package is missing, the package is cleared and the
                                        // system chooses a viewer.
                                        intent.setPackage("com.android.chrome");
                                        try {
                                            startActivity(intent);
                                        } catch (ActivityNotFoundException ex) {
                                            // Chrome is probably not installed
                                            // Try with the default browser
                                            intent.setPackage(null);
                                            startActivity(intent);
                                        }
                                    } else if (shareInfo.projectSpace) {
                                        AppNavigator.openProjectSpace(BaseDrawerActivity.this);
                                    } else if (shareInfo.isOwner.equals("1")) {
                                        Intent intent = new Intent();
                                        intent.putExtra("fi.id", shareInfo.fileId);
                                        intent.putExtra("fi.display", shareInfo.displayName);
                                        intent.putExtra("fi.isbackup", shareInfo.backupFlag);
                                        intent.putExtra("fi.isReadOnly", shareInfo.readOnly);
                                        FolderFragment folderFragment = FolderFragment.newInstance(intent.getExtras());
                                        AppNavigator.replaceFragment(BaseDrawerActivity.this, folderFragment, false, null);
                                    } else {
                                        BaseDrawerActivity.this.openSettingsTab(0);
                                    }
                                    ASUSWebstorage.cachedValue = null;
                                }
                            });
                            loadShareInfoTask.execute();
                            // These run straight after the task starts and do not wait for its
                            // result, so the first page appears before the share decision.
                            this.handleIntent(null);
                            this.registerReceivers();
                        }
                    } else {
                        boolean openUrl = false;
                        Intent intent = null;
                        Uri uri = null;
                        // Links with "/#/a/" open in a browser using the same package-then-default
                        // fallback as share links.
                        if (ASUSWebstorage.cachedValue.contains("/#/a/")) {
                            uri = Uri.parse(ASUSWebstorage.cachedValue);
                            intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.setPackage("com.android.chrome");
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException ex) {
                                // Chrome is probably not installed
                                // Try with the default browser
                                intent.setPackage(null);
                                startActivity(intent);
                            }
                        } else if (ASUSWebstorage.cachedValue.contains("AppScreen=IAP")) {
                            String packageType = apiConfig.packageAttrs;
                            if (packageType != null) {
                                try {
                                    // The billing screen opens only when packageAttrs starts with
                                    // "0" and has "c" or "C" at index 2. A shorter string throws,
                                    // the exception is swallowed, and the error dialog is shown.
                                    String servicePackageType = packageType.substring(0, 1);
                                    String region = packageType.substring(2, 3);
                                    if (servicePackageType.equals("0") && region.equalsIgnoreCase("c")) {
                                        openUrl = true;
                                    }
                                } catch (Exception e) {
                                }
                            }
                            if (!openUrl) {
                                DialogUtils.showMessageDialog(BaseDrawerActivity.this, getString(R.string.dialog_error), getString(R.string.add_office_document_message));
                            } else {
                                url1 = ASUSWebstorage.cachedValue;
                                // The link's last character becomes the billing "section".
                                // Example: a link ending in "3" passes "3".
                                String type = String.valueOf(url1.charAt(url1.length() - 1));
                                intent = new Intent(BaseDrawerActivity.this, InAppBillingActivity2.class);
                                intent.putExtra("section", type);
                                BaseDrawerActivity.this.startActivity(intent);
                            }
                        }
                        // The cached link is cleared whichever branch ran, including links that
                        // match neither pattern.
                        ASUSWebstorage.cachedValue = null;
                        this.handleIntent(null);
                        this.registerReceivers();
                    }
                } else {
                    this.handleIntent(null);
                    this.registerReceivers();
                }
            }

        }
        // Created only once. The badge sits on the message-center button with the given gravity,
        // margin and background colour.
        if (this.badgeView == null) {
            this.badgeView = new com.jauker.widget.BadgeView(this);
            this.badgeView.setTargetView(this.findViewById(R.id.menu_message_center_btn));
            this.badgeView.setBadgeGravity(21);
            this.badgeView.setBadgeMargin(0, 0, 20, 0);
            this.badgeView.setShadowLayer(0.0F, 0.0F, 0.0F, 0);
            this.badgeView.setBackground(12, ContextCompat.getColor(this, R.color.badge_number_background));
        }
        // setPackage limits delivery of this broadcast to components in this app's own package.
        sendBroadcast(new Intent("com.android.alarmclock.ALARM_ALERT").setPackage(getPackageName()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Releases the long-lived receivers before the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        this.unregisterReceivers();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    /**
     * Cancels any running upload, then opens the page that the new intent names. taskTAG is then
     * blanked before the intent becomes current, so a later handleIntent(null) does not open that
     * page again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        UploadTaskManager.getInstance().cancelUpload();
        this.handleIntent(intent);
        intent.putExtra("taskTAG", "");
        this.setIntent(intent);
        super.onNewIntent(intent);
    }

    /**
     * Forwards each toolbar item to the listener registered for it, doing nothing when that slot
     * is empty. Matched items return true. Examples: all_move_files calls refreshListener
     * (setRefreshListenerFromDrawer), all_remove_files calls backListener (setRemoveListener), and
     * menu_search calls errorCallback (setSearchListener).
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch(menuItem.getItemId()) {
            case R.id.all_copy_files:
                if (this.navigationAction != null) {
                    this.navigationAction.onPrimaryAction();
                }
                return true;
            case R.id.all_delete:
                if (this.deleteSelectedCallback != null) {
                    this.deleteSelectedCallback.onSecondaryAction();
                }
                return true;
            case R.id.all_download_files:
                if (this.openFileAction != null) {
                    this.openFileAction.onDismissed();
                }
                return true;
            case R.id.all_move_files:
                if (this.refreshListener != null) {
                    this.refreshListener.onRefresh();
                }
                return true;
            case R.id.all_remove_files:
                if (this.backListener != null) {
                    this.backListener.onBack();
                }
                return true;
            case R.id.all_select:
                if (this.selectAllListener != null) {
                    this.selectAllListener.onRefresh();
                }
                return true;
            case R.id.all_restore:
                if (this.actionListener != null) {
                    this.actionListener.onAction();
                }
                return true;
            case R.id.download_queue_clear_success_item:
                if (this.accountChangeCallback != null) {
                    this.accountChangeCallback.onAccountChanged();
                }
                return true;
            case R.id.list_view_mode:
                if (this.menuSelectListener != null) {
                    this.menuSelectListener.onMenuSelected(menuItem);
                }
                return true;
            case R.id.menu_all_permanent_delete:
                if (this.cancelListener != null) {
                    this.cancelListener.onCancel();
                }
                // Unlike the other cases, this one breaks out of the switch instead of returning,
                // so the item also reaches super.onOptionsItemSelected.
                break;
            case R.id.menu_muti_select:
                if (this.folderSelectAction != null) {
                    this.folderSelectAction.onMultiSelect();
                }
                return true;
            case R.id.menu_input_sharecode:
                if (this.onActionListener != null) {
                    this.onActionListener.onAction();
                }
                return true;
            case R.id.menu_refresh:
                if (this.refreshListener2 != null) {
                    this.refreshListener2.onRefresh();
                }
                return true;
            case R.id.menu_search:
                if (this.errorCallback != null) {
                    this.errorCallback.onError();
                }
                return true;
            case R.id.menu_sort_by:
                if (this.callbackListener != null) {
                    this.callbackListener.onCallback();
                }
                return true;
            case R.id.message_list_menu_clear_list_item:
                if (this.dismissCallback != null) {
                    this.dismissCallback.onDismiss();
                }
                return true;
            case R.id.message_list_set_all_read_item:
                if (this.cancelCallback != null) {
                    this.cancelCallback.onCancel();
                }
                return true;
            case R.id.toolbar_refresh:
                if (this.completeCallback != null) {
                    this.completeCallback.onComplete();
                }
                return true;
            case R.id.upload_queue_clear_fail_item:
                if (this.refreshCallback != null) {
                    this.refreshCallback.onRefresh();
                }
                return true;
            case R.id.upload_queue_clear_success_item:
                if (this.uploadClearCallback != null) {
                    this.uploadClearCallback.onClear();
                }
                return true;
            case R.id.upload_queue_reload_fail_item:
                if (this.actionListener2 != null) {
                    this.actionListener2.onAction();
                }
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Releases the six receivers registered in onResume. Failures, such as receivers that were
     * never registered, are logged and not thrown.
     */
    @Override
    protected void onPause() {
        super.onPause();

        try {
            this.unregisterReceiver(this.downloadPercentReceiver);
            this.unregisterReceiver(this.downloadResultReceiver);
            this.unregisterReceiver(this.fileOperationReceiver);
            this.unregisterReceiver(this.uploadProgressReceiver);
            this.unregisterReceiver(this.syncReceiver);
            this.unregisterReceiver(this.notificationStatusReceiver);
        } catch (Exception ex) {
            Logger.error(true, TAG, "unregister Receiver error", null);
        }
    }

    public void openDpmHistory() {
        AppNavigator.openDpmHistory(this);
    }

    /**
     * Rebuilds the menu only in multi-select. Otherwise the menu is left as the fragments built
     * it. resetMultiSelect invalidates the menu so this runs again when the mode ends.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (this.multiSelectMode) {
            menu.clear();
            MenuItem menuItemShare;
            SpannableString menuTitle;
            SpannableString menuTitle1;
            SpannableString menuTitle2;
            MenuItem menuItemCopy;
            MenuItem menuItemMove;
            MenuItem menuItemDelete;
            SpannableString menuTitle3;
            int defaultColor = ContextCompat.getColor(this, R.color.list_item_text_color_sub);
            int selectedColor = ContextCompat.getColor(this, R.color.Text);
            // browseType -528 uses the recycle bin menu. There, all_delete carries the
            // permanent-delete title and all_restore the restore title.
            if (this.browseType == -528) {
                this.getMenuInflater().inflate(R.menu.recyclebin_multi_menu, menu);
                menuTitle = new SpannableString(this.getString(R.string.permanent_delete));
                menuTitle1 = new SpannableString(this.getString(R.string.restore));
                if (this.selectedCount <= 0) {
                    menuTitle.setSpan(new ForegroundColorSpan(defaultColor), 0, menuTitle.length(), 0);
                    menuTitle1.setSpan(new ForegroundColorSpan(defaultColor), 0, menuTitle1.length(), 0);
                    menuItemDelete = menu.findItem(R.id.all_delete);
                    menuItemDelete.setTitle(menuTitle).setEnabled(false);
                    menuItemMove = menu.findItem(R.id.all_restore);
                    menuItemMove.setTitle(menuTitle1).setEnabled(false);
                } else {
                    menuTitle.setSpan(new ForegroundColorSpan(selectedColor), 0, menuTitle.length(), 0);
                    menuTitle1.setSpan(new ForegroundColorSpan(selectedColor), 0, menuTitle1.length(), 0);
                    menuItemDelete = menu.findItem(R.id.all_delete);
                    menuItemDelete.setTitle(menuTitle).setEnabled(true);
                    menuItemMove = menu.findItem(R.id.all_restore);
                    menuItemMove.setTitle(menuTitle1).setEnabled(true);
                }
            } else {
                this.getMenuInflater().inflate(R.menu.folder_browse_multi_menu, menu);
                // When opening downloads is disabled in config, the download item is hidden, but
                // its title and enabled state are still set below.
                if (!ConfigResources.isOpenDownloadEnabled(this)) {
                    menu.findItem(R.id.all_download_files).setVisible(false);
                }
                // With nothing selected, every batch item gets the secondary text colour and is
                // disabled. With one or more selected, every item gets the Text colour and is
                // enabled.
                if (this.selectedCount <= 0) {
                    menuTitle1 = coloredString(R.string.file_long_click_download_to, R.color.list_item_text_color_sub);
                    menu.findItem(R.id.all_download_files).setTitle(menuTitle1).setEnabled(false);
                    menuTitle2 = coloredString(R.string.button_copy, R.color.list_item_text_color_sub);
                    menu.findItem(R.id.all_copy_files).setTitle(menuTitle2).setEnabled(false);
                    menuItemCopy = menu.findItem(R.id.all_move_files);
                    menuTitle = coloredString(R.string.btn_move, R.color.list_item_text_color_sub);
                    menuItemCopy.setTitle(menuTitle).setEnabled(false);
                    menuItemShare = menu.findItem(R.id.all_remove_files);
                    menuTitle3 = coloredString(R.string.long_click_delete, R.color.list_item_text_color_sub);
                    menuItemShare.setTitle(menuTitle3).setEnabled(false);
                } else {
                    menuTitle1 = coloredString(R.string.file_long_click_download_to, R.color.Text);
                    menu.findItem(R.id.all_download_files).setTitle(menuTitle1).setEnabled(true);
                    menuTitle2 = coloredString(R.string.button_copy, R.color.Text);
                    menu.findItem(R.id.all_copy_files).setTitle(menuTitle2).setEnabled(true);
                    menuItemCopy = menu.findItem(R.id.all_move_files);
                    menuTitle = coloredString(R.string.btn_move, R.color.Text);
                    menuItemCopy.setTitle(menuTitle).setEnabled(true);
                    menuItemShare = menu.findItem(R.id.all_remove_files);
                    menuTitle3 = coloredString(R.string.long_click_delete, R.color.Text);
                    menuItemShare.setTitle(menuTitle3).setEnabled(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * refreshState runs before the receivers are registered. The receivers are created in
     * registerReceivers, and a failure to register is logged.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.refreshState();

        try {
            this.registerAppReceiver(this.downloadPercentReceiver, this.downloadPercentFilter);
            this.registerAppReceiver(this.downloadResultReceiver, this.offlinePercentFilter);
            this.registerAppReceiver(this.fileOperationReceiver, this.uploadServiceFilter);
            this.registerAppReceiver(this.uploadProgressReceiver, this.uploadPercentFilter);
            this.registerAppReceiver(this.syncReceiver, this.connectivityFilter);
            this.registerAppReceiver(this.notificationStatusReceiver, this.fileOptimizationFilter);
        } catch (Exception ex) {
            Logger.error(true, TAG, "register Receiver error", null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Records whether the app went to the background, which the next refreshState uses to
        // decide on the unlock screen.
        this.updateBackgroundState();
    }

    public void setRefreshListenerFromDrawer(RefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setRemoveListener(BackListener removeListener) {
        this.backListener = removeListener;
    }

    public void setRestoreListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setUploadFailListener(RefreshCallback refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    public void setDownloadClearListener(AccountChangeCallback accountChangeCallback) {
        this.accountChangeCallback = accountChangeCallback;
    }

    /**
     * The share-collection menu entry runs a LoginTask with config "0" rather than opening a
     * fragment directly.
     */
    public void shareCollectionBtFunction(View view) {
        (new LoginTask(this, ASUSWebstorage.getApiConfig("0"), true, true)).executeOn(null, null);
    }

    public void setUploadClearListener(UploadClearCallback uploadClearListener) {
        this.uploadClearCallback = uploadClearListener;
    }

    public void setMultiSelectListener(FolderSelectAction multiSelectListener) {
        this.folderSelectAction = multiSelectListener;
    }

    /**
     * Leaves multi-select: it restores the normal navigation icon from the stored badge count and
     * invalidates the options menu so that onPrepareOptionsMenu drops the batch actions.
     */
    public void resetMultiSelect() {
        this.multiSelectMode = false;
        this.updateNavigationIcon(AppPreferences.getBadgeNum(this));
        this.supportInvalidateOptionsMenu();
    }

    public void openDownloadDialog(FileEntry fileEntry, String tag, boolean flag) {
        // Passes the entry and tag on to AppNavigator.openFolder with fixed values -1, false and
        // false.
        AppNavigator.openFolder(this, fileEntry, -1, false, false, tag, flag);
    }

    public void setUploadReloadListener(ActionListener2 actionListener) {
        this.actionListener2 = actionListener;
    }

    public void setRefreshMenuListener(RefreshListener2 refreshMenuListener) {
        this.refreshListener2 = refreshMenuListener;
    }

    public void setSortListener(CallbackListener sortListener) {
        this.callbackListener = sortListener;
    }


}
