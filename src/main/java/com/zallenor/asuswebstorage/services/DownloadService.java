/*
 * Downloads queued cloud files one at a time on a background thread and reports their state
 * through notifications and in-app broadcasts. Bound clients use the binder to add records to the
 * queue database, to pause, resume or restart work, and to drop tasks. startDownloadThread loads
 * the account config, reads the first pending record and starts a DownloadTask thread. That task
 * loops over the queue, fetching each file through a Downloader and trying each web relay in turn,
 * then writes a status code for the item back to the queue. The public static fields
 * nowDownloadItem, isDownLoading and downloadCnt are shared by the binder, the main-thread handler
 * and the download thread, and pauseDownloadThread clears them before any restart.
 */
package com.zallenor.asuswebstorage.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.core.content.FileProvider;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.IDownloadService;
import com.zallenor.asuswebstorage.database.AccountConfigStore;
import com.zallenor.asuswebstorage.database.DownloadQueueHelper;
import com.zallenor.asuswebstorage.data.records.UploadRecord;
import com.zallenor.asuswebstorage.model.Downloader;
import com.zallenor.asuswebstorage.model.Downloader.DownloadResult;
import com.zallenor.asuswebstorage.utility.AnalyticsUtil;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.utility.Crypto;
import com.zallenor.asuswebstorage.utility.Logger;
import com.zallenor.asuswebstorage.view.DownloadQueueFragment;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;

import util.bytes.Base64Util;

/**
 * @ingroup Models
 * @brief The Work class DownloadService
 * @note 下載Service
 */
public class DownloadService extends Service{

    /**
     * Temporary file extension handed to every Downloader, which uses it while a file is still
     * being written.
     */
    public static final String dlTmpExtentName = ".awsdltmp";
    /**
     * Id of the single in-progress notification; updateNotification posts under it so each call
     * replaces the last, and cancel calls remove it.
     */
    public static final int Download_NOTIFY_ID = 9999;
    private static final String TAG = DownloadService.class.getSimpleName();
    /**
     * Broadcast action for per-item progress. It carries "dlid" (the queue index) and "percent" (0
     * to 100, or -999 when the item stopped or failed).
     */
    public static final String DOWNLOADPERCENTUPDATE = ASUSWebstorage.ACTION_PREFIX + ".DownloadPercentUpdate";
    public static final String RECENTCHANGEOFFLINEUPDATE = ASUSWebstorage.ACTION_PREFIX + ".RecentchangeOfflineUpdate";


    /**
     * Record currently being fetched, or null when idle. The download thread sets it, and pause,
     * failure and release reset it to null. Downloader callbacks check it and cancel when it has
     * become null.
     */
    public  static UploadRecord nowDownloadItem = null;
    /**
     * Loop condition of DownloadTask.run. Setting it false makes the thread leave its loop after
     * the current item.
     */
    public static boolean isDownLoading = false;
    public  static int downloadType = 0;

    private static final int MSG_DOWNLOAD_SUCCEEDED = 0;
    /**
     * Downloader for the current item. It is replaced for each item and cancelled and nulled on
     * pause, on failure and after success.
     */
    private Downloader downloadmodel;           //下載執行緒所屬的 listener
    private static final int MSG_DOWNLOAD_FAILED = 1;
    private static final int MSG_REPORT_PROGRESS = 2;
    private static final int MSG_REPORT_VERIFYING = 3;
    private NotificationManager notificationManager;
    public static final String channelId = "downloadChannel";

    /**
     * Points at the service itself. onCreate assigns it again, and helpers that need the
     * application context reach it through getApplicationContext().
     */
    private Context context = this;
    private Thread mDownloadThread;
    private ApiConfig apiConfig=null;
    private Intent broadcastIntent =null ;
    /**
     * Becomes true once updateApicfg has loaded a config that has a token, and from then on
     * initApiCfg skips reloading.
     */
    private boolean isUpdateApiCfg =false;
    /**
     * Set only by startService so that pauseDownloadThread immediately calls startDownloadThread
     * again, which gives a restart from the head of the queue.
     */
    private boolean toRestart = false;    // start again once the current download has been paused

