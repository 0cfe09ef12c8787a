/*
 * Switches one file entry in or out of offline storage. doInBackground looks the entry up in
 * OfflineFiles: a found record is deleted (resultCode 0), otherwise a new OfflineFileItem is built
 * and persisted through OfflineDownloadManager (resultCode 1), unless access is restricted (-1).
 * onPostExecute finishes on the UI thread. It either removes the local file and the fileCache
 * entry, or puts the record into fileCache and starts downloads. cachedFile carries the record
 * from one step to the next.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.model.OfflineFileItem;
import com.zallenor.asuswebstorage.database.OfflineFiles;
import com.zallenor.asuswebstorage.upload.OfflineDownloadManager;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.FileTypeHelper;
import com.zallenor.asuswebstorage.utility.StorageDirs;

import java.io.File;

import net.obmevia.aws.api.ApiConfig;

public class OfflineCacheTask extends ApiTask {
    public static final String TAG = OfflineCacheTask.class.getSimpleName();
    private FileEntry item;
    private OfflineDownloadManager offlineManager;
    private OfflineFileItem cachedFile;
    /**
     * Set to apiConfig.userid only when isOwner is "1" or empty; otherwise the record stores null
     * here.
     */
    private String userId = null;

    public OfflineCacheTask(Context context, ApiConfig apiConfig, FileEntry item) {
        this.context = context;
        this.apiConfig = apiConfig;
        this.item = item;

        offlineManager = OfflineDownloadManager.getInstance();
    }

    @Override
    protected Void doInBackground(Void... param) {
        // A match on item.fileId means the entry is already cached, so this run removes it instead
        // of adding it.
        cachedFile = OfflineFiles.findById(context, item.fileId);
        if (cachedFile != null) {
            OfflineFiles.deleteItem(context, cachedFile.fsItemId);
            resultCode = 0;
        } else {
            // Checked only on the adding path, so removing an entry still works while access is
            // restricted.
            if (AppPreferences.isAccessRestricted(ASUSWebstorage.appContext)) {
                resultCode = -1;
                return null;
            }
            // An empty isOwner counts as owned, just like "1"; toFlag applies the same test.
            if (item.isOwner.equals("1") || item.isOwner.length() == 0) {
                userId = apiConfig.userid;
            }
            long lastModifiedDate;
            // creationtime is parsed as a long when present and non-empty; otherwise the current
            // time in milliseconds is used.
            if (item.attribute != null && item.attribute.getCreationtime() != null && item.attribute.getCreationtime().length() > 0) {
                lastModifiedDate = Long.parseLong(item.attribute.getCreationtime());
            } else {
                lastModifiedDate = System.currentTimeMillis();
            }

            File dirOffline = new File(StorageDirs.getSubDir(context, "offline"), "star_tag_offline");
            // The local path is the star_tag_offline folder plus the file id; for example, fileId
            // 42 ends in star_tag_offline/42.
            String offlineLocalPath = new File(dirOffline.getAbsolutePath(), item.fileId).getAbsolutePath();

            cachedFile = new OfflineFileItem(item.fileId,
                    apiConfig.userid, apiConfig.deviceId, item.displayName, offlineLocalPath, item.parentId,
                    item.entryType.getCode(), lastModifiedDate,
                    Integer.parseInt(item.origDeleted),
                    item.starred ? 1 : 0, Integer.parseInt(item.backupFlag), FileTypeHelper.getExtensionMediaType(item.displayName).getCode(),
                    System.currentTimeMillis(), 0, Integer.parseInt(item.publicFlag),
                    item.groupAware, toFlag(item), userId,
                    item.contributor, 0,
                    item.infected ? "1" : "0",
                    item.privacyRisk ? "1" : "0",
                    item.privacySuspect ? "1" : "0",
                    item.size, item.version);
            offlineManager.persistItem(cachedFile);
            resultCode = 1;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        try {
            if (resultCode == 0) {
                File f = new File(cachedFile.path, cachedFile.itemName);
                if (f.exists()) {
                    boolean isDelete = f.delete();
                    if (isDelete) {
                        Log.d(TAG, "isDelete" + isDelete);
                    }
                }
                ASUSWebstorage.fileCache.remove(cachedFile.fsItemId);
            } else if (resultCode == 1) {
                // downloadStatus is reset to 0 before the record goes into the memory cache and downloads
                // start.
                cachedFile.downloadStatus = 0;
                ASUSWebstorage.fileCache.put(cachedFile.fsItemId, cachedFile);
                offlineManager.startDownloads();
            } else if (resultCode == -1) {
                onCacheFailed();
                return;
            } else {
                // Any other resultCode shows the server-failure toast and skips onFinished.
                Toast.makeText(context, R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
                return;
            }
            // Runs only after a removal (0) or an addition (1), because -1 and other codes return
            // early.
            onFinished();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onFinished() {

    }

    protected void onCacheFailed() {

    }

    /**
     * Returns 1 when isOwner is "1" or empty and 0 otherwise; for example, isOwner "0" gives 0.
     */
    private int toFlag(FileEntry item) {
        int flag = 0;
        if (item.isOwner.equals("1") || item.isOwner.length() == 0) {
            flag = 1;
        }
        return flag;
    }
}
