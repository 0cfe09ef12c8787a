/*
 * Decides how to open a file entry: image and video files get a FilePreviewActivity intent built
 * in the background, and any other type is downloaded instead. doInBackground records 1 for a
 * ready preview, -1 when offline for a non-image outside browse type -514, -20000 for non-media
 * files, and 0 on any exception. onPostExecute narrows the application's active file list to the
 * same media type and starts the preview, or shows a server dialog, launches a DownloadTask, or
 * maps message to login or freeze dialogs. The context must be a BaseDrawerActivity, since its
 * browseType is read through a cast.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.model.FolderIdResolver;
import com.zallenor.asuswebstorage.utility.AppNavigator;
import com.zallenor.asuswebstorage.utility.FileTypeHelper;
import com.zallenor.asuswebstorage.utility.ServiceConfigUtil;
import com.zallenor.asuswebstorage.view.component.DialogUtils;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import com.zallenor.asuswebstorage.view.present.FilePreviewActivity;

import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;

public class OpenPreviewTask extends ApiTask{
	public static final String TAG = OpenPreviewTask.class.getSimpleName();

	private FileEntry fileInfo;
	private Bundle extras;
	private Intent previewIntent;
	/**
	 * Optional folder id passed to the preview as "parentFolder"; blank or whitespace-only values
	 * are not sent.
	 */
	public String parentFolder = null;


	public OpenPreviewTask(Context context , ApiConfig apiConfig, FileEntry fileEntry, Bundle extras) {
		this.context = context;
		this.apiConfig = apiConfig;
		this.fileInfo = fileEntry;
		// A fresh Bundle takes the place of a null extras, so toBundle always has a target.
		this.extras = (extras == null ?new Bundle():extras);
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
				ASUSWebstorage app = ((ASUSWebstorage)context.getApplicationContext());
				FileTypeHelper.MediaType mediaType = FileTypeHelper.getExtensionMediaType(fileInfo.displayName);
				if(mediaType == FileTypeHelper.MediaType.OTHER){
					app.activeTasks.clear();
					app.activeTasks.add(fileInfo);
					app.lastOpenedIndex = 0;
				}else{
					// Keeps only entries whose extension maps to the same media type, then finds
					// the opened file by display name. With [a.jpg, b.mp4, c.jpg] and c.jpg
					// opened, the list becomes [a.jpg, c.jpg] and lastOpenedIndex is 1; if names
					// repeat, the last match wins.
					List<FileEntry> imageActiveTasks = app.activeTasks;
					List<FileEntry> otherActiveTasks = new ArrayList<>();

					for (int i = 0; i<imageActiveTasks.size(); i++){
						FileEntry fileEntry = imageActiveTasks.get(i);
						FileTypeHelper.MediaType mediaType2 = FileTypeHelper.getExtensionMediaType(fileEntry.displayName);
						if(mediaType == mediaType2){
							otherActiveTasks.add(fileEntry);
						}
					}

					for(int i=0; i<otherActiveTasks.size(); i++){
						if(otherActiveTasks.get(i).displayName.equals(fileInfo.displayName)){
							app.lastOpenedIndex = i;
						}
					}
					app.activeTasks = otherActiveTasks;
				}

				context.startActivity(previewIntent);
			} else if (resultCode == -20000) {
				// neither image nor video: download the file instead of previewing it
				long lastWriteTime = 0;
				try {
					// The last-write time is treated as seconds and turned into milliseconds; any
					// parse failure leaves it at 0.
					lastWriteTime = Long.parseLong(fileInfo.attribute
							.getLastwritetime()) * 1000;
				} catch (Exception e) {
				}
				DownloadTask task = new DownloadTask(context,
						0, apiConfig,
						Long.parseLong(fileInfo.fileId), fileInfo.displayName,
						fileInfo.size, lastWriteTime) {
					@Override
					protected void onRedirect() {
						// Passes the download's redirect on to onLaunchDone so a subclass can
						// react.
						onLaunchDone();
					}
				};
				task.setCheckSize(false);
				task.executeOn(null, null);
			}

			else {
				// Reached for any other code, including 0 after an exception; a message outside
				// these three keys shows no dialog.
				switch (message) {
					case "err.login.fail":
						DialogUtils.showNamedButtonDialog(context, null,
								context.getString(
										R.string.dialog_login_fail_authen),
								context.getString(R.string.app_continue), (dialog, which) -> onAuthFailDialogClick(dialog, which));
						break;
					case "err.login.freeze":
						DialogUtils.showNamedButtonDialog(context,
								context.getString(R.string.dialog_warning),
								context.getString(R.string.dialog_acc_freeze),
								context.getString(R.string.app_continue), (dialog, which) -> onFreezeDialogClick(dialog,which));
						break;
					case "err.connect":
						DialogUtils.showNamedButtonDialog(context, null,
								context.getString(R.string.dialog_na_server),
								context.getString(R.string.app_continue), null);
						break;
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
			if (FileTypeHelper.getExtensionMediaType(fileInfo.displayName) == FileTypeHelper.MediaType.IMAGE || FileTypeHelper.getExtensionMediaType(fileInfo.displayName) == FileTypeHelper.MediaType.VIDEO) {

				// Offline images still go to the preview, and browse type -514 lets offline video
				// through as well.
				if (!ASUSWebstorage.isNetworkAvailable() &&
						((BaseDrawerActivity)this.context).browseType != -514 &&
						FileTypeHelper.getExtensionMediaType(fileInfo.displayName) != FileTypeHelper.MediaType.IMAGE) {
					resultCode = -1;
				} else {
					previewIntent = new Intent(context, FilePreviewActivity.class);

					if (((BaseDrawerActivity)this.context).browseType == -514) {
						previewIntent.putExtra("is_offline", false);
					}
					if (((BaseDrawerActivity)this.context).browseType == -521) {
						previewIntent.putExtra("shareBtnGone", true);
					}

					if (((BaseDrawerActivity)this.context).browseType == -512 || ((BaseDrawerActivity)this.context).browseType == -522) {
						previewIntent.putExtra("isOnlyRead", true);
					}

					// A config with a token has its sync folder id refreshed and gets area "0";
					// otherwise its areaid is used when present.
					if (apiConfig != null && apiConfig.getToken() != null) {
						apiConfig.MySyncFolderId = FolderIdResolver.getMySyncFolderId(context, apiConfig);
						previewIntent.putExtra("area", "0");
					} else if (apiConfig != null &&  apiConfig.areaid != null) {
						previewIntent.putExtra("area", apiConfig.areaid);
					}
					if (parentFolder != null && parentFolder.trim().length() > 0) {
						previewIntent.putExtra("parentFolder", parentFolder);
					}

					// The share button is hidden whenever enableCreatePublicShare is 0, whatever
					// isCapacityUnlimited returns.
					if (ServiceConfigUtil.isCapacityUnlimited(context, apiConfig)
							&& apiConfig != null && apiConfig.enableCreatePublicShare == 0) {
						previewIntent.putExtra("shareBtnGone", true);
					} else if (apiConfig != null && apiConfig.enableCreatePublicShare == 0) {
						previewIntent.putExtra("shareBtnGone", true);
					}

					previewIntent
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					previewIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

					if (fileInfo != null) {
						try {
							previewIntent.putExtras(fileInfo.toBundle(extras));
							// Only here does the result become 1; if fileInfo is null or toBundle
							// throws, it stays 0.
							resultCode = 1;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				resultCode = -20000;
			}
		} catch (Exception e) {
			resultCode = 0;
		}

		return null;
	}

	/**
	 * Empty hook called when the fallback download redirects; override it to act after the launch.
	 */
	protected void onLaunchDone() {
	}

	private void onFreezeDialogClick(DialogInterface dialog, int which){
		ASUSWebstorage.resetAppState(context);
	}

	private void onAuthFailDialogClick(DialogInterface dialog, int which){
		AppNavigator.openLogin(context);
	}
}
