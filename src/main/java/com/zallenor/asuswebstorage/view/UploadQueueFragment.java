/*
 * Shows the shared ASUSWebstorage.pendingTasks upload list in a ListView and keeps its rows and
 * header in step with upload events sent by the host activity. onActivityCreated registers the
 * fragment as the activity's transfer and background-status listener, adds three queue callbacks,
 * then calls loadUploadQueue. loadUploadQueue rebuilds the list listeners and runs a
 * NavigateLoadTask whose adapter is bound when it is ready. onResultItem patches one visible row
 * in place, while onResult adds a status header, after which the hasHeader flag shifts click
 * positions by one. Tapping an item with a nonzero status opens a remove or pause/resume dialog;
 * tapping one with status 0 opens its destination folder.
 */
package com.zallenor.asuswebstorage.view;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.callback.DebouncedItemClickListener;
import com.zallenor.asuswebstorage.data.records.AccountSettings;
import com.zallenor.asuswebstorage.data.records.UploadItem;
import com.zallenor.asuswebstorage.database.AccountConfigStore;
import com.zallenor.asuswebstorage.database.UploadQueueManager;
import com.zallenor.asuswebstorage.database.UploadQueueManager2;
import com.zallenor.asuswebstorage.databinding.CameraUploadBinding;
import com.zallenor.asuswebstorage.task.NavigateLoadTask;
import com.zallenor.asuswebstorage.upload.Uploader;
import com.zallenor.asuswebstorage.utility.Logger;
import com.zallenor.asuswebstorage.utility.PermissionRequester;
import com.zallenor.asuswebstorage.view.component.DialogUtils;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import com.zallenor.asuswebstorage.view.folder.FolderBrowseFragment;
import com.zallenor.asuswebstorage.view.folder.FolderFragment;
import com.zallenor.asuswebstorage.view.navigate.DownloadListAdapter;
import com.zallenor.asuswebstorage.view.navigate.DownloadListAdapter.DownloadItemHolder;
import util.bytes.Base64Util;

public class UploadQueueFragment extends FolderBrowseFragment implements UploadProgressListener, ResultListener {

    public static final String TAG17 = UploadQueueFragment.class.getSimpleName();
    private DownloadListAdapter adapter;
    private NavigateLoadTask loadTask;
    private CameraUploadBinding binding;
    /**
     * Cached pendingTasks position of the upload last matched in onResultItem, or -1 before any
     * match. Each call checks it against the upload id, so a shifted list forces a fresh search.
     */
    private int selectedIndex = -1;
    /**
     * Set once onResult adds the status header; the click handlers then subtract one, so list
     * position 1 maps to pendingTasks index 0.
     */
    private boolean                 hasHeader       = false;
    /**
     * Registered as the activity's upload-clear listener; it purges succeeded entries and reloads
     * the list.
     */
    private UploadClearCallback onAccountChanged = () -> {
        clearUserState();
    };
    /**
     * Registered as the activity's upload-fail listener; it purges failed entries and reloads the
     * list.
     */
    private RefreshCallback onAccountSwitched = () -> {
        resetUserState();;
    };
    /**
     * Registered as the activity's upload-reload listener; it asks for storage permission before
     * failed uploads are resumed.
     */
    private ActionListener2 onPermissionRetry = () -> {
        handlePermissionRetry();
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so items added by other fragments do not show next to this
        // screen's items.
        menu.clear();
        inflater.inflate(R.menu.upload_queue_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated only while the field is null and is reused when the view is
        // recreated, so later findViewById calls return the same widgets.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_upload_queue, container, false);
        }
        hostContext = getActivity();
        // This cast requires the fragment to be hosted by a BaseDrawerActivity; any other host
        // throws ClassCastException here.
        hostActivity = (BaseDrawerActivity) getActivity();
        return rootView;
    }

    @Override
    public void onResultBundle(Bundle bundle) {
    }

