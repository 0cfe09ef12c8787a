/*
 * Screen for configuring automatic camera upload: which media to back up, whether mobile data may
 * be used, a Wi‑Fi restriction and how often to check. loadSettings decodes the stored numeric
 * mode into the photoBackup, videoBackup and mobileData flags and snapshots the starting values.
 * initViews then mirrors these flags onto the widgets. Clicks flip the flags and call
 * updateSaveVisibility, which compares them with the snapshot. The open button requests storage
 * permissions, and onGranted encodes the flags back into a mode, saves it and starts uploading,
 * while the close button turns the mode back to 0.
 */
package com.zallenor.asuswebstorage.view.common;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.data.records.AccountSettings;
import com.zallenor.asuswebstorage.database.SettingRepository;
import com.zallenor.asuswebstorage.databinding.ActivitySettingUploadBinding;
import com.zallenor.asuswebstorage.databinding.AutoUploadTimeBinding;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.PermissionRequester;
import com.zallenor.asuswebstorage.view.component.AlertDialogHelper;
import com.zallenor.asuswebstorage.view.component.DialogUtils;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import java.util.HashMap;

import net.obmevia.aws.api.ApiConfig;

public final class SettingUploadActivity extends AppCompatActivity implements View.OnClickListener, PermissionRequester.PermissionCallback {

    private ActivitySettingUploadBinding binding;
    private AccountSettings accountSetting;
    private PermissionRequester permissionUtil;
    private AppPreferences prefsUtil;
    private ApiConfig apiConfig;
    /**
     * Maps the four supported check intervals in minutes (5, 30, 60, 1440) to their display
     * labels; filled in loadSettings.
     */
    private HashMap<Integer, String> timeLabels;

    /**
     * Working flags edited by the UI; photoBackup and mobileData default to true, matching what
     * loadSettings sets for mode 0.
     */
    private boolean videoBackup;
    private boolean photoBackup = true;
    private boolean mobileData = true;
    private boolean wifiLimit;
    private int selectedMinutes;
    /**
     * Snapshot of mode, Wi‑Fi limit and interval taken at load, used to tell whether the user has
     * changed anything since opening the screen.
     */
    private int initialUploadMode;
    private boolean initialWifiLimit;
    private int initialUploadTime;
    /**
     * Set by updateSaveVisibility on any edit, even one that restores the original value;
     * onBackPressed then asks for confirmation before leaving.
     */
    private boolean hasUnsavedChanges;

    private final String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Coarse state at load: 9 when upload is off, 10 for photo modes, 11 for video modes;
     * onGranted uses it to choose which closing message to show.
     */
    private int uploadStateCode = 9;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        ASUSWebstorage.setTransparentStatusBar(this);
        binding = ActivitySettingUploadBinding.inflate(LayoutInflater.from(this));
        setContentView(binding.getRoot());

