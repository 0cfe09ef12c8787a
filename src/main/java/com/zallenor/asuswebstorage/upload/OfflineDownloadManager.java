/*
 * Runs the offline-download queue for the current account and keeps stored offline entries in step
 * with the server. startDownloads reads the entries to fetch and queues one job per entry on a
 * one-thread executor. Each job builds a direct-download URL, downloads the file and hands its
 * result to onDownloadFinished, which records the status and restarts the queue once every job has
 * reported. Progress goes out as broadcasts. restoreTasks asks the server for each stored entry's
 * info, and the TaskCallback methods then delete, refresh or re-queue the entry.
 */
package com.zallenor.asuswebstorage.upload;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.callback.TaskCallback;
import com.zallenor.asuswebstorage.data.records.UploadRecord;
import com.zallenor.asuswebstorage.database.AccountConfigStore;
import com.zallenor.asuswebstorage.database.OfflineFiles;
import com.zallenor.asuswebstorage.model.Downloader;
import com.zallenor.asuswebstorage.model.Downloader.DownloadResult;
import com.zallenor.asuswebstorage.model.OfflineFileItem;
import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.task.ApiTask;
import com.zallenor.asuswebstorage.task.EntryInfoTask;
import com.zallenor.asuswebstorage.utility.FileTypeHelper;
import com.zallenor.asuswebstorage.utility.Logger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.Attribute;

import util.bytes.Base64Util;

/**
 * Singleton: the constructor is private, so instances come only from getInstance.
 */
public class OfflineDownloadManager implements TaskCallback {
	public static final String TAG = "h";

	/**
	 * Action of the progress broadcasts; receivers read the extras dlid, percent and dlstatus.
	 */
	public static final String ACTION_PERCENT_UPDATE = ASUSWebstorage.ACTION_PREFIX + ".OfflineDownloadPercentUpdate";
	private static OfflineDownloadManager instance = null;

	/**
	 * Holds one slot per queued item, in pendingTasks order. A slot stays null until that item's
	 * job stores its result, which is how the end of the batch is detected.
	 */
	private DownloadResult[] downloadStates;
	private Intent intent = null;
	/**
	 * True while a batch is queued, so a second startDownloads call returns without queuing the
	 * same items again.
	 */
	private boolean running = false;
	/**
	 * Time of the last progress broadcast, used to throttle broadcasts to about one per second.
	 */
	private long lastProgressTime = System.currentTimeMillis();
	private ExecutorService executor;
	/**
	 * Items of the current batch. It is reset to an empty list when the batch ends, so the next
	 * start reloads the items from the database.
	 */
	private List<OfflineFileItem> pendingTasks;
	/**
	 * Config stored under key "0", read once in the constructor. Its user id, device id and limits
	 * drive the queries and downloads.
	 */
	private ApiConfig apiConfig;
	
	private OfflineDownloadManager() {
		apiConfig = ASUSWebstorage.getApiConfig("0");
	}

	/**
	 * Reuses one Intent limited to this app's package. Extras are written only when percent is at
	 * most 100; a larger value re-sends the previous extras unchanged.
	 */
	private synchronized void sendPercentBroadcast(long fileId, int percent, int status) {
		if (intent == null) {
			intent = new Intent();
			intent.setAction(ACTION_PERCENT_UPDATE);
			intent.setPackage(ASUSWebstorage.appContext.getPackageName());
		}

		if (percent <= 100) {
			intent.putExtra("dlid", fileId);
			intent.putExtra("percent", percent);
			intent.putExtra("dlstatus", status);
		}

		ASUSWebstorage.appContext.sendBroadcast(intent);
	}

	public static void resetInstance(){
		instance=null;
	}

