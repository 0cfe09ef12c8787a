/*
 * Runs a quick capture (photo, video, audio or note) and queues the result for upload to the
 * account's quick-upload folder. onCreate loads account "0"; with a folder set it goes to the
 * permission step, otherwise it opens TargetFolderSelectActivity with request 100, or starts a
 * SyncFolderTask when no sync folder id exists. Once permissions are granted, okClick launches the
 * capture named by the "quickCapture" intent extra. onActivityResult either saves a picked folder
 * and repeats the permission step, or turns the capture's output URI into an UploadItem that is
 * queued before the uploader starts.
 */
package com.zallenor.asuswebstorage.view.capture;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.data.records.AccountSettings;
import com.zallenor.asuswebstorage.data.records.UploadItem;
import com.zallenor.asuswebstorage.database.SettingRepository;
import com.zallenor.asuswebstorage.database.UploadQueueManager2;
import com.zallenor.asuswebstorage.model.FileActionDialogs;
import com.zallenor.asuswebstorage.task.SyncFolderTask;
import com.zallenor.asuswebstorage.upload.Uploader;
import com.zallenor.asuswebstorage.utility.AnalyticsUtil;
import com.zallenor.asuswebstorage.utility.AppNavigator;
import com.zallenor.asuswebstorage.utility.DateFormats;
import com.zallenor.asuswebstorage.utility.Logger;
import com.zallenor.asuswebstorage.utility.MediaIntentHelper;
import com.zallenor.asuswebstorage.utility.PermissionRequester;
import com.zallenor.asuswebstorage.view.component.DialogUtils;
import com.zallenor.asuswebstorage.view.navigate.TargetFolderSelectActivity;

import java.util.Date;

import net.obmevia.aws.api.ApiConfig;

