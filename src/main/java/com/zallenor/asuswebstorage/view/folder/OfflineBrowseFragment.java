/*
 * Lists the files the signed-in user keeps offline, rebuilding the list from local records on
 * resume, on sort change and from the refresh menu. onActivityCreated marks the host activity with
 * browse type -526 and registers this fragment's result, transfer-status, search, view-mode, sort
 * and refresh callbacks with it. Tapping a file asks for storage permissions, runs a DownloadTask,
 * and opens the local copy only if its size matches the entry. Item menus go through
 * OfflineItemCallback, which stores selectedItem or moveTarget on this fragment. The
 * activity-result listener later reads selectedItem when request 48 or 49 returns a chosen
 * location.
 */
package com.zallenor.asuswebstorage.view.folder;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.callback.ActivityResultListener;
import com.zallenor.asuswebstorage.database.OfflineFiles;
import com.zallenor.asuswebstorage.data.records.UploadRecord;
import com.zallenor.asuswebstorage.model.FileActionDialogs;
import com.zallenor.asuswebstorage.model.FolderBrowseModel;
import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.services.DownloadService;
import com.zallenor.asuswebstorage.task.DownloadTask;
import com.zallenor.asuswebstorage.task.FolderDownloadTask;
import com.zallenor.asuswebstorage.task.FolderRemoveTask;
import com.zallenor.asuswebstorage.utility.AppNavigator;
import com.zallenor.asuswebstorage.utility.Logger;
import com.zallenor.asuswebstorage.utility.PermissionRequester;
import com.zallenor.asuswebstorage.view.CallbackListener;
import com.zallenor.asuswebstorage.view.ErrorCallback;
import com.zallenor.asuswebstorage.view.IntentSelectionListener;
import com.zallenor.asuswebstorage.view.MenuSelectListener;
import com.zallenor.asuswebstorage.view.RefreshListener2;
import com.zallenor.asuswebstorage.view.SearchFragment;
import com.zallenor.asuswebstorage.view.UploadTaskManager;
import com.zallenor.asuswebstorage.view.component.SnackbarHelper;

import java.io.File;
import java.util.ArrayList;

public class OfflineBrowseFragment extends FolderBrowseFragment {
    public static final String TAG7 = OfflineBrowseFragment.class.getSimpleName();
    /**
     * Set by OfflineItemCallback.download and read by the request 48 and 49 result handler, so it
     * must be set before the location picker returns.
     */
    FileEntry selectedItem;
    /** The entry a move was started for; the 899/900 folder-pick result moves it. */
    FileEntry moveTarget;
    /**
     * Opens search only while no upload is running; otherwise the search action does nothing.
     */
    private ErrorCallback browseAction = () -> {
        openBrowseFragment();
    };
    private MenuSelectListener pageAction = this::switchViewMode;
    public CallbackListener stateListener = this::showSortDialog;
    public RefreshListener2 reloadListener = this::reloadData;

    private void openBrowseFragment() {
        if (UploadTaskManager.getInstance().isUploading == false) {
            Bundle data = new Bundle();
            // Passes the browse type set in onActivityCreated to the search fragment under
            // "org_browse_type".
            data.putInt("org_browse_type", activity.browseType);
            SearchFragment searchFolder = SearchFragment.newInstance(data);
            ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                         .replace(R.id.mainFragment, searchFolder).commit();
        }
    }

    // Refreshes the list when a transfer reports progress or ends
    private IntentSelectionListener transferListener = new IntentSelectionListener() {
        // The last percent seen, shared by every broadcast this single listener receives,
        // whichever transfer sent it.
        int progress = 0;

        @Override
        public void onIntentSelected(Intent data) {
            // A missing id falls back to -999, which is then looked up in taskCache as the key
            // "-999".
            long did = data.getLongExtra("dlid", -999);
            int percent = data.getIntExtra("percent", 0);
            Logger.info(true, TAG7, did + ":" + percent, null);
            // Only transfers cached under their id cause a redraw; for example dlid 42 looks up
            // the key "42". The adapter is redrawn on each matching broadcast and once more when
            // the percent differs from the last one.
            UploadRecord task = (UploadRecord) ASUSWebstorage.taskCache.get(String.valueOf(did));
            if (task != null) {
                fileAdapter.notifyDataSetChanged();
                if (percent != progress) {
                    fileAdapter.notifyDataSetChanged();
                    progress = percent;
                }
            }
        }

        @Override
        public void onIntentCanceled(Intent data) {
            fileAdapter.notifyDataSetChanged();
        }
    };

