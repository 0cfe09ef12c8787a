/*
 * Guides the user through turning on camera upload, choosing between all photos and only new ones.
 * Tapping either row checks its radio button and unchecks the other. Turning upload on logs an
 * analytics event and then requests both external-storage permissions. Once they are granted, the
 * choice is saved to the account settings, auto upload starts, and GuideAutoUploadActivity opens
 * with the matching FileFilterMode. Closing instead marks the guide as shown for the current user
 * and starts a folder sync. The system's permission results reach the requester through
 * onRequestPermissionsResult.
 */
package com.zallenor.asuswebstorage.view.common;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AppSession;
import com.zallenor.asuswebstorage.data.records.AccountSettings;
import com.zallenor.asuswebstorage.data.records.AuthInfo;
import com.zallenor.asuswebstorage.database.AwsAccountStore;
import com.zallenor.asuswebstorage.database.SettingRepository;
import com.zallenor.asuswebstorage.task.SyncFolderTask;
import com.zallenor.asuswebstorage.utility.AnalyticsUtil;
import com.zallenor.asuswebstorage.utility.AppNavigator;
import com.zallenor.asuswebstorage.utility.FileFilterMode;
import com.zallenor.asuswebstorage.utility.PermissionRequester;
import com.zallenor.asuswebstorage.view.GuideAutoUploadActivity;
import com.zallenor.asuswebstorage.view.component.SnackbarHelper;

import net.obmevia.aws.api.ApiConfig;

public class CameraUploadGuideActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String TAG = CameraUploadGuideActivity.class.getSimpleName();
    int selectedOption = 0;
    Context context;
    ApiConfig apiConfig;
    Button turnOnButton;
    RadioButton syncNewRadio, syncAllRadio;
    LinearLayout allLayout, newLayout;
    PermissionRequester permissionRequester;


    /**
     * Each tap builds a new requester that replaces the previous one, and
     * onRequestPermissionsResult forwards results to whichever one is current. A denial shows a
     * snackbar anchored on the turn-on button, and its action calls AppNavigator.openAppSettings.
     */
    private void requestStoragePermission() {
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };

        permissionRequester = new PermissionRequester(this, permissions,
                new PermissionRequester.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // Storage permission granted
                        enableCameraUpload();
                    }

                    @Override
                    public void onDenied(String[] deniedPermissions) {
                        // Show snackbar with settings option
                        SnackbarHelper.showSnackbarWithAction(
                                context,
                                turnOnButton,
                                R.string.storage_access_required_cameraupload,
                                R.string.tab_seeting_butt,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AppNavigator.openAppSettings(context);
                                    }
                                }
                        );
                    }
                });

        permissionRequester.requestPermissions();
    }

    /**
     * With null, the current user's hasShowCameraUploadGuide becomes "Y" and is saved through
     * AwsAccountStore, then a SyncFolderTask runs with the stored ApiConfig; this screen is not
     * finished. With a mode, it opens GuideAutoUploadActivity with that mode under "UploadType"
     * and finishes this screen.
     */
    private void proceedWithUploadType(FileFilterMode typeOfUpload) {
        if (typeOfUpload == null) {
            AuthInfo authInfo = AppSession.getInstance().currentUser;
            authInfo.hasShowCameraUploadGuide = "Y";
            AwsAccountStore.saveAccount(ASUSWebstorage.appContext, authInfo);

            new SyncFolderTask(this, apiConfig, true, true, true).executeOn(
                    null, null);
        } else {
            final Intent intent = new Intent(CameraUploadGuideActivity.this,
                    GuideAutoUploadActivity.class);
            intent.putExtra("UploadType", typeOfUpload);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 顯示網路備份模式選擇畫面
     */
    private void startNetworkBackupMode(FileFilterMode typeOfUpload) {
        // Unlike proceedWithUploadType, this does not call finish, so the guide stays on the back
        // stack.
        Intent intent = new Intent(this, GuideAutoUploadActivity.class);
        intent.putExtra("UploadType", typeOfUpload);
        startActivity(intent);
    }

    private void initViews() {
        setContentView(R.layout.activity_camera_upload_guide);
        turnOnButton = findViewById(R.id.btn_turn_on_camera_upload);
        syncAllRadio = findViewById(R.id.rdo_btn_sync_all);
        syncNewRadio = findViewById(R.id.rdo_btn_sync_new);
        allLayout = findViewById(R.id.linAll);
        newLayout = findViewById(R.id.linNew);
        turnOnButton.setOnClickListener(this);
        findViewById(R.id.btn_close_page).setOnClickListener(this);
        allLayout.setOnClickListener(this);
        newLayout.setOnClickListener(this);
    }

    private void enableCameraUpload() {
        // Settings are looked up by account "0"'s userid. Example: with syncAllRadio checked,
        // autoUploadPhoto becomes 2; with syncNewRadio checked it becomes 1. If neither is
        // checked, the stored value is left as it was, while the mode still falls back to
        // FROM_NOW.
        AccountSettings currentAccount = ASUSWebstorage
                .getOrCreateAccount(ASUSWebstorage.getApiConfig("0").userid);
        // The mode passed on is ALL when all photos are chosen, else FROM_NOW.
        final FileFilterMode fileFilterType = syncAllRadio.isChecked() ? FileFilterMode.ALL : FileFilterMode.FROM_NOW;
        if (syncAllRadio.isChecked()) {
            currentAccount.autoUploadPhoto = 2;
        } else if (syncNewRadio.isChecked()) {
            currentAccount.autoUploadPhoto = 1;
        }
        SettingRepository.saveSetting(this, currentAccount);
        ASUSWebstorage.isUploadRunning = true;
        ASUSWebstorage.startAutoUpload(60L, true);
        startNetworkBackupMode(fileFilterType);
    }

    @Override
    public void onClick(View v) {
        // A fresh map is built for each click and holds one key/value pair describing the choice,
        // which AnalyticsUtil.logEvent sends.
        androidx.collection.ArrayMap<String, String> a_GA = new androidx.collection.ArrayMap<>();
        switch (v.getId()) {
            case R.id.btn_turn_on_camera_upload:
                a_GA.put("確定", syncAllRadio.isChecked() ? "上傳全部" : "上傳新照片");
                AnalyticsUtil.logEvent(this, a_GA, "相機上傳");
                requestStoragePermission();
                break;
            case R.id.btn_close_page:
                a_GA.put("不要備份", "不要備份");
                AnalyticsUtil.logEvent(this, a_GA, "相機上傳");
                proceedWithUploadType(null);
                break;
            // The rows act as click targets for their radio buttons, and each click sets both
            // buttons explicitly, so after a row tap exactly one is checked.
            case R.id.linAll:
                syncAllRadio.setChecked(true);
                syncNewRadio.setChecked(false);
                break;
            case R.id.linNew:
                syncAllRadio.setChecked(false);
                syncNewRadio.setChecked(true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ASUSWebstorage.setTransparentStatusBar(this);
        context = this;
        // Account "0"'s config is captured once here and later passed to the SyncFolderTask when
        // the guide is closed.
        apiConfig = ASUSWebstorage.getApiConfig("0");
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to ASUSWebstorage.handleBackPressed; returning false without calling super
        // keeps the default back handling from also running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ASUSWebstorage.handleBackPressed(this);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The requester exists only after the turn-on button has been tapped, so results arriving
        // before that are ignored here.
        if (permissionRequester != null) {
            permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