    /**
     * Handles one progress event. It stores the progress in the matching UploadItem's uploadFlag,
     * marks the item done at 100, and redraws only that item's row if it is visible, rather than
     * refreshing the whole adapter.
     */
    @Override
    public void onResultItem(long uploadId, String mFileName, int progress) {
        UploadItem item = null;
        int i;
        // 安全性檢查
        if ((uploadId <= 0L || adapter == null) || ASUSWebstorage.pendingTasks == null) return;

        // Searches again when there is no cached index, the cached one is at or past the list
        // size, or it holds a different upload.
        if (selectedIndex < 0 || selectedIndex >= ASUSWebstorage.pendingTasks.size() || ASUSWebstorage.pendingTasks.get(selectedIndex).index != uploadId) {
            // Linear search by upload id. If nothing matches, item stays null and the method
            // returns before any row is touched.
            for (i = 0; i < ASUSWebstorage.pendingTasks.size(); i++) {
                UploadItem dw = ASUSWebstorage.pendingTasks.get(i);
                if (dw != null && dw.index == uploadId) {
                    selectedIndex = i;
                    item = dw;
                    break;
                }
            }
        } 
        else if (selectedIndex >= 0 && selectedIndex < ASUSWebstorage.pendingTasks.size()) {
            item = ASUSWebstorage.pendingTasks.get(selectedIndex);
        }

        if (item == null) return;
        // Progress 100 sets status 0. That sends the row to the status branch below and keeps the
        // database status from overwriting the finished state.
        if (progress == 100) {
            item.uploadStatus = 0;
        }

        item.uploadFlag = progress;

        // While the list is being scrolled, the scroll listener sets showThumbnails to true, so
        // row patches are skipped here; the notifyDataSetChanged call at idle redraws every row
        // afterwards.
        if (adapter.showThumbnails) return;

        listView = rootView.findViewById(R.id.s_upload_queue_list);
        int firstVisible = listView.getFirstVisiblePosition();
        int visibleCount = listView.getChildCount();

        for (i = 0; i < visibleCount; i++) {
            View v = listView.getChildAt(i);

            DownloadItemHolder holder = (DownloadItemHolder) v.getTag();
            if (adapter == null || ASUSWebstorage.pendingTasks == null) break;

            // Rows without a holder tag are skipped; for them the cast above simply gave null.
            if (v.getTag() == null) continue;

            // Subtracts header rows to turn a child position into a pendingTasks index. For
            // example, firstVisible 3, child 2 and one header give index 4.
            int itemIndexInList = firstVisible + i - listView.getHeaderViewsCount();
            if (itemIndexInList >= ASUSWebstorage.pendingTasks.size()) continue;

            if (holder.entry != null && selectedIndex == itemIndexInList) {
                // Mid-transfer updates (progress 1 to 99 while status is -1) only move the percent
                // text and the bar. Progress 0, progress 100 or any other status shows the stored
                // status text instead.
                if (progress > 0 && progress != 100 && item.uploadStatus == -1) {
                    if (progress < 100) {
                        holder.percentView.setText(progress + "%");
                        holder.progressBar.setProgress(progress);
                        holder.progressBar.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    // Reads the stored record to pick up the status the uploader wrote, but a
                    // status of 0 already set for a finished item is kept.
                    UploadItem itemQueue = UploadQueueManager2.getItemById(hostContext, item.index);
                    if (itemQueue != null) {
                        if (item.uploadStatus != 0)
                            item.uploadStatus = itemQueue.uploadStatus;

                        try {
                            // The file name is decoded as Base64 for display; if decoding throws
                            // any exception, the stored string is shown as it is.
                            mFileName = new String(Base64Util.decode(item.uploadFileName));
                            holder.nameView.setText(mFileName);
                        } catch (Exception e) {
                            holder.nameView.setText(item.uploadFileName);
                        }

                        String displayString = ASUSWebstorage.getCloudStatusMessage(hostContext, item.uploadStatus, "Uploader");

                        holder.percentView.setText(displayString);
                        holder.progressBar.setVisibility(View.GONE);

                        // Remove this entry from the upload queue
                        if ((itemQueue.upType == 6) && (itemQueue.uploadStatus == 219)) {
                            UploadQueueManager2.removeItemById(hostContext, itemQueue.index);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets up the drawer, title and header, and hooks the fragment into the activity before the
     * first queue load.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        hostActivity.setDrawerLocked(false);
        hostActivity.getSupportActionBar().setTitle(R.string.queue_upload_name);
        hostActivity.browseType = -519;
        emptyView = rootView.findViewById(R.id.s_upload_queue_empty_msg_block);
        emptyView.setVisibility(View.GONE);

        // The header is inflated with no parent and is attached to the list only later, by
        // showHeader.
        binding = DataBindingUtil.inflate(LayoutInflater.from(hostContext), R.layout.item_auto_upload_progress, null, false);

        Bundle args = getArguments();
        // getArguments must be non-null here, so the fragment is expected to be built through
        // newInstance. When it is opened from a notification, apiConfig is loaded for the passed
        // userId before any queue call reads it.
        if (args.getBoolean("from_notifi", false)) {
            String user_id = getArguments().getString("userId");
            hostActivity.apiConfig = AccountConfigStore.getAccountConfig(hostContext.getApplicationContext(), user_id, "0");
        }

        // These registrations route the activity's onResultItem and onResult calls to this
        // fragment.
        hostActivity.setFileTransferListener(this);
        hostActivity.setBackgroundStatusListener(this);

        // The listeners are registered before the first load so clear, fail and reload actions
        // reach this instance.
        registerListeners();

        loadUploadQueue();

        binding.remindIcon.setOnClickListener(v -> showCameraSetupAlert(v));
    }

    private void showCameraSetupAlert(View anchorView) {
        DialogUtils.showMessageDialogWithListener(hostContext,
                hostContext.getString(R.string.setting_camera_alert_tip),
                hostContext.getString(R.string.setting_camera_step_info_alert),
                (dialog, which) -> {
                    dialog.dismiss();
                }
        );
    }

    /**
     * Status 5 hides the header spinner; any other value shows it. Removing the header before
     * adding it keeps a single copy even when onResult fires repeatedly, and the list is forced
     * visible because the header now occupies it.
     */
    private void showHeader(String title, String message, int status) {
        binding.titleText.setText(title);
        binding.descriptionText.setText(message);
        if (status == 5) {
            binding.progressBar.setVisibility(View.GONE);
        } else {
            binding.progressBar.setVisibility(View.VISIBLE);
        }
        listView.removeHeaderView(binding.getRoot());
        listView.addHeaderView(binding.getRoot());
        listView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        // The uploading label is shown only while pendingTasks holds at least one item.
        if (ASUSWebstorage.pendingTasks != null && ASUSWebstorage.pendingTasks.size() > 0) {
            binding.uploadingText.setVisibility(View.VISIBLE);
        } else {
            binding.uploadingText.setVisibility(View.GONE);
        }
    }

    public static UploadQueueFragment newInstance(Bundle b) {
        UploadQueueFragment fragment = new UploadQueueFragment();
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * With zero items, the list is hidden and the empty placeholder is filled only while the
     * fragment is attached (isAdded). With items, the list is shown and the placeholder hidden.
     * The adapter is set in both cases.
     */
    private void bindListAdapter(ListView listView, DownloadListAdapter listAdapter, View emptyItemView) {

        if (emptyItemView != null) {
            if (listAdapter.getCount() == 0) {
                listView.setVisibility(View.GONE);
                if (isAdded()) {
                    showEmptyView(hostContext, R.id.s_upload_queue_empty_img, R.drawable.empty_upload_queue,
                            R.id.s_upload_queue_empty_txt1, hostContext.getString(R.string.no_upload_record),
                            R.id.s_upload_queue_empty_txt2, "");
                }
            } else {
                listView.setVisibility(View.VISIBLE);
                emptyItemView.setVisibility(View.GONE);
            }
        }

        listView.setAdapter(listAdapter);
    }

    @Override
    public void onResult(int event, String message1, String message2) {
        // The flag is set right away, but the header view is changed inside runOnUiThread, so it
        // is added later on the UI thread.
        this.hasHeader = true;
        ((Activity) hostContext).runOnUiThread(() -> showHeader(message1, message2, event));
    }

    private void clearUserState() {
        // Succeeded entries are purged from both queue stores for the current userid and deviceId,
        // so apiConfig must already be set.
        UploadQueueManager2.deleteSuccessItems(hostActivity.getApplicationContext(), hostActivity.apiConfig.userid, hostActivity.apiConfig.deviceId);
        UploadQueueManager.deleteAllSuccessFinishItems(hostActivity.getApplicationContext(), hostActivity.apiConfig.userid, hostActivity.apiConfig.deviceId);
        loadUploadQueue();
    }
    private void resetUserState() {
        // Failed entries are purged from both queue stores for the current account, and the list
        // is then reloaded.
        UploadQueueManager2.deleteFailedItems(hostActivity.getApplicationContext(), hostActivity.apiConfig.userid, hostActivity.apiConfig.deviceId);
        UploadQueueManager.deleteAllFailFinishItems(hostActivity.getApplicationContext(), hostActivity.apiConfig.userid, hostActivity.apiConfig.deviceId);
        loadUploadQueue();
    }

    /**
     * Applies the same header offset as the click listener, so a long press acts like a tap. It
     * returns true to consume the event, even on the header row.
     */
    private boolean handleItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (hasHeader) {
            position -= 1;
        }
        if (position >= 0) {
            onQueueItemClick(position);
        }
        return true;
    }

    private void handlePermissionRetry() {
        requestStoragePermission();
    }

    private void registerListeners() {
        hostActivity.setUploadClearListener(onAccountChanged);
        hostActivity.setUploadFailListener(onAccountSwitched);
        hostActivity.setUploadReloadListener(onPermissionRetry);
    }

    private void requestStoragePermission(){
        String[] permissions;
        permissions = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        };
        // When the permissions are granted, failed items in both stores are resumed, the list
        // reloads and the uploader is started. When they are denied, only a toast is shown.
        permissionRequester = new PermissionRequester(this, permissions, new PermissionRequester.PermissionCallback() {
            @Override
            public void onGranted() {
                UploadQueueManager2.resumeAllFailedItems(hostActivity.getApplicationContext(), hostActivity.apiConfig.userid, hostActivity.apiConfig.deviceId);
                UploadQueueManager.resumeAllFailItems(hostActivity.getApplicationContext(), hostActivity.apiConfig.userid, hostActivity.apiConfig.deviceId);
                loadUploadQueue();
                Uploader.startUpload(hostContext, true);
            }
            @Override
            public void onDenied(String[] deniedPermissions) {
                Toast.makeText(hostContext, getString(R.string.storage_access_required_upload), Toast.LENGTH_LONG).show();
            }
        });
        permissionRequester.requestPermissions();
    }

    /**
     * Finds the list and replaces its click, long-click and scroll listeners. loadUploadQueue
     * calls this on every load.
     */
    @Override
    protected void initAdapters() {
        listView = (ListView) rootView.findViewById(R.id.s_upload_queue_list);
        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener(new DebouncedItemClickListener() {
            @Override
            public void onDebouncedItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (hasHeader) {
                    position -= 1;
                }
                if (position >= 0) {
                    onQueueItemClick(position);
                }
            }
        });
        listView.setOnItemLongClickListener((parent, view, position, id) -> handleItemLongClick(parent, view, position, id));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (adapter != null) {
                    // At idle, the thumbnails flag is cleared and a full redraw runs, which also
                    // shows any progress that onResultItem skipped during the scroll.
                    if (scrollState == SCROLL_STATE_IDLE) {
                        adapter.showThumbnails = false;
                        adapter.notifyDataSetChanged();
                    } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL || scrollState == SCROLL_STATE_FLING) {
                        adapter.showThumbnails = true;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void loadUploadQueue() {
        initAdapters();
        // Cancel the previous load task
        if (loadTask != null) {
            if (!loadTask.isCancelled()) {
                loadTask.cancel(true);
            }
        }
        // Mode 101 is passed to NavigateLoadTask. The adapter it delivers replaces the field and
        // is bound to the list with the empty-view handling.
        loadTask = new NavigateLoadTask(hostContext, 101) {
            @Override
            public void onAdapterReady(ArrayAdapter listAdapter) {
                super.onAdapterReady(listAdapter);

                adapter = (DownloadListAdapter) listAdapter;
                bindListAdapter(listView, adapter, emptyView);
            }
        };
        loadTask.executeOn(null, null);
    }

    private void onQueueItemClick(int position) {
        // The callers have already removed the header offset, so position indexes pendingTasks
        // directly.
        UploadItem item = ASUSWebstorage.pendingTasks.get(position);

        // An item counts as active only when its status is 0 or below but not -2 and the uploader
        // is running with a current upload. For example, status -1 during an upload gives the
        // normal menu and new status -2, while status 5 gives the fail menu and new status -1.
        boolean isFailQueue = !(item.uploadStatus <= 0 && item.uploadStatus != -2 && Uploader.isUploading() && Uploader.getCurrentUpload() != null);

        int listId  = R.array.upload_queue_item_click;
        int newStatus = -2;

        if (isFailQueue) {
            listId  = R.array.upload_queue_fail_item_click;
            newStatus = -1;
        }

        // Any status other than 0 opens the action dialog; status 0 opens the destination folder
        // instead.
        if (item.uploadStatus != 0) {
            // Copied into an effectively final local so the dialog lambda can capture it.
            int finalNewStatus = newStatus;
            String title;
            try {
                title = new String(Base64Util.decode(item.uploadFileName));
            } catch (Exception e) {
                title = item.uploadFileName;
            }
            DialogUtils.showListDialog(hostContext, title, listId,
                    (dialog, selIdx) -> {
                        onQueueActionSelected(item, finalNewStatus, position, dialog, selIdx);
                    }
            );
        } else {
            String folderName = hostContext.getString(R.string.upload_folder);
            // The folder name defaults to the upload_folder string. It switches to the account's
            // searchKeyword or sortOrder when the item's folder id equals quickUploadFolder or
            // lastSyncTime, each only if that value is 0 or above.
            AccountSettings devinfo = ASUSWebstorage.getOrCreateAccount(hostActivity.apiConfig.userid);
            Intent folderIntent = new Intent();
            // open the folder the item is uploaded to
            if (devinfo != null) {
                if (devinfo.quickUploadFolder >= 0 && item.uploadFolder == devinfo.quickUploadFolder)
                    folderName = devinfo.searchKeyword;
                else if (devinfo.lastSyncTime >= 0 && item.uploadFolder == devinfo.lastSyncTime)
                    folderName = devinfo.sortOrder;
            }

            // The extras carry the folder id as a string, the display name and a backup flag of
            // "0"; the new FolderFragment then replaces the content of mainFragment.
            folderIntent.putExtra("fi.id", String.valueOf(item.uploadFolder));
            folderIntent.putExtra("fi.display", folderName);
            folderIntent.putExtra("fi.isbackup", "0");

            FolderFragment f;
            f = FolderFragment.newInstance(folderIntent.getExtras());
            ((FragmentActivity) hostContext).getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mainFragment, f).commit();
        }
    }

    /**
     * Dialog choice 0 removes the item and choice 1 writes newStatus; any other index does
     * nothing.
     */
    private void onQueueActionSelected(UploadItem item, int newStatus, int position, DialogInterface dialog, int which) {
        switch (which) {
            case 0: {
                // The item is deleted by id from the database. If it is the upload in progress,
                // the uploader's pauseAndRetry is called as well.
                UploadQueueManager2.removeItemById(hostContext.getApplicationContext(), item.index);
                adapter.notifyDataSetChanged();
                if (Uploader.getCurrentUpload() != null && item.index == Uploader.getCurrentUpload().index) {
                    Uploader.pauseAndRetry(hostContext);
                }

                // Same empty-state handling as bindListAdapter, based on the adapter count after
                // the removal.
                if (emptyView != null) {
                    if (adapter.getCount() == 0) {
                        listView.setVisibility(View.GONE);
                        if (isAdded()) {
                            showEmptyView(hostContext, R.id.s_upload_queue_empty_img, R.drawable.empty_upload_queue,
                                    R.id.s_upload_queue_empty_txt1, hostContext.getString(R.string.no_upload_record),
                                    R.id.s_upload_queue_empty_txt2, "");
                        }
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }
            break;
            case 1: {
                Logger.info(true, TAG17, "pause/restart: " + newStatus, null);
                // The new status is written to the database and copied into the in-memory item at
                // position, so the following redraw shows it.
                UploadQueueManager2.updateItemStatus(hostActivity.getApplicationContext(), item.index, newStatus, item.uploadFileName, item.uploadTime);

                ASUSWebstorage.pendingTasks.get(position).uploadStatus = newStatus;

                // Pausing the current upload (-2) goes through pauseAndRetry. Any other case wakes
                // the upload loop, and only when isRunning is false, resetting the uploading flag
                // before startUpload.
                if (Uploader.getCurrentUpload() != null && item.index == Uploader.getCurrentUpload().index && newStatus == -2) {
                    Uploader.pauseAndRetry(hostContext);
                } else {
                    // notify must be called while holding downloadLock; without the lock it throws
                    // IllegalMonitorStateException.
                    synchronized (ASUSWebstorage.downloadLock) {
                        if (!ASUSWebstorage.isRunning) {
                            ASUSWebstorage.downloadLock.notify();
                            Uploader.setUploading(false);
                            Uploader.startUpload(hostContext, true);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
            break;
        }
    }
}
