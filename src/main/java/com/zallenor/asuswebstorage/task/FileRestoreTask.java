/*
 * Background task that restores the given entries from the server. It splits them into file ids
 * and folder ids and sends each group to its own helper, FileRestoreHelper first and
 * FolderRestoreHelper second. Subclasses override onFinished, which runs after doInBackground
 * returns.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;

import com.zallenor.asuswebstorage.fileentry.FileEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.FileRestoreResponse;
import net.obmevia.aws.api.entity.FolderRestoreResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.FileRestoreHelper;
import net.obmevia.aws.api.helper.FolderRestoreHelper;

public class FileRestoreTask extends ApiTask {
	public static final String TAG = FileRestoreTask.class.getSimpleName();
	private List<FileEntry> items;
	private int resultCode3 = -1;

	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		onFinished();
	}

	protected void onFinished() {}

	public FileRestoreTask(Context context, ApiConfig config, List<FileEntry> items) {
		this.context = context;
		apiConfig = config;
		this.items = items;
	}

	/**
	 * Every entry for which isFile is false goes to the folder batch, so the split relies only on
	 * that check.
	 */
	protected Void doInBackground(Void... args) {
		ArrayList<String> fileIds = new ArrayList();
		ArrayList<String> folderIds = new ArrayList();
		Iterator iterator = items.iterator();

		while(iterator.hasNext()) {
			FileEntry item = (FileEntry)iterator.next();
			if (item.isFile()) {
				fileIds.add(item.fileId);
			} else {
				folderIds.add(item.fileId);
			}
		}

		BaseHelper fileRestoreHelper = new FileRestoreHelper(fileIds);
		BaseHelper folderRestoreHelper = new FolderRestoreHelper(folderIds);

		try {
			// A group with no ids sends no request. An APIException from the file request skips
			// the folder request and is only printed, so onFinished cannot tell which batch, if
			// any, failed.
			if (fileIds.size() > 0) {
				FileRestoreResponse resp = (FileRestoreResponse)fileRestoreHelper.process(apiConfig);
			}

			if (folderIds.size() > 0) {
				FolderRestoreResponse resp = (FolderRestoreResponse)folderRestoreHelper.process(apiConfig);
			}
		} catch (APIException e) {
			e.printStackTrace();
		}

		return null;
	}
}
