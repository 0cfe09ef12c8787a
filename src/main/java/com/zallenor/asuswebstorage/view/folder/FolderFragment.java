/*
 * Android fragment that lists one cloud folder and drives navigation, refresh, sorting, selection
 * actions and transfer progress for it. onActivityCreated registers upload-progress,
 * download-status, move/remove and activity-result listeners on the hosting drawer activity. Then
 * initTransferTask either opens a shared file or builds a starting FolderBrowseModel and starts
 * its load through UploadTaskManager. Each load reports back through reloadListener or
 * navigateListener: onComplete feeds onFolderChanged to rebind the adapter, and onError feeds
 * onFolderLoaded for the empty state. currentFolder is the shared state; navigation, sort and
 * reload rebuild or reset it before each new load, and the load listener turns the swipe spinner
 * off when it reports back.
 */
package com.zallenor.asuswebstorage.view.folder;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.callback.ActivityResultListener;
import com.zallenor.asuswebstorage.callback.TaskCallback;
import com.zallenor.asuswebstorage.database.OfflineFiles;
import com.zallenor.asuswebstorage.data.records.UploadRecord;
import com.zallenor.asuswebstorage.filebrowser.FileBrowser;
import com.zallenor.asuswebstorage.filebrowser.SyncLauncher;
import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.fileentry.ShareStatus;
import com.zallenor.asuswebstorage.model.Downloader;
import com.zallenor.asuswebstorage.model.FileListResult;
import com.zallenor.asuswebstorage.model.FolderBrowseModel;
import com.zallenor.asuswebstorage.model.OfflineFileItem;
import com.zallenor.asuswebstorage.services.DownloadService;
import com.zallenor.asuswebstorage.task.ApiTask;
import com.zallenor.asuswebstorage.task.DownloadServiceBindTask;
import com.zallenor.asuswebstorage.task.DownloadTask;
import com.zallenor.asuswebstorage.task.EntryInfoTask;
import com.zallenor.asuswebstorage.task.FolderDownloadTask;
import com.zallenor.asuswebstorage.task.FolderRemoveTask;
import com.zallenor.asuswebstorage.task.OpenPreviewTask;
import com.zallenor.asuswebstorage.upload.OfflineDownloadManager;
import com.zallenor.asuswebstorage.upload.Uploader;
import com.zallenor.asuswebstorage.utility.AppNavigator;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.FileTypeHelper;
import com.zallenor.asuswebstorage.utility.Logger;
import com.zallenor.asuswebstorage.utility.MediaIntentHelper;
import com.zallenor.asuswebstorage.utility.PermissionRequester;
import com.zallenor.asuswebstorage.utility.ThemeUtils;
import com.zallenor.asuswebstorage.view.NavigationAction;
import com.zallenor.asuswebstorage.view.BackListener;
import com.zallenor.asuswebstorage.view.CallbackListener;
import com.zallenor.asuswebstorage.view.ErrorCallback;
import com.zallenor.asuswebstorage.view.FolderSelectAction;
import com.zallenor.asuswebstorage.view.IntentSelectionListener;
import com.zallenor.asuswebstorage.view.MenuSelectListener;
import com.zallenor.asuswebstorage.view.OnCompleteListener;
import com.zallenor.asuswebstorage.view.OnDismissListener;
import com.zallenor.asuswebstorage.view.OnRefreshListener;
import com.zallenor.asuswebstorage.view.OpenFileAction;
import com.zallenor.asuswebstorage.view.RefreshCallback2;
import com.zallenor.asuswebstorage.view.RefreshListener;
import com.zallenor.asuswebstorage.view.RefreshListener2;
import com.zallenor.asuswebstorage.view.SearchFragment;
import com.zallenor.asuswebstorage.view.StartStopListener;
import com.zallenor.asuswebstorage.view.UploadProgressListener;
import com.zallenor.asuswebstorage.view.UploadTaskManager;
import com.zallenor.asuswebstorage.view.component.SnackbarHelper;
import com.zallenor.asuswebstorage.view.navigate.BrowseAdapter;
import com.zallenor.asuswebstorage.view.navigate.NavigateHelper;
import com.zallenor.asuswebstorage.view.present.FilePreviewActivity;

import java.util.ArrayList;
import java.util.List;

public class FolderFragment extends FolderBrowseFragment {
    public static final String TAG = FolderFragment.class.getSimpleName();
    /**
     * Set by ItemActionHandler.download before the storage picker opens; the 48 and 49 activity
     * results build their download from it, so it must still hold that entry when the result
     * arrives.
     */
    FileEntry downloadEntry;
    /** The entry a move was started for; the 899/900 folder-pick result moves it. */
    FileEntry selectedEntry;
    /**
     * This and the listener fields below are handed to the drawer activity's setters in
     * registerActionListeners, so each toolbar or menu action there ends up in one of this
     * fragment's methods.
     */
    private FolderSelectAction folderSelectAction = this::enterSelectionMode;

    private OnRefreshListener selectionListener = () -> updateSelectionTitle();

    public CallbackListener callbackListener = this::showSortDialogIfOnline;

    public RefreshListener2 refreshListener2 = this::reloadData;

    public MenuSelectListener menuSelectListener = this::switchViewMode;

    public OnDismissListener dismissListener = this::handleDismiss;

    private ErrorCallback searchCallback = this::openSearchFragment;

    private RefreshCallback2 refreshCallback = this::refreshFolder;

    /**
     * Registered as the download-all listener; the selection is downloaded only once the storage
     * permission request grants access.
     */
    private OpenFileAction storagePermissionAction = this::requestStoragePermission;

    /**
     * registerActionListeners hands shareAction to setCopyListener, moveAction to
     * setRefreshListenerFromDrawer and deleteAction to setRemoveListener.
     */
    private NavigationAction shareAction = this::shareSelected;
    private RefreshListener moveAction = this::moveSelected;
    private BackListener deleteAction = this::deleteSelected;

