/*
 * Shows the account settings screen and carries out what its rows ask for: opening sub-screens,
 * switching the PIN lock and offline download, clearing the cache, opening help links and logging
 * out. onCreate loads the API config for "0", then either builds the screen through
 * initContentView or, when a PIN is stored and the caller was not 1001, sends a package-only
 * broadcast and opens the login screen instead. initContentView binds every view to one of the
 * listener fields, and those listeners call the private helpers further down. The apiConfig field
 * set in onCreate feeds every helper, callingActivity links onCreate to onActivityResult, and
 * needsRefresh links onStop to onResume.
 */
package com.zallenor.asuswebstorage.view.common;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.asus.userprivatestorage.R;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.task.ClearCacheTask;
import com.zallenor.asuswebstorage.task.ReleaseTokenTask;
import com.zallenor.asuswebstorage.settings.SettingsKeys;
import com.zallenor.asuswebstorage.utility.AppNavigator;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.AppProcessUtil;
import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.utility.AccountUtil;
import com.zallenor.asuswebstorage.utility.FileSizeUtils;
import com.zallenor.asuswebstorage.utility.LinkUtils;
import com.zallenor.asuswebstorage.data.records.DisplaySettings;
import com.zallenor.asuswebstorage.database.LocalSettingHelper;
import com.zallenor.asuswebstorage.view.component.AlertDialogHelper;
import com.zallenor.asuswebstorage.view.component.DialogUtils;
import util.bytes.Base64Util;

import java.io.File;
import java.io.UnsupportedEncodingException;

import net.obmevia.aws.api.ApiConfig;
import com.zallenor.asuswebstorage.data.records.AccountSettings;

public class SettingActivity extends BaseToolbarActivity {
    public static final String TAG = SettingActivity.class.getSimpleName();
    private ApiConfig apiConfig;
    private AccountSettings accountInfo;
    /**
     * Byte total of the storage directory, recomputed by refreshCacheInfo each time it runs.
     */
    private long cacheSize = 0;
    private String cacheSizeText;
    /**
     * Version name up to its last dot, shown in the version row; it stays null when the version
     * name is null or blank.
     */
    private String fileBaseName;
    /**
     * Dialog created in initContentView and used by confirmLogout; performLogout dismisses it
     * before logging out.
     */
    private AlertDialogHelper progressDialog;
    /**
     * Set in onStop when the app has gone to the background, and read and cleared in onResume to
     * decide whether to send the user back to login.
     */
    private boolean needsRefresh = false;
    /**
     * Value of the "calling_activity" extra; 1001 lets the screen open without the PIN check and
     * keeps it open when the PIN screen returns -5.
     */
    private int callingActivity = 0;
    /**
     * Mirror of the stored offline-download preference, so the click handler can flip it without
     * reading storage again.
     */
    private boolean offlineDownloadEnabled;

    private ImageView avatarView;
    private TextView accountIdView;
    private TextView clearCacheTitle;
    private TextView versionTitle;
    private Button clearCacheButton;
    private ImageButton goAccountButton;
    private SwitchCompat pinCodeSwitch;
    private View cameraUploadView;
    private TextView closeText;
    private ImageView arrowIcon;
    private SwitchCompat offlineSwitch;
    private AppCompatButton logoutButton;
    private AppCompatTextView supportTitle;
    private ConstraintLayout supportLayout;
    private AppCompatTextView supportLink;
    private AppCompatTextView contactLink;
    private AppCompatTextView darkModeLabel;
    private AppCompatTextView darkModeValue;
    private AppCompatImageView darkModeArrow;
    private View darkModeDivider;
    /**
     * Handles the camera-upload row and the offline switch; the three upload-row views all open
     * the same upload settings screen.
     */
    private View.OnClickListener settingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.tvCameraUpload:
                case R.id.tvClose:
                case R.id.ivArrow:
                    Intent intent = new Intent(SettingActivity.this, SettingUploadActivity.class);
                    startActivity(intent);

