/*
 * Deletes one or more remote folders, given as a comma-separated id string, through
 * FolderRemoveHelper, and reports the outcome with a toast or the onRemoved hook. When exactly one
 * folder was removed, account settings that point at it are reset and its upload-queue entries are
 * dropped. resultCode carries the outcome from doInBackground to onPostExecute: 1 for success, 245
 * for permission denied, -10 for no network, and 0 for any other failure.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;
import android.widget.Toast;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.database.SettingRepository;
import com.zallenor.asuswebstorage.database.UploadQueueManager2;
import com.zallenor.asuswebstorage.data.records.AccountSettings;
import com.zallenor.asuswebstorage.utility.Logger;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.FolderRemoveResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.exception.NoPriorityException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.FolderRemoveHelper;

public class FolderRemoveTask2 extends ApiTask {
	public final static String TAG = FolderRemoveTask2.class.getSimpleName();
	private String folderIds;
	private boolean recursive = false;

	public FolderRemoveTask2(Context context, ApiConfig apiConfig, String folderIds) {
		this.context = context;
		this.apiConfig = apiConfig;
		this.folderIds = folderIds;
	}

	public FolderRemoveTask2(Context context, ApiConfig apiConfig, String folderIds, boolean recursive) {
		this.context = context;
		this.apiConfig = apiConfig;
		this.folderIds = folderIds;
		this.recursive = recursive;
	}

	/**
	 * Only code 1 calls onRemoved. 245 maps to the permission-denied toast, -10 to the server-fail
	 * toast, and any other code to the generic failure text.
	 */
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Toast toast = null;
		try {
			if (resultCode == 1) {
				onRemoved();
			} else {
				if (resultCode == 245)
					toast = Toast.makeText(context, R.string.access_file_permission_denied, Toast.LENGTH_LONG);
				else if (resultCode == -10)
					toast = Toast.makeText(context, R.string.dialog_na_server_fail, Toast.LENGTH_LONG);
				else
					toast = Toast.makeText(context, context.getString(R.string.fail_msg), Toast.LENGTH_LONG);
				toast.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Void doInBackground(Void... v) {
		resultCode = 0;
		BaseHelper helper = new FolderRemoveHelper(folderIds, true, recursive);
		try {
			// Without network no request is sent.
			if (!ASUSWebstorage.isNetworkAvailable()) {
				resultCode = -10;
				return null;
			}
			FolderRemoveResponse removeFolderResponse = (FolderRemoveResponse) helper.process(apiConfig);
			// A non-zero status leaves resultCode at 0, which shows the generic failure toast.
			if (removeFolderResponse.getStatus() == 0) {
				// Cleanup runs only for a single id. "123," splits to ["123"] because trailing
				// empty strings are dropped, so the length is 1 and removing the comma yields
				// "123". "123,456" has length 2 and skips cleanup.
				if (folderIds.split(",").length == 1) {
					String folderId = folderIds.replace(",", "");
					AccountSettings dbAs = ASUSWebstorage.getOrCreateAccount(apiConfig.userid);
					// The quick-upload target and search keyword are cleared when the removed
					// folder was the quick-upload folder.
					if (ASUSWebstorage.getOrCreateAccount(apiConfig.userid).quickUploadFolder == Long.parseLong(folderId)) {
						dbAs.quickUploadFolder = -999;
						dbAs.searchKeyword = null;
						SettingRepository.saveQuickUploadSetting(context, dbAs);
					}
					// Photo and video upload folders are reset together when the photo folder was
					// the one removed.
					if (ASUSWebstorage.getOrCreateAccount(apiConfig.userid).photoUploadFolder == Long.parseLong(folderId)) {
						dbAs.photoUploadFolder = -999;
						dbAs.videoUploadFolder = -999;
						SettingRepository.saveMediaAutoUpload(context, dbAs);
					}
					if (ASUSWebstorage.getOrCreateAccount(apiConfig.userid).lastSyncTime == Long.parseLong(folderId)) {
						// lastSyncTime is compared as a folder id. On a match it falls back to
						// MySyncFolderId, with the my-syncfolder label as sortOrder. A failure
						// here, such as a non-numeric MySyncFolderId, is ignored and nothing is
						// saved.
						try {
							dbAs.lastSyncTime = Long.parseLong(apiConfig.MySyncFolderId);
							dbAs.sortOrder = context.getString(R.string.navigate_root_my_syncfolder);
							SettingRepository.saveRecentUploadSetting(context, dbAs);
						} catch (Exception ex) {
						}
					}

					UploadQueueManager2.removeUploadFolder(context, apiConfig.userid, apiConfig.deviceId, folderId);
				}
				resultCode = 1;
			}
		} catch (NoPriorityException npe) {
			resultCode = 245;
		} catch (APIException apiex) {
			Logger.error(false, TAG, apiex.getMessage(), apiex);
		}
		return null;
	}

	/**
	 * Empty hook for subclasses, called from onPostExecute only when resultCode is 1.
	 */
	protected void onRemoved() {
		
	}
}