    /**
     * Time of the last progress broadcast, used by onReportProgress to limit broadcasts to about
     * one per second.
     */
    private long preProgressTime = System.currentTimeMillis();
    /**
     * Per-account counts from getStatusCounts. Index 0 is incremented when a file is saved and
     * index 1 for each failure outcome, and the three values feed notifyFileDownload in order.
     */
    public static int[] downloadCnt = {0,0,0};


    /**
     * AIDL entry points for bound clients. Queue changes go straight to the database, and only
     * resumeAll, pauseAll, startService, stopService and removeTask affect the running thread.
     */
    private final IDownloadService.Stub mBinder = new IDownloadService.Stub() {
        @Override
        public boolean addTasks(List<UploadRecord> item_list) {
            // Only stores the records; nothing starts until resumeAll or startService is called.
            DownloadQueueHelper.insertDownloadItems(context.getApplicationContext(), item_list);
            return true;
        }

        @Override
        public boolean addTask(UploadRecord item) {
            DownloadQueueHelper.insertDownloadItem(context.getApplicationContext(), item);
            return true;
        }

        @Override
        public void resumeAll()
        {
            startDownloadThread();
        }

        @Override
        public void pauseAll()
        {
            pauseDownloadThread();
        }

        @Override
        public void startService()
        {
            // Pausing with toRestart set makes pauseDownloadThread mark the current item paused
            // and then start a fresh thread on the next pending item.
            toRestart = true;
            pauseDownloadThread();
        }

        @Override
        public void stopService() {

            // Clearing the config and isUpdateApiCfg forces the next initApiCfg to reload.
            // Clearing isDownLoading before the interrupt lets the running loop exit at its next
            // check.
            apiConfig = null;
            isUpdateApiCfg =false;
            cancelAll();
            isDownLoading = false;
            if (mDownloadThread!=null){
                mDownloadThread.interrupt();
            }

            DownloadService.this.stopSelf();
        }

        @Override
        public void cancelAll() {
            notificationManager.cancel(Download_NOTIFY_ID);
        }

        public void openFile(String filePath) {
            notifyFileOpen(filePath);
        }

        public void destroyService() {
            // Calls the lifecycle method directly. This only cancels the progress notification and
            // clears isDownLoading; it does not stop the service.
            onDestroy();
        }

        @Override
        public void clearTasks() {
            // Drops the finished records of the signed-in account, as the queue's clear action does.
            initApiCfg();
            if (apiConfig != null) {
                // deleteCompleteItems takes the id in stored form, encrypted in security mode.
                String accountId = apiConfig.userid;
                if (ConfigResources.isSecurityMode(context))
                    accountId = new Crypto().encrypt(AppPreferences.getBrireRiaStatus(context), accountId);
                DownloadQueueHelper.deleteCompleteItems(context.getApplicationContext(), accountId, apiConfig.deviceId);
            }
        }

        @Override
        public boolean isDownloading() {
            return isDownLoading;
        }

        @Override
        public void removeTask(String taskID) {
            // taskID must be a decimal queue index; any other text makes parseLong throw
            // NumberFormatException.
            long index = Long.parseLong(taskID);
            DownloadQueueHelper.removeDownloadItem(context.getApplicationContext(), index);
            // The item being downloaded is dropped by starting over with the next one.
            if (nowDownloadItem != null && nowDownloadItem.index == index) {
                startService();
            }
        }

    };


