/*
 * Deletes whatever is selected in the navigator. The selection is split into a comma-joined list
 * of file ids and a second list of folder and share-collection ids. A file removal task, a folder
 * removal task, or both are started. When both kinds are selected, startTasks shows one shared
 * progress dialog and sets both pending flags. Each task's success hook clears its own flag and
 * calls onAllTasksDone, which dismisses the dialog and fires onFinished only once both flags are
 * false.
 */
package com.zallenor.asuswebstorage.view.navigate.selection;

import android.app.ProgressDialog;
import android.content.Context;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.task.ApiTask;
import com.zallenor.asuswebstorage.task.FileRemoveTask;
import com.zallenor.asuswebstorage.task.FolderRemoveTask2;
import com.zallenor.asuswebstorage.view.navigate.BrowseAdapter;

import net.obmevia.aws.api.ApiConfig;

public class SelectionRunner {
	private final Context context;
	private final ApiConfig apiConfig;
		
	private BrowseAdapter navigator;

	private ProgressDialog progressDialog;
	/**
	 * Both flags are set only when files and folders are removed together; in a single-kind run
	 * both stay false, so the one task's success alone passes the check in onAllTasksDone.
	 */
	private boolean firstPending;
	private boolean secondPending;
	
	public SelectionRunner(Context context, ApiConfig apiConfig, BrowseAdapter navigator) {
		this.context = context;
		this.apiConfig = apiConfig;
		this.navigator = navigator;
		this.progressDialog = null;
	}
	
	private void runFirstTask(boolean showProgress, String fileIds) {
		if (navigator != null) {
			// The anonymous subclass hooks only the success callback; that is the only place
			// firstPending is cleared.
			ApiTask task = new FileRemoveTask(context, apiConfig, fileIds) {

				@Override
				protected void onRemoveSuccess() {
					super.onRemoveSuccess();
					firstPending = false;
					onAllTasksDone();
				}
				
			};
			task.setShowProgress(showProgress);
			task.executeOn(null, null);
		}
	}
	
	private void runSecondTask(boolean showProgress, String folderIds) {
		if (navigator != null) {
			ApiTask task = new FolderRemoveTask2(context, apiConfig, folderIds) {

				@Override
				protected void onRemoved() {
					super.onRemoved();
					secondPending = false;
					onAllTasksDone();
				}
				
			};
			
			task.setShowProgress(showProgress);
			task.executeOn(null, null);			
		}
	}	
	
	/**
	 * In single-kind runs progressDialog is null, so only onFinished runs.
	 */
	private void onAllTasksDone() {
		if (firstPending == false && secondPending == false) {
			dismissProgress();
			onFinished();
		}
	}

	/**
	 * Called once every started removal has succeeded.
	 */
	protected void onFinished() {
	}
	
	/**
	 * Appends the fileId of each selected File entry, comma-separated and with no trailing comma;
	 * for example, selected files 11 and 12 plus folder 5 give "11,12". Returns null instead of an
	 * empty string when nothing matched or navigator is null, and startTasks relies on that null
	 * to pick which tasks to start.
	 */
	private String buildFileList(StringBuilder s) {
		if (navigator != null) {
			for (int i = 0; i < navigator.getSelectedItems().size(); i++) {
				FileEntry entry = (FileEntry) navigator.getSelectedItems().valueAt(i);
				if (entry.entryType == FileEntry.EntryType.File) {
					if (s.length() > 0) {
						s.append(",");
					}
					s.append(entry.fileId);
				}
			}
		}
		return s.length() > 0 ? s.toString() : null;
	}
	
	private String buildFolderList(StringBuilder s) {
		if (navigator != null) {
			for (int i = 0; i < navigator.getSelectedItems().size(); i++) {
				FileEntry entry = (FileEntry) navigator.getSelectedItems().valueAt(i);				
				// Folders and share collections go into the same list, so both are removed by the
				// folder removal task.
				if (entry.entryType == FileEntry.EntryType.Folder || entry.entryType == FileEntry.EntryType.ShareCollection) {
					if (s.length() > 0) {
						s.append(",");
					}
					s.append(entry.fileId);
				}
			}
		}
		return s.length() > 0 ? s.toString() : null;
	}	
	
	public void startTasks() {
		boolean showProgress = true;
		StringBuilder fileBuffer = new StringBuilder();
		StringBuilder folderBuffer = new StringBuilder();
		String fileIds = buildFileList(fileBuffer);
		String folderIds = buildFolderList(folderBuffer);
		
		// Both kinds: the shared dialog stands in for each task's own progress, so both tasks run
		// with progress off. The file task starts here, and control falls through to start the
		// folder task below.
		if (fileIds != null && folderIds != null) {
			firstPending = true;
			secondPending = true;
			
			progressDialog = ProgressDialog.show(context,
					context.getString(R.string.app_name),
					context.getString(R.string.dialog_conn_svr), true, true, null);			
			// This value is read by runSecondTask after the if chain.
			showProgress = false;
			
			// Task of files
			runFirstTask(false, fileIds);			
			
		} else if (fileIds != null) {
			// Task of files
			runFirstTask(true, fileIds);
			// Files only: return so that no folder task is started.
			return;
		} else if (folderIds == null) {
			// Nothing selected, or no navigator: nothing is started and onFinished never fires.
			return;
		}
		// Task of folders
		runSecondTask(showProgress, folderIds);
	}
	
	public void dismissProgress() {
		if (progressDialog != null) {
			// The field is nulled only after dismiss succeeds; an exception is printed and the
			// reference is kept.
			try {
				progressDialog.dismiss();
				progressDialog = null;
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
	}
}
