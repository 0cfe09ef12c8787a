/*
 * Opens the user's sync folder, or a given folder id, in the drawer screen. doInBackground
 * resolves MySyncFolderId and builds the BaseDrawerActivity intent. It finds or creates a
 * camera-upload folder when auto photo upload has none, and with clearTask it resumes failed
 * uploads and restarts the uploader. It records 1 for success, 2 when no sync folder id came back,
 * and 0 on any exception. onPostExecute either swaps a FolderFragment into the current drawer
 * activity or starts the intent, and otherwise shows a server, login or freeze dialog.
 */
package com.zallenor.asuswebstorage.task;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.database.SettingRepository;
import com.zallenor.asuswebstorage.database.UploadQueueManager2;
import com.zallenor.asuswebstorage.data.records.AccountSettings;
import com.zallenor.asuswebstorage.data.records.UploadItem;
import com.zallenor.asuswebstorage.model.FolderIdResolver;
import com.zallenor.asuswebstorage.upload.Uploader;
import com.zallenor.asuswebstorage.utility.AppNavigator;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.LinkUtils;
import com.zallenor.asuswebstorage.view.component.DialogUtils;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import com.zallenor.asuswebstorage.view.folder.FolderFragment;

import net.obmevia.aws.api.ApiConfig;

public class SyncFolderTask extends ApiTask{
	public static final String TAG = SyncFolderTask.class.getSimpleName();
	private Intent launchIntent;
	private boolean finishActivity;
	/**
	 * Set only by the three-boolean constructor, whose order is finish, clearTask, showDialog,
	 * unlike the first constructor's finish, showDialog.
	 */
	private boolean clearTask = false;
	/**
	 * Null unless given, in which case the sync folder root is opened.
	 */
	private String folderId;

	public SyncFolderTask(Context context, ApiConfig apiConfig, boolean finish, boolean showDialog) {
		this.context = context;
		this.apiConfig = apiConfig;
		this.finishActivity = finish;
		this.showProgress = showDialog;
	}

	public SyncFolderTask(Context context, ApiConfig apiConfig, boolean finish, boolean showDialog, String folderId) {
		this.context = context;
		this.apiConfig = apiConfig;
		this.finishActivity = finish;
		this.showProgress = showDialog;
		this.folderId = folderId;
	}