    /**
     * Built by the no-argument Handler constructor when the service is created, so it runs on that
     * thread. The download thread posts here so that failure cleanup happens off the network
     * thread. Only MSG_DOWNLOAD_FAILED does work, and any unknown id throws.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DOWNLOAD_SUCCEEDED: {
                    Logger.info(false, TAG, "Download Successed",null);
                    break;
                }
                case MSG_REPORT_VERIFYING: {
                    break;
                }
                case MSG_DOWNLOAD_FAILED:
                    // msg.obj is the reason string set by the sender, "Fail" in the download loop.
                    onDownloadFailed((String) msg.obj);
                    break;
                case MSG_REPORT_PROGRESS: {
                    break;
                }
                default:
                    throw new IllegalArgumentException("Unknown message id "
                            + msg.what);
            }
        }
    };

    /**
     * Reuses one Intent object, so each send overwrites the previous extras. setPackage keeps the
     * broadcast inside this app.
     */
    private void broadcastDownloadStatus(long dlid,int pos) {

        if (broadcastIntent == null) {
            broadcastIntent = new Intent();
            broadcastIntent.setAction(DOWNLOADPERCENTUPDATE);
            broadcastIntent.setPackage(context.getPackageName());
        }

        broadcastIntent.putExtra("percent", pos);
        broadcastIntent.putExtra("dlid", dlid);
        context.sendBroadcast(broadcastIntent);
    }

    /**
     * Reloads only while no usable config has been loaded. A config without a token is retried on
     * each call until one with a token arrives.
     */
    private void initApiCfg(){

        if (!isUpdateApiCfg && (apiConfig==null || apiConfig.getToken() ==null)){
            updateApicfg();
        }
    }

    /**
     * Cleanup for a failed item: tells listeners with a percent of -999, cancels the Downloader
     * and clears the current item. The thread's own loop then reads the next pending record.
     */
    private void onDownloadFailed(String reason){

        Logger.error(false, TAG,"Download stopped: " + reason,null);
        // Index 0 or below is treated as not being a stored queue row, so nothing is broadcast for
        // it.
        if( nowDownloadItem != null && nowDownloadItem.index >0 ) {
            broadcastDownloadStatus(nowDownloadItem.index, -999);
        }
        if (downloadmodel != null)
            downloadmodel.cancel();
        downloadmodel = null;
        nowDownloadItem = null;
    }

    /**
     * The Downloader callback passes progress times 100 and this divides by 100, so pr is the
     * Downloader's own value. For example, 4700 gives 47, broadcast only if more than 1000 ms have
     * passed since the last one. A value of 100 is always sent so the final state is never
     * dropped.
     */
    private void onReportProgress(long id,int progress) {
        int pr = progress / 100;
        long curTime = System.currentTimeMillis();
        if ((curTime - preProgressTime > 1000) || pr == 100){
            preProgressTime = curTime;
            broadcastDownloadStatus(id, pr);
        }
    }

    /**
     * 點選暫停
     */
    private void pauseDownloadThread() {
        // nowDownloadItem, mDownloadThread and downloadmodel may be null when no download is
        // running. The queue status is written first because the index is read from
        // nowDownloadItem, which is cleared below.
        UploadRecord pausedItem = nowDownloadItem;
        if (pausedItem != null) {
            // -2 is the queue status written for a paused item; the listeners receive percent 0
            // for it.
            DownloadQueueHelper.updateItemStatus(context.getApplicationContext(), pausedItem.index, -2);
            broadcastDownloadStatus(pausedItem.index,0);
        }
        isDownLoading = false;
        // The fields are copied to locals first because the download thread may null them at the
        // same time.
        Thread pausedThread = mDownloadThread;
        if (pausedThread != null)
            pausedThread.interrupt();
        Downloader pausedModel = downloadmodel;
        if (pausedModel != null)
            pausedModel.cancel();
        // Nulling the thread lets startDownloadThread pass its mDownloadThread == null check.
        mDownloadThread = null;
        downloadmodel = null;
        nowDownloadItem = null;
        if(toRestart)
            startDownloadThread();
    }

