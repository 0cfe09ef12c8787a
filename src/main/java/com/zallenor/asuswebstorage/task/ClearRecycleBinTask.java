/*
 * Background task that splits the given entries into file ids and folder ids. It sends each group
 * to its own ClearRecycleBinHelp, passing true for the file batch and false for the folder batch.
 * Subclasses override onFinished, which runs after every run.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;

import com.zallenor.asuswebstorage.fileentry.FileEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.ClearRecycleBinHelp;

public class ClearRecycleBinTask extends ApiTask {
	public static final String TAG = ClearRecycleBinTask.class.getSimpleName();
	private List<FileEntry> items;
	private int resultCode2 = -1;

	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		onFinished();
	}

	protected void onFinished() {}

	public ClearRecycleBinTask(Context context, ApiConfig config, List<FileEntry> items) {
		this.context = context;
		apiConfig = config;
		this.items = items;
	}

	/**
	 * Every entry for which isFile is false, folders included, goes to the folder batch.
	 */
	protected Void doInBackground(Void... args) {
		ArrayList<String> fileIds = new ArrayList();
		ArrayList<String> folderIds = new ArrayList();
		Iterator iterator = this.items.iterator();

		while(iterator.hasNext()) {
			FileEntry item = (FileEntry)iterator.next();
			if (item.isFile()) {
				fileIds.add(item.fileId);
			} else {
				folderIds.add(item.fileId);
			}
		}

		BaseHelper helper = new ClearRecycleBinHelp(true, fileIds);
		BaseHelper helper2 = new ClearRecycleBinHelp(false, folderIds);

		try {
			// A group with no ids sends no request, so an empty list makes no call at all. If the
			// file request throws, the folder request is skipped and the error is only printed.
			if (fileIds.size() > 0) {
				helper.process(apiConfig);
			}

			if (folderIds.size() > 0) {
				helper2.process(apiConfig);
			}
		} catch (APIException e) {
			e.printStackTrace();
		}

		return null;
	}
}