                    break;
                case R.id.swOffline:
                    // Flips the cached value, stores it in the "aws" preferences and sets the
                    // switch to match, so the switch, the field and storage stay in agreement
                    // after each click.
                    offlineDownloadEnabled = !offlineDownloadEnabled;
                    AppPreferences prefs = new AppPreferences(SettingActivity.this, "aws");
                    prefs.saveBoolean("wifi_offline_download", offlineDownloadEnabled);
                    offlineSwitch.setChecked(offlineDownloadEnabled);
                    break;
            }


        }
    };
    /**
     * The label, value text and arrow of the theme row all open the theme picker.
     */
    private View.OnClickListener darkModeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvDark:
                case R.id.tvCloseDark:
                case R.id.ivArrowDark:
                    Intent intent = new Intent(SettingActivity.this, ThemeActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };
    private View.OnClickListener logoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btnLogout) {
                confirmLogout();
            }
        }
    };
    /**
     * Both support-center links share this listener; openSupportLink tells them apart by view id.
     */
    private final View.OnClickListener supportClickListener = v -> openSupportLink(v);

    /**
     * Back navigation in the toolbar simply closes this screen.
     */
    private NavigationListener backListener = () -> {
        finish();
    };

    private CompoundButton.OnCheckedChangeListener pinCodeChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only a change made by the user's own touch on a visible switch opens the PIN screen;
            // the setChecked calls in initContentView and onActivityResult do not, because the
            // switch is not pressed then.
            if (buttonView.isPressed() && buttonView.isShown()) {
                Intent intent = new Intent(SettingActivity.this, PinCodeActivity.class);
                // The switch has already changed when this runs, so a checked switch sends status
                // -1 and an unchecked one sends -4; the result comes back to onActivityResult
                // under request code 9999.
                intent.putExtra("status", (pinCodeSwitch.isChecked()) ? -1 : -4);
                startActivityForResult(intent, 9999);
            }
        }
    };


    private View.OnClickListener accountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.clear_cache_btn:
                case R.id.clear_cache_title:
                    // The clear task starts only when the storage directory exists; it gets the
                    // cache title view so it can update the size text.
                    if (ASUSWebstorage.storageDir.exists()) {
                        new ClearCacheTask(SettingActivity.this, clearCacheTitle).executeOn(null, null);
                    }
                    break;
                case R.id.account_area:
                case R.id.go_account_page:
                    startActivity(new Intent(SettingActivity.this, SettingAccountActivity.class));
                    break;
            }

        }
    };

    /**
     * Removes the stored account file from a fixed folder under the external storage root, and
     * only when external storage is mounted; if it is not mounted, file stays null and nothing
     * happens. Any exception is printed and swallowed, so logout goes on even if the delete fails.
     */
    private void deleteAccountFile(){
        File file = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cloudsync/storage/" + "account.info";
            file = new File(filePath);

        }
        try {
            if(file != null){
                if (file.exists()) {
                    boolean isDelete = file.delete();
                    if(isDelete){
                        Log.d("SettingAccountActivity", "isDelete" + isDelete);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the avatar URL from the web relay host, the token and a Base64 block of account
     * parameters, then loads it with Glide as a circle. If the encoding throws, url stays null and
     * Glide shows the fallback user icon. The disk and memory caches are both skipped, so the
     * avatar is requested again each time the screen is built.
     */
    protected void loadAvatar(ImageView imageview){

        String url = null;
        try {
            url = "https://"+apiConfig.getWebRelay()+"/webrelay/getuseravatar/"+apiConfig.getToken()+"/"+ Base64Util.encode("ac="+apiConfig.accountid+",st=0,pv="+"1","UTF-8")+".jpg?dis="+ ASUSWebstorage.getProductSid()+"&ecd=1&fue=0";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        com.bumptech.glide.Glide
                .with(this)
                .load(url)
                .error(R.drawable.icon_user)
                .fallback(R.drawable.icon_user)
                .placeholder(R.drawable.icon_user)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(imageview);
    }

    /**
     * Reads the theme mode before resetAppState and writes it back afterwards, so the user's theme
     * choice is the same after logout whatever the reset does to preferences. Mode 0 maps to
     * following the system, 1 to light, and any other value to dark; for example a stored 2 gives
     * MODE_NIGHT_YES.
     */
    private void performLogout(View view) {
        progressDialog.dismiss();
        int mode = AppPreferences.getThemeMode(this);
        // Starts releasing the token in the background, without waiting for it, before the local
        // account data is cleared.
        new ReleaseTokenTask(apiConfig).executeOn(null, null);
        deleteAccountFile();
        ASUSWebstorage.resetAppState(this);
        int targetMode;
        if (mode == 0) {
            targetMode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
        } else if (mode == 1) {
            targetMode = AppCompatDelegate.MODE_NIGHT_NO;
        } else {
            targetMode = AppCompatDelegate.MODE_NIGHT_YES;
        }
        AppCompatDelegate.setDefaultNightMode(targetMode);
        AppPreferences prefs = new AppPreferences(this, "aws");
        prefs.saveInt("theme_mode", mode);
        finish();
    }
    /**
     * Builds the whole screen. It runs from onCreate and again when the PIN screen returns 1, so
     * each run fetches the views again and sets their listeners again.
     */
    private void initContentView() {

        progressDialog = new AlertDialogHelper(this);
        setNavigationListener(backListener);
        accountInfo = ASUSWebstorage.getOrCreateAccount(apiConfig.userid);

        avatarView = findViewById(R.id.iv_account_photo);
        loadAvatar(avatarView);

        accountIdView = findViewById(R.id.account_id);
        // Shows the nickname when it is non-null and not empty, and the user id otherwise.
        accountIdView.setText(apiConfig.nickname != null &&  !apiConfig.nickname.equals("") ? apiConfig.nickname : apiConfig.userid);

        findViewById(R.id.account_area).setOnClickListener(accountClickListener);
        goAccountButton = findViewById(R.id.go_account_page);
        goAccountButton.setOnClickListener(accountClickListener);

        pinCodeSwitch = findViewById(R.id.pin_code_switch);
        // The switch is on when a value is stored under the password key for this user; it is set
        // before the listener is attached, so this first state change cannot open the PIN screen.
        pinCodeSwitch.setChecked(!LinkUtils.isNullOrEmpty(AccountUtil.getDefaultFolder(this, apiConfig.userid, SettingsKeys.passwordKey)));
        pinCodeSwitch.setOnCheckedChangeListener(pinCodeChangeListener);

        clearCacheButton = findViewById(R.id.clear_cache_btn);
        clearCacheButton.setOnClickListener(accountClickListener);
        clearCacheTitle = findViewById(R.id.clear_cache_title);
        clearCacheTitle.setOnClickListener(accountClickListener);
        versionTitle = findViewById(R.id.more_version_title);
        // Called only after clearCacheTitle and versionTitle are found, because it writes into
        // both.
        refreshCacheInfo();
        cameraUploadView = findViewById(R.id.tvCameraUpload);
        closeText = findViewById(R.id.tvClose);
        arrowIcon = findViewById(R.id.ivArrow);
        offlineSwitch = findViewById(R.id.swOffline);
        logoutButton = findViewById(R.id.btnLogout);
        darkModeLabel = findViewById(R.id.tvDark);
        darkModeValue = findViewById(R.id.tvCloseDark);
        darkModeArrow = findViewById(R.id.ivArrowDark);
        darkModeDivider = findViewById(R.id.viewDark);
        findViewById(R.id.external_link_area).setVisibility(View.GONE);
        // In project mode the video and feedback buttons are hidden.
        if (ConfigResources.isProjectMode(this)) {
            Button webAppVideo = findViewById(R.id.present_video);
            webAppVideo.setVisibility(View.GONE);
            Button feedBack = findViewById(R.id.present_feedback);
            feedBack.setVisibility(View.GONE);
        }
        arrowIcon.setOnClickListener(settingsClickListener);
        cameraUploadView.setOnClickListener(settingsClickListener);
        closeText.setOnClickListener(settingsClickListener);

        darkModeLabel.setOnClickListener(darkModeClickListener);
        darkModeValue.setOnClickListener(darkModeClickListener);
        darkModeArrow.setOnClickListener(darkModeClickListener);

        offlineDownloadEnabled = AppPreferences.isWifiOfflineDownload(this); //離線下載開關預設值
        offlineSwitch.setChecked(offlineDownloadEnabled);
        // A click listener, not a checked-change listener, so only user taps reach the handler
        // that saves the preference.
        offlineSwitch.setOnClickListener(settingsClickListener);

        supportTitle = findViewById(R.id.tvSupportTitle);
        supportLayout = findViewById(R.id.clSupport);
        logoutButton.setOnClickListener(logoutClickListener);
        // The support links get listeners only when the support center is shown, so supportLink
        // and contactLink stay null otherwise.
        if (ConfigResources.isSupportCenterShown(this)) {
            supportTitle.setVisibility(View.VISIBLE);
            supportLayout.setVisibility(View.VISIBLE);
            supportLink = findViewById(R.id.tvSupport);
            supportLink.setOnClickListener(supportClickListener);
            contactLink = findViewById(R.id.tvContact);
            contactLink.setOnClickListener(supportClickListener);
        } else {
            supportTitle.setVisibility(View.GONE);
            supportLayout.setVisibility(View.GONE);
        }

        // The theme row is shown only on Android Q and later; its value text follows the same 0, 1
        // and other mapping that performLogout uses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            darkModeLabel.setVisibility(View.VISIBLE);
            darkModeValue.setVisibility(View.VISIBLE);
            darkModeArrow.setVisibility(View.VISIBLE);
            darkModeDivider.setVisibility(View.VISIBLE);

            int darkModePosition = AppPreferences.getThemeMode(this);

            if (darkModePosition == 0){
                darkModeValue.setText(getString(R.string.setting_darkmode_default));
            }else if (darkModePosition == 1){
                darkModeValue.setText(getString(R.string.setting_darkmode_light));
            }else{
                darkModeValue.setText(getString(R.string.setting_darkmode_dark));
            }
        }else{
            darkModeLabel.setVisibility(View.GONE);
            darkModeValue.setVisibility(View.GONE);
            darkModeArrow.setVisibility(View.GONE);
            darkModeDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Adds up file lengths by walking subfolders recursively; for example a folder with a 100-byte
     * file and a subfolder holding a 50-byte file gives 150. A missing folder, or one that
     * listFiles returns null for, counts as 0.
     */
    private long calculateFileSize(File dir) {
        if (dir.exists()) {
            long result = 0;
            File[] fileList = dir.listFiles();

            if (fileList == null)
                return result;

            for (int i = 0; i < fileList.length; i++) {
                // Recursive call if it's a directory
                if (fileList[i].isDirectory()) {
                    result += calculateFileSize(fileList[i]);
                } else {
                    result += fileList[i].length();
                }

            }
            return result;
        }
        return 0;

    }


    /**
     * The support link picks its address by the first locale's language: "zh" gets the Chinese
     * resource and anything else keeps the English one. If no app can open the link, an error
     * dialog is shown instead of crashing.
     */
    private void openSupportLink(View view) {
        if (view.getId() == R.id.tvSupport) {
            String url = null;
            String language;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                language = getResources().getConfiguration().getLocales().get(0).getLanguage();
            } else {
                language = getResources().getConfiguration().locale.getLanguage();
            }

            url = getResources().getString(R.string.support_en);
            if (language.equals("zh_CN") || language.equals("zh_TW") || language.equals("zh")) {
                url = getResources().getString(R.string.support_zh);
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                DialogUtils.showMessageDialog(this, getString(R.string.dialog_error), getString(R.string.cannot_open_file_format_message));
            }
        } else if(view.getId() == R.id.tvContact) {
            String url = getResources().getString(R.string.contact_us);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                DialogUtils.showMessageDialog(this, getString(R.string.dialog_error), getString(R.string.cannot_open_file_format_message));
            }
        }
    }

    private void confirmLogout() {
        // performLogout runs only from the dialog's confirm callback, so logout always needs a tap
        // on confirm.
        progressDialog.showConfirm(getString(R.string.logout_confirm), v -> {

            performLogout(v);
        });
        progressDialog.show();
    }


    private void refreshCacheInfo() {
        cacheSize = calculateFileSize(ASUSWebstorage.storageDir);
        // An empty or missing directory shows "0 MB" instead of calling the formatter with 0.
        cacheSizeText = cacheSize > 0 ? FileSizeUtils.formatFileSize(cacheSize) : "0 MB";
        cacheSizeText = getString(R.string.present_cache) + " " + cacheSizeText;
        clearCacheTitle.setText(cacheSizeText);
        String appVersion = ASUSWebstorage.appVersionName;
        if (appVersion != null && appVersion.trim().length() > 0) {
            // Cuts the version name at its last dot, so "3.2.1" becomes "3.2", and the row then
            // reads "3.2 (code)".
            fileBaseName = appVersion.substring(0, appVersion.lastIndexOf("."));
        }

        versionTitle.setText(fileBaseName + " (" + ASUSWebstorage.appVersionCode + ")");

    }

    /**
     * Opens the feedback forum in a browser, and shows the error dialog when no app can handle the
     * link.
     */
    public void feedBackFunction(View view) {
        Uri uri = Uri.parse("http://forum.cloudsync.example");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DialogUtils.showMessageDialog(this, getString(R.string.dialog_error), getString(R.string.cannot_open_file_format_message));
        }
    }

    /**
     * Shows the bundled licence text in a dialog; any error reading the asset is printed and no
     * dialog appears.
     */
    public void licenceFunction(View view) {
        try {
            DialogUtils.showMessageDialog(this, getString(R.string.setting_open_source_license), ASUSWebstorage.readAssetFile("licence.txt"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results of the PIN screen started by pinCodeChangeListener: 1 rebuilds the screen, -5
        // closes it unless it was opened by 1001 (then the switch is set again from stored data),
        // and 2 closes every activity in the task.
        if (requestCode == 9999) {
            switch (resultCode) {
                case 1:
                    initContentView();
                    break;
                case -5: {
                    if (this.callingActivity != 1001)
                        finish();
                    else {
                        pinCodeSwitch.setChecked(!LinkUtils.isNullOrEmpty(AccountUtil.getDefaultFolder(this, apiConfig.userid, SettingsKeys.passwordKey)));
                    }

                    break;
                }
                case 2: {
                    androidx.core.app.ActivityCompat.finishAffinity(this);
                    break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        getSupportActionBar().setTitle(R.string.tab_seeting_butt);
        apiConfig = ASUSWebstorage.getApiConfig("0");
        // A missing config or empty user id restarts the app only when isSessionInvalid agrees.
        if (apiConfig == null || LinkUtils.isNullOrEmpty(apiConfig.userid)) {
            if (ASUSWebstorage.isSessionInvalid(apiConfig)) {
                AppNavigator.restartApp(this);
                return;
            }
        }

        this.callingActivity = this.getIntent().getIntExtra("calling_activity", 0);
        // The screen is built directly when the caller is 1001 or no PIN is stored for this user;
        // otherwise the broadcast goes out limited to this package and the login screen opens, and
        // initContentView never runs.
        if (this.callingActivity == 1001 || LinkUtils.isNullOrEmpty(AccountUtil.getDefaultFolder(this, apiConfig.userid, SettingsKeys.passwordKey))) {
            initContentView();
        } else {
            Intent intent1 = new Intent("com.zallenor.asuswebstorage.view.common.SettingActivity");
            intent1.setPackage(this.getPackageName());
            intent1.putExtra("ChangePreIsBackgroundValue", false);
            this.sendBroadcast(intent1);

            AppNavigator.openLogin(this);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saves the shared session display settings each time the screen pauses, when there are
        // any.
        DisplaySettings settings = ASUSWebstorage.sessionInfo;
        if (settings != null) {
            LocalSettingHelper.saveSetting(this, settings);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();


        // Opening a file is not treated as going to the background, so the refresh flag is cleared
        // along with the fileOpened marker.
        if (ASUSWebstorage.fileOpened) {
            this.needsRefresh = false;
            ASUSWebstorage.fileOpened = false;
        }
        // Back from the background with a session present, the user goes through login again; the
        // flag is then cleared either way.
        if (AccountUtil.hasSession(this)) {
            if (this.needsRefresh) {
                AppNavigator.openLogin(this);

            }
        }

        this.needsRefresh = false;

        // Stops here when initContentView never ran, for example when onCreate sent the user to
        // login.
        if (accountInfo == null || closeText == null) {
            return;
        }
        // The upload row shows the enabled label when automatic photo upload is on, and the closed
        // label otherwise.
        if (accountInfo.autoUploadPhoto > 0) {
            closeText.setText(getString(R.string.btn_enable_function));
        } else {
            closeText.setText(getString(R.string.app_close));
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // A true flag that onResume never cleared is cleared here; otherwise it becomes true when
        // the app itself is in the background.
        needsRefresh = needsRefresh ? false : AppProcessUtil.isActivityInBackground(this);
    }

    /**
     * Opens the tutorial clips page in a browser, and shows the error dialog when no app can open
     * it.
     */
    public void watchAWSVideo(View view) {
        Uri uri = Uri.parse("https://www.cloudsync.example/navigate/clips/?n=0");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DialogUtils.showMessageDialog(this, getString(R.string.dialog_error), getString(R.string.cannot_open_file_format_message));
        }
    }
}