    /**
     * Runs when there is nothing left to do. It swaps the progress notification for a summary
     * built from fresh counts and drops the thread reference. Calls from the download thread
     * interrupt that same thread.
     */
    private  void queueEmpty() {
        isDownLoading = false;
        notificationManager.cancel(Download_NOTIFY_ID);
        // apiConfig must be non-null here; callers check it before calling.
        downloadCnt = DownloadQueueHelper.getStatusCounts(context.getApplicationContext(),apiConfig.userid, apiConfig.deviceId);
        notifyFileDownload(downloadCnt[0],downloadCnt[1],downloadCnt[2]);
        if (mDownloadThread != null) {
            mDownloadThread.interrupt();
            mDownloadThread = null;
        }
    }

    /**
     * 開始執行下載
     */
    private void startDownloadThread() {
        // Cleared first so that a restart requested through startService happens only once.
        toRestart = false;
        // Always reloads the config, unlike initApiCfg, so a resume picks up a new token or
        // account.
        updateApicfg();
        if (!isDownLoading){
            // A new thread starts only when none is held or the held one has been interrupted.
            // Together with isDownLoading, this keeps at most one DownloadTask started from here.
            if (mDownloadThread ==null ||  mDownloadThread.isInterrupted()){
                if (apiConfig != null && apiConfig.userid!=null ){
                    if (context.getApplicationContext() != null) {
                        // Only checks that a record exists. The thread reads the queue again
                        // itself, so this record is not passed on.
                        UploadRecord record = DownloadQueueHelper.getFirstFailedItem(context.getApplicationContext(), apiConfig.userid, apiConfig.deviceId);
                        if( record != null ) {
                            isDownLoading = true;
                            updateNotification(R.drawable.ic_downloading, context.getString(R.string.dialog_downloading), BaseDrawerActivity.class);
                            mDownloadThread = new Thread(new DownloadTask(apiConfig),"Downloader");
                            // 4 is one below Thread.NORM_PRIORITY (5), so downloads run slightly
                            // behind normal work.
                            mDownloadThread.setPriority(4);
                            downloadCnt = DownloadQueueHelper.getStatusCounts(context.getApplicationContext(),apiConfig.userid, apiConfig.deviceId);
                            mDownloadThread.start();

                            return ;
                        }
                    }
                }
            }
        }
        // Any path that did not start a thread ends here when the account is known, which
        // refreshes the summary and clears the downloading state.
        if (apiConfig != null && apiConfig.userid!=null){
            queueEmpty();
        }
    }

    private void updateApicfg(){
        apiConfig = ASUSWebstorage.getApiConfig("0");
        isUpdateApiCfg = apiConfig != null && apiConfig.getToken() != null ? true : false;
    }

