/*
 * Takes files shared into the app by SEND or SEND_MULTIPLE, lets the user pick a cloud folder, and
 * queues each file for upload there. onCreate checks the session and WRITE_EXTERNAL_STORAGE.
 * prepareUpload then moves the shared URIs into an app-wide static pendingUris list and opens
 * TargetFolderSelectActivity at the most recent upload folder. onActivityResult stores the pick as
 * the recent folder and queues one UploadItem per readable URI before starting the uploader; the
 * static list is cleared on every result.
 */
package com.zallenor.asuswebstorage.view.capture;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.data.records.AccountSettings;
import com.zallenor.asuswebstorage.data.records.UploadItem;
import com.zallenor.asuswebstorage.database.SettingRepository;
import com.zallenor.asuswebstorage.database.UploadQueueManager2;
import com.zallenor.asuswebstorage.settings.SettingsKeys;
import com.zallenor.asuswebstorage.upload.Uploader;
import com.zallenor.asuswebstorage.utility.AccountUtil;
import com.zallenor.asuswebstorage.utility.AnalyticsUtil;
import com.zallenor.asuswebstorage.utility.AppNavigator;
import com.zallenor.asuswebstorage.utility.LinkUtils;
import com.zallenor.asuswebstorage.utility.Logger;
import com.zallenor.asuswebstorage.view.component.DialogUtils;
import com.zallenor.asuswebstorage.view.navigate.TargetFolderSelectActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;

public class QuickUploadToSelectActivity extends Activity {
    private static final String TAG = QuickUploadToSelectActivity.class.getSimpleName();
    private long currentFolderId = -999;
    private String currentFolderName;
    /**
     * Filled only by collectSharedUris and then published as the static list, which the rest of
     * the class reads.
     */
    private ArrayList<Uri> pendingUris = new ArrayList<Uri>();
    private ApiConfig apiConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		apiConfig = ASUSWebstorage.getApiConfig("0");
		// With an invalid session, a dialog leads to login and nothing else in onCreate runs.
		if (ASUSWebstorage.isSessionInvalid(apiConfig))
		{
			DialogUtils.showNamedButtonDialog(this, 
					getString(R.string.dialog_error),
					getString(R.string.dialog_no_login_account),
					getString(R.string.Btn_confirm),
					(dlg, which)-> this.onLoginErrorClick(dlg, which));
			return;
		}

