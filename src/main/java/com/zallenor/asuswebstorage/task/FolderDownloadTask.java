/*
 * Collects every downloadable file under one or more remote folders and hands them to the download
 * binder as UploadRecord entries, recreating the folder tree under a document-tree URI as it goes.
 * doInBackground copies the selected entries into a list for processItems, which creates a local
 * directory for each top-level entry and calls browseFolder. browseFolder lists a remote folder,
 * queues its files into the shared results list and recurses into subfolders, creating matching
 * child directories. The failed and cancelled flags are shared by every level of that recursion,
 * so a failed listing anywhere stops all further browsing. onPostExecute then sends the collected
 * records, or shows a failure toast when a listing failed.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.data.records.UploadRecord;
import com.zallenor.asuswebstorage.filebrowser.FileBrowser;
import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.model.FolderBrowseModel;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.utility.Crypto;
import com.zallenor.asuswebstorage.utility.StorageDirs;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;

public class FolderDownloadTask extends ApiTask {
	public final static String TAG = FolderDownloadTask.class.getSimpleName();
	/**
	 * Sort of listings that do not follow the account's saved browse sort: the account defaults
	 * browsesort 1 (name) and browsesortbydesc 0 (ascending). The same values select name order
	 * in OfflineFiles.listByUserSorted.
	 */
	public static final int DEFAULT_SORT_FIELD = 1;
	public static final int DEFAULT_SORT_ORDER = 0;
	private FileEntry[] items;
	/**
	 * Records collected by every browseFolder call. The second constructor lets a caller pass its
	 * own list, which is then appended to instead of a new one.
	 */
	private List<UploadRecord> results;
	/**
	 * In this class both flags are set only together, on a null listing or an exception in
	 * doInBackground. Together they end every level of browsing and select the failure toast.
	 */
	private boolean cancelled = false;
	private boolean failed = false;
	/**
	 * 0 browses the user's own folders; any other value switches browseFolder to a share-data
	 * browse and also selects the ApiConfig used in processItems.
	 */
	private int shareType = 0;
	/**
	 * Document-tree URI string under which one directory per selected top-level entry is found or
	 * created.
	 */
	private String rootUri = null;

	public FolderDownloadTask(Context context,int shareType, ApiConfig apiConfig, FileEntry[] items, String rootUri) {
		this.context = context;
		this.shareType = shareType;
		this.apiConfig = apiConfig;
		this.items = items;
		this.rootUri = rootUri;
		this.results = new LinkedList<UploadRecord>();
	}

	public FolderDownloadTask(Context context,int shareType, ApiConfig apiConfig, FileEntry[] items, LinkedList<UploadRecord> results, String rootUri) {
		this.context = context;
		this.shareType = shareType;
		this.apiConfig = apiConfig;
		this.items = items;
		this.rootUri = rootUri;
		this.results = results;
	}

	/**
	 * Lists folderId and walks its entries by index i until the list ends or a flag is set. Files
	 * are queued into downloadList, and each subfolder gets a recursive call with its own child
	 * DocumentFile, so the whole subtree is flattened into one list; the same list is returned.
	 * filePath is a URI string, and the model's folder name is its last '/'-separated segment.
	 */
	private List<UploadRecord> browseFolder(ApiConfig apiConfig, String folderId, String filePath, List<UploadRecord> downloadList, DocumentFile folders) {
		FileBrowser fb = new FileBrowser(context, apiConfig);
		FolderBrowseModel fbm = new FolderBrowseModel(apiConfig, FolderBrowseModel.BrowseType.Browse, folderId, new File(filePath).getName(), false, false);
		if(shareType!=0)
			fbm = new FolderBrowseModel(shareType, FolderBrowseModel.BrowseType.ShareDataBrowse, folderId, new File(filePath).getName(), false, true, FileEntry.EntryType.Folder);
		fbm.setPaging(false,1,5000);
		String owner = apiConfig.userid;
		// In security mode the owner stored in each record is encrypted rather than the plain user
		// id.
		if (ConfigResources.isSecurityMode(context)) {
			Crypto crypto = new Crypto();
			owner = crypto.encrypt(AppPreferences.getBrireRiaStatus(context), owner);
		}
		// cacheFilePath returns null in security mode, so listings are cached on disk only outside
		// it.
		FolderBrowseModel resultItem = fb.browseFolder(fbm, false, cacheFilePath(fbm.toString()));
		int i = 0;
		while (!(cancelled || failed)) {
			// A null listing marks the whole task failed. Publishing -1 reports it as progress,
			// and the flags just set also end the loops of every enclosing call.
			if (resultItem == null) {
				failed = true;
				cancelled = true;
				publishProgress(new Integer[] { -1 });
				break;
			}
			if (resultItem.getItems() != null && i < resultItem.getItems().size()) {
				FileEntry fe = resultItem.getItems().get(i);
				// Long.parseLong on fileId and Integer.parseInt on version throw on non-numeric
				// text; that exception leaves the recursion and is caught in doInBackground, which
				// sets both flags.
				if (fe.entryType == FileEntry.EntryType.File) {
					// infected files, and privacy-risk files when the task's config blocks them, are not queued
					if (!(((fe.privacyRisk || fe.privacySuspect) && this.apiConfig.blockPrivacyRiskDownload==1) || fe.infected))
						downloadList.add(new UploadRecord(owner,apiConfig.deviceId, shareType, Long.parseLong(fe.fileId), filePath, fe.displayName, fe.size, fe.uploadTime, 1, 1, Integer.parseInt(fe.version)));
				} else if (fe.entryType == FileEntry.EntryType.Folder){
					DocumentFile fd = findOrCreateChild(folders, fe.displayName);
					browseFolder(apiConfig, fe.fileId, fd.getUri().toString(), downloadList, fd);
					// Resets folders to the parent of the child just visited, so the next sibling
					// subfolder is looked up and created under the same directory.
					folders = fd.getParentFile();
				}
				i++;
			} else {
				break;
			}
		}
		return downloadList;
	}

	/**
	 * Looks the child up by name. If it is absent, calls createDirectory(name) on the parent and looks it up
	 * again, returning whatever that second lookup yields.
	 */
	private DocumentFile findOrCreateChild(DocumentFile parent, String name) {
		DocumentFile child = parent.findFile(name);
		if (child == null) {
			parent.createDirectory(name);
			child = parent.findFile(name);
		}

		return child;
	}

	/**
	 * Each top-level entry is browsed into results using the ApiConfig registered under the
	 * shareType string rather than the task's own. An entry is removed from the list once browsed.
	 * Entries skipped because the network was unavailable stay in the list and get one more pass
	 * below if the network is available by then.
	 */
	private void processItems(final ArrayList<FileEntry> list) {
		Iterator<FileEntry> it = list.iterator();
		boolean done;
		while (it.hasNext()) {
			FileEntry fe = it.next();
			done = false;
			if (ASUSWebstorage.isNetworkAvailable()) {
				DocumentFile file = DocumentFile.fromTreeUri(context, Uri.parse(rootUri));
				file = findOrCreateChild(file, fe.displayName);
				String filePath = file.getUri().toString();
				browseFolder(ASUSWebstorage.getApiConfig(String.valueOf(shareType)), fe.fileId, filePath, results,file);
				done = true;
			} 
			if(done){
				it.remove();
			}
		}
		if (list.size() > 0) {
			if (ASUSWebstorage.isNetworkAvailable()) {
				for (FileEntry fe : list) {
					DocumentFile file = DocumentFile.fromTreeUri(context, Uri.parse(rootUri));
					file = findOrCreateChild(file, fe.displayName);
					String filePath = file.getUri().toString();
					browseFolder(ASUSWebstorage.getApiConfig(String.valueOf(shareType)), fe.fileId, filePath, results,file);
				}
			} 
		}
	}

	/**
	 * The cache name is the model's toString, giving a file named <toString>.xml in the internal
	 * folderBrowseCache directory.
	 */
	private String cacheFilePath(String cacheName) {
		if (ConfigResources.isSecurityMode(context))
			return null;
		else
			return new File(StorageDirs.getInternalSubDir(context, "folderBrowseCache"), cacheName + ".xml").getAbsolutePath();
	}

	/**
	 * When not cancelled, results are sent even if empty, as after doInBackground skipped
	 * browsing, so the download toast still appears. A failed run shows the failed toast instead,
	 * and exceptions on either path are only printed.
	 */
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		try {
			if(!cancelled)
				sendResults(results);
			else if(failed)
				Toast.makeText(context, R.string.dialog_download_failed, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Void doInBackground(Void... v) {
		resultCode = 0;
		try {
			// Browsing happens only when apiConfig is present, its enableDownloadAndOpen is 1 and
			// at least one item was passed; otherwise results stay empty.
			if (apiConfig != null && apiConfig.enableDownloadAndOpen == 1 && items != null && items.length > 0) {
				// Copied into an ArrayList because processItems removes handled entries through
				// its iterator.
				ArrayList<FileEntry> files = new ArrayList<FileEntry>();
				for (FileEntry file : items) {
					files.add(file);
				}
				processItems(files);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			failed = true;
			cancelled = true;
		}
		return null;
	}

	/**
	 * Adds the records to the download binder and resumes all downloads when a binder exists. The
	 * toast is shown in finally, so it appears even with no binder or after a RemoteException.
	 */
	protected void sendResults(List<UploadRecord> results) {
		try {
			if (ASUSWebstorage.downloadBinder != null) {
				ASUSWebstorage.downloadBinder.addTasks(results);
				ASUSWebstorage.downloadBinder.resumeAll();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} finally {
			Toast toast = Toast.makeText(context, R.string.download_toast, Toast.LENGTH_SHORT);
			toast.show();
		}
	}
}