public class QuickCaptureActivity extends Activity {
	private static final String TAG = QuickCaptureActivity.class.getSimpleName();
    /**
     * Stays -999 until loadAccount copies the account's quickUploadFolder; only a positive value
     * counts as a configured folder.
     */
    private long folderId = -999;
    private ApiConfig apiConfig;
    private AccountSettings folderInfo;
    /**
     * Read from the "quickCapture" intent extra; okClick treats 0 as camera, 1 as video, 2 as
     * audio, 3 as note, and anything else finishes.
     */
    private int quickCaptureType = -1;
    protected PermissionRequester permissionRequester = null;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        apiConfig =ASUSWebstorage.getApiConfig(0+"");
        loadAccount();
        if (folderId > 0) {
            requestStoragePermissions();
        } else {
            Intent i = new Intent(this, TargetFolderSelectActivity.class);
            i.putExtra("windowtitle", getString(R.string.long_click_set_upload));
            i.putExtra("operation", 902);
            // Without a sync folder id the picker has no root to start from, so a folder sync runs
            // and the picker is not opened.
            if (apiConfig==null || apiConfig.MySyncFolderId==null || apiConfig.MySyncFolderId.trim().length()<=0) {
                    new SyncFolderTask(QuickCaptureActivity.this, apiConfig, true, true).executeOn(null, null);
            }
            else {
                i.putExtra("currentTargetFolder", apiConfig.MySyncFolderId);
                i.putExtra("rulesave", getString(R.string.btn_complete));
                Resources r = getResources();
                String title = r.getString(R.string.navigate_root_my_syncfolder);
                i.putExtra("currentTargetFolderDisplay", title);
                // Request code 100 marks the folder-picker result in onActivityResult.
                startActivityForResult(i, 100);
            }
        }
    }

	/**
	 * A missing or blank userid sends the user to login and leaves folderId and folderInfo
	 * unchanged; otherwise both are read from the account settings.
	 */
	private void loadAccount()
	{
		if (apiConfig==null || apiConfig.userid==null || apiConfig.userid.trim().length()<=0) {
			AppNavigator.openLogin(this);
		} else
		{
			folderInfo = ASUSWebstorage.getOrCreateAccount(apiConfig.userid);
			folderId = folderInfo.quickUploadFolder;
		}
	}

	/**
	 * Builds the queued upload for a finished capture, using requestCode both to read the file's
	 * name and size and to choose the upload type.
	 */
	void uploadCapturedFile(int requestCode, Uri path) {
		String name = MediaIntentHelper.getFileName(this, path, requestCode);
		long size = MediaIntentHelper.getFileSize(this, path, requestCode);
		
		// map the capture request code to the queued upload type
		int uploadType = -1;
		// Codes 0 and 1 map to upload type 0, 2 to 1, and 3 to 2; any other code keeps -1.
		// Example: a result with request code 3 is queued as type 2.
		switch(requestCode) {
			case 0 :
            case 1 :
                uploadType = 0;
                break;
			case 2 :
                uploadType = 1;
				break;
			case 3 :
                uploadType = 2;
				break;
        }
        Logger.info(true, TAG, "start Upload : " + name, null);
        // The URI string and file name are Base64-encoded from their default-charset bytes before
        // being stored in the item.
        UploadItem uploadItem = new UploadItem(apiConfig.userid, apiConfig.deviceId,
                util.bytes.Base64Util.encode(path.toString().getBytes()), util.bytes.Base64Util.encode(name.getBytes()), size,
                uploadType, folderId, "");
        enqueueUpload(this, uploadItem);
    }

    /**
     * Any failure while inserting or starting the uploader is only printed; the finally block
     * still shows the queued toast and finishes, so the activity closes either way.
     */
    private void enqueueUpload(Context c, UploadItem i) {
        try {
            UploadQueueManager2.insertItem(c.getApplicationContext(), i);
            Uploader.startUpload(c, true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Toast.makeText(c.getApplicationContext(), R.string.msg_create_file_add_to_uploadq, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Logs an analytics event and launches the capture for quickCaptureType. The view argument is
     * never read, which lets onGranted call this with null.
     */
    public void okClick(View view) {
		androidx.collection.ArrayMap<String, String> logParams = new androidx.collection.ArrayMap<String, String>();
		switch(quickCaptureType) {
			case 2:
				Logger.info(true, TAG, "Audio is pressed", null);
				logParams.put("\u9304\u97f3", "\u5c0f\u5de5\u5177");
				AnalyticsUtil.logEvent(this, logParams, "\u4e0a\u50b3");
				MediaIntentHelper.launchActivity(this, DialogAudioActivity.class);
				break;
			case 1:
				Logger.info(true, TAG, "VideoCamera is pressed", null);
				logParams.put("\u9304\u5f71", "\u5c0f\u5de5\u5177");
				AnalyticsUtil.logEvent(this, logParams, "\u4e0a\u50b3");
				// Video and photo names get a VIDEO_ or IMAGE_ prefix followed by the current time
				// in fileNameFormat.
				MediaIntentHelper.startVideoCapture(this, "VIDEO_"+DateFormats.fileNameFormat.format(new Date(System.currentTimeMillis()))+".mp4");
				break;
			case 0:
				Logger.info(true, TAG, "Camera is pressed", null);
				logParams.put("\u62cd\u7167", "\u5c0f\u5de5\u5177");
				AnalyticsUtil.logEvent(this, logParams, "\u4e0a\u50b3");
				MediaIntentHelper.startImageCapture(this, "IMAGE_"+DateFormats.fileNameFormat.format(new Date(System.currentTimeMillis()))+".jpg");
				break;
			case 3:
				Logger.info(true, TAG, "Note is pressed", null);
				logParams.put("\u8a18\u4e8b", "\u5c0f\u5de5\u5177");
				AnalyticsUtil.logEvent(this, logParams, "\u4e0a\u50b3");
				// DialogNoteActivity returns its file path in the "output" extra that
				// onActivityResult reads.
				MediaIntentHelper.launchSecondaryActivity(this, DialogNoteActivity.class);
                break;
            default:
                finish();
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Config and account are reloaded on every result, so folderInfo and folderId are read
        // fresh rather than taken from onCreate.
        apiConfig = ASUSWebstorage.getApiConfig((0 + ""));
        loadAccount();
        Logger.info(true, TAG, "requestCode:" + requestCode + " resultCode:" + resultCode, null);
        // Folder-picker result: the chosen id and display name are saved as the quick-upload
        // setting and the permission step runs; missing extras or a missing account lead to the
        // empty-folder dialog instead.
        if (resultCode == RESULT_OK && requestCode == 100 && data != null) {
            Bundle bundle = data.getExtras();
            String currentTargetFolder = null;
            String currentFolderDisplay = null;
            if (bundle != null) {
                currentTargetFolder = bundle.getString("currentTargetFolder");
                currentFolderDisplay = bundle.getString("currentTargetFolderDisplay");
                Logger.info(true, TAG, "currentTargetFolder:" + currentTargetFolder + "/" + currentFolderDisplay, null);
                if (folderInfo != null) {
                    // Long.parseLong throws NumberFormatException if the picker returns no folder
                    // id or a non-numeric one.
                    folderInfo.quickUploadFolder = Long.parseLong(currentTargetFolder);
                    folderInfo.searchKeyword = currentFolderDisplay;
                    SettingRepository.saveQuickUploadSetting(QuickCaptureActivity.this, folderInfo);
                    folderId = folderInfo.quickUploadFolder;
                    requestStoragePermissions();
                    return;
                }
            }
            this.showUploadEmptyDialog();
        } else if (resultCode != RESULT_CANCELED && (requestCode == 0
                || requestCode == 1
                || requestCode == 2
                || requestCode == 3)) {
            // Capture result: a path in the "output" extra, as DialogNoteActivity returns, is
            // preferred; otherwise the URI held by MediaIntentHelper is used.
            Uri path = null;
            if (data != null && data.getExtras() != null && data.getExtras().getString("output") != null) {
                path = Uri.parse(data.getExtras().getString("output"));
            } else {
                path = MediaIntentHelper.getPendingUri();
            }
            if (path != null) {
                this.uploadCapturedFile(requestCode, path);
            } else {
				// With no path at all, a message dialog is shown and its button finishes the
				// activity.
				DialogUtils.showMessageDialogWithListener(QuickCaptureActivity.this, null, getString(R.string.setting_changed_msg),
						(dlg, which) -> this.finishOnCancel(dlg, which));
			}
		} else {
            // Any other result, such as RESULT_OK for an unknown request code, leaves the activity
            // open; only cancellation finishes it.
            if (resultCode == RESULT_CANCELED)
                finish();
        }
    }

    private void finishOnCancel(DialogInterface dlg, int which) {
        finish();
    }

    /**
     * The empty-folder dialog's confirm button starts a folder sync with a freshly read config.
     */
    private void startSyncOnConfirm(DialogInterface dlg, int which) {
        new SyncFolderTask(QuickCaptureActivity.this, ASUSWebstorage.getApiConfig((0 + "")), true, true).executeOn(null, null);
    }

    private void showUploadEmptyDialog() {
        DialogUtils.showNamedButtonDialog(QuickCaptureActivity.this, null, getString(R.string.widget_set_upload_empty),
                getString(R.string.Btn_confirm), (dlg, which)-> this.startSyncOnConfirm(dlg, which));
    }

    /**
     * Reads the capture type from the intent and requests WRITE and READ_EXTERNAL_STORAGE, plus
     * RECORD_AUDIO for type 2. Granting launches the capture through okClick; denial shows a toast
     * and finishes. Without a "quickCapture" extra the user is sent to login.
     */
    private void requestStoragePermissions() {
        FileActionDialogs fileActionDialogs = new FileActionDialogs(this) {
        };
        Logger.info(true, TAG, "bind service ok", null);
        quickCaptureType = this.getIntent().getIntExtra("quickCapture", -1);
        if (quickCaptureType != -1) {
            String[] storagePermissions;
            if (quickCaptureType == 2) {
                storagePermissions = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO
                };
            } else {
                storagePermissions = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };
            }
            permissionRequester = new PermissionRequester(this, storagePermissions,
                    new PermissionRequester.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            QuickCaptureActivity.this.okClick(null);
                        }

                        @Override
                        public void onDenied(String[] denied) {
                            Toast.makeText(QuickCaptureActivity.this,
                                    R.string.storage_access_required_upload,
                                    Toast.LENGTH_SHORT).show();
                            QuickCaptureActivity.this.finish();
                        }
                    });
            permissionRequester.requestPermissions();
        } else {
            AppNavigator.openLogin(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are forwarded to the requester, which exists only once requestStoragePermissions
        // has built one.
        if (permissionRequester != null) {
            permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
	}
}
