/*
 * Runs a queue of file uploads on a background UploadTask. Each pass takes the top queued item
 * through uploadNext and transfers it in uploadRecord. All entry points share static state: the
 * uploading and current-item flags, the running task, error and retry counters, and uploadCounts.
 * startUpload and startUploadTask begin a run only when none is active and
 * ASUSWebstorage.isRunning is clear, checked under ASUSWebstorage.downloadLock; finishUploads,
 * stopUpload and stopWithMessage end it and notify that lock. Results go out as package-scoped
 * broadcasts and as one notification under a fixed id, and paths and names are Base64-encoded
 * before they are queued.
 */
package com.zallenor.asuswebstorage.upload;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.collection.ArrayMap;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.database.AwsAccountStore;
import com.zallenor.asuswebstorage.database.SettingRepository;
import com.zallenor.asuswebstorage.database.UploadItemInserter;
import com.zallenor.asuswebstorage.database.UploadQueueManager2;
import com.zallenor.asuswebstorage.data.records.AccountSettings;
import com.zallenor.asuswebstorage.data.records.UploadItem;
import com.zallenor.asuswebstorage.filebrowser.LoginHelper;
import com.zallenor.asuswebstorage.model.FileTransferTask;
import com.zallenor.asuswebstorage.task.ApiTask;
import com.zallenor.asuswebstorage.utility.AnalyticsUtil;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.utility.Crypto;
import com.zallenor.asuswebstorage.utility.LinkUtils;
import com.zallenor.asuswebstorage.utility.Logger;
import com.zallenor.asuswebstorage.utility.ServiceConfigUtil;
import com.zallenor.asuswebstorage.view.UploadQueueFragment;
import com.zallenor.asuswebstorage.view.common.SplashActivity;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.UploadingStatus;
import net.obmevia.aws.api.exception.AAAFreezeException;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.ReleaseTokenHelper;

import util.bytes.Base64Util;

public class Uploader {
	/**
	 * Action of the per-item result broadcast built by broadcastUploadResult.
	 */
	public static final String UPLOAD_SERVICE_ACTION = ASUSWebstorage.ACTION_PREFIX + ".UploadService";
	/**
	 * This class only sends percent -1 under this action, with the item's queue index in "upid".
	 */
	public static final String UPLOAD_PERCENT_ACTION = ASUSWebstorage.ACTION_PREFIX + ".UploadPercentUpdate";
	public static final String FILE_UPLOAD_OPTIMIZATION_ACTION = ASUSWebstorage.ACTION_PREFIX + ".FileUploadOptimization";
	/**
	 * Volatile because the worker loop in doInBackground polls it while other threads clear it
	 * through setUploading.
	 */
	private static volatile boolean uploading = false;
    /**
     * When true, finishUploads posts no summary notification and then sets the flag back to false,
     * so it covers one finish only.
     */
    public static boolean silent = false;
	/**
	 * Written only through setCurrentUpload, which keeps UploadingStatus.isUploading in step with
	 * it.
	 */
	private static UploadItem currentUpload = null;
	/**
	 * Set by startUploadTask; set back to null by stopWithMessage, by stopUpload after cancelling,
	 * and by onCancelled when no retry is pending.
	 */
	public static UploadTask task = null;
    /**
     * doInBackground sets it to true at the start of each run; if it is false at a pass, the loop
     * ends as cancelled, so onPostExecute calls finishUploads.
     */
    public static boolean canUpload = true;
    private static NotificationManager notificationManager = null;
    /**
     * Holds the result code of the last transfer; refreshTokenIfNeeded only reacts to 2.
     */
    private static int uploadStep = 0;    //0:normal 2:login error
    /**
     * Reset to 0 at the start of each run; raised by stopWithMessage and by the re-login in
     * refreshTokenIfNeeded. Any non-zero value gives notifications the queue title and vibration,
     * and makes finishUploads reset app state.
     */
    private static int errorCount = 0;
    /**
     * Limits finishUploads to one automatic restart for items left at status 999; it is set back
     * to 0 once that check falls through.
     */
    private static int retryCount = 0;
    /**
     * Set by finishUploads when any queued item has status 999 and by pauseAndRetry;
     * startUploadTask clears it. onCancelled reads it to decide whether to start a new run.
     */
    private static boolean retryPending = false;
    /**
     * uploadRecord adds one to index 0 per item with a positive size; finishUploads overwrites all
     * three from the database.
     */
    public static int[] uploadCounts = new int[]{0, 0, 0}; // 0:成功數, 1:等待數, 2:失敗數