    /**
     * Given to setHeaderListener in onActivityCreated; every call rebuilds the header bottom sheet
     * from scratch.
     */
    private OnCompleteListener bottomSheetAction = this::setupBottomSheet;
    /**
     * Listener for loads started by initTransferTask, reloadData and
     * folderListener.onFolderChanged. Unlike navigateListener, it clears isBusy and isRefreshing
     * on start, completion and error, so a reload that ends any of those ways re-enables further
     * refreshes.
     */
    private UploadTaskManager.UploadListener reloadListener  = new UploadTaskManager.UploadListener() {
        @Override
        public void onComplete(FolderBrowseModel f) {
            isBusy = false;
            isRefreshing = false;
            onFolderChanged(f, true);
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onProgress(Integer... path) {
            // Only a progress value of 0 retitles the action bar, and only outside selection mode,
            // so a selection-count title set by updateSelectionTitle is not overwritten.
            if (path[0]==0 && !(fileAdapter.isSelectionMode())) {
                // The raw parent path "MySyncFolder" is never shown; the localized root name
                // replaces it.
                if (!currentFolder.getParentPath().equals("MySyncFolder")) {
                    drawerActivity.getSupportActionBar().setTitle(currentFolder.getParentPath());
                } else
                    drawerActivity.getSupportActionBar().setTitle(context.getString(R.string.navigate_root_my_syncfolder));
            }
        }

        @Override
        public void onStart() {
            isBusy = false;
            isRefreshing = false;
            // onStart ends the spinner at once and refreshes the config; the list itself is filled
            // later by onComplete.
            refreshConfig();
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onError(FolderBrowseModel f, String msg) {
            isBusy = false;
            isRefreshing = false;
            onFolderLoaded(f, msg);
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onCancelled() {
            // A cancelled load unlocks the drawer, so the user is not left locked into a folder
            // that never loaded.
            drawerActivity.setDrawerLocked(false);
            swipeRefresh.setRefreshing(false);
        }
    };

    /**
     * Listener for loads started by entering a folder or by onPopupClick. It leaves isBusy and
     * isRefreshing untouched, and on progress 0 it also decides whether the drawer may open for
     * the folder being shown.
     */
    private UploadTaskManager.UploadListener navigateListener = new UploadTaskManager.UploadListener() {
        @Override
        public void onComplete(FolderBrowseModel f) {
            onFolderChanged(f, true);
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onProgress(Integer... path) {
            if (path[0]==0) {
                if (!(fileAdapter.isSelectionMode())) {
                    if (!currentFolder.getParentPath().equals("MySyncFolder")) {
                        drawerActivity.getSupportActionBar().setTitle(currentFolder.getParentPath());
                    } else
                        drawerActivity.getSupportActionBar().setTitle(context.getString(R.string.navigate_root_my_syncfolder));
                }

                // The drawer stays unlocked only for the sync root id and the folder ids "0", "-3"
                // and "-5"; any other id, e.g. "1234", locks it.
                drawerActivity.setDrawerLocked(
                        !(currentFolder.getFolderId().equals(drawerActivity.apiConfig.MySyncFolderId) ||
                                currentFolder.getFolderId().equals("0") ||
                                currentFolder.getFolderId().equals("-3") ||
                                currentFolder.getFolderId().equals("-5")));
            }
        }

        @Override
        public void onStart() {
            refreshConfig();
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onError(FolderBrowseModel f, String msg) {
            onFolderLoaded(f, msg);
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onCancelled() {
            swipeRefresh.setRefreshing(false);
        }
    };

    /**
     * Each of the three selection actions does nothing unless the adapter exists, selection mode
     * is on and at least one item is selected.
     */
    private void moveSelected() {
        if (fileAdapter != null && fileAdapter.isSelectionMode()) {
            if(fileAdapter.getSelectedCount() > 0){
                moveSelectedItems();
            }
        }
    }

    private void deleteSelected() {
        if (fileAdapter != null && fileAdapter.isSelectionMode()) {
            if(fileAdapter.getSelectedCount() > 0){
                deleteSelectedItems();
            }
        }
    }

    private void shareSelected() {
        if (fileAdapter != null && fileAdapter.isSelectionMode()) {
            if(fileAdapter.getSelectedCount() > 0){
                shareSelectedItems();
            }
        }
    }

    private void showRefreshing(){
        swipeRefresh.setRefreshing(true);
    }

    private void refreshingOnBrowse(){
        swipeRefresh.setRefreshing(true);
    }

    /**
     * Pull-to-refresh path: the spinner shows first, then reloadData restarts the current folder
     * from page 1.
     */
    private void refreshingOnLoad(){
        swipeRefresh.setRefreshing(true);
        reloadData();
    }

    /**
     * Receives upload results and per-file progress from the drawer activity; lastPercent is
     * shared by every file and keeps list redraws down to changes in percent.
     */
    private UploadProgressListener uploadProgressListener = new UploadProgressListener() {
        int lastPercent = 0;
        @Override
        public void onResultBundle(Bundle data) {
            // A missing UploadFolder reads as -999 and is never matched. A result applies only to
            // the folder on screen: a positive id must equal currentFolder's id, and 0 matches
            // folder id "0". For example, UploadFolder 1234 with currentFolder "1234" is handled,
            // while 5678 is ignored.
            long folderId = data.getLong("UploadFolder", -999L);
            if ((folderId > 0 && currentFolder != null && String.valueOf(folderId).equals(
                    currentFolder.getFolderId())) || (folderId == 0 && currentFolder != null && currentFolder.getFolderId().equals("0"))) {
                long uploadRow = data.getLong("UploadRow", -999L);
                long fileId = data.getLong("FileId", -999L);
                if (uploadRow > 0) {
                    // a pending upload is listed under the negated upload row id
                    long rowId = -1L * uploadRow;
                    // Example: UploadRow 7 looks for a local row with fileId "-7". A positive
                    // FileId of 1234 turns that row into a server entry "1234" and fetches its
                    // details.
                    for (int i=0; i < fileAdapter.getItems().size(); i++) {
                        FileEntry entry = fileAdapter.getItems().get(i);
                        if (entry.fromLocal && entry.fileId.equals(String.valueOf(rowId))) {
                            if (fileId > 0) {
                                // The row's id and flags change before EntryInfoTask runs, so the
                                // row already counts as a server entry; the adapter is redrawn
                                // only if that task succeeds.
                                entry.fileId = String.valueOf(fileId);
                                entry.readOnly = false;
                                entry.fromLocal = false;
                                ApiTask task = new EntryInfoTask(context, drawerActivity.apiConfig, false,
                                        fileId, entry);
                                task.setCallback(new TaskCallback() {
                                    @Override
                                    public void taskSuccess(Object result1, Object result2) {
                                        fileAdapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void taskFail(Object result) {
                                    }

                                    @Override
                                    public void taskOtherProblem(Object result1, Object result2) {

                                    }
                                });
                                task.execute(null, null);
                                // Only the first matching local row is handled in each result.
                                break;
                            } else if (fileId == -9999L) {
                                fileAdapter.notifyDataSetChanged();
                                break;
                            } else {
                                break;
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onResultItem(long dlid, String fileName, int percent) {
            Logger.info(true, TAG, fileName+":"+percent+"%", null);
            // The progress key is the negated id followed by the file name; for example, dlid 7
            // and "a.txt" give "-7a.txt", matching how pending uploads are listed.
            long tagId = -1L * dlid;
            String fEntry = tagId+fileName;
            // With no upload in progress, only 0% reports reach updateUploadProgress; any later
            // percentage is dropped.
            if (Uploader.getCurrentUpload() == null && percent > 0) return;
            updateUploadProgress(context, dlid, percent, fEntry);
            // updateUploadProgress runs on every report, but the list redraws only when the
            // percent changes. For example, reports of 40, 40 and 41 redraw at 40 and at 41.
            if (percent != lastPercent) {
                fileAdapter.notifyDataSetChanged();
                lastPercent = percent;
            }
        }
    };

    /**
     * Download-status listener. Progress intents redraw the list for tasks found in
     * ASUSWebstorage.taskCache under their dlid, and cancel intents show a reason dialog whose OK
     * removes the offline record for that dlid.
     */
    private IntentSelectionListener downloadReceiver  = new IntentSelectionListener() {
        int lastPercent = 0;
        private void deleteOffline(long dlid, View v) {
            OfflineFiles.deleteItem(context, String.valueOf(dlid));
            fileAdapter.notifyDataSetChanged();
            messageDialog.dismiss();
        }
        @Override
        public void onIntentSelected(Intent intent) {
            long dlid = intent.getLongExtra("dlid", -999L);
            int progress = intent.getIntExtra("percent", 0);
            // Intents whose dlid (or the -999 default) has no cached record are ignored.
            UploadRecord historyItem = (UploadRecord) ASUSWebstorage.taskCache.get(String.valueOf(dlid));
            if (historyItem != null) {
                fileAdapter.notifyDataSetChanged();
                if (progress != lastPercent) {
                    fileAdapter.notifyDataSetChanged();
                    lastPercent = progress;
                }
            }
        }

        @Override
        public void onIntentCanceled(Intent intent) {
            final long dlid = intent.getLongExtra("dlid", -999L);
            String msg = null;
            // A missing dlstatus reads as -1. Like any code not listed, it falls to the last
            // branch and shows the generic server-failure message.
            int result = intent.getIntExtra("dlstatus", -1);
            if (result == Downloader.DownloadResult.NotEnoughSpace.getCode()) {
                msg = context.getString(R.string.cloud_status_224);
            } else if (result == Downloader.DownloadResult.Fail.getCode()) {
                msg = context.getString(R.string.dialog_na_server_fail);
            } else if (result == Downloader.DownloadResult.NoNetwork.getCode()) {
                msg = context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg);
            } else if (result == Downloader.DownloadResult.NotInDownloadWhiteList.getCode()) {
                msg = getString(R.string.package_not_allow_download_message);
            } else if (result == Downloader.DownloadResult.NoPriority.getCode()) {
                msg = getString(R.string.add_office_document_message);
            } else {
                msg = context.getString(R.string.dialog_na_server_fail);
            }

            // The OK action captures this intent's dlid, so it removes the record this cancel
            // reported, not a later one.
            messageDialog.showMessageWithOk(null, msg, v -> deleteOffline(dlid, v));

            messageDialog.show();
        }
    };

    /**
     * Both the start and the stop of a move or remove reload the current folder through
     * reloadData.
     */
    private StartStopListener dataChangeListener = new StartStopListener() {
        @Override
        public void onStart() {
            reloadData();
        }

        @Override
        public void onStop() {
            reloadData();
        }
    };

    private FolderChangeListener folderListener = new FolderChangeListener() {
        private void showRefresh() {
            swipeRefresh.setRefreshing(true);
        }
        @Override
        public void onFolderChanged(FolderBrowseModel queueItem) {
            // Changing pages passes the items already listed and false, whereas entering a folder
            // passes null and true; both report to reloadListener.
            UploadTaskManager.getInstance().startUploadWithOption(context, queueItem,
                    fileAdapter.getItems(), false, reloadListener);

        }

        @Override
        public void onFolderEntered(FolderBrowseModel queueLocal) {
            // The previous folder's rows are cleared at once, so they never show under the new
            // folder while it loads.
            if (fileAdapter != null) {
                fileAdapter.setItems(new ArrayList<FileEntry>());
                fileAdapter.notifyDataSetChanged();
            }
            // Posted instead of set directly, so the spinner change runs after this call returns.
            // It is skipped when swipeRefresh.isRefreshing() is true.
            if (!swipeRefresh.isRefreshing())
                new Handler().postDelayed(() -> this.showRefresh(), 0);
            // Entering a folder reports through navigateListener, which also decides whether the
            // drawer locks for the new folder.
            UploadTaskManager.getInstance().startUploadWithOption(context, queueLocal,
                    null, true, navigateListener);
        }
    };

    /**
     * Routes results by request code. The 900 branch needs the adapter in selection mode, 901 and
     * 899 need only the adapter, and the remaining codes run only on RESULT_OK. A 900 result
     * outside selection mode reaches none of the branches and does nothing.
     */
    private ActivityResultListener activityResultListener = new ActivityResultListener() {
        @Override
        public void onActivityResult(int requestCode,int resultCode,Intent data){
            if (fileAdapter != null && fileAdapter.isSelectionMode() && requestCode == 900) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle extra = data.getExtras();
                    if (extra != null) {
                        String currentTarget = extra.getString("currentTargetFolder", null);
                        // Here isgroupaware defaults to true; the 901 and 899 branches use
                        // Bundle's default of false.
                        boolean isGroupAware = extra.getBoolean("isgroupaware", true);
                        // Moves selectedEntry, set by ItemActionHandler.move, from the current
                        // folder id into currentTarget; the 900 code is passed along so the helper
                        // can tell this move from the 899 one.
                        NavigateHelper.moveItems(context, drawerActivity.apiConfig, fileAdapter,
                                currentTarget, isGroupAware, 900,
                                selectedEntry, currentFolder.getFolderId());
                    }
                }
            } else if (fileAdapter != null && requestCode == 901) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle extra = data.getExtras();
                    if (extra != null) {
                        // The 901 result carries its own lists of file and folder ids, so the copy
                        // does not depend on the adapter's current selection.
                        ArrayList<String> fileIds = extra.getStringArrayList("fileIds");
                        ArrayList<String> folderIds = extra.getStringArrayList("folderIds");
                        String currentTarget = extra.getString("currentTargetFolder");
                        boolean isGroupAware = extra.getBoolean("isgroupaware");
                        String userId = extra.getString("provide_user_id");
                        String nickName = extra.getString("owner");
                        onVisibilityChanged(true);
                        NavigateHelper.copyItems(context, drawerActivity.apiConfig, fileAdapter,
                                fileIds, folderIds, currentTarget,
                                isGroupAware, userId, nickName);
                    }
                }

            } else if (fileAdapter != null && requestCode == 899) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle extra = data.getExtras();
                    if (extra != null) {
                        String currentTarget = extra.getString("currentTargetFolder");
                        boolean isGroupAware = extra.getBoolean("isgroupaware");
                        NavigateHelper.moveItems(context, drawerActivity.apiConfig, fileAdapter,
                                currentTarget, isGroupAware, 899, selectedEntry, currentFolder.getFolderId());
                    }
                }
            } else if (resultCode == Activity.RESULT_OK) {
                // Codes 0 to 3 take the file path from the output extra, or from
                // MediaIntentHelper.getPendingUri when the result has no extra. The path is
                // registered with the media scanner and then passed to uploadFromUri together with
                // the request code.
                if (requestCode == 0 || requestCode == 1 || requestCode == 2 ||
                        requestCode == 3) {
                    // use the pre-saved path when the result carries no output extra
                    Uri mediaPath;
                    if (data == null || data.getExtras() == null ||
                            data.getExtras().getString("output") == null) {
                        mediaPath = MediaIntentHelper.getPendingUri();
                    } else {
                        mediaPath = Uri.parse(data.getExtras().getString("output"));
                    }

                    // The media scan is skipped when no path was found, but uploadFromUri is still
                    // called with that null path.
                    if (mediaPath != null) {
                        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{mediaPath.toString()}, null, null);
                    }

                    uploadFromUri(requestCode, mediaPath);
                } else if (requestCode == 8) {
                    if (data != null) {
                        // Request 8 hands the whole result intent over, so the URIs are read from
                        // it there.
                        handleIncomingUris(data);
                    }
                } else if (requestCode == 48 || requestCode == 49 || requestCode == 50) {
                    Uri uri = data.getData();
                    // The persistable read/write grant keeps access to the chosen location after
                    // this result is handled. Each of the three cases then records that location
                    // for its transfer.
                    context.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    UploadRecord taskCache = new UploadRecord();
                    switch (requestCode) {
                        // Request 49 downloads downloadEntry as a folder into the chosen location,
                        // with downloadType 2.
                        case 49:
                            FileEntry[] fileItems = new FileEntry[1];
                            fileItems[0] = downloadEntry;
                            ASUSWebstorage.externalStoragePath = uri.toString();
                            DownloadService.downloadType = 2;
                            FolderDownloadTask task1 = new FolderDownloadTask(context, 0, drawerActivity.apiConfig, fileItems, uri.toString());
                            task1.execute(null, null);
                            break;
                        case 48:
                            // Request 48 builds an UploadRecord for downloadEntry. Long.parseLong
                            // throws if its fileId is not numeric.
                            taskCache.fileId = Long.parseLong(downloadEntry.fileId);
                            taskCache.userId = drawerActivity.apiConfig.userid;
                            taskCache.homeId = drawerActivity.apiConfig.deviceId;
                            taskCache.fileName = downloadEntry.displayName;
                            taskCache.fileSize = downloadEntry.size;
                            taskCache.fileUploadTime = downloadEntry.uploadTime;
                            taskCache.areaId = 0;

                            // The three checks run in this order, so infected overrides
                            // privacySuspect, which overrides privacyRisk. With none of them set,
                            // status keeps the record's default.
                            if (downloadEntry.privacyRisk) taskCache.status = UploadRecord.TYPE_DOWNLOAD;
                            if (downloadEntry.privacySuspect) taskCache.status = UploadRecord.TYPE_SYNC;
                            if (downloadEntry.infected) taskCache.status = UploadRecord.TYPE_UPLOAD;
                            ASUSWebstorage.externalStoragePath = uri.toString();
                            DownloadService.downloadType = 1;

                            // FolderRemoveTask gets the destination URI, the record and the file
                            // name, with downloadType 1 set just before.
                            FolderRemoveTask task2 = new FolderRemoveTask(context, uri.toString(),
                                    taskCache, drawerActivity.apiConfig.userid, taskCache.fileName);
                            task2.execute(null, null);
                            break;
                        case 50:
                            // Request 50 builds its listing from NavigateHelper's static fileItems
                            // and folderItems, so those must already be filled when this result
                            // arrives. SyncLauncher then runs with downloadType 3.
                            FileListResult fileResult = new FileListResult();
                            fileResult.status = 0;
                            fileResult.files = NavigateHelper.fileItems;
                            fileResult.folders = NavigateHelper.folderItems;
                            fileResult.path = uri.toString();
                            DownloadService.downloadType = 3;
                            SyncLauncher task3 = new SyncLauncher(context, drawerActivity.apiConfig, fileResult);
                            task3.start();
                            break;
                        default: break;

                    }
                }
            }
        }

    };

    /**
     * The bundle is read later through getArguments() under the keys fi.id, fi.display, fi.isbackup,
     * fi.isReadOnly and circle_folder_id.
     */
    public static FolderFragment newInstance(Bundle bundle) {
        FolderFragment fragment = new FolderFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initRefreshLayout() {
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout);
        // Pulling to refresh always goes through refreshingOnLoad, i.e. spinner plus a page-1
        // reload.
        swipeRefresh.setOnRefreshListener(
                () -> {
                    refreshingOnLoad();
                }
        );
    }

    /**
     * Each field is handed to the matching drawer-activity setter. This runs after
     * initTransferTask in onActivityCreated, so the actions are wired only once the first load has
     * been started.
     */
    private void registerActionListeners() {
        drawerActivity.setMultiSelectListener(folderSelectAction);

        drawerActivity.setSelectAllListener(selectionListener);

        drawerActivity.setSortListener(callbackListener);

        drawerActivity.setRefreshMenuListener(refreshListener2);

        drawerActivity.setViewModeListener(menuSelectListener);

        drawerActivity.setDownloadListener(dismissListener);

        drawerActivity.setMessageClearListener(refreshCallback);

        drawerActivity.setSearchListener(searchCallback);

        drawerActivity.setDownloadAllListener(storagePermissionAction);

        drawerActivity.setCopyListener(shareAction);
        drawerActivity.setRefreshListenerFromDrawer(moveAction);
        drawerActivity.setRemoveListener(deleteAction);
    }

    /**
     * Builds a new header sheet from the title and icon arrays on every call, and attaches a fresh
     * BottomSheetActionHandler at position 0 before showing it.
     */
    private void setupBottomSheet() {
        menuItemTitles = context.getResources().getStringArray(R.array.bottom_sheet_dialog_items);
        menuItemIcons = context.getResources().obtainTypedArray(R.array.bottom_sheet_dialog_items_icon);
        otherPopupMenu = createMenuDialog();
        otherPopupMenu.setMenuListener(new BottomSheetActionHandler(this, 0, otherPopupMenu));
        otherPopupMenu.showMenuSheetIfHidden();
    }

    private void startRefreshingOnPopup() {
        swipeRefresh.setRefreshing(true);
    }

    private void updateSelectionTitle() {
        // Select-all is toggled first, so the title and selectedCount show the count after the
        // toggle. The menu is then invalidated so it is rebuilt with that count.
        fileAdapter.toggleSelectAll();
        drawerActivity.getSupportActionBar().setTitle( String.format(context.getString(R.string.select_file_result),
                String.valueOf(fileAdapter.getSelectedCount()) ));
        drawerActivity.selectedCount=fileAdapter.getSelectedCount();
        drawerActivity.supportInvalidateOptionsMenu();
    }

    private void showSortDialogIfOnline() {
        // Sorting needs a loaded folder and a network connection; otherwise only a disconnection
        // toast appears.
        if (currentFolder != null && ASUSWebstorage.isNetworkAvailable()) {
            showSortDialog();
        } else {
            Toast.makeText(context, context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg), Toast.LENGTH_SHORT).show();
        }
    }

    private void handleDismiss() {
        // In selection mode this only calls onVisibilityChanged(false); otherwise it runs
        // onPopupClick(null).
        if (fileAdapter != null && fileAdapter.isSelectionMode()) {
            onVisibilityChanged(false);
        } else {
            onPopupClick(null);
        }
    }

    private void openSearchFragment() {
        // Search is ignored while UploadTaskManager reports an upload. Otherwise SearchFragment
        // replaces the content of mainFragment and receives the original browse type and the
        // current folder's ancestor ids.
        if (!UploadTaskManager.getInstance().isUploading) {
            Bundle args = new Bundle();
            args.putInt("org_browse_type",drawerActivity.browseType);
            args.putStringArrayList("ancestor_ids",
                    currentFolder.getFolderIds());
            SearchFragment fragment = SearchFragment.newInstance(args);
            ((FragmentActivity) context).getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.mainFragment,
                            fragment).commit();
        }
    }

    private void refreshFolder() {
        refreshFolderView(false);

    }

    private void requestStoragePermission() {
        // Needs selection mode and at least one selected item. Items are downloaded only after
        // both storage permissions are granted; on denial a snackbar offers a shortcut to the app
        // settings.
        if (fileAdapter != null && fileAdapter.isSelectionMode()) {
            if (fileAdapter.getSelectedCount() > 0) {
                String[] perms = new String[]{
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE"};

                permissionRequester = new PermissionRequester(this, perms, new PermissionRequester.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        downloadSelectedItems();
                    }

                    @Override
                    public void onDenied(String[] perms) {
                        SnackbarHelper.showSnackbarWithAction(context, rootView,
                                R.string.storage_access_required_download,
                                R.string.tab_seeting_butt, v -> AppNavigator.openAppSettings(context));
                    }
                });
                permissionRequester.requestPermissions();
            }
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        int resourceId;
        MenuItem item = menu.findItem(R.id.list_view_mode);
        if(item != null) {
            // View mode 1 gets the grid icon and every other mode the list icon, and this is
            // refreshed each time the menu is built.
            if (getViewMode() == 1) {
                resourceId = R.drawable.icon_gridview;
                item.setIcon(androidx.core.content.ContextCompat.getDrawable(context, resourceId));
            } else {
                resourceId = R.drawable.icon_listview;
                item.setIcon(androidx.core.content.ContextCompat.getDrawable(context, resourceId));
            }
        }

        // The FAB visibility is recomputed whenever the options menu is recreated.
        updateFabVisibility();
    }

    @Override
    protected void initTransferTask() {
        super.initTransferTask();
        FileBrowser fb = new FileBrowser(context, drawerActivity.apiConfig);
        // Any error text ends setup before shareInfo is read or cleared, so no load is started in
        // that case.
        if (fb.errorMessage.length()>0) {
            fb.showErrorDialog(messageDialog, drawerActivity);
            return;
        }
        FileEntry entry = drawerActivity.shareInfo;
        if (entry != null) {
            if (entry.isFile()) {
                String[] permissions = new String[]{
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE"};
                permissionRequester = new PermissionRequester(this, permissions,
                        new PermissionRequester.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                // Privacy-flagged and infected files are refused with a message
                                // before access or version checks; privacyRisk picks the stricter
                                // text.
                                if (entry.privacyRisk || entry.privacySuspect) {
                                    messageDialog.showMessageWithButton(context.getString(R.string.file_long_click_open),
                                            context.getString(entry.privacyRisk?
                                                            R.string.sensitive_personal_not_allow_open:
                                                            R.string.omniprotect_a_doubts_nodownload),
                                            context.getString(R.string.Btn_confirm));
                                    messageDialog.show();
                                    return;
                                } else if (entry.infected) {
                                    messageDialog.showMessageWithButton(
                                            context.getString(R.string.file_long_click_open),
                                            context.getString(
                                                    R.string.data_infected_download_deny),
                                            context.getString(R.string.Btn_confirm));
                                    messageDialog.show();
                                    return;
                                }


                                ShareStatus perm = new ShareStatus(context,
                                        drawerActivity.apiConfig.userid, entry.contributor,
                                        entry.ownerId, entry.revision,
                                        entry.hash);
                                // Contributor, owner and the two entity-mode codes decide access;
                                // without it, only a message is shown.
                                if(!perm.writable){
                                    messageDialog.showMessageWithButton(
                                            context.getString(R.string.file_long_click_open),
                                            context.getString(R.string.access_file_permission_denied),
                                            context.getString(R.string.Btn_confirm));

                                    messageDialog.show();
                                    return;
                                }

                                // The WR version is checked in order: greater than "1.6.0" opens
                                // the component FilePreviewActivity, and not greater than "1.6.1"
                                // uses NavigateHelper.openFile. The last branch picks by media
                                // type.
                                if (ASUSWebstorage.isVersionGreater(AppPreferences.getWrVersion(context),
                                        "1.6.0")) {
                                    List<FileEntry> doc = new ArrayList<FileEntry>();
                                    // The entry is published as the only active task at index 0
                                    // before the preview activity starts.
                                    doc.add(entry);
                                    ((ASUSWebstorage) context.getApplicationContext())
                                            .activeTasks = doc;
                                    ((ASUSWebstorage) context.getApplicationContext())
                                            .lastOpenedIndex = 0;

                                    Intent intent = new Intent(context, com.zallenor.asuswebstorage.view.component.FilePreviewActivity.class);
                                    intent.putExtra("nowBrowseType",(
                                            (BaseDrawerActivity) context).browseType);
                                    context.startActivity(intent);
                                } else if (!ASUSWebstorage.isVersionGreater(AppPreferences.getWrVersion(context),
                                        "1.6.1")) {
                                    NavigateHelper.openFile(context,
                                            drawerActivity.apiConfig, entry);
                                } else {
                                    FileTypeHelper.MediaType mediaType =
                                            FileTypeHelper.getMediaType(entry.displayName);
                                    if (mediaType == FileTypeHelper.MediaType.DOCUMENT) {
                                        List<FileEntry> doc = new ArrayList<FileEntry>();
                                        doc.add(entry);
                                        ((ASUSWebstorage) context.getApplicationContext())
                                                .activeTasks = doc;
                                        ((ASUSWebstorage) context.getApplicationContext())
                                                .lastOpenedIndex = 0;
                                        Intent intent = new Intent(context, FilePreviewActivity.class);
                                        context.startActivity(intent);
                                    } else if (mediaType == FileTypeHelper.MediaType.IMAGE) {
                                        List<FileEntry> doc = new ArrayList<FileEntry>();
                                        doc.add(entry);
                                        ((ASUSWebstorage) context.getApplicationContext())
                                                .activeTasks = doc;
                                        ((ASUSWebstorage) context.getApplicationContext()).lastOpenedIndex = 0;
                                        ((ASUSWebstorage) context.getApplicationContext()).selectedIndex = 0;
                                        OpenPreviewTask task = new OpenPreviewTask(context, drawerActivity.apiConfig, entry, null) {
                                            @Override
                                            protected void onLaunchDone() {
                                                refreshConfig();
                                            }
                                        };
                                        // Without a usable current folder, the sync root becomes
                                        // currentFolder. Otherwise the preview task gets the old
                                        // folder id as its parent, and currentFolder is rebuilt
                                        // from the file entry itself.
                                        if (currentFolder == null
                                                || currentFolder.getFolderId() == null
                                                || currentFolder.getFolderId().isEmpty()) {
                                            FileEntry parentDir = new FileEntry();
                                            parentDir.fileId = drawerActivity.apiConfig.MySyncFolderId;
                                            parentDir.displayName = context.getString(R.string.navigate_root_my_syncfolder);
                                            parentDir.backupFlag = "0";
                                            parentDir.readOnly = false;
                                            currentFolder = new FolderBrowseModel(drawerActivity.apiConfig, parentDir);
                                        } else {
                                            task.parentFolder = currentFolder.getFolderId();
                                            currentFolder = new FolderBrowseModel(drawerActivity.apiConfig, entry);
                                        }
                                        currentFolder.setPaging(ASUSWebstorage.isFirstRun, 1, ASUSWebstorage.batchSize);
                                        currentFolder.setSort(
                                                FolderBrowseModel.SortField.fromValue(accountSettings.browseSort),
                                                FolderBrowseModel.SortOrder.fromValue(accountSettings.browseSortByDesc)
                                        );
                                        // The preview task runs only after currentFolder is paged
                                        // and sorted; onLaunchDone refreshes the config.
                                        task.execute(null, null);
                                    } else {
                                        NavigateHelper.openFile(context,
                                                drawerActivity.apiConfig, entry);
                                    }
                                }
                            }

                            @Override
                            public void onDenied(String[] perms) {
                                SnackbarHelper.showSnackbarWithAction(context, rootView,
                                        R.string.storage_access_required_download,
                                        R.string.tab_seeting_butt, v -> AppNavigator.openAppSettings(context));
                            }
                        });
                // The callback captures entry locally, so clearing shareInfo just below does not
                // affect what opens once permission is granted.
                permissionRequester.requestPermissions();
            } else {
                currentFolder = new FolderBrowseModel(drawerActivity.apiConfig, entry);
                // Every new FolderBrowseModel here starts at page 1 with the shared batch size and
                // the account's sort settings before it is loaded.
                currentFolder.setPaging(ASUSWebstorage.isFirstRun, 1, ASUSWebstorage.batchSize);
                currentFolder.setSort(
                        FolderBrowseModel.SortField.fromValue(accountSettings.browseSort),
                        FolderBrowseModel.SortOrder.fromValue(accountSettings.browseSortByDesc)
                );
                // The spinner change is posted, as in the folder-entry path, and skipped when it
                // is already showing.
                if (!swipeRefresh.isRefreshing())
                    new Handler().postDelayed(() -> refreshingOnBrowse(), 0);

                drawerActivity.setDrawerLocked(true);

                UploadTaskManager.getInstance().startUploadWithOption(context,
                        currentFolder, null, true, reloadListener);
            }

            // shareInfo is cleared so that a later initTransferTask falls back to the fragment
            // arguments instead of reopening the shared entry.
            drawerActivity.shareInfo = null;

        } else {
            FileEntry parentDir = new FileEntry();
            // Only an fi.id argument sets the folder id, parses the upload folder and locks the
            // drawer; without it, the model is built from the entry's default id.
            if (getArguments() != null && getArguments().getString("fi.id") != null) {
                parentDir.fileId = getArguments().getString("fi.id");
                parseUploadFolderId(parentDir.fileId);
                drawerActivity.setDrawerLocked(true);
            }
            // From here on the arguments bundle must exist; newInstance sets it from its
            // parameter.
            if (getArguments().getString("fi.display") != null) {
                parentDir.displayName = getArguments().getString("fi.display");
            }
            if (getArguments().getString("fi.isbackup") != null) {
                parentDir.backupFlag = getArguments().getString("fi.isbackup");
            }
            parentDir.readOnly = getArguments().getBoolean("fi.isReadOnly", false);

            currentFolder = new FolderBrowseModel(drawerActivity.apiConfig, parentDir);
            currentFolder.setPaging(ASUSWebstorage.isFirstRun, 1, ASUSWebstorage.batchSize);

            // Account settings are fetched on demand, and sorting is applied only when they exist.
            if (accountSettings == null)
                accountSettings = ASUSWebstorage.getOrCreateAccount(drawerActivity.apiConfig.userid);


            if (accountSettings != null) {
                currentFolder.setSort(
                        FolderBrowseModel.SortField.fromValue(accountSettings.browseSort),
                        FolderBrowseModel.SortOrder.fromValue(accountSettings.browseSortByDesc)
                );
            }

            if (!swipeRefresh.isRefreshing())
                new Handler().postDelayed(() -> showRefreshing(), 0);

            UploadTaskManager.getInstance().startUploadWithOption(context,
                    currentFolder, null, true, reloadListener);
        }
    }

    @Override
    protected void prepareItemMenu(int position) {
        super.prepareItemMenu(position);
        itemPopupMenu = createPopupMenuNoRights(position);
        // The fully qualified name selects this package's ItemActionHandler rather than the
        // inherited nested FolderBrowseFragment.ItemActionHandler; a fresh handler is bound to
        // each tapped position.
        itemPopupMenu.setMenuListener(new com.zallenor.asuswebstorage.view.folder.ItemActionHandler(this, position, itemPopupMenu));
        itemPopupMenu.showPageSheetIfHidden();
    }

    @Override
    protected void onSortChanged() {
        super.onSortChanged();
        // Both flags are set before reloading so the new load runs as a refresh. The list is
        // emptied so old-order rows don't stay on screen.
        isRefreshing = true;
        isLoading = true;
        if (fileAdapter != null) {
            fileAdapter.setItems(new ArrayList<FileEntry>());
        }

        // The model is rebuilt from the current id and path with backup flag "0" and read-only
        // false, so the new sort applies to a fresh page 1.
        FileEntry newEntry = new FileEntry();
        newEntry.fileId = currentFolder.getFolderId();
        newEntry.displayName = currentFolder.getParentPath();
        newEntry.backupFlag = "0";
        newEntry.readOnly = false ;
        currentFolder = new FolderBrowseModel(drawerActivity.apiConfig, newEntry);
        currentFolder.setPaging(ASUSWebstorage.isFirstRun, 1, ASUSWebstorage.batchSize);
        currentFolder.setSort(
                FolderBrowseModel.SortField.fromValue(accountSettings.browseSort),
                FolderBrowseModel.SortOrder.fromValue(accountSettings.browseSortByDesc)
        );
        currentFolder.setSortOrder(
                FolderBrowseModel.SortOrder.fromValue(accountSettings.browseSortByDesc)
        );
        emptyView.setVisibility(View.GONE);
        reloadData();
    }

    /**
     * Reloads the item list of the current folder.
     */
    @Override
    public void reloadData() {
        super.reloadData();
        // The spinner is forced on here because callers such as onSortChanged do not set it
        // themselves.
        if (!swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(true);
        onVisibilityChanged(true);

        // The selected items are emptied and then the reference is dropped, so no stale selection
        // survives the reload.
        if (fileAdapter != null && fileAdapter.getSelectedItems() != null) {
            fileAdapter.getSelectedItems().clear();
            fileAdapter.setSelectedItems(null);
        }

        if (currentFolder != null) {
            // Both the activity and the model switch to the API config stored under "0" before
            // page 1 is requested. The isRefreshing flag is passed to the load, so it is true
            // after a sort change.
            drawerActivity.apiConfig = ASUSWebstorage.getApiConfig("0");
            currentFolder.setApiConfig(drawerActivity.apiConfig);
            currentFolder.setPage(1);

            UploadTaskManager.getInstance().startUploadWithOption(context, currentFolder, null, isRefreshing, reloadListener);
        }
    }

    @Override
    protected void onFolderChanged(final FolderBrowseModel queueItem, final Boolean isAdapterUpdate) {
        // The loaded model becomes currentFolder before anything else, so later actions use its
        // id, path and items.
        currentFolder = queueItem;
        if (!(fileAdapter.isSelectionMode())) {
            // The circle folder named in the arguments gets an empty title; reaching MySyncFolder
            // also unlocks the drawer.
            if ((getArguments().getString("circle_folder_id") != null)
                    && queueItem.getFolderId().equals(getArguments().getString("circle_folder_id"))) {
                drawerActivity.getSupportActionBar().setTitle("");
            } else {
                if (!queueItem.getParentPath().equals("MySyncFolder")) {
                    drawerActivity.getSupportActionBar().setTitle(queueItem.getParentPath());
                } else {
                    drawerActivity.getSupportActionBar().setTitle(context.getString(R.string.navigate_root_my_syncfolder));
                    drawerActivity.setDrawerLocked(false);
                }
            }
        }

        // A first Browse page replaces the list or shows the empty view. Any other page or browse
        // type binds the items with the adapter enabled briefly, and leaves it disabled
        // afterwards.
        if (queueItem.getBrowseType() == FolderBrowseModel.BrowseType.Browse
                && queueItem.getPage() == 1) {
            if (queueItem.getItems().size() > 0) {
                fileRecyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                fileAdapter.setItems(queueItem.getItems());
                fileAdapter.notifyDataSetChanged();

                fileAdapter.setListener(itemClickListener);
                fileAdapter.setSelectableChecker(selectableChecker);
            } else {
                fileRecyclerView.setVisibility(View.GONE);

                // With the drawer locked, the empty view shows the plain folder image and no
                // second line; unlocked, it shows the sync-root image and the hint text.
                showEmptyView(context, R.id.s_browse_empty_img, drawerActivity.isDrawerLocked()?
                            R.drawable.empty_folder:
                            R.drawable.empty_mysyncfolder,
                        R.id.s_browse_empty_txt1,
                        context.getString(R.string.common_folder_no_item_found1),
                        R.id.s_browse_empty_txt2,
                        drawerActivity.isDrawerLocked()? "":
                        context.getString(R.string.mysync_default_page_content));
            }
        } else {
            fileAdapter.setEnabled(true);
            fileAdapter.setItems(queueItem.getItems());
            fileAdapter.notifyDataSetChanged();
            fileAdapter.setEnabled(false);
        }

        // Adapter updates outside selection mode call onVisibilityChanged(false); a load that runs
        // during a selection leaves this alone.
        if (isAdapterUpdate && fileAdapter != null && !(fileAdapter.isSelectionMode())) {
            onVisibilityChanged(false);
        }

        if (currentFolder != null && currentFolder.getItems() != null && currentFolder.getItems().size() > 0) {
            for (FileEntry fe : currentFolder.getItems()) {
                if (fe.entryType == FileEntry.EntryType.File) {
                    OfflineFileItem offlineFile =
                            OfflineFiles.findById(context, fe.fileId);
                    // refresh the offline copy when the server hash changed
                    if (offlineFile != null && !fe.hash.equals(offlineFile.version)) {
                        // The stored version is updated before the overwrite download starts. For
                        // example, when the server hash moves from A to B, the record gets B and
                        // the file is fetched again with overwrite on.
                        offlineFile.version = fe.hash;
                        OfflineFiles.updateOfflineItem(context, offlineFile);
                        DownloadTask task = new DownloadTask(context, 0, drawerActivity.apiConfig,
                                Long.parseLong(fe.fileId),
                                fe.displayName, fe.size, fe.uploadTime, true);
                        task.setOverwrite(true);
                        task.execute(null, null);

                    }
                }
            }
        }
    }

    @Override
    protected void onPopupClick(View view) {
        super.onPopupClick(view);

        // Acts on currentFolder.getKeyword(). Nothing happens while uploading, with an empty
        // keyword, or for "-5" and "-999". Other negative numbers except -3 go back through the
        // activity, and any other value is loaded as the folder id through navigateListener.
        if (!UploadTaskManager.getInstance().isUploading) {
            if (currentFolder!=null && currentFolder.getKeyword() != null
                    && currentFolder.getKeyword().length() > 0) {

                if (currentFolder.getKeyword().equals(
                        "-5") || currentFolder.getKeyword().equals("-999")) return;

                // Any exception in this block, including parseLong on a non-numeric keyword,
                // finishes the activity.
                try {
                    if (Long.parseLong(currentFolder.getKeyword()) < 0 &&
                            Long.parseLong(currentFolder.getKeyword()) != -3) {
                        drawerActivity.onBackPressed();
                    } else {
                        // The new entry takes its id from the keyword and its name, backup flag
                        // and read-only state from the current model. For example, keyword "42"
                        // with a recursive model gives fileId "42" and backupFlag "1".
                        FileEntry newEntry = new FileEntry();
                        newEntry.fileId = currentFolder.getKeyword();
                        newEntry.displayName = currentFolder.getFolderName();
                        newEntry.backupFlag = currentFolder.isRecursive()?"1":"0";

                        newEntry.readOnly = currentFolder.isReadOnly();
                        currentFolder = new FolderBrowseModel(drawerActivity.apiConfig, newEntry);
                        currentFolder.setPaging(
                                ASUSWebstorage.isFirstRun,
                                1,
                                ASUSWebstorage.batchSize);
                        currentFolder.setSort(
                                FolderBrowseModel.SortField.fromValue(accountSettings.browseSort),
                                FolderBrowseModel.SortOrder.fromValue(accountSettings.browseSortByDesc)
                        );
                        currentFolder.setSortOrder(
                                FolderBrowseModel.SortOrder.fromValue(accountSettings.browseSortByDesc)
                        );
                        if (fileAdapter != null) {
                            fileAdapter.setItems(new ArrayList<FileEntry>());
                            fileAdapter.notifyDataSetChanged();
                        }
                        if (!swipeRefresh.isRefreshing())
                            new Handler().postDelayed(()->startRefreshingOnPopup(), 0);
                        // The upload folder is parsed before the load starts, so uploads target
                        // the folder being entered.
                        parseUploadFolderId(currentFolder.getFolderId());
                        UploadTaskManager.getInstance().startUploadWithOption(context,
                                currentFolder, null, true, navigateListener);
                    }
                } catch (Exception e) {
                    drawerActivity.finish();
                }
            }
        }
    }

    @Override
    protected void onLoadFinished() {
        super.onLoadFinished();
        // The new-folder dialog opens only for writable, non-backup Browse folders.
        if (currentFolder != null && !currentFolder.isRecursive() &&
                !currentFolder.isReadOnly() && currentFolder.getBrowseType() == FolderBrowseModel.BrowseType.Browse)
            fileActionDialogs.showCreateFolderDialog(drawerActivity.apiConfig,
                    String.valueOf(uploadFolderId),
                    null,false);
    }

    @Override
    protected void onFolderLoaded(FolderBrowseModel queueItem, String errorMessage) {
        // Handled only for a first Browse page that failed or has no items, e.g. page 1 with total
        // 0 empties the list, while page 2 with an error is ignored. errorMessage must not be
        // null, since its length is read.
        if (queueItem.getBrowseType() == FolderBrowseModel.BrowseType.Browse
                && (errorMessage.length() > 0 || queueItem.getTotalCount() == 0)
                && queueItem.getPage() == 1) {
            fileRecyclerView.setVisibility(View.GONE);
            if (fileAdapter == null) {
                // A missing adapter is created here with the saved view mode, so later loads have
                // one to fill.
                int viewMode = AppPreferences.getRecyclerViewMode(context);
                fileAdapter = new BrowseAdapter(context, new ArrayList<>(), drawerActivity.apiConfig, viewMode);
                fileRecyclerView.setAdapter(fileAdapter);
            } else {
                fileAdapter.setItems(new ArrayList<>());
                fileAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        drawerActivity.setDrawerLocked(false);
        drawerActivity.getSupportActionBar().setTitle(context.getString(R.string.navigate_root_my_syncfolder));
        // This is the browse type that openSearchFragment later passes as org_browse_type.
        drawerActivity.browseType =-511;
        isLoading = true;
        isSelectionBusy = false;
        isRefreshing = false;
        emptyView = rootView.findViewById(R.id.s_browse_empty_msg_block);
        emptyView.setVisibility(View.GONE);

        // The download service is bound only when no binder exists yet.
        if (ASUSWebstorage.downloadBinder == null) {
            DownloadServiceBindTask bindTask = new DownloadServiceBindTask(context, false);
            bindTask.execute(null, null);
        }

        // The progress, status, move/remove and result listeners are registered before the first
        // load is started.
        drawerActivity.setFileTransferListener(uploadProgressListener);

        drawerActivity.setDlStatusListener(downloadReceiver);

        drawerActivity.setMoveRemoveListener(dataChangeListener);

        drawerActivity.setActivityResultListener(activityResultListener);

        // swipeRefresh must be found before initTransferTask, which reads it to show the spinner.
        initRefreshLayout();
        initTransferTask();
        registerActionListeners();

        fileRecyclerView = rootView.findViewById(R.id.s_browse_recycler_view);
        initAdapters();
        initFab();

        // The header listener opens the bottom sheet; the folder listener handles entering a
        // folder and loading further pages.
        setHeaderListener(bottomSheetAction);
        setFolderListener(folderListener);
        ThemeUtils.checkForUpdate(context);
    }
}
