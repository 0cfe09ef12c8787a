/*
 * Loads the local transfer queue for account "0" and its device and wraps it in a list adapter.
 * The constructor picks the download list (listType 100) or the two upload lists and resets the
 * matching shared static lists to empty before loading starts. doInBackground reads the queues
 * through the database helpers, counts items into a new three-slot counter array that it stores in
 * a shared static field, and builds the adapter. onPostExecute passes the adapter to
 * onAdapterReady or shows a failure toast.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.database.DownloadQueueHelper;
import com.zallenor.asuswebstorage.database.UploadQueueManager;
import com.zallenor.asuswebstorage.database.UploadQueueManager2;
import com.zallenor.asuswebstorage.data.records.UploadItem;
import com.zallenor.asuswebstorage.data.records.UploadRecord;
import com.zallenor.asuswebstorage.model.Downloader;
import com.zallenor.asuswebstorage.services.DownloadService;
import com.zallenor.asuswebstorage.upload.Uploader;
import com.zallenor.asuswebstorage.view.navigate.DownloadListAdapter;
import com.zallenor.asuswebstorage.view.navigate.FileListAdapter;

import java.util.Iterator;
import java.util.LinkedList;

public class NavigateLoadTask extends ApiTask {
    public static final String TAG = NavigateLoadTask.class.getSimpleName();
    private int listType;
    /**
     * Set only when the load succeeds. onPostExecute reads it only when resultCode is 1.
     */
    private ArrayAdapter adapter;


    public NavigateLoadTask(Context context,int listType){
        this.context = context;
        this.listType= listType;
        // list type 100 is the download list, any other value the upload lists
        if(this.listType == 100) {
            ASUSWebstorage.transferTasks = new LinkedList<>();
        }else{
            ASUSWebstorage.pendingTasks = new LinkedList<>();
            ASUSWebstorage.queuedTasks = new LinkedList<>();
        }
    }


    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if (resultCode == 1) {
            onAdapterReady(adapter);
        } else {
            Toast.makeText(context,
                    context.getString(R.string.fail_msg), Toast.LENGTH_LONG)
                    .show();
        }
    }


    @Override
    protected Void doInBackground(Void... params) {


        // resultCode starts at 0, so a missing config for account "0" ends in the failure toast.
        resultCode = 0;
        apiConfig = ASUSWebstorage.getApiConfig("0");

        if(apiConfig!=null) {
            ArrayAdapter tmp = null;
            if(listType == 100){
                ASUSWebstorage.transferTasks = DownloadQueueHelper.getAllDownloadItems(context, apiConfig.userid, apiConfig.deviceId);

                // Only slot 0 is filled: it counts download records whose status equals the
                // Success code. Example: three records with one succeeded gives {1, 0, 0}.
                int[] tmpInts = {0, 0, 0};

                for (UploadRecord item : ASUSWebstorage.transferTasks) {
                    if (item.status == Downloader.DownloadResult.Success.getCode()) {
                        tmpInts[0] = tmpInts[0] + 1;
                    }
                }

                // The new array replaces the download service's static counter, so counts held
                // there before are reset by each load.
                DownloadService.downloadCnt = tmpInts;
                tmp = new FileListAdapter(context,R.layout.item_progress,ASUSWebstorage.transferTasks);

            }else {

                ASUSWebstorage.pendingTasks = UploadQueueManager2.getUploadQueue(context,apiConfig.userid,apiConfig.deviceId);
                ASUSWebstorage.queuedTasks = UploadQueueManager.getAllQueueItems(context,apiConfig.userid,apiConfig.deviceId);

                // A null or empty result triggers exactly one more read of the same queue, and the
                // result of that read is kept either way.
                if (ASUSWebstorage.pendingTasks == null || ASUSWebstorage.pendingTasks.size() == 0) {
                    ASUSWebstorage.pendingTasks = UploadQueueManager2.getUploadQueue(context,apiConfig.userid,apiConfig.deviceId);
                }

                if (ASUSWebstorage.queuedTasks == null || ASUSWebstorage.queuedTasks.size() == 0) {
                    ASUSWebstorage.queuedTasks = UploadQueueManager.getAllQueueItems(context,apiConfig.userid,apiConfig.deviceId);
                }

                // Slot 0 counts items with uploadStatus 0 across both upload lists, and slots 1
                // and 2 stay 0.
                int[] tmpInts = {0, 0, 0};
                for (UploadItem tmpItem : ASUSWebstorage.pendingTasks) {
                    if(tmpItem.uploadStatus == 0){
                        tmpInts[0] = tmpInts[0] + 1;
                    }
                }
                // Iterator.remove drops queued items with uploadStatus 0 while they are counted,
                // without a ConcurrentModificationException. Pending items are counted but kept.
                Iterator<UploadItem> iterator = ASUSWebstorage.queuedTasks.iterator();
                while (iterator.hasNext()) {
                    UploadItem tmpItem = iterator.next();
                    if(tmpItem.uploadStatus == 0){
                        tmpInts[0] = tmpInts[0] + 1;
                        iterator.remove();
                    }
                }

                Uploader.uploadCounts = tmpInts;
                // Only the pending list backs the adapter. The trimmed queued list stays in its
                // shared field.
                tmp = new DownloadListAdapter(context, R.layout.item_progress, ASUSWebstorage.pendingTasks);
            }
            adapter = tmp;
            resultCode = 1;
        }
        return null;
    }




    /**
     * Called on the main thread with the built adapter after a successful load. It is empty here,
     * so subclasses override it to use the adapter.
     */
    public void onAdapterReady(ArrayAdapter adapter){

    }
}