        // Request code 0 ties this to onRequestPermissionsResult, which calls prepareUpload once
        // granted.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
		} else {
			prepareUpload();
		}

		// Lookup errors are swallowed and leave the value empty; a non-empty default folder opens
		// the settings screen.
		String defaultFolder = "";
		try {
			defaultFolder = AccountUtil.getDefaultFolder(this, apiConfig.userid, SettingsKeys.passwordKey);
		} catch (Exception e) {}
		
		if (!LinkUtils.isNullOrEmpty(defaultFolder)) {
			AppNavigator.openSettings(this, 0);
		}
	}

    private void prepareUpload() {
        // URIs are collected from the intent only when the static list is empty, so a list left
        // from an unfinished share is reused rather than replaced.
        if (ASUSWebstorage.pendingUris == null || ASUSWebstorage.pendingUris.size() <= 0) {
            collectSharedUris(getIntent());
            ASUSWebstorage.pendingUris = pendingUris;
        }
        AccountSettings accountSettings = ASUSWebstorage.getOrCreateAccount(apiConfig.userid);
        // The recent upload folder is kept in the account's lastSyncTime (id) and sortOrder (name)
        // fields; a negative id falls back to quickUploadFolder and searchKeyword.
        currentFolderId = accountSettings.lastSyncTime;
        currentFolderName = accountSettings.sortOrder;
        if (currentFolderId<0) {
    		currentFolderId = accountSettings.quickUploadFolder;
    		currentFolderName = accountSettings.searchKeyword;
        }
        // The picker opens only when there is at least one URI to upload.
        if (ASUSWebstorage.pendingUris != null && ASUSWebstorage.pendingUris.size() >0) {
            selectUploadFolder(null);
        }
    }

    private void collectSharedUris(Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            if (action.equals("android.intent.action.SEND_MULTIPLE")) {
                // Multiple files
                ArrayList<Uri> uris = intent.getParcelableArrayListExtra("android.intent.extra.STREAM");
                if (uris != null) {
                    pendingUris.addAll(uris);
                }
            } else if (action.equals("android.intent.action.SEND")) {
                // Single file
                Uri uri = intent.getParcelableExtra("android.intent.extra.STREAM");
                // A SEND intent without a stream extra adds null, which onActivityResult treats as
                // unreadable.
                pendingUris.add(uri);
            }
        }
    }

    /**
     * Starts the picker at the current folder, or at the sync-folder root when no positive id is
     * known; request code 0 is matched in onActivityResult.
     */
    public void selectUploadFolder(View view) {
		Intent i = new Intent(this, TargetFolderSelectActivity.class);
        i.putExtra("windowtitle", getString(R.string.window_choose_upload_location));
        i.putExtra("operation", 902);
        i.putExtra("rulesave", getString(R.string.menu_upload_bttn));

        if (currentFolderId > 0) {
            i.putExtra("currentTargetFolder", currentFolderId+"");
            i.putExtra("currentTargetFolderDisplay", currentFolderName);
        } else {
            i.putExtra("currentTargetFolder", apiConfig.MySyncFolderId);
            i.putExtra("currentTargetFolderDisplay",
                    getString(R.string.navigate_root_my_syncfolder));
        }

		startActivityForResult(i, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == 0 && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
                String currentTargetFolder = bundle.getString("currentTargetFolder");
                String currentFolderDisplay = bundle.getString("currentTargetFolderDisplay");

				AccountSettings accountSettings = ASUSWebstorage.getOrCreateAccount(apiConfig.userid);
				if (accountSettings!=null) {
					// Long.parseLong needs a numeric folder id in "currentTargetFolder".
					accountSettings.lastSyncTime = Long.parseLong(currentTargetFolder);
					accountSettings.sortOrder = currentFolderDisplay;
					SettingRepository.saveRecentUploadSetting(QuickUploadToSelectActivity.this, accountSettings);
				}

				androidx.collection.ArrayMap<String, String> logParams = new androidx.collection.ArrayMap<String, String>();
				logParams.put("\u6a94\u6848", "\u5916\u90e8\u5206\u4eab");
				AnalyticsUtil.logEvent(this, logParams, "\u4e0a\u50b3");

				Cursor cursor = null;
				// For each URI, a null value, a URI inside this app's own storage, a failed query
				// or an empty cursor shows an error toast, calls finish, and moves on to the next
				// URI.
				for (int i=0; i<ASUSWebstorage.pendingUris.size(); ++i) {
					Uri uri = ASUSWebstorage.pendingUris.get(i);
					if (uri == null || isAppPrivateUri(uri) || (cursor = this.getContentResolver().query(uri, null, null, null, null)) == null || !cursor.moveToFirst()) {
						Toast.makeText(getApplicationContext(), R.string.cloud_status_999, Toast.LENGTH_LONG).show();
						this.finish();
						continue;
					}
					// Name and size come from the provider's OpenableColumns;
					// getColumnIndexOrThrow throws if either column is absent.
					String name = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
					long size = cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE));
					cursor.close();

					UploadItem item = new UploadItem();
					// Both strings pass through Base64Util.encode as bytes in the platform default
					// charset.
					item.path = util.bytes.Base64Util.encode(uri.toString().getBytes());
					item.uploadFileName = util.bytes.Base64Util.encode(name.getBytes());

					item.size = size;
					// Type 5, mode 1 and retryCount 1 are fixed for every shared file.
					item.upType = 5;
					item.userId = apiConfig.userid;
					item.homeId = apiConfig.deviceId;
					item.uploadFolder = Long.parseLong(currentTargetFolder);
					item.uploadMode = 1;
                    item.retryCount = 1;

                    UploadQueueManager2.insertItem(getApplicationContext(), item);

                    try {
                        Logger.info(false, TAG, "start upload", null);
                        // The uploader is started after each insert, and finish runs in finally
                        // whether or not that succeeds; finish does not stop this method, so the
                        // loop still queues the remaining URIs.
                        Uploader.startUpload(this, true);
                        Toast.makeText(getApplicationContext(), R.string.msg_create_file_add_to_uploadq, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Logger.error(false, TAG, e.getMessage(), e);
                    } finally {
                        this.finish();
                    }
                }
            }
            // Cleared on both paths so the next share collects fresh URIs.
            ASUSWebstorage.pendingUris = null;
        } else {
            ASUSWebstorage.pendingUris = null;
            this.finish();
        }
    }
	
    /**
     * Returns true when a URI points into this app's own storage or cannot be checked. File URIs
     * are compared by canonical path, so ".." and symlinks resolve first: dataDir + "/files/x" is
     * private, while a sibling directory whose name merely starts with dataDir is not, because of
     * the separator. Content URIs are private when their authority resolves to a provider in this
     * package. Any other scheme returns false.
     */
    private boolean isAppPrivateUri(Uri uri) {
        String scheme = uri.getScheme();
        if ("file".equalsIgnoreCase(scheme)) {
            String path = uri.getPath();
            if (path == null) {
                return true;
            }
            try {
                String target = new File(path).getCanonicalPath();
                String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
                return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
            } catch (IOException e) {
                return true;
            }
        }
        if ("content".equalsIgnoreCase(scheme)) {
            String authority = uri.getAuthority();
            if (authority == null) {
                return true;
            }
            ProviderInfo info = getPackageManager().resolveContentProvider(authority, 0);
            return info != null && getPackageName().equals(info.packageName);
        }
        return false;
    }

    private void onLoginErrorClick(DialogInterface dlg, int which) {
    	AppNavigator.openLogin(QuickUploadToSelectActivity.this);
    	return;
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 0 from onCreate is handled here; denial shows a dialog whose button
        // returns home and finishes.
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                prepareUpload();
            } else {
				DialogUtils.showNamedButtonDialog(QuickUploadToSelectActivity.this,
						getString(R.string.app_permissions_title),
						getString(R.string.app_permissions_message),
						getString(R.string.app_permissions_go),
						(dlg, which) -> this.onPermissionDeniedConfirm(dlg, which));
			}
		} else { 
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
    private void onPermissionDeniedConfirm(DialogInterface dlg, int which) {
        dlg.dismiss();
        AppNavigator.openHome(this);
        this.finish();
    }
}