    @SuppressLint("WrongConstant")
    public void notifyFileDownload(int downloadstatus9999, int downloadstatus999, int downloadstatus_n2) {

        CharSequence appName = context.getString(R.string.queue_download_name);
        String content = context.getString(R.string.cloud_status_0)+":" + downloadstatus9999+" "
                +context.getString(R.string.cloud_status_999)+":" + downloadstatus999+" "
                +context.getString(R.string.queue_stop)+":" + downloadstatus_n2;

        Intent intent = new Intent(this, BaseDrawerActivity.class);
        intent.putExtra("from_notifi", true);
        intent.putExtra("taskTAG", DownloadQueueFragment.TAG4);
        PendingIntent pendingIntent;
        // From Android 12 a PendingIntent must declare its mutability, so FLAG_MUTABLE is used
        // there; earlier versions replace any matching intent with FLAG_CANCEL_CURRENT.
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE);
        }
        else {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        Notification.Builder builder = new Notification.Builder(this)
                .setAutoCancel(true)
                .setContentTitle(appName)
                .setContentText(content)
                .setSmallIcon(R.drawable.icon_downloading_done)
                .setNumber(downloadstatus9999)
                .setWhen(System.currentTimeMillis());

        // From Android 10 the tap target is supplied as a full-screen intent instead of a content
        // intent.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {

            builder.setFullScreenIntent(pendingIntent, true);
        }
        else {
            builder.setContentIntent(pendingIntent);
        }

        builder.setPriority(Notification.PRIORITY_DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ){
            builder.setChannelId(channelId);
        }

        Notification notification = builder.build();
        if (downloadstatus9999 > 0 || downloadstatus999 > 0 || downloadstatus_n2 >0) {
            // Posted under the icon's resource id rather than Download_NOTIFY_ID, so cancelling
            // the progress notification leaves this summary in place.
            notificationManager.notify(R.drawable.icon_downloading_done, notification);
        }
    }

    @SuppressLint("WrongConstant")
    public void notifyFileOpen(String filePath) {

        File realFile = new File(filePath);
        CharSequence appName = context.getString(R.string.queue_download_name);

        if(filePath !=null && !filePath.equals("") && realFile.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            String extension = realFile.getName().trim();
            // Takes the text after the last dot, so "a.tar.gz" gives "gz". With no dot,
            // lastIndexOf returns -1 and the whole name is kept.
            extension = extension.substring(extension.lastIndexOf(".")+1);

            Uri data= null;
            if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                data = FileProvider.getUriForFile(context,"com.asus.userprivatestorage.fileProvider", realFile);
            }
            else {
                data= Uri.fromFile(realFile);
            }

            String mimeType = null;
            // These spreadsheet extensions get a fixed type, and every other extension is looked
            // up in the platform MIME table, matching case as written.
            if (extension.equals("xls") || extension.equals("xlsx") || extension.equals("xlsm")) {
                mimeType = "application/vnd.ms-excel";
            }else{
                mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
            }

            PendingIntent pendingIntent = null;
            // With no known MIME type the PendingIntent stays null and the notification has no tap
            // target.
            if( mimeType != null && mimeType.length()>0 ) {

                intent.setDataAndType(data, mimeType);
                intent.setPackage("com.asus.userprivatestorage");
                intent.putExtra("from_notifi", true);
                intent.putExtra("taskTAG", DownloadQueueFragment.TAG4);
                if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.S) {
                    pendingIntent = PendingIntent.getActivity(context,0, intent, PendingIntent.FLAG_MUTABLE);
                }
                else {
                    pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                }
            }

            Notification.Builder builder = new Notification.Builder(this)
                    .setAutoCancel(true)
                    .setContentTitle(appName)
                    .setContentText(realFile.getName())
                    .setSmallIcon(R.drawable.icon_downloading_done)
                    .setWhen(System.currentTimeMillis());

            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {

                builder.setFullScreenIntent(pendingIntent, true);
            }
            else {
                builder.setContentIntent(pendingIntent);
            }

            builder.setPriority(Notification.PRIORITY_DEFAULT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ){
                builder.setChannelId(channelId);
            }

            Notification notification = builder.build();
            // The file's hash code is the notification id, so each file gets its own notification
            // and a repeat for the same path replaces it.
            notificationManager.notify(realFile.hashCode(), notification);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Tries to load the config before the first startDownloadThread, which reloads it anyway.
        initApiCfg();
        context = this;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        if (notificationManager == null) {
            notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        }
        // Recreates the notification channels on Android 8+ when the language changed (so their
        // names are refreshed) or when the download channel does not exist yet.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && (ASUSWebstorage.isLanguageChanged()||
                notificationManager.getNotificationChannel(channelId)==null)) {
            ASUSWebstorage.createNotificationChannels(false,true,false,false);
        }

        // Creating the service starts the queue right away if a pending item exists.
        startDownloadThread();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        notificationManager.cancel(Download_NOTIFY_ID);
        isDownLoading = false;
    }

    @SuppressLint("WrongConstant")
    public void updateNotification(int resID, CharSequence text, Class srcActivity) {
        CharSequence appName = getString(R.string.queue_download_name);
        Intent intent = new Intent(context, srcActivity);
        intent.putExtra("from_notifi", true);
        intent.putExtra("taskTAG", DownloadQueueFragment.TAG4);
        PendingIntent pendingIntent;
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE);
        }
        else {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        Notification.Builder builder = new Notification.Builder(this)
                .setAutoCancel(true)
                .setContentTitle(appName)
                .setContentText(text)
                .setSmallIcon(resID)
                .setWhen(System.currentTimeMillis());
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {

            builder.setFullScreenIntent(pendingIntent, true);
        }
        else {
            builder.setContentIntent(pendingIntent);
        }

        builder.setPriority(Notification.PRIORITY_DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ){
            builder.setChannelId(channelId);
        }

        Notification notification = builder.build();
        notificationManager.notify(Download_NOTIFY_ID, notification);
    }

    /**
     * Thread body that works through the queue. It keeps the config it was started with, so the
     * relay index it advances and saves belongs to that object.
     */
    private class DownloadTask  implements Runnable{
        private ApiConfig apiConfig;
        /**
         * Number of retry passes done. run calls itself at most once, when this is 0, and the
         * retry pass finishes with this at 1.
         */
        private int runCount = 0;

        DownloadTask(ApiConfig apiConfig){
            this.apiConfig = apiConfig;
        }

        private String buildDownloadUrl(String webRelay, UploadRecord item) {

            ApiConfig useConfig = ASUSWebstorage.getApiConfig(String.valueOf(item.areaId));
            if(useConfig != null && webRelay !=null){

                String device = Build.DEVICE;
                try {
                    // The device name is Base64-encoded and then URL-encoded so it can go in a
                    // query value. If encoding throws, the raw name is used.
                    device = Base64Util.encode(device, "UTF-8");
                    device = URLEncoder.encode(device, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String v =  "&x-asc-device-name="+device+
                        "&x-asc-sid-version="+ ApiCookies.v_ClientVersion+
                        "&v="+ApiCookies.v_ClientVersion;
                StringBuilder sb = new StringBuilder();
                sb.append("https://");
                sb.append(webRelay);
                sb.append("/webrelay/directdownload/");
                sb.append(useConfig.getToken());
                sb.append("/?dis=");
                sb.append(ASUSWebstorage.getProductSid());
                sb.append("&fi=");
                sb.append(item.fileId);
                sb.append("&pv=0");
                sb.append(v);

                if (item.version!=-1){
                    sb.append("&ve=");
                    sb.append(item.version);
                }
                return sb.toString();
            }
            return null;
        }

        /**
         * Resets nowDownloadItem only when a model exists; with no model it leaves the current
         * item as it is.
         */
        private void releaseDownloadModel(){
            if (downloadmodel != null) {
                downloadmodel.cancel();
                downloadmodel = null;
                nowDownloadItem = null;
            }
        }

        private void showCopyFailure() {
            // Toast must be shown on the main thread, which is why the caller posts this to the
            // main looper.
            Toast.makeText(context, "CopyFail", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void run() {

            // Each pass reads the head of the queue again, so the status written for an item is
            // what makes the next pass move on to another record.
            while(isDownLoading){
                /* Get the first item that should be downloaded */
                nowDownloadItem = DownloadQueueHelper.getFirstFailedItem(context.getApplicationContext(),apiConfig.userid, apiConfig.deviceId);
                // An empty queue ends the thread after queueEmpty has posted the summary.
                if( nowDownloadItem == null) {
                    queueEmpty();
                    break;
                }
                if(ASUSWebstorage.isNetworkAvailable()) {
                    /* Set up corresponding download model */
                    downloadmodel = new Downloader(dlTmpExtentName, nowDownloadItem.savePath, nowDownloadItem.autoRename,
                            nowDownloadItem.notifyOpenFile) {
                        // Callbacks run on the download thread. Each one checks nowDownloadItem
                        // because a pause may clear it mid-transfer, and then the transfer is
                        // cancelled.
                        @Override
                        protected void onProgress(int progress) {
                            super.onProgress(progress);
                            if( nowDownloadItem != null ) {
                                onReportProgress(nowDownloadItem.index,progress * 100);
                            } else {
                                cancel();
                            }
                        }

                        @Override
                        protected void onSizeKnown(long size) {
                            super.onSizeKnown(size);
                            if( nowDownloadItem != null ) {
                                // The size reported by the server is stored on the record and in
                                // the queue row.
                                nowDownloadItem.fileSize = size;
                                DownloadQueueHelper.setItemSize(context.getApplicationContext(), nowDownloadItem.index, nowDownloadItem.fileSize);
                            } else {
                                cancel();
                            }
                        }

                        @Override
                        protected void onFileSaved(long id,File file) {
                            super.onFileSaved(id,file);
                            // Saving the file also writes the Success code and the saved name to
                            // the row, broadcasts 100 and asks the media scanner to index the
                            // file.
                            mHandler.sendMessage(Message.obtain(mHandler, MSG_DOWNLOAD_SUCCEEDED));
                            DownloadQueueHelper.updateItemSavedFileName(context.getApplicationContext(),
                                    id, file.getName(),DownloadResult.Success.getCode());
                            broadcastDownloadStatus(id,100);
                            downloadCnt[0]++;
                            MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{file.getAbsolutePath()}, null, null);
                        }
                    };

                    DownloadResult dlRet = DownloadResult.Fail;
                    int relayCount = 0;
                    // Retries only while the result is Fail, at most once per configured relay.
                    // For example, with 3 relays where the first two fail, there are 3 attempts;
                    // any other result ends the loop after that attempt.
                    while (  dlRet == DownloadResult.Fail && relayCount< apiConfig.getWebRelaysSize()){
                        ArrayMap<String, String> startParms = new ArrayMap<>();
                        startParms.put("狀態", "1");
                        AnalyticsUtil.logEvent(context,startParms,"開始下載");
                        // The item's stored size is passed in. The last two arguments are fixed at
                        // false and -1 for every queue download.
                        dlRet = downloadmodel.download(nowDownloadItem.index,
                                buildDownloadUrl(apiConfig.getWebRelay(),nowDownloadItem),
                                nowDownloadItem.fileName, nowDownloadItem.fileSize,
                                false,-1);
                        ArrayMap<String, String> endParms = new ArrayMap<>();
                        endParms.put("狀態", dlRet == DownloadResult.Success ? "0":"1");
                        AnalyticsUtil.logEvent(context,endParms,"下載");
                        switch (dlRet) {
                            case Success:
                                // The model is cancelled and nulled after success, and
                                // nowDownloadItem is cleared with it.
                                releaseDownloadModel();
                                break;

                            case Fail:
                                // Moves to the next relay and saves the config so the next
                                // attempt, and later sessions, start there.
                                apiConfig.nextWebRelay();
                                AccountConfigStore.saveAccountConfig(context.getApplicationContext(), apiConfig, "0");
                                break;

                            // Each server refusal writes its own status code (302, 245, 414 or
                            // 415) and sends -999 as the percent.
                            case NotInDownloadWhiteList:
                                if( nowDownloadItem != null && nowDownloadItem.index >0  )
                                {
                                    DownloadQueueHelper.updateItemStatus(context.getApplicationContext(), nowDownloadItem.index, 302);
                                    broadcastDownloadStatus(nowDownloadItem.index, -999);
                                    downloadCnt[1]++;
                                }
                                break;
                            case NoPriority:
                                if( nowDownloadItem != null && nowDownloadItem.index >0  )
                                {
                                    DownloadQueueHelper.updateItemStatus(context.getApplicationContext(), nowDownloadItem.index, 245);
                                    broadcastDownloadStatus(nowDownloadItem.index, -999);
                                    downloadCnt[1]++;
                                }
                                break;
                            case SharingExpired:
                                if( nowDownloadItem != null && nowDownloadItem.index >0  )
                                {
                                    DownloadQueueHelper.updateItemStatus(context.getApplicationContext(), nowDownloadItem.index, 414);
                                    broadcastDownloadStatus(nowDownloadItem.index, -999);
                                    downloadCnt[1]++;
                                }
                                break;
                            case CountExhausted:
                                if( nowDownloadItem != null && nowDownloadItem.index >0  )
                                {
                                    DownloadQueueHelper.updateItemStatus(context.getApplicationContext(), nowDownloadItem.index, 415);
                                    broadcastDownloadStatus(nowDownloadItem.index, -999);
                                    downloadCnt[1]++;
                                }
                                break;
                            case CopyFail:
                                // No break: after posting the toast, CopyFail falls through into
                                // default, so it is also recorded as 999 and a failure message is
                                // sent.
                                new Handler(Looper.getMainLooper()).post(() -> showCopyFailure());
                            default:
                                if( nowDownloadItem != null && nowDownloadItem.index >0 )
                                {
                                    DownloadQueueHelper.updateItemStatus(context.getApplicationContext(), nowDownloadItem.index, 999);
                                    broadcastDownloadStatus(nowDownloadItem.index, -999);
                                    downloadCnt[1]++;
                                }
                                // The handler cancels the model and clears nowDownloadItem on the
                                // main thread.
                                mHandler.sendMessage(Message.obtain(mHandler, MSG_DOWNLOAD_FAILED, "Fail"));
                                break;
                        }
                        // Counted for every outcome, but only Fail can reach the loop condition
                        // again.
                        relayCount++;
                    }
                    // When every relay failed, the item is marked failed so the next pass reads
                    // the next item instead of this one again.
                    if (dlRet == DownloadResult.Fail && nowDownloadItem != null && nowDownloadItem.index > 0) {
                        DownloadQueueHelper.updateItemStatus(context.getApplicationContext(), nowDownloadItem.index, 999);
                        broadcastDownloadStatus(nowDownloadItem.index, -999);
                        downloadCnt[1]++;
                    }
                }
                else
                {
                    // No network: the NoNetwork result code is written into the row instead of
                    // attempting the transfer, and the loop reads the queue again.
                    DownloadQueueHelper.updateItemSavedFileName(context.getApplicationContext(), nowDownloadItem.index,
                            nowDownloadItem.fileName,DownloadResult.NoNetwork.getCode());
                }
            }

            // Retry the leftover items once; on a later pass mark them as failed
            if (ASUSWebstorage.isNetworkAvailable() && DownloadQueueHelper.getFirstStatus9Item(context.getApplicationContext(), apiConfig.userid,apiConfig.deviceId) !=null && runCount == 0){
                // First retry pass: each leftover status-9 row is reset to -1, the loop is turned
                // back on and run is called once more. The inner call ends with runCount 1, so it
                // marks whatever is still left as 999.
                runCount++;
                UploadRecord record1 = null;
                // Terminates only because each update changes the row so that getFirstStatus9Item
                // no longer returns it.
                while((record1 = DownloadQueueHelper.getFirstStatus9Item(context.getApplicationContext(),apiConfig.userid,apiConfig.deviceId)) !=null){
                    DownloadQueueHelper.updateItemSavedFileName(context.getApplicationContext(), record1.index, record1.fileName,-1);
                }
                isDownLoading = true;
                run();
                return;
            }
            // After a retry pass, rows that are still at status 9 are marked 999 so they are not
            // retried again.
            if (runCount >= 1){
                UploadRecord record1 = null;
                while((record1 = DownloadQueueHelper.getFirstStatus9Item(context.getApplicationContext(),apiConfig.userid,apiConfig.deviceId)) !=null){
                    DownloadQueueHelper.updateItemSavedFileName(context.getApplicationContext(), record1.index, record1.fileName,999);
                }
            }
        }

    }
}