	private String buildDirectDownloadUrl(UploadRecord upRecord) {
		ApiConfig config = ASUSWebstorage.getApiConfig(String.valueOf(upRecord.areaId));
		if (config == null || config.getWebRelay() == null) {
			return null;
		}

		String deviceName = Build.DEVICE;

		try {
			deviceName = Base64Util.encode(deviceName, "UTF-8");
			deviceName = URLEncoder.encode(deviceName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String restParams = "";
		restParams += "&x-asc-device-name=" + deviceName;
		restParams += "&x-asc-sid-version=" + ApiCookies.v_ClientVersion;
		restParams += "&v=" + ApiCookies.v_ClientVersion;

		return "https://" + config.getWebRelay()
				+ "/webrelay/directdownload/"
				+ config.getToken() + "/?dis="
				+ ASUSWebstorage.getProductSid()
				+ "&fi="
				+ upRecord.fileId
				+ "&pv=0" + restParams;
	}

	/**
	 * Creates the instance on the first call. It is synchronized on the class, so concurrent
	 * callers share one instance.
	 */
	public static synchronized OfflineDownloadManager getInstance() {
		if (instance == null) {
			instance = new OfflineDownloadManager();
		}

		return instance;
	}

	/**
	 * Checks the free bytes on the external storage root. The free space must strictly exceed the
	 * size, so a file exactly as large as the free space is refused.
	 */
	private synchronized boolean hasEnoughSpace(long totalFileSize) {
		String externalPath = Environment.getExternalStorageDirectory().getPath();
		StatFs fs = new StatFs(externalPath);
		long availableBytes = fs.getAvailableBytes();
		return availableBytes > totalFileSize;
	}

	/**
	 * Runs on the executor thread once per finished job. It caches the record and broadcasts its
	 * last percent and status. It then maps the result to the stored status: Success and FileExist
	 * both become 1, the five listed failures keep their own code, and anything else becomes 999.
	 */
	private synchronized void onDownloadFinished(OfflineFileItem item, UploadRecord upRecord) {
		ASUSWebstorage.taskCache.put(item.fsItemId, upRecord);
		sendPercentBroadcast(upRecord.fileId, upRecord.uploadType, upRecord.status);

		int status;
		if (upRecord.status == DownloadResult.Success.getCode()) {
			Logger.info(true, TAG, "Success", null);
			status = 1;
		} else if (upRecord.status == DownloadResult.FileExist.getCode()) {
			Logger.info(true, TAG, "file exist", null);
			status = 1;
		} else if (upRecord.status == DownloadResult.OverLimit.getCode()) {
			Logger.info(true, TAG, "file over limit", null);
			status = DownloadResult.OverLimit.getCode();
		} else if (upRecord.status == DownloadResult.NotEnoughSpace.getCode()) {
			Logger.info(true, TAG, "not enough space", null);
			status = DownloadResult.NotEnoughSpace.getCode();
		} else if (upRecord.status == DownloadResult.NoNetwork.getCode()) {
			Logger.info(true, TAG, "no network connect", null);
			status = DownloadResult.NoNetwork.getCode();
		} else if (upRecord.status == DownloadResult.NotInDownloadWhiteList.getCode()) {
			Logger.info(true, TAG, "not in download white list", null);
			status = DownloadResult.NotInDownloadWhiteList.getCode();
		} else if (upRecord.status == DownloadResult.NoPriority.getCode()) {
			Logger.info(true, TAG, "no permission", null);
			status = DownloadResult.NoPriority.getCode();
		} else {
			Logger.info(true, TAG, "fail", null);
			status = 999;
		}

		OfflineFiles.updateDownloadStatus(ASUSWebstorage.appContext, item, status);
		item.downloadStatus = status;
		ASUSWebstorage.fileCache.put(item.fsItemId, item);


		// The batch is done once every queued download has reported a result
		boolean finished = true;
		for (DownloadResult state : downloadStates) {
			if (state == null) {
				finished = false;
				break;
			}
		}

		// The running flag must be cleared before startDownloads is called, or the restart would
		// return at once. The database is read again, so items added during the batch start a new
		// one.
		if (finished) {
			executor.shutdown();
			pendingTasks = new ArrayList<>();
			downloadStates = null;
			running = false;
			List<OfflineFileItem> list = OfflineFiles.listDownloaded(ASUSWebstorage.appContext, apiConfig.userid, apiConfig.deviceId);
			if (list != null && list.size() > 0) {
				startDownloads();
			}
		}
	}

	/**
	 * Sends a broadcast only when more than 1000 ms have passed since the last one, or when the
	 * percent (kept in uploadType) reaches 100, so the final update always goes out. Example: with
	 * the last send at 0 ms, updates at 400 and 900 ms are dropped and the one at 1200 ms is sent.
	 */
	private synchronized void onDownloadProgress(UploadRecord upRecord) {
		long now = System.currentTimeMillis();
		long delta = now - lastProgressTime;
		if (delta > 1000 || upRecord.uploadType == 100) {
			lastProgressTime = now;
			sendPercentBroadcast(upRecord.fileId, upRecord.uploadType, upRecord.status);
		}
	}

	/**
	 * Drops any live download record for the item, then stores the item for this user and device,
	 * with its media type taken from the display name's extension.
	 */
	public synchronized void persistItem(OfflineFileItem item) {
		FileEntry fileItem = item.toFileItem();
		if (ASUSWebstorage.taskCache.get(item.fsItemId) != null) {
			ASUSWebstorage.taskCache.remove(item.fsItemId);
		}
		
		OfflineFiles.saveItem(ASUSWebstorage.appContext,
				fileItem,
				apiConfig.userid,
				apiConfig.deviceId,
				fileItem.parentId,
				item.path,
				FileTypeHelper.getExtensionMediaType(fileItem.displayName).getCode(),
				0L,
				-1
				);
	}

	/**
	 * Starts one EntryInfoTask per stored entry and does nothing when offline. Entry fsItemIds must
	 * parse as long file ids.
	 */
	public void restoreTasks() {
		List<OfflineFileItem> list = OfflineFiles.listByUser(ASUSWebstorage.appContext, apiConfig.userid);
		if (list.size() > 0 && ASUSWebstorage.isNetworkAvailable()) {
			for (OfflineFileItem fileItem : list) {
				// Cached first so that taskSuccess can find the item when the server's reply
				// arrives.
				ASUSWebstorage.fileCache.put(fileItem.fsItemId, fileItem);
				ApiTask task = new EntryInfoTask(
						ASUSWebstorage.appContext,
						apiConfig,
						fileItem.type > 0,
						Long.parseLong(fileItem.fsItemId));
				// This manager receives the result through its TaskCallback methods.
				task.setCallback(this);
				task.executeOn(null, null);
			}
		}
	}
	
	/**
	 * Does nothing while a batch is running or unless offline preview is enabled (offlinePreview
	 * == 1). A shut-down executor is replaced, because the end of the previous batch shuts it
	 * down.
	 */
	public synchronized void startDownloads() {
		if (running) {
			return;
		}

		if (executor == null || executor.isShutdown()) {
			// One thread, so the queued downloads run one after another in list order.
			executor = Executors.newFixedThreadPool(1);
		}

		if (apiConfig.offlinePreview == 1) {
			// Leftover items are kept; the database is read only when the list is empty.
			if (pendingTasks == null || pendingTasks.size() == 0) {
				pendingTasks = OfflineFiles.listDownloaded(ASUSWebstorage.appContext,apiConfig.userid,apiConfig.deviceId);
			}
			if (pendingTasks.size() > 0) {
				// Example: three pending items give three null slots, and the batch ends when the
				// third job fills its slot.
				downloadStates = new DownloadResult[pendingTasks.size()];
				running = true;
				for (int i = 0; i < pendingTasks.size(); i++) {
					// The index is copied to a final local so the job can read its item and write
					// its own slot.
					final int taskIndex = i;
					Runnable executable = new Runnable() {
						@Override
						public void run() {
							final OfflineFileItem item = pendingTasks.get(taskIndex);
							// item.fsItemId and item.version must be numeric.
							final UploadRecord upRecord = new UploadRecord(
									apiConfig.userid,
									apiConfig.deviceId,
									Integer.parseInt(apiConfig.areaid),
									Long.parseLong(item.fsItemId),
									item.path + item.parent,
									item.itemName,
									item.size,
									item.modifyTime,
									Integer.parseInt(item.version)
									);



							DownloadResult state;


							// Cached before downloading so the record can be looked up while the
							// job runs.
							ASUSWebstorage.taskCache.put(item.fsItemId, upRecord);

							/* Check store have enough space */
							if (!hasEnoughSpace(upRecord.fileSize) ||
									!ASUSWebstorage.isNetworkAvailable()) {
								// No network is reported in preference to low space when both
								// apply.
								if (!ASUSWebstorage.isNetworkAvailable()) {
									state = DownloadResult.NoNetwork;
								} else {
									state = DownloadResult.NotEnoughSpace;
								}
							} else {
								// Downloads into item.path using the .awsdltmp temporary name.
								// Each progress percent is stored in uploadType, the shared record
								// is re-cached and a throttled broadcast is sent.
								Downloader downloader = new Downloader(".awsdltmp", item.path, 0,0) {
									@Override
									protected void onProgress(int percent) {
										super.onProgress(percent);
										upRecord.uploadType = percent;
										ASUSWebstorage.taskCache.put(item.fsItemId, upRecord);
										onDownloadProgress(upRecord);
									}
								};
								try {
									// The size limit converts the account's megabytes to bytes: a
									// limit of 50 gives 50 × 1024 × 1024 = 52,428,800.
									state = downloader.download(-1,
											buildDirectDownloadUrl(upRecord),
											item.itemName,
											-1,
											true,
											apiConfig.filesizeLimit * 1024L * 1024L);
								} catch (Exception e) {
									// Any exception counts as a failure. The config then moves to
									// its next web relay and is saved under key "0", so the next
									// URL uses another relay.
									state = DownloadResult.Fail;
									apiConfig.nextWebRelay();
									AccountConfigStore.saveAccountConfig(
											ASUSWebstorage.appContext,
											apiConfig,
											"0"
											);
								}
							}
							// The slot is filled before onDownloadFinished runs its end-of-batch
							// check, so that check counts this job as done.
							downloadStates[taskIndex] = state;
							upRecord.status = state.getCode();
							onDownloadFinished(item, upRecord);
						}
					};

					executor.execute(executable);
				}
			}
		}
	}

	@Override
	public void taskFail(Object taskResult) {
		
	}

	@Override
	public void taskOtherProblem(Object taskResult, Object message) {
		// Here taskResult is the error text and message is the file id as a Long.
		String errorResult = (String) taskResult;
		String fileId = String.valueOf(((Long)message).longValue());

		// Only an error containing "219" leads to removal: the local file is deleted if present,
		// then the database row and the cache entry are removed.
		if (errorResult.contains("219")) {
			OfflineFileItem item = OfflineFiles.findById(ASUSWebstorage.appContext, fileId);

			if (item!=null) {
				// The entry's path field serves as the parent directory here.
				File file = new File(item.path, item.itemName);
				boolean isDelete = false;

				if (file.exists()) {
					isDelete = file.delete();
					if (isDelete) {
						Log.d(TAG, "isDelete" + isDelete);
					}
				}
				OfflineFiles.deleteItem(ASUSWebstorage.appContext, item.fsItemId);
				ASUSWebstorage.fileCache.remove(item.fsItemId);
			}
		}
	}

	@Override
	public void taskSuccess(Object taskResult, Object message) {
		// message must be a FileEntry. fileCache is looked up by its file id.
		FileEntry fileItem = (FileEntry) message;
		OfflineFileItem item = ASUSWebstorage.fileCache.get(fileItem.fileId);
		if (item==null) {
			// With nothing cached, a new item is filled in from the server entry.
			item = new OfflineFileItem();
		}
		// Cleared when any field differs from the server; each differing field is copied from the
		// server entry.
		boolean isEqual = true;
		if (!item.itemName.equals(fileItem.displayName)) {
			isEqual = false;
			item.itemName = fileItem.displayName;
		}

		if (item.parent == null) item.parent = "";
		// parent is compared with the server's parentId and takes its value.
		if (!item.parent.equals(fileItem.parentId)) {
			isEqual = false;
			item.parent = fileItem.parentId;
		}

		if (fileItem.attribute != null) {
			if (fileItem.attribute.getCreationtime() != null &&
					!fileItem.attribute.getCreationtime().equals("")) {
				// Times arrive as decimal strings and are parsed to long before comparing; null or
				// blank ones are skipped.
				if (!(item.modifyTime == Long.parseLong(fileItem.attribute.getCreationtime()))) {
					isEqual = false;
					item.modifyTime = Long.parseLong(fileItem.attribute.getCreationtime());
				}
			}

			if (fileItem.attribute.getLastaccesstime() != null &&
					!fileItem.attribute.getLastaccesstime().equals("")) {
				if (!(item.lastUpdateTime == Long.parseLong(fileItem.attribute.getLastaccesstime()))) {
					isEqual = false;
					item.lastUpdateTime = Long.parseLong(fileItem.attribute.getLastaccesstime());
				}
			}
		}

		// backupFlag must be a number, because it is parsed with no null or blank check.
		if (!(item.isBackup == Integer.parseInt(fileItem.backupFlag))) {
			isEqual = false;
			item.isBackup = Integer.parseInt(fileItem.backupFlag);
		}

		if (fileItem.origDeleted != null && !fileItem.origDeleted.equals("")) {
			if (!(item.isOriginalDeleted == Integer.parseInt(fileItem.origDeleted))) {
				isEqual = false;
				item.isOriginalDeleted = Integer.parseInt(fileItem.origDeleted);
			}
		}


		if (fileItem.publicFlag != null && !fileItem.publicFlag.equals("")) {
			if (!(item.isPublic == Integer.parseInt(fileItem.publicFlag))) {
				isEqual = false;
				item.isPublic = Integer.parseInt(fileItem.publicFlag);
			}
		}

		File file = new File(item.path, item.itemName);

		// The local copy only counts as current when it exists with the server's size
		boolean upToDate = false;

		if (file.exists()) {
			// A size mismatch deletes the local copy, so the next download writes the file fresh.
			if (fileItem.size != file.length()) {
				boolean isDelete = file.delete();
				if (isDelete) {
					Log.d(TAG, "isDelete" + isDelete);
				}
			} else {
				upToDate = isEqual;
			}
		}

		// Changed or missing files are written to the database and cache, and then the download
		// queue is started. If a batch is already running, startDownloads returns at once and the
		// item waits for the reload at the end of that batch.
		if (!upToDate) {
			OfflineFiles.updateOfflineItem(ASUSWebstorage.appContext, item);

			ASUSWebstorage.fileCache.put(item.fsItemId, item);

			startDownloads();
		}


	}
}