        // loadSettings must run first because initViews reads the flags, the time labels and
        // accountSetting that it fills.
        loadSettings();
        initViews();


    }

    @Override
    public void onClick(View v) {
        // The video layout toggles mobile data use, not video selection; video-only and photo-only
        // are chosen through newLayout and allLayout.
        if (v == binding.videoLayout) {
            toggleMobileData();
        } else if (v == binding.wifiLayout) {
            toggleWifiLimit();
        } else if (v == binding.timeLayout) {
            showTimeDialog();
        } else if (v == binding.openButton) {
            requestStoragePermission();
        } else if (v == binding.closeButton) {
            showCloseDialog();
        } else if (v == binding.allLayout) {
            selectPhotoOnly();
        } else if (v == binding.newLayout) {
            selectVideoOnly();
        }

    }

    /**
     * 載入設定
     */
    private void loadSettings() {
        timeLabels = MapsKt.hashMapOf(
                new Pair<>(5, getString(R.string.settings_cameraupload_time_five_minute)),
                new Pair<>(30, getString(R.string.setting_camera_check_time)),
                new Pair<>(60, getString(R.string.settings_cameraupload_time_one_hour)),
                new Pair<>(1440, getString(R.string.settings_cameraupload_time_one_day))
        );


        apiConfig = ASUSWebstorage.getApiConfig("0");
        accountSetting = ASUSWebstorage.getOrCreateAccount(apiConfig.userid);
        prefsUtil = new AppPreferences(this, "aws");
        permissionUtil = new PermissionRequester(this, storagePermissions, this);

        // An interval outside the four labelled values makes timeLabels.get return null, so the
        // time label would show no text.
        selectedMinutes = accountSetting.refreshInterval;
        wifiLimit = AppPreferences.isWifiLimit(this);

        // Mode encoding: 1 = video with mobile data, 2 = photo with mobile data, 3 = video without
        // mobile data, 4 = photo without mobile data, anything else is treated as off with photo
        // selected and mobile data allowed.
        switch (accountSetting.autoUploadPhoto) {
            case 1:
                videoBackup = true;
                photoBackup = false;
                mobileData = true;
                uploadStateCode = 11;
                break;
            case 2:
                photoBackup = true;
                mobileData = true;
                videoBackup = false;
                uploadStateCode = 10;
                break;
            case 4:
                photoBackup = true;
                videoBackup = false;
                mobileData = false;
                uploadStateCode = 10;
                break;
            case 3:
                videoBackup = true;
                photoBackup = false;
                mobileData = false;
                uploadStateCode = 11;
                break;
            default: // 0: off
                photoBackup = true;
                videoBackup = false;
                mobileData = true;
                uploadStateCode = 9;
                break;
        }

        // 保存初始設定
        initialUploadMode = accountSetting.autoUploadPhoto;
        initialWifiLimit = wifiLimit;
        initialUploadTime = selectedMinutes;
    }

    private void initViews() {
        setSupportActionBar(binding.toolbar.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_icon_app_arrow_right);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(getString(R.string.intro_4_title));
        }

        binding.toolbar.toolbar.setNavigationOnClickListener(v -> onBackPressed());

        binding.timeLayout.setOnClickListener(this);
        binding.wifiLayout.setOnClickListener(this);
        binding.videoLayout.setOnClickListener(this);
        binding.openButton.setOnClickListener(this);
        binding.closeButton.setOnClickListener(this);
        binding.allLayout.setOnClickListener(this);
        binding.newLayout.setOnClickListener(this);

        binding.allRadio.setChecked(photoBackup);
        binding.newRadio.setChecked(videoBackup);
        binding.videoSwitch.setChecked(mobileData);
        // The switch shows "Wi‑Fi not required", so it is checked when wifiLimit is false.
        binding.wifiSwitch.setChecked(!wifiLimit);
        binding.timeText.setText(timeLabels.get(selectedMinutes));

        // When upload is already on, the open button turns into a save button that stays hidden
        // until updateSaveVisibility finds a difference, and the close button appears; when off,
        // only the enable button shows.
        boolean enabled = accountSetting.autoUploadPhoto > 0;
        binding.openButton.setText(getString(enabled ?
                R.string.setting_camera_save_function : R.string.ask_backupphoto_button));
        binding.openButton.setVisibility(enabled ? View.GONE : View.VISIBLE);
        binding.closeButton.setVisibility(enabled ? View.VISIBLE : View.GONE);

        // Reset after setting the widgets so the initial setChecked calls are not counted as
        // edits.
        hasUnsavedChanges = false;
    }

    @Override
    public void onBackPressed() {
        if (hasUnsavedChanges) {
            // The first listener discards the edits and leaves, the second only closes the dialog
            // and stays on the screen.
            DialogUtils.showTwoButtonDialog(this,
                    getString(R.string.setting_camera_alert_tip),
                    getString(R.string.setting_camera_alert_not_save_message),
                    (dialog, which) -> {
                        dialog.dismiss();
                        finish();
                    },
                    (dialog, which) -> dialog.dismiss()
            );
        } else {
            finish();
        }
    }

    // Permission
    private void requestStoragePermission() {
        permissionUtil.requestPermissions();
    }

    @Override
    public void onGranted() {
        // Maps the flags back to a mode. Photo with mobile data gives 2, photo without gives 4,
        // video with mobile data gives 1, and video without gives 3. Neither photo nor video
        // selected gives 0 and state 9. The else-if condition excludes only photo without mobile
        // data, which falls to the final branch.
        int newState = 11;
        if (photoBackup && mobileData) {
            accountSetting.autoUploadPhoto = 2;
            newState = 10;
        } else if (!photoBackup || mobileData) {
            if (videoBackup && mobileData) {
                accountSetting.autoUploadPhoto = 1;
            } else if (videoBackup && !mobileData) {
                accountSetting.autoUploadPhoto = 3;
            } else {
                accountSetting.autoUploadPhoto = 0;
                newState = 9;
            }
        } else {
            accountSetting.autoUploadPhoto = 4;
            newState = 10;
        }

        // Saving writes refreshInterval and mode together, then the Wi‑Fi flag separately, before
        // the uploader is started with the chosen interval.
        ASUSWebstorage.isUploadRunning = true;
        accountSetting.refreshInterval = selectedMinutes;
        SettingRepository.saveSetting(this, accountSetting);
        prefsUtil.saveBoolean("wifi_limit", wifiLimit);
        ASUSWebstorage.startAutoUpload(accountSetting.refreshInterval, true);

        // If upload was off at load, a new mode that is still off just closes; any enabled mode
        // shows the start notice. Otherwise a notice is shown only when mode, Wi‑Fi limit or
        // interval differ from the snapshot, e.g. initial mode 2 saved as 4 triggers it.
        if (uploadStateCode == 9) {
            if (uploadStateCode == newState) {
                finish();
            } else {
                DialogUtils.showMessageDialogWithListener(this,
                        getString(R.string.setting_camera_alert_tip),
                        getString(R.string.setting_camera_start_alert__tip),
                        (dialog, which) -> {
                            dialog.dismiss();
                            finish();
                        }
                );
            }
        } else {
            if (initialUploadMode == accountSetting.autoUploadPhoto &&
                    initialWifiLimit == wifiLimit &&
                    initialUploadTime == selectedMinutes) {
                finish();
            } else {
                DialogUtils.showMessageDialogWithListener(this,
                        getString(R.string.setting_camera_alert_tip),
                        getString(R.string.setting_camera_change_alert_tip),
                        (dialog, which) -> {
                            dialog.dismiss();
                            finish();
                        }
                );
            }
        }
    }

    @Override
    public void onDenied(String[] deniedPermissions) {
        // Nothing is saved when permission is refused; the user can press the button again to
        // retry.
        Toast.makeText(this, getString(R.string.storage_access_required_cameraupload), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system's result to the requester, which was built with this activity as its
        // callback.
        permissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // 時間選擇對話框
    private void showTimeDialog() {
        AutoUploadTimeBinding timeBinding = DataBindingUtil.inflate(
                LayoutInflater.from(this),
                R.layout.dialog_select_auto_upload_time,
                null,
                false
        );
        AlertDialogHelper dialog = new AlertDialogHelper(this);
        dialog.showViewDialogWithTitle(timeBinding.getRoot(),
                getString(R.string.settings_cameraupload_time_select),
                getString(R.string.Btn_confirm),
                v -> {
                    dialog.dismiss();
                    binding.timeText.setText(timeLabels.get(selectedMinutes));
                    updateSaveVisibility();
                }
        );
        dialog.show();



        // The current interval is preselected before the change listener is attached, so this
        // setChecked does not run the listener; an interval outside the four values leaves no
        // option checked.
        switch (selectedMinutes) {
            case 5:
                timeBinding.fiveMinRadio.setChecked(true);
                break;
            case 30:
                timeBinding.thirtyMinRadio.setChecked(true);
                break;
            case 60:
                timeBinding.oneHourRadio.setChecked(true);
                break;
            case 1440:
                timeBinding.twentyFourHourRadio.setChecked(true);
                break;
        }
        // 選擇監聽
        timeBinding.radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            int minutes;
            if (checkedId == timeBinding.fiveMinRadio.getId()) {
                minutes = 5;
            } else if (checkedId == timeBinding.thirtyMinRadio.getId()) {
                minutes = 30;
            } else if (checkedId == timeBinding.oneHourRadio.getId()) {
                minutes = 60;
            } else if (checkedId == timeBinding.twentyFourHourRadio.getId()) {
                minutes = 1440;
            } else {
                return;
            }
            selectedMinutes = minutes;
        });
    }

    private void updateSaveVisibility() {
        // The flag is set unconditionally. The visibility check below only applies when upload is
        // already enabled; when it is off, the enable button stays visible regardless.
        hasUnsavedChanges = true;
        boolean enabled = accountSetting.autoUploadPhoto > 0;
        if (enabled) {
            // Uses the same encoding as onGranted. For example, starting from mode 2 and turning
            // mobile data off gives 4, which differs from the snapshot and shows the save button.
            // Turning it back on gives 2 again and hides it, provided Wi‑Fi and interval are
            // unchanged.
            int newState = 0;
            if (photoBackup && mobileData) {
                newState = 2;
            } else if (photoBackup && !mobileData) {
                newState = 4;
            } else if (videoBackup && mobileData) {
                newState = 1;
            } else if (videoBackup && !mobileData) {
                newState = 3;
            }
            if (initialUploadMode == newState &&
                    initialWifiLimit == wifiLimit &&
                    initialUploadTime == selectedMinutes) {
                binding.openButton.setVisibility(View.GONE);
            } else {
                binding.openButton.setVisibility(View.VISIBLE);
            }
        }
    }

    // 行動數據開關
    private void toggleMobileData() {
        // The flag is flipped before updateSaveVisibility so the comparison sees the new value.
        mobileData = !mobileData;
        updateSaveVisibility();
        binding.videoSwitch.setChecked(mobileData);
    }
    //Wi‑Fi 限制開關
    private void toggleWifiLimit() {
        wifiLimit = !wifiLimit;
        updateSaveVisibility();
        binding.wifiSwitch.setChecked(!wifiLimit);
    }
    //選擇僅照片備份
    private void selectPhotoOnly() {
        // Photo and video are mutually exclusive; both radios are reset so only one appears
        // checked.
        photoBackup = true;
        videoBackup = false;
        updateSaveVisibility();
        binding.allRadio.setChecked(photoBackup);
        binding.newRadio.setChecked(videoBackup);
    }
    //選擇僅影片備份
    private void selectVideoOnly() {
        videoBackup = true;
        photoBackup = false;
        updateSaveVisibility();
        binding.allRadio.setChecked(photoBackup);
        binding.newRadio.setChecked(videoBackup);
    }

    //關閉相機上傳功能
    private void showCloseDialog() {
        DialogUtils.showTwoButtonDialog(this,
                getString(R.string.setting_camera_close_function),
                getString(R.string.setting_camera_close_alert),
                (dialog, which) -> {
                    dialog.dismiss();
                    // Only the mode is changed and saved here; edits to interval or Wi‑Fi limit
                    // made on this screen are not persisted by closing.
                    ASUSWebstorage.stopAutoUpload();
                    accountSetting.autoUploadPhoto = 0;
                    SettingRepository.saveSetting(this, accountSetting);
                    finish();
                },
                (dialog, which) -> dialog.dismiss()
        );
    }

}
