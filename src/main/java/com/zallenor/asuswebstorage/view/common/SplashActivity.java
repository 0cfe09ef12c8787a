/*
 * Startup screen that prepares the session and then routes the user onward. onCreate loads the API
 * configuration for "0" and turns off photo and video auto-upload when storage permissions are
 * missing. It then resets the session and either stops at a root-detection or relogin dialog, or
 * calls continueStartup, at once or after a one-second delay. continueStartup runs
 * handleStartIntent, which checks the login result, may build a drawer intent for the quick-upload
 * folder, and then either runs the login task through initDeviceAndVersion or opens the login
 * screen. onActivityResult re-enters initDeviceAndVersion when the login screen returns result 1.
 */
package com.zallenor.asuswebstorage.view.common;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AppSession;
import com.zallenor.asuswebstorage.database.AwsAccountStore;
import com.zallenor.asuswebstorage.database.SettingRepository;
import com.zallenor.asuswebstorage.data.records.AccountSettings;
import com.zallenor.asuswebstorage.task.ApiTask;
import com.zallenor.asuswebstorage.task.LoginTask3;
import com.zallenor.asuswebstorage.task.SyncFolderTask;
import com.zallenor.asuswebstorage.task.SetAccessLogTask;
import com.zallenor.asuswebstorage.utility.AppNavigator;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.utility.Crypto;
import com.zallenor.asuswebstorage.utility.DeviceIdentifier;
import com.zallenor.asuswebstorage.utility.DeviceSecurityUtil;
import com.zallenor.asuswebstorage.utility.LinkUtils;
import com.zallenor.asuswebstorage.utility.ServiceConfigUtil;
import com.zallenor.asuswebstorage.view.component.DialogUtils;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;

import java.util.HashMap;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;

public class SplashActivity extends AppCompatActivity
{
    //region -- field --
    private ApiConfig apiConfig = null;
    /**
     * Built by handleStartIntent only when the start code is 35 and the account has a positive
     * quick-upload folder; otherwise it stays null.
     */
    private Intent drawerIntent = null;
    /**
     * Request code matched in onActivityResult; results for any other request code finish the
     * activity.
     */
    private final int loginRequestCode = 20;
    /**
     * Holds the "startIntent" extra, or -1 when the extra is absent.
     */
    private int startIntentCode = -1;

    /** The quick-upload folder that the memo widget's logo opens once signed in, or null. */
    public Intent getDrawerIntent() {
        return drawerIntent;
    }
    //endregion

    //region -- permission --
    private boolean hasStoragePermissions()
    {
        int write = ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int read = ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
        return write == PackageManager.PERMISSION_GRANTED && read == PackageManager.PERMISSION_GRANTED;
    }
    //endregion

    //region -- logic --

    /**
     * 初始化 Device ID 和版本資訊（需外部儲存權限）
     */
    private void initDeviceAndVersion() {
        // 1. 設定 Device ID：優先使用已儲存的值，否則在有儲存權限時重新取得
        String deviceId;
        // A stored id wins: it is decrypted with Build.BRAND as the first argument, and no new id
        // is resolved. When none is stored and either storage permission is missing,
        // ApiCookies.deviceId is left unchanged.
        if (!AppPreferences.getDeviceId(this).equals("")) {
            deviceId = new Crypto().decrypt(Build.BRAND, AppPreferences.getDeviceId(this));
            ApiCookies.deviceId = deviceId;
        } else if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            deviceId = new DeviceIdentifier(this).resolveDeviceId();
            ApiCookies.deviceId = deviceId;
        }

        // 2. 建立 LoginTask3
        ApiTask apiTask = new LoginTask3(this, false);

