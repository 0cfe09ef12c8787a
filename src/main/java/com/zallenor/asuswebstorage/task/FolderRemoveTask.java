/*
 * Queues one download on a background thread and reports the outcome with a toast back on the main
 * thread. doInBackground sets resultCode and onPostExecute reads it, so the toast always matches
 * what the binder call did.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;
import android.os.RemoteException;
import android.widget.Toast;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.data.records.UploadRecord;

/**
 * Hands one file to DownloadService, to be saved into the document tree the user picked
 * (DownloadService.downloadType 1): the service downloads it into the browse cache and copies it
 * into the tree given as the record's save path. resultCode: 1 queued, 0 no download service.
 */
public class FolderRemoveTask extends ApiTask {
	private final UploadRecord record;

	public FolderRemoveTask(Context context, String treeUri, UploadRecord record, String userId, String fileName) {
		this.context = context;
		this.record = record;
		// The caller's record object is changed in place and is the very object queued, now
		// carrying the tree as its destination.
		record.savePath = treeUri;
		record.userId = userId;
		record.fileName = fileName;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Stays 0 when the binder is null or addTask throws, which onPostExecute turns into the
		// failure toast.
		resultCode = 0;
		try {
			if (ASUSWebstorage.downloadBinder != null) {
				ASUSWebstorage.downloadBinder.addTask(record);
				// The record is added before resumeAll, so the queue being resumed already holds
				// it.
				ASUSWebstorage.downloadBinder.resumeAll();
				resultCode = 1;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Toast.makeText(context, resultCode == 1 ? R.string.download_toast : R.string.dialog_download_failed,
				Toast.LENGTH_SHORT).show();
	}
}