    /**
     * Ends the run after a login failure. It broadcasts the current item with size 0, clears the
     * shared state and posts the toast to the main looper, since callers may be on the worker
     * thread.
     */
    public static void stopWithMessage(Context context, String msg){
        if (currentUpload != null) {
            broadcastUpload(context, currentUpload.index, currentUpload.uploadFolder, 0);
        }
        Uploader.setCurrentUpload(null);
        Uploader.setUploading(false);
        Uploader.task = null;
        final Context c = context;
        final String m = msg;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(c.getApplicationContext(), m, Toast.LENGTH_LONG).show();
            }
        });

        // Raised before stopUpload so that its errorCount check posts the login-failed
        // notification.
        errorCount++;
        stopUpload(c);
    }

    /**
     * 刪掉本地儲存的account.info
     */
    private static void deleteAccountInfo(){
        File deleteFile = null;
        if(Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            deleteFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/asus/webstorage/" + "account.info");
        }

        boolean isDelete;
        try {
            if(deleteFile!=null&&deleteFile.exists()){
                isDelete = deleteFile.delete();
                if(isDelete){
                    Log.d(Uploader.class.getSimpleName(), "isDelete" + isDelete);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("WrongConstant")
    public static void showNotification(
			Context context, int drawableId, CharSequence message, Class activityClass,
			String userId, String deviceId ) {
		boolean auto = false;
        String title = context.getString(R.string.app_name);
        Intent intent = new Intent(context, activityClass);
        intent.putExtra("from_notifi", true);
        intent.putExtra("userId", userId);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("taskTAG", UploadQueueFragment.TAG17);

		// From Android 12 a PendingIntent must declare its mutability, so there FLAG_MUTABLE is
		// used in place of FLAG_UPDATE_CURRENT rather than together with it.
		int pendingIntentFlag=PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			pendingIntentFlag=PendingIntent.FLAG_MUTABLE;
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, pendingIntentFlag);
		if((drawableId == R.drawable.ic_uploading || drawableId == R.drawable.icon_uploading_done)&&uploadCounts!=null&&uploadCounts.length>0){
			title = context.getString(R.string.queue_upload_name);
			auto = true;
		}
        if(errorCount>0) {
            title = context.getString(R.string.queue_upload_name);
            auto = true;
        }

		// Cached once and shared with finishUploads.
		if (notificationManager == null) {
			notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
		}

		// On Android 8 and later a notification needs an existing channel, so the channels are
		// rebuilt when uploadChannel is missing or the language changed, which keeps channel names
		// in the current locale.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (ASUSWebstorage.isLanguageChanged() || notificationManager.getNotificationChannel("uploadChannel") == null) {
				ASUSWebstorage.createNotificationChannels(true, false, false, false);
			}
		}

        Notification.Builder builder = new Notification.Builder(context).
                setAutoCancel(auto).
        		setContentTitle(title).
                setContentText(message).
                setSmallIcon(drawableId).
                setWhen(System.currentTimeMillis());

		// The badge number is the success count.
		if(uploadCounts!=null&&uploadCounts.length>0){
			builder.setNumber(uploadCounts[0]);
		}
        // Vibration only when errors have been counted in this run.
        if(errorCount>0) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
        }
		// From Android 10 the intent is attached as a full-screen intent instead of a content
		// intent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			builder.setFullScreenIntent(pendingIntent, true);
		} else {
			builder.setContentIntent(pendingIntent);
		}
		builder.setPriority(Notification.PRIORITY_DEFAULT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder.setChannelId("uploadChannel");
		}
	    Notification notification = builder.build();
        notificationManager.notify(R.drawable.icon_uploading_done, notification);
    }

    /**
     * 加密個資並儲存
     */
    public static void encodeAndSave(Context context, UploadItem uploadItem) {
        uploadItem.path = Base64Util.encode(uploadItem.path.getBytes());
        uploadItem.uploadFileName = Base64Util.encode(uploadItem.uploadFileName.getBytes());
        UploadQueueManager2.insertItem(context, uploadItem);
    }

    /**
     * 加密個資並儲存為List
     */
    public static void encodeAndSaveList(Context context, List<UploadItem> uploadItem) {
        if(uploadItem != null && uploadItem.size() > 0) {
            // Read once for the whole list; in security mode each userId is replaced by
            // Crypto.encrypt keyed with the getBrireRiaStatus value.
            boolean isSecurity = ConfigResources.isSecurityMode(context);

            for (UploadItem u : uploadItem){
                u.path = Base64Util.encode(u.path.getBytes());
                u.uploadFileName = Base64Util.encode(u.uploadFileName.getBytes());
                if(isSecurity){
                    Crypto crypto = new Crypto();

                    String privileges = AppPreferences.getBrireRiaStatus(context);
                    String cryptoStr = crypto.encrypt(privileges, u.userId);
                    u.userId = cryptoStr;
                }
            }
            UploadQueueManager2.insertItems(context, uploadItem);
        }
    }

    /**
     * Same as broadcastUploadResult with isCancelled false.
     */
    public static void broadcastUpload(Context context, long uploadRow, long uploadFolder, long uploadSize){
        broadcastUploadResult(context, uploadRow, uploadFolder, uploadSize, false);
    }
    /**
     * setPackage limits delivery to this app. The size goes out under "FileId" and isCancelled
     * under "IsSameFile", so receivers must read those keys. stopWithMessage and onCancelled send
     * size 0 for an item that did not finish.
     */
    public static void broadcastUploadResult(Context context, long uploadRow, long uploadFolder, long uploadSize, boolean isCancelled) {
        Intent bintent = new Intent(UPLOAD_SERVICE_ACTION);
        bintent.setPackage(context.getPackageName());
        Bundle bundle = new Bundle();
        bundle.putLong("UploadRow", uploadRow);
        bundle.putLong("UploadFolder", uploadFolder);
        bundle.putLong("FileId", uploadSize);
        bundle.putBoolean("IsSameFile", isCancelled);
        bintent.putExtras(bundle);
        context.sendBroadcast(bintent);
    }

	public static boolean isUploading() {
		return uploading;
	}

	public static UploadItem getCurrentUpload() {
		return currentUpload;
	}

	/**
	 * Returns false without trying when uploadFolder is negative or there is no network. It
	 * returns true once startTransfer returns without an APIException. On APIException it re-reads
	 * the queue and picks an action by item state and status. For status 226 it throws
	 * AAAFreezeException only after the finally block has cleared currentUpload.
	 */
	public static boolean uploadRecord(final Context context, final ApiConfig apiConfig, final UploadItem uploadItem, boolean isBatch) throws AAAFreezeException{
		boolean success = false;
		boolean freeze = false;
		if (uploadItem.uploadFolder>=0&&ASUSWebstorage.isNetworkAvailable()) {
            final Context uploadContext = context;
			// After super runs, items with uploadMode above 0 are also recorded through
			// UploadItemInserter. Then the done notification is posted and an analytics event with
			// status "0" is logged.
			FileTransferTask task = new FileTransferTask(context, apiConfig) {
				@Override
                protected void onTransferFinished(UploadItem uploadItem) {
					super.onTransferFinished(uploadItem);
                    if(uploadItem.uploadMode > 0) {
                        UploadItemInserter.insertUploadItem(uploadContext, uploadItem);
                    }
					showNotification(getContext(), R.drawable.icon_uploading_done, uploadContext.getString(R.string.dialog_upload_finish), BaseDrawerActivity.class, getConfig().userid, getConfig().deviceId);

                    ArrayMap<String, String> logEvent = new ArrayMap<>();
                    logEvent.put("完成狀態", "0");

                    AnalyticsUtil.logEvent(getContext(), logEvent, "上傳");
				}
			};

			FileTransferTask.TransferResult result = new FileTransferTask.TransferResult();
			result.size = -999;
			boolean keepCurrentUpload = false;
			try {
				showNotification(context, R.drawable.ic_uploading, context.getString(R.string.dialog_uploading), BaseDrawerActivity.class, apiConfig.userid, apiConfig.deviceId);
				// upType 6 is transferred with false as second argument
				result = task.startTransfer(uploadItem, (uploadItem.upType!=6));
				// Read by refreshTokenIfNeeded on the same worker pass, right after uploadNext
				// returns.
				uploadStep = result.code;

				// A duplicate is broadcast but not counted. Otherwise only a positive size is
				// broadcast, with its cancelled flag, and counted as a success; a size of 0 or
				// below sends nothing.
				if(result.duplicated) {
					broadcastUpload(context, uploadItem.index, uploadItem.uploadFolder, result.size);
				} else if(result.size > 0) {
					broadcastUploadResult(context, uploadItem.index, uploadItem.uploadFolder, result.size, result.cancelled);
					uploadCounts[0]++;
				}

                // Code 219 gets the same percent -1 broadcast as the failure path below.
                if(result.code == 219){
                    Intent intent = new Intent();
                    intent.setAction(UPLOAD_PERCENT_ACTION);
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("percent", -1);
                    intent.putExtra("upid", uploadItem.index);
                    context.sendBroadcast(intent);
                }

				success = true;
			} catch (APIException e) {
				// Re-read from the queue because the user may have removed or paused the item,
				// with status -2 from pauseUpload, while the transfer ran.
				UploadItem item = UploadQueueManager2.getItemById(context, uploadItem.index);
				if (item == null) {
					// The item is no longer queued; the current upload is left as it is
					keepCurrentUpload = true;
				}else if(item.uploadStatus==-2){
					//Cancel by user, nothing to do.
				}else if(e.status == 403 && ASUSWebstorage.isNetworkAvailable()){
					// On 403 with the network up, a fresh login is tried unless OpenID is in use.
					// The success listener copies the token and refresh ticket into the shared
					// apiConfig, so later passes use them; the failure listener ends the run. With
					// OpenID the run ends at once.
					if (!ConfigResources.isOpenIdUsed(uploadContext)) {
						LoginHelper.loginAndNotify(context, apiConfig, new LoginHelper.Listener() {
							@Override
							public void onComplete(ApiConfig newConfig) {
								apiConfig.setToken(newConfig.getToken());
								apiConfig.refreshticket = newConfig.refreshticket;
							}
						}, new LoginHelper.Listener() {
									@Override
									public void onComplete(ApiConfig apiConfig) {
										// 如果 token 也刷新失敗，直接結束 upload
										stopWithMessage(context, context.getString(R.string.dialog_pw_has_changed_message));
									}
								});
					} else {
						stopWithMessage(context, context.getString(R.string.system_alert_login_failed));
					}
				}else {
					// A status of 0 or below skips saving the status but still logs analytics and
					// sends the percent -1 broadcast.
					if(e.status > 0){
						Logger.error(false, "Uploader", "upload exception status: "+e.status, null);
						// 214 maps to status 0, and its analytics value is "0". 224 is kept as is,
						// and 251 or 220 reset the transfer state and put the item back as waiting
						// (-1).
						if(e.status == 214)
							uploadItem.uploadStatus = 0;
	                    else if (e.status == 224)
							uploadItem.uploadStatus = 224;
	                    else if(e.status == 251 || e.status == 220) {
							//change to -1 waiting to retry
							UploadQueueManager2.updateTransIdAndOffset(context, item.index, "", 0, "");
							UploadQueueManager2.updateItemStatus(context, item.index, -1, item.uploadFileName, item.uploadTime);
							// The shared pending list is reloaded so that it includes the item
							// that was put back.
							ASUSWebstorage.pendingTasks = UploadQueueManager2.getUploadQueue(context, apiConfig.userid, apiConfig.deviceId);
							// A new run is started only when no item is current and no run holds
							// isRunning. The early return skips analytics and the broadcast; the
							// finally block still clears currentUpload, since the item was found.
							if(currentUpload == null){
								synchronized(ASUSWebstorage.downloadLock) {
									if (!ASUSWebstorage.isRunning) {
										ASUSWebstorage.downloadLock.notify();
										Uploader.setUploading(false);
										Uploader.startUpload(context, true);
									}
								}
							}
							return false;
						}
						else if(e.status == 226) {
							// 226 stops the run, turns off automatic photo upload in the saved
							// account settings and stops auto upload. It shows a toast on the main
							// looper, calls deleteNonZeroItems for this user and device, and marks
							// the freeze that is thrown below.
							setUploading(false);
							setCurrentUpload(null);
							AccountSettings settings = ASUSWebstorage.getOrCreateAccount(apiConfig.userid);
							settings.autoUploadPhoto = 0;
	                        SettingRepository.saveSetting(context, settings);
	                        ASUSWebstorage.stopAutoUpload();
	                        Handler mainHandler = new Handler(Looper.getMainLooper());
	                        mainHandler.postDelayed(() -> {
	                            Context c = ASUSWebstorage.appContext;
	                            Toast.makeText(c, context.getString(R.string.upload_failed_account_frozen), Toast.LENGTH_LONG).show();
	                        }, 0);
							UploadQueueManager2.deleteNonZeroItems(context, apiConfig.userid, apiConfig.deviceId);
							freeze = true;
						}
	                    else
	                        uploadItem.uploadStatus = e.status;

						// Every status branch that does not return saves the item's new status
						// here.
						UploadQueueManager2.updateItemStatus(context, uploadItem.index, uploadItem.uploadStatus, uploadItem.uploadFileName, -999);
					}

                    ArrayMap<String, String> logEvent = new ArrayMap<>();
                    logEvent.put("完成狀態", e.status == 214 ? "0" : "1");

                    AnalyticsUtil.logEvent(context, logEvent, "上傳");

                    Intent intent = new Intent();
                    intent.setAction(UPLOAD_PERCENT_ACTION);
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("percent", -1);
                    intent.putExtra("upid", uploadItem.index);
                    context.sendBroadcast(intent);
				}
			}finally {
                // currentUpload stays as it is only when the item was no longer in the queue.
                if(!keepCurrentUpload)
                    setCurrentUpload(null);
			}
		}
		// uploadNext catches this exception and returns true, so the worker loop stops and
		// onPostExecute runs finishUploads.
		if(freeze)
			throw new AAAFreezeException("Uploader");
		return success;
	}

    /**
     * Removes all stored accounts first. Then, under the lock, it wakes one waiter and clears
     * isRunning and uploading so the worker loop exits. It cancels the task, saves
     * is_first_offline as true and cancels the upload notification. If errors were counted, it
     * posts the login-failed notification pointing at SplashActivity with empty ids.
     */
    public static void stopUpload(Context context) {
		AwsAccountStore.removeAllAccounts(context);
        synchronized (ASUSWebstorage.downloadLock) {
            ASUSWebstorage.downloadLock.notify();
            ASUSWebstorage.isRunning = false;
            setUploading(false);
        }
		try {
			if(task != null && !task.isCancelled()){
	            task.cancel(true);
				task = null;
			}
			AppPreferences preferences = new AppPreferences(context, "aws");
			preferences.saveBoolean("is_first_offline", true);

			if (ASUSWebstorage.downloadBinder != null) {
				ASUSWebstorage.downloadBinder.isDownloading();
			}
		} catch (Exception e) {
			Logger.error(false, "Uploader", e.getMessage(), e);
		}
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(context.NOTIFICATION_SERVICE);
        notificationManager.cancel(R.drawable.icon_uploading_done);
        if(errorCount>0) {
            showNotification(context, R.drawable.icon_substatus_sensitive, context.getString(R.string.system_alert_login_failed), SplashActivity.class, "", "");
        }
	}

    /**
     * Returns true to tell the worker loop to stop. That happens when the config lacks a user id
     * or gateway, when the queue has no top item, or when uploadRecord fails while the network is
     * down. It also happens on any exception, the freeze included, since result starts as true.
     * Example: item status 5 and uploadRecord false with no network gives true; with the network
     * up it gives false and the loop goes on.
     */
    public static boolean uploadNext(Context context, ApiConfig apiConfig, boolean isBatch) {
        boolean result = true;
        try {
            if(apiConfig != null && !LinkUtils.isNullOrEmpty(apiConfig.userid) && !LinkUtils.isNullOrEmpty(apiConfig.ServiceGateway)) {
                // The wifi-limit flag is passed so the queue query can choose an item that suits
                // the current limit.
                UploadItem uploadItem = UploadQueueManager2.getTopItem(context.getApplicationContext(), apiConfig.userid, apiConfig.deviceId, AppPreferences.isWifiLimitActive(context));
                if (uploadItem != null) {
                    setCurrentUpload(uploadItem);
                    // Short-circuit order matters: an item with status 0 never reaches
                    // uploadRecord, and uploadRecord's freeze exception skips the network check.
                    if (uploadItem.uploadStatus == 0 || uploadRecord(context, apiConfig, uploadItem, isBatch) || ASUSWebstorage.isNetworkAvailable()) {
                        result = false;
                    }
                    if (result) {
                        setCurrentUpload(null);
                    }
                } else {
                    setCurrentUpload(null);
                }
            } else {
                setCurrentUpload(null);
            }
        } catch (Exception e) {
            if (ASUSWebstorage.isDebuggable) {
                e.printStackTrace();
            }
        }

        return result;
    }

	 /**
	  * Acts only while a run is active with a live task and a current item. It marks that item -2
	  * in the queue, which uploadRecord then treats as a user cancel, and clears currentUpload. It
	  * does not cancel the task itself.
	  */
	 public static void pauseUpload(Context context){
		 if(isUploading()&&task!=null&&!task.isCancelled()&&currentUpload!=null){
            Context c = context.getApplicationContext();
			 UploadQueueManager2.updateItemStatus(c, currentUpload.index, -2, currentUpload.uploadFileName, currentUpload.uploadTime);
			 setCurrentUpload(null);
		 }		 
	 }

    @SuppressLint("WrongConstant")
    public static void finishUploads(Context context, ApiConfig apiConfig) {
        setUploading(false);
        if (task != null&&!task.isCancelled()) {
            task.cancel(true);
        }
        synchronized (ASUSWebstorage.downloadLock) {
            ASUSWebstorage.isRunning = false;
            ASUSWebstorage.downloadLock.notify();
        }


        List<UploadItem> list = UploadQueueManager2.getUploadQueue(context, apiConfig.userid, apiConfig.deviceId);
        for(UploadItem item : list) {
            if (item.uploadStatus == 999) {
                retryPending = true;
                break;
            }
        }
        // Example: the first finish with one 999 item, errorCount 0 and retryCount 0 sets
        // retryCount to 1 and starts a new run. The next finish sees retryCount 1, falls through,
        // and sets it back to 0 further down.
        if (retryPending && errorCount == 0 && retryCount == 0) {
            retryCount++;
            startUploadTask(context, true, apiConfig);
            return;
        }

        // Only items at status 999 with uploadMode 1 are re-queued, as waiting (-1).
        List<UploadItem> retryList = new ArrayList<UploadItem>();
        for(UploadItem item : list) {
            if (item.uploadStatus == 999 && item.uploadMode == 1) {
                item.uploadStatus = -1;
                // insertItems stores userId as given, and getUploadQueue hands back the plain id.
                if (ConfigResources.isSecurityMode(context))
                    item.userId = new Crypto().encrypt(AppPreferences.getBrireRiaStatus(context), item.userId);
                retryList.add(item);
            }
        }
        if(retryList.size() > 0) {
            UploadQueueManager2.insertItems(context.getApplicationContext(), retryList);
        }

        // Set back here so a later run can again retry once automatically.
        retryCount = 0;

        if (notificationManager == null) {
            notificationManager = (NotificationManager)context.getSystemService(context.NOTIFICATION_SERVICE);
        }
        notificationManager.cancel(R.drawable.icon_uploading_done);
        if(apiConfig.userid != null) {
            // Counts are read from the database in the same order as uploadCounts: success,
            // waiting, failed.
            int[] counts = UploadQueueManager2.getStatusCounts(context.getApplicationContext(), apiConfig.userid, apiConfig.deviceId);
            uploadCounts[0] = counts[0];
            uploadCounts[1] = counts[1];
            uploadCounts[2] = counts[2];
        }
        // Three labels, each followed by its count, for example "label:3 label:1 label:0".
        String message = context.getString(R.string.cloud_status_0) + ":" + uploadCounts[0] + " " + context.getString(R.string.cloud_status_999) + ":" + uploadCounts[1] + " " + context.getString(R.string.queue_stop) + ":" + uploadCounts[2];
        Intent intent = new Intent(context, BaseDrawerActivity.class);
        intent.putExtra("from_notifi", true);
        intent.putExtra("userId", apiConfig.userid);
        intent.putExtra("deviceId", apiConfig.deviceId);
        intent.putExtra("taskTAG", UploadQueueFragment.TAG17);

		int pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			pendingIntentFlag = PendingIntent.FLAG_MUTABLE;
		}

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, pendingIntentFlag);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (ASUSWebstorage.isLanguageChanged() || notificationManager.getNotificationChannel("uploadChannel") == null) {
				ASUSWebstorage.createNotificationChannels(true, false, false, false);
			}
		}

		Notification.Builder builder = new Notification.Builder(context).
				setAutoCancel(true).
				setContentTitle(context.getString(R.string.queue_upload_name)).
				setContentText(message).
				setSmallIcon(R.drawable.icon_uploading_done).
				setWhen(System.currentTimeMillis());

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			builder.setFullScreenIntent(pendingIntent, true);
		} else {
			builder.setContentIntent(pendingIntent);
		}
		builder.setPriority(Notification.PRIORITY_DEFAULT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder.setChannelId("uploadChannel");
		}

		if (uploadCounts != null && uploadCounts.length > 0) {
			builder.setNumber(uploadCounts[0]);
		}
	    Notification notification = builder.build();
        // Errors take precedence: the stored account file is deleted, app state is reset and an
        // Activity caller is finished, while silent stays as it was. Without errors, zero total
        // counts or silent mode mean no notification, and silent is cleared.
        if(Uploader.silent || uploadCounts[0]+uploadCounts[1]+uploadCounts[2]==0 || errorCount>0) {
            if(errorCount>0){
                deleteAccountInfo();
                ASUSWebstorage.resetAppState(context);
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }else{
                Uploader.silent = false;
            }
        }else{
            notificationManager.notify(R.drawable.icon_uploading_done, notification);
        }
    }

    /**
     * retryPending is set before pausing so that onCancelled, if the task is then cancelled,
     * starts a new run instead of dropping the task.
     */
    public static void pauseAndRetry(Context context) {
        retryPending = true;
        pauseUpload(context);
    }

	/**
	 * Both setters compute UploadingStatus.isUploading from the two fields together, so it is true
	 * only while a run is active and an item is current, whichever is set first.
	 */
	public static void setUploading(boolean isUploading) {
		uploading = isUploading;
		UploadingStatus.isUploading = currentUpload!=null && uploading;
	}
	
	public static void setCurrentUpload(UploadItem item) {
		currentUpload = item;
		UploadingStatus.isUploading = item!=null && uploading;
	}

    /**
     * Uses the ApiConfig stored under key "0".
     */
    public static void startUpload(Context context, boolean isBatch) {
        ApiConfig apiConfig = ASUSWebstorage.getApiConfig("0");
        startUploadTask(context, isBatch, apiConfig);
    }

    /**
     * Does nothing without a non-empty token. With the wifi limit on and no wifi, only batch calls
     * continue. A new UploadTask starts only when no run is uploading and isRunning is clear.
     * isRunning is set inside the lock before the task starts, so a second caller sees it and
     * returns.
     */
    public static void startUploadTask(Context context, boolean isBatch, ApiConfig apiConfig) {
        if(apiConfig!=null && apiConfig.getToken()!=null && !apiConfig.getToken().isEmpty()) {
			retryPending = false;
			boolean isConnectWifi = true;
			if(AppPreferences.isWifiLimit(context)) {
				isConnectWifi = ServiceConfigUtil.isWifiConnected(context);
				if(!isConnectWifi) {
					Logger.info(true, "Uploader", "Wifi Limit and disconnecting", null);
				} else {
					Logger.info(true, "Uploader", "Wifi Limit and connecting", null);
				}
			} else {
				Logger.info(true, "Uploader", "Wifi Not Limit", null);
			}

        	if(isConnectWifi || isBatch) {
				Logger.info(false, "Uploader", "Start Upload Task - userId:" + apiConfig.userid + "\nisUploading:" + Uploader.isUploading(), null);
				if(!Uploader.isUploading()) {
					// The success count is loaded from the database so that notifications during
					// this run start from the stored total.
					uploadCounts[0] = UploadQueueManager2.getSuccessCount(context.getApplicationContext(), apiConfig.userid, apiConfig.deviceId);
					synchronized (ASUSWebstorage.downloadLock) {
						if (!ASUSWebstorage.isRunning) {
							ASUSWebstorage.isRunning = true;
							task = new UploadTask(context, apiConfig);
							task.executeOn(null, (Void[]) null);
						}
					}
				}
			}
        }
    }

	/**
	 * The background run. A timer clears throttled every 1000 ms, and the loop starts a pass only
	 * when throttled is false, setting it again at once. Each timer tick therefore allows at most
	 * one new pass. The timer is cancelled in both onPostExecute and onCancelled.
	 */
	public static class UploadTask extends ApiTask {
		private boolean cancelled = false;
		private boolean stopRequested;
		/**
		 * Volatile because the timer thread writes it while the worker thread reads it.
		 */
		private volatile boolean throttled;
		private Timer throttleTimer;
		private TimerTask throttleTask;

		public UploadTask(Context context, ApiConfig apiConfig) {
			this.apiConfig = apiConfig;
			this.context = context;
			showProgress = false;

			throttleTask = new TimerTask() {
				@Override
				public void run() {
					throttled = false;
				}
			};

			throttleTimer = new Timer();
			// The first tick fires at once, and later ticks every second until the timer is
			// cancelled.
			throttleTimer.schedule(throttleTask, 0, 1000);
		}

        /**
         * Acts only when the last result code was 2. The first time in a run, with errorCount 0,
         * it logs in again with a listener that swaps in the new config and raises errorCount to
         * 1. If code 2 comes again, it clears the current item, requests a stop and releases the
         * token, ignoring any failure.
         */
        private void refreshTokenIfNeeded() {
	        // 若目前是 token 異常，但是上次已經重新取過，代表帳號已經異常，結束 Upload。
			if (uploadStep == 2) {
				if (errorCount > 0) {
                    Uploader.setCurrentUpload(null);
				    stopRequested = true;
                    ReleaseTokenHelper releaseTokenHelper = new ReleaseTokenHelper();
                    try {
                        releaseTokenHelper.process(apiConfig);
                    } catch (Exception e) {
                        // ignored, the upload stops anyway
                    }
                } else {
                    // login fail , RefreshticketAPI fail ,login again
                    uploadStep = 0;

                    // The listener replaces only this task's apiConfig, which later passes hand to
                    // uploadNext; no failure listener is given.
                    LoginHelper.loginAndNotify(context, apiConfig, newConfig -> {
                        UploadTask.this.updateConfig(newConfig);
                    }, null);
                    errorCount++;
                }
			}
		}

		private void updateConfig(ApiConfig newConfig) {
			this.apiConfig = newConfig;
		}

		@Override
		protected void onPostExecute(Void result) {
			throttleTimer.cancel();
			// Only a loop that ended as cancelled (resultCode 1) produces a summary. A loop that
			// ended because another caller cleared uploading leaves it at 0.
			if (resultCode == 1) {
                finishUploads(context, apiConfig);
            }
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Counters are reset for each run, so the one re-login limit in refreshTokenIfNeeded
			// applies per run.
			Uploader.setUploading(true);
            Uploader.canUpload = true;
            uploadStep = 0;
            errorCount = 0;

			while (Uploader.isUploading()) {
                if(!throttled) {
                    throttled = true;

                    // Clearing uploading ends the while loop after this continue, with cancelled
                    // set.
                    if(!canUpload) {
                        Uploader.setUploading(false);
                        cancelled = true;
                        continue;
                    }

                    stopRequested = Uploader.uploadNext(context, apiConfig, true);

                    // Runs after uploadNext so it sees the result code that the pass just stored,
                    // and it may turn stopRequested on before the check below.
                    refreshTokenIfNeeded();

                    if (stopRequested) {
                        cancelled = stopRequested;
                        break;
                    }
                }
			}
            resultCode = cancelled?1:0;
			return null;
		}

		@Override
		protected void onCancelled() {
			// Broadcasts size 0 for any item that was still in progress and clears the shared
			// state. If a retry is pending, it starts a non-batch run, so the wifi limit applies
			// to it; otherwise the task is dropped.
			throttleTimer.cancel();
			if (currentUpload != null) {
					broadcastUpload(context, currentUpload.index, currentUpload.uploadFolder, 0);
			}
			setCurrentUpload(null);
			setUploading(false);
            if (retryPending) {
                startUploadTask(context, false, apiConfig);
            } else {
                task = null;
            }
		}
	}

}