        // 3. 設定 App 版本號
        try {
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getApplicationInfo().packageName, 0);
            ASUSWebstorage.appVersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // 4. 觸發背景任務
        apiTask.executeOn(null, null);
    }

    /**
     * 依啟動來源決定導頁（Quick Upload、Drawer、Login 等）
     */
    private void handleStartIntent() {
        // Read from the current intent, which onNewIntent replaces.
        startIntentCode = getIntent().getIntExtra("startIntent", -1);
        // All routing below happens only when checkLoginResult accepts the intent extras;
        // otherwise this method does nothing more.
        if (ServiceConfigUtil.checkLoginResult(SplashActivity.this, getIntent().getExtras())) {
            if (startIntentCode == 35) {
                // Starts at -999 so that, without a usable user id, the positive-id check below
                // fails and no drawer intent is built.
                long defaultUploadFolder = -999L;
                String searchKeyword = getString(R.string.upload_folder);
                if (apiConfig != null && apiConfig.userid != null && apiConfig.userid.trim().length() > 0) {
                    final AccountSettings accountSettings = ASUSWebstorage.getOrCreateAccount(apiConfig.userid);
                    defaultUploadFolder = accountSettings.quickUploadFolder;
                    // A blank saved keyword falls back to the upload_folder string; for example, "
                    // " trims to length 0 and is ignored.
                    if (accountSettings.searchKeyword != null && accountSettings.searchKeyword.trim().length() > 0) {
                        searchKeyword = accountSettings.searchKeyword;
                    }
                }
                if (defaultUploadFolder > 0) {
                    // All extras are strings: folder id 12 is sent as "12", with the keyword as
                    // display text and "0" for isbackup.
                    drawerIntent = new Intent();
                    drawerIntent.setClass(this, BaseDrawerActivity.class);
                    drawerIntent.putExtra("fi.id", String.valueOf(defaultUploadFolder));
                    drawerIntent.putExtra("fi.display", searchKeyword);
                    drawerIntent.putExtra("fi.isbackup", "0");
                    drawerIntent.putExtra("taskTAG", SyncFolderTask.TAG);
                    drawerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
            }

            // NO_ANIMATION is added to any drawer intent that was built, on top of CLEAR_TOP.
            if (drawerIntent != null) {
                drawerIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            }

            // In the first clause, an OpenID, OIDC or SSO login counts only when AwsAccountStore
            // knows the user id.
            boolean isDereivedAccount = ConfigResources.isOpenIdUsed(this)
                    || AppPreferences.isLoginByOidc(this)
                    || AppPreferences.isSsoLoginSuccess(this);
            isDereivedAccount = isDereivedAccount && apiConfig.userid != null
                    && AwsAccountStore.getAccount(this, apiConfig.userid) != null;

            // Any non-empty user id also makes this true; for example, with no SSO flags and
            // userid "abc" it is true. Login is opened only when neither condition holds.
            isDereivedAccount = isDereivedAccount
                    || (apiConfig.userid != null && apiConfig.userid.length() > 0);

            if (isDereivedAccount) {
                initDeviceAndVersion();
            } else {
                AppNavigator.openLogin(SplashActivity.this);
            }
        }
    }
    //endregion

    //region -- Lifecycle --

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ((TextView) findViewById(R.id.textView)).setTextColor(ContextCompat.getColor(this, R.color.color_primary));
        this.findViewById(R.id.textView).setVisibility(View.GONE);

        this.apiConfig = ASUSWebstorage.getApiConfig("0");

        // 沒有儲存權限時，關閉照片 / 影片自動上傳
        if (!hasStoragePermissions()) {
            if (apiConfig != null) {
                final AccountSettings accountSettings = ASUSWebstorage.getOrCreateAccount(apiConfig.userid);

                // Settings are rewritten and auto upload is stopped only when at least one of the
                // two flags is positive; otherwise nothing changes.
                if (accountSettings != null && (accountSettings.autoUploadPhoto > 0
                        || accountSettings.autoUploadVideo > 0)) {
                    accountSettings.photoUploadFolder = -999L;
                    accountSettings.autoUploadPhoto = 0;
                    accountSettings.autoUploadVideo = 0;

                    // 更新 AccountSettings
                    SettingRepository.saveSetting(this, accountSettings);

                    ASUSWebstorage.stopAutoUpload();
                }
            }
        }

        ASUSWebstorage.loadCurrentSession();

        if (ASUSWebstorage.isLanguageChanged()) {
            ASUSWebstorage.createNotificationChannels(true, true, true, true);
        }

        ASUSWebstorage.fileOpened = true;
        // 清除舊 Session
        AppSession.getInstance().logout();

        // On a rooted device with the check enabled, only the warning is shown; its button
        // finishes the activity, and startup never continues.
        if (ConfigResources.isRootCheckEnabled(this) && DeviceSecurityUtil.isDeviceRooted(this)) {
            DialogUtils.showAlertDialog(SplashActivity.this, getString(R.string.dialog_warning),
                    getString(R.string.security_forbid_message),
                    (dialog, which) -> onSecurityWarningDismissed(dialog, which));
        } else {
            if (ASUSWebstorage.isDbRemoved) {
                // The dialog cannot be dismissed by a touch outside or by back, so the only way
                // forward is its button, which clears isDbRemoved and continues startup.
                Dialog d = DialogUtils.showAlertDialog(SplashActivity.this, getString(R.string.dialog_warning),
                        getString(R.string.captcha_require_relogin),
                        (dialog, which) -> onCaptchaReloginConfirmed(dialog, which));
                d.setCanceledOnTouchOutside(false);
                d.setCancelable(false);
            } else {
                Intent ssoTokenIntent = getIntent();
                String ssoTokenAction = ssoTokenIntent.getAction();
                Uri ssoTokenUri = ssoTokenIntent.getData();

                // A VIEW intent with a URI is cached whole in cachedValue. An access log is sent
                // only when its query has a non-empty AppScreen value, passing that value and ctp.
                if (ssoTokenAction != null && ssoTokenAction.equals(Intent.ACTION_VIEW) && ssoTokenUri != null) {
                    ASUSWebstorage.cachedValue = ssoTokenUri.toString();

                    HashMap<String, String> result = LinkUtils.parseQuery(ssoTokenUri.getEncodedQuery());
                    if (result != null && result.size() > 0) {
                        if (!LinkUtils.isNullOrEmpty(result.get("AppScreen"))) {
                            new SetAccessLogTask(SplashActivity.this, apiConfig.userid, apiConfig,
                                    "/EmailClick/OpenApp/", result.get("AppScreen"), true, result.get("ctp")).execute();
                        }
                    }
                }

                // A "result" extra of 1 continues at once; any other or missing value posts
                // continueStartup with a 1000 ms delay.
                if (getIntent() != null && getIntent().getIntExtra("result", -1) == 1) {
                    continueStartup();
                } else {
                    new Handler().postDelayed(() -> continueStartup(), 1000);
                }
            }
        }

    }

    //endregion

    //region -- Overrides --

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls, including those in
        // handleStartIntent, read the newest extras.
        setIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 20 with result 1 reinitialises and stays open; 20 with result 3 finishes; 20
        // with any other result stays open; any other request code finishes.
        if (requestCode == loginRequestCode) {
            if (resultCode == 1) {
                initDeviceAndVersion();
                return;
            }
            if (resultCode != 3) {
                return;
            }
        }
        finish();
    }
    //endregion

    //region -- Interface Callback --

    private void onSecurityWarningDismissed(DialogInterface dialog, int which) {
        finish();
    }

    private void onCaptchaReloginConfirmed(DialogInterface dialog, int which) {
        // Cleared before continuing, so the relogin warning is not shown again while the flag
        // stays false.
        ASUSWebstorage.isDbRemoved = false;
        continueStartup();
    }
    //endregion

    //region -- Flow --
    private void continueStartup() {
        handleStartIntent();
    }
    //endregion
}