    public static OfflineBrowseFragment newInstance(Bundle args) {
        OfflineBrowseFragment fragment = new OfflineBrowseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Pull-to-refresh is disabled, and its listener only clears the spinner, so reloading comes
     * from onResume, sort changes and the refresh menu.
     */
    private void initViews() {
        fileActionDialogs = new FileActionDialogs(context);
        emptyView = rootView.findViewById(R.id.s_browse_empty_msg_block);
        emptyView.setVisibility(View.GONE);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setEnabled(false);
        swipeRefresh.setOnRefreshListener(() -> {
            stopRefreshing();
        });

    }

    private void stopRefreshing() {
        swipeRefresh.setRefreshing(false);
    }

    private void registerListeners() {
        activity.setSearchListener(browseAction);
        activity.setViewModeListener(pageAction);
        activity.setSortListener(stateListener);
        activity.setRefreshMenuListener(reloadListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.setDrawerLocked(false);
        activity.getSupportActionBar().setTitle(R.string.brireria_offline); //set action bar title
        // Set before any search can run, because openBrowseFragment reads it when building the
        // search arguments.
        activity.browseType = -526;
        // onActivityResult below forwards results to the activity; this listener is registered so
        // requests 48 and 49 reach the handler at the end of this class.
        activity.setActivityResultListener(activityResultListener);
        activity.setDlStatusListener(transferListener);

        // Browse Lists
        fileRecyclerView = rootView.findViewById(R.id.s_browse_recycler_view);
        // Adapters are built first, and reloadData skips the adapter while it is null, so the
        // onResume reload that follows finds it ready.
        initAdapters();
        initViews();
        registerListeners();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilt on every resume so records added or removed elsewhere appear without a manual
        // refresh.
        reloadData();
        activity.refreshState();
    }

    @Override
    protected void onSortChanged() {
        super.onSortChanged();
        reloadData();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears whatever menu items are present before this fragment inflates its own; the
        // view-mode icon shows the grid icon when the view mode is 1.
        menu.clear();
        inflater.inflate(R.menu.search_menu, menu);
        inflater.inflate(R.menu.view_mode_menu, menu);
        inflater.inflate(R.menu.sort_refresh_menu, menu);
        MenuItem item = menu.findItem(R.id.list_view_mode);
        if (item != null)
            item.setIcon(ContextCompat.getDrawable(context, getViewMode() == 1 ? R.drawable.icon_gridview : R.drawable.icon_listview));
    }

    @Override
    protected void prepareItemMenu(int position) {
        super.prepareItemMenu(position);
        // The popup is built without rights checks, and each one gets a new handler bound to this
        // position.
        itemPopupMenu = createPopupMenuNoRights(position);
        itemPopupMenu.setMenuListener(new OfflineItemCallback(this, position, itemPopupMenu));
        itemPopupMenu.showPageSheetIfHidden();
    }

    @Override
    protected void openItem(int position) {
        if (fileAdapter == null || fileAdapter.getItems() == null) return;

        // Permissions are requested on every tap; the actual work happens only in onGranted.
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        permissionRequester = new PermissionRequester(this, permissions, new PermissionRequester.PermissionCallback() {
            @Override
            public void onGranted() {
                // The entry is read when permission is granted, and only File entries do anything,
                // so tapping a folder has no effect.
                FileEntry entry = (FileEntry) fileAdapter.getItems().get(position);

                if (entry.entryType == FileEntry.EntryType.File) {
                    // download task for file.
                    DownloadTask task = new DownloadTask(context, 0, activity.apiConfig, Long.parseLong(entry.fileId), entry.displayName, entry.size, entry.uploadTime);
                    task.setCheckSize(true);
                    task.setCallback(new DownloadTask.Callback() {
                        @Override
                        public void onFinished() {
                            // The local record's path field is used as the parent directory
                            // of the downloaded copy.
                            com.zallenor.asuswebstorage.model.OfflineFileItem tmp = OfflineFiles.findById(context, entry.fileId);
                            File targetFile = null;
                            if (tmp != null) {
                                targetFile = new File(tmp.path, entry.displayName);
                            }

                            // The file opens only if it exists and its length equals the entry
                            // size; for example an entry of 2048 bytes with a 1024-byte local file
                            // shows the error toast.
                            if (targetFile == null || !targetFile.exists() || entry.size != targetFile.length()) {
                                Toast.makeText(context.getApplicationContext(),
                                               context.getString(R.string.error_msg_file_open),
                                               Toast.LENGTH_LONG).show();
                                return;
                            }

                            ASUSWebstorage.openFile(context, targetFile, entry.displayName.trim());
                        }
                    });
                    task.executeOn(null, null);
                }
            }

            private void openSettings(View v) {
                AppNavigator.openAppSettings(context);
            }

            @Override
            public void onDenied(String[] permissions) {
                // On refusal a snackbar offers a shortcut to the app's settings page, where
                // storage access can be granted.
                SnackbarHelper.showSnackbarWithAction(
                        context,
                        rootView,
                        R.string.storage_access_required_download,
                        R.string.tab_seeting_butt,
                    v -> openSettings(v)
                );
            }
        });

        permissionRequester.requestPermissions();
    }

    @Override
    protected boolean onItemLongPressed(int position) {
        // Consumes the long press without starting selection or a menu.
        return true;
    }

    @Override
    protected void reloadData() {
        super.reloadData();
        // A fresh model with Browse type is made on each reload; OfflineItemCallback passes it to
        // delete, copy and rename, and reads its read-only flag for copy.
        currentFolder = new FolderBrowseModel();
        currentFolder.setBrowseType(FolderBrowseModel.BrowseType.Browse);

        // Load data to local browse entries
        if (fileAdapter != null) {
            fileAdapter.setItems(new ArrayList<>());
        }

        // Records are loaded for the signed-in user only, in the account's browse sort (1 by
        // name, 3 by modify time).
        ArrayList<com.zallenor.asuswebstorage.model.OfflineFileItem> records = OfflineFiles.listByUserSorted(context, activity.apiConfig.userid, accountSettings.browseSort);
        ArrayList<FileEntry> fileItems = new ArrayList<FileEntry>();
        // Each record is converted with toFileItem, keeping the sorted order.
        for (int a = 0; a < records.size(); a++) {
            com.zallenor.asuswebstorage.model.OfflineFileItem item = records.get(a);
            fileItems.add(item.toFileItem());
        }

        // With no records the list is hidden and the offline empty message shown; if emptyView is
        // null the list stays visible even when it is empty.
        if (emptyView != null && fileItems.size() == 0) {
            fileRecyclerView.setVisibility(View.GONE);
            showEmptyView(context,
                          R.id.s_browse_empty_img, R.drawable.empty_files_offline,
                          R.id.s_browse_empty_txt1, context.getString(R.string.offline_default_page_title),
                          R.id.s_browse_empty_txt2, context.getString(R.string.offline_default_page_content));
        } else {
            fileRecyclerView.setVisibility(View.VISIBLE);
            if (emptyView != null) emptyView.setVisibility(View.GONE);
        }

        // The click listener and selectable checker are attached again on every reload, together
        // with the new items.
        if (fileAdapter != null) {
            fileAdapter.setItems(fileItems);
            fileAdapter.setListener(itemClickListener);
            fileAdapter.setSelectableChecker(selectableChecker);
            fileAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int arg0, int arg1, Intent arg2) {
        // Results go to the activity rather than being handled here.
        activity.onActivityResult(arg0, arg1, arg2);
    }

    private ActivityResultListener activityResultListener = new ActivityResultListener() {

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Cancelled or failed picks are ignored.
            if (resultCode == Activity.RESULT_OK) {

                if (requestCode == 48 || requestCode == 49) {
                    Uri fileUri = data.getData();
                    // A persistable read and write grant keeps the chosen location usable after
                    // this result is handled.
                    context.getContentResolver().takePersistableUriPermission(fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    UploadRecord record = new UploadRecord();

                    switch (requestCode) {
                        case 48:   //download single file
                            // The record is filled from selectedItem, with the device id as homeId
                            // and area 0.
                            record.fileId = Long.parseLong(selectedItem.fileId);
                            record.userId = activity.apiConfig.userid;
                            record.homeId = activity.apiConfig.deviceId;
                            record.fileName = selectedItem.displayName;
                            record.fileSize = selectedItem.size;
                            record.fileUploadTime = selectedItem.uploadTime;
                            record.areaId = 0;
                            // Later checks overwrite earlier ones, so infected beats
                            // privacySuspect, which beats privacyRisk; an entry that is both
                            // privacyRisk and infected gets TYPE_UPLOAD.
                            if (selectedItem.privacyRisk) record.status = UploadRecord.TYPE_DOWNLOAD;
                            if (selectedItem.privacySuspect) record.status = UploadRecord.TYPE_SYNC;
                            if (selectedItem.infected) record.status = UploadRecord.TYPE_UPLOAD;

                            // These static fields are set before the task starts, with download
                            // type 1 for a single file and 2 for a folder.
                            ASUSWebstorage.externalStoragePath = fileUri.toString();
                            DownloadService.downloadType = 1;
                            new FolderRemoveTask(context, fileUri.toString(), record, activity.apiConfig.userid, record.fileName).executeOn(null, null);
                            break;
                        case 49:     //download selected folder

                            // The folder task takes an array, so the one selected entry is wrapped
                            // in it.
                            FileEntry[] ary1 = {selectedItem};

                            ASUSWebstorage.externalStoragePath = fileUri.toString();
                            DownloadService.downloadType = 2;

                            FolderDownloadTask downloadFolderTask = new FolderDownloadTask(context, 0, activity.apiConfig, ary1, fileUri.toString());
                            downloadFolderTask.executeOn(null, null);
                            break;
                    }
                }
            }
        }
    };
}