	public SyncFolderTask(Context context, ApiConfig apiConfig, boolean finish, boolean clearTask, boolean showDialog) {
		this.context = context;
		this.apiConfig = apiConfig;
		this.finishActivity = finish;
		this.clearTask = clearTask;
		this.showProgress = showDialog;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		try {
			if (resultCode == -1) {
				DialogUtils.showNamedButtonDialog(context, null,
						context.getString(R.string.dialog_na_server),
						context.getString(R.string.app_continue), null);
			} else if (resultCode == 1) {

				if(this.context instanceof BaseDrawerActivity){
					// Inside a drawer activity the intent is not started; its extras feed a
					// FolderFragment that replaces mainFragment, so finishActivity has no effect
					// there.
					FolderFragment folderFragment = FolderFragment.newInstance(launchIntent.getExtras());
					((FragmentActivity)this.context).getSupportFragmentManager().beginTransaction()
							.replace(R.id.mainFragment, folderFragment)
							.commit();
				}else{
					context.startActivity(launchIntent);
					// Finishing casts the context to Activity, so finish=true needs an Activity
					// context.
					if (finishActivity)
						((Activity) context).finish();
				}

			} else if(resultCode == 2) {
				DialogUtils.showNamedButtonDialog(context, null, context.getString(R.string.dialog_login_fail_authen), context.getString(R.string.app_continue),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								AppNavigator.openLogin(context);
							}
						});
			} else {

				// Also covers 0 from an exception; any message not matched below sends the user to
				// the login screen.
				switch (message) {
					case "err.login.fail":
						DialogUtils.showNamedButtonDialog(context, null,
								context.getString(
										R.string.dialog_login_fail_authen),
								context.getString(R.string.app_continue), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										AppNavigator.openLogin(context);
									}
								});
						break;
					case "err.login.freeze":
						DialogUtils.showNamedButtonDialog(context,
								context.getString(R.string.dialog_warning),
								context.getString(R.string.dialog_acc_freeze),
								context.getString(R.string.app_continue), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										ASUSWebstorage.resetAppState(context);
									}
								});
						break;
					case "err.connect":
						DialogUtils.showNamedButtonDialog(context, null,
								context.getString(R.string.dialog_na_server),
								context.getString(R.string.app_continue), null);
						break;
					default:
						AppNavigator.openLogin(context);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		resultCode = 0;
		try {

			apiConfig.MySyncFolderId = FolderIdResolver.getMySyncFolderId(context, apiConfig);
			// A missing or empty sync folder id is reported as 2, which shows the authentication
			// failure dialog and then the login screen.
			if (apiConfig.MySyncFolderId == null || apiConfig.MySyncFolderId.length() <= 0) {
				resultCode = 2;
				return null;
			}

			launchIntent = new Intent(context,BaseDrawerActivity.class);
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			if (this.folderId != null) {
				launchIntent.putExtra("fi.id", this.folderId);
			} else {
				launchIntent.putExtra("fi.id", apiConfig.MySyncFolderId);
			}
			launchIntent.putExtra("fi.display", context.getString(R.string.navigate_root_my_syncfolder));
			//is backup
			launchIntent.putExtra("fi.isbackup", "0");
			//is readonly
			launchIntent.putExtra("fi.isReadOnly", false);
			launchIntent.putExtra("taskTAG", TAG);

			// With clearTask the drawer becomes the root of a fresh task; otherwise an existing
			// instance is brought to the front.
			if (clearTask) {
				launchIntent
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP
								| Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			} else {
				launchIntent
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			}

			AccountSettings setting = ASUSWebstorage.getOrCreateAccount(apiConfig.userid);
			// The camera-upload folder is resolved only when auto photo upload is on, no folder is
			// recorded yet (negative id), and the network is up.
			if(setting!=null&&setting.autoUploadPhoto>0&&setting.photoUploadFolder<0&&ASUSWebstorage.isNetworkAvailable()){
				// -99999999 marks that no folder was resolved and is checked before anything is
				// saved.
				long folder_id = -99999999;
				if (!LinkUtils.isNullOrEmpty(apiConfig.MySyncFolderId)) {
					folder_id = FolderIdResolver.findOrCreateFolder(context, apiConfig, Long.parseLong((apiConfig.MySyncFolderId)), context.getString(R.string.brireria_cameraupload_dirname), "system.folder");
				}
				if (folder_id != -99999999) {
					setting.photoUploadFolder = folder_id;
					SettingRepository.saveSetting(context, setting);
					// UploadQueueManager2 is also given the new folder id for this user and
					// device, not just the saved setting.
					UploadQueueManager2.updatePhotoUploadFolder(context, apiConfig.userid, apiConfig.deviceId, String.valueOf(folder_id));
				}
			}

			// Upload restart failures are caught here, so they never cost the launch its success
			// code.
			if (clearTask) {
				try {
					UploadQueueManager2.resumeAllFailedItems(context.getApplicationContext(), apiConfig.userid, apiConfig.deviceId);
					UploadItem uploadItem = UploadQueueManager2.getTopItem(context.getApplicationContext(), apiConfig.userid, apiConfig.deviceId, AppPreferences.isWifiLimitActive(context));
					// getTopItem is asked with the Wi-Fi limit flag, and the uploader starts only
					// if it returns an item.
					if(apiConfig!=null&&apiConfig.userid!=null&&uploadItem!=null) {
						Uploader.startUpload(context, false);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}

			resultCode = 1;
		} catch (Exception e) {
			resultCode = 0;
		}

		return null;
	}
}
