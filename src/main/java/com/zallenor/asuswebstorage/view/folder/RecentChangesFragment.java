/*
 * Shows the account's recent changes as a list. On creation it builds a RecentChanges browse model
 * titled with the recent-changes label and asks UploadTaskManager to load it. The listener
 * callbacks then fill the adapter or show an empty view. Reloads come from the swipe gesture, the
 * activity's move/remove start and stop events, and the completion callback; each one restarts
 * from page 1 through refreshUploadListener. The activity also forwards download-status intents,
 * which redraw rows or show failure messages, and folder-picker results, which move, copy or start
 * downloads. Item menus are built per action type and wired to ItemActionCallback.
 */
package com.zallenor.asuswebstorage.view.folder;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.callback.ActivityResultListener;
import com.zallenor.asuswebstorage.database.OfflineFiles;
import com.zallenor.asuswebstorage.data.records.UploadRecord;
import com.zallenor.asuswebstorage.filebrowser.FileBrowser;
import com.zallenor.asuswebstorage.filebrowser.SyncLauncher;
import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.model.Downloader;
import com.zallenor.asuswebstorage.model.FileListResult;
import com.zallenor.asuswebstorage.model.FolderBrowseModel;
import com.zallenor.asuswebstorage.services.DownloadService;
import com.zallenor.asuswebstorage.task.ApiTask;
import com.zallenor.asuswebstorage.task.FolderDownloadTask;
import com.zallenor.asuswebstorage.task.FolderRemoveTask;
import com.zallenor.asuswebstorage.utility.Logger;
import com.zallenor.asuswebstorage.view.CompleteCallback;
import com.zallenor.asuswebstorage.view.IntentSelectionListener;
import com.zallenor.asuswebstorage.view.StartStopListener;
import com.zallenor.asuswebstorage.view.UploadTaskManager;
import com.zallenor.asuswebstorage.view.navigate.BrowseAdapter;
import com.zallenor.asuswebstorage.view.navigate.DividerItemDecoration;
import com.zallenor.asuswebstorage.view.navigate.NavigateHelper;

import java.util.ArrayList;

public class RecentChangesFragment extends FolderBrowseFragment {
    public static final String TAG = RecentChangesFragment.class.getSimpleName();
    /**
     * Passed by reloadData as the fourth argument to startUploadWithOption. Every refresh outcome
     * except cancellation clears it, and onActivityCreated resets it.
     */
    private boolean isReloading;

    private String pendingText = "";
    /**
     * Any completion reported through this callback reloads the list from page 1.
     */
    public CompleteCallback completeCallback = new CompleteCallback() {
        @Override
        public void onComplete() {
            reloadData();
        }
    };

    /**
     * Used for the initial load, for reloads and for changes within the current folder. Each
     * outcome clears isBusy and isReloading and turns the swipe spinner off, so the spinner never
     * stays on after an error. Even onStart stops the spinner. onCancelled only stops the spinner
     * and leaves both flags as they were.
     */
    private UploadTaskManager.UploadListener refreshUploadListener =
            new UploadTaskManager.UploadListener() {
        @Override
        public void onStart() {
            isBusy = false;
            isReloading = false;
            refreshConfig();
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onProgress(Integer... values) {
            // Only a zero first progress value resets the title, and the varargs array must hold
            // at least one value. For this view the title is the recent-changes label set in
            // initTransferTask.
            if (values[0] == 0) {
                activity.getSupportActionBar().setTitle(currentFolder.getParentPath());
            }
        }

        @Override
        public void onComplete(FolderBrowseModel result) {
            isBusy = false;
            isReloading = false;
            // True marks the files as changed, so onFolderChanged also calls
            // onVisibilityChanged(false) when the adapter is not in selection mode.
            onFolderChanged(result, true);
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onError(FolderBrowseModel result, String errorMessage) {
            isBusy = false;
            isReloading = false;
            // The error text goes to onFolderLoaded, which clears the list for a first page that
            // failed.
            onFolderLoaded(result, errorMessage);
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onCancelled() {
            swipeRefresh.setRefreshing(false);
        }
    };
    /**
     * Used only when a folder is entered. Unlike refreshUploadListener, it leaves the busy flags
     * and the swipe spinner alone, and it locks the drawer on the first zero progress report.
     */
    private UploadTaskManager.UploadListener uploadListener =
            new UploadTaskManager.UploadListener() {
                @Override
                public void onStart() {
                    refreshConfig();
                }

                @Override
                public void onProgress(Integer... values) {
                    if(values[0] == 0) {
                        activity.getSupportActionBar().setTitle(currentFolder.getParentPath());
                        activity.setDrawerLocked(true);
                    }
                }

                @Override
                public void onComplete(FolderBrowseModel result) {
                    onFolderChanged(result, true);
                }

                @Override
                public void onError(FolderBrowseModel result, String errorMessage) {
                    onFolderLoaded(result, errorMessage);
                }

                @Override
                public void onCancelled() {
                }
            };
    /**
     * The two folder events use different loads. A change in place sends the adapter's current
     * items, false and refreshUploadListener. Entering a folder sends null items, true and
     * uploadListener.
     */
    private FolderChangeListener folderChangeListener =
            new FolderChangeListener() {
                @Override
                public void onFolderChanged(FolderBrowseModel currentFolder) {
                    UploadTaskManager.getInstance().startUploadWithOption(context, currentFolder, fileAdapter.getItems(), false, refreshUploadListener);
                }

                @Override
                public void onFolderEntered(FolderBrowseModel currentFolder) {
                    // The old entries are wiped before the new folder loads so they are not shown
                    // in the meantime. The null check covers events that arrive before
                    // initAdapters has created the adapter.
                    if (fileAdapter != null) {
                        fileAdapter.setItems(new ArrayList<>());
                        fileAdapter.notifyDataSetChanged();
                    }
                    UploadTaskManager.getInstance().startUploadWithOption(context, currentFolder, null, true, uploadListener);
                }
            };

    /**
     * Move/remove start and stop events each trigger a full reload, so the list is refreshed both
     * before and after the operation.
     */
    private StartStopListener startStopListener =
            new StartStopListener() {
                @Override
                public void onStart() {
                    reloadData();
                }

                @Override
                public void onStop() {
                    reloadData();
                }
            };

    private IntentSelectionListener intentSelectionListener =
            new IntentSelectionListener() {
                // This value persists across intents for the life of this listener instance, so it
                // compares each progress report with the last percent seen for any download.
                int lastPercent = 0;
                // Called from the snackbar's OK button. It deletes the offline-file record keyed
                // by the id's decimal string, redraws the list and closes the snackbar.
                private void deleteDownload(long id, View v){
                    OfflineFiles.deleteItem(context, String.valueOf(id));
                    fileAdapter.notifyDataSetChanged();
                    snackBar.dismiss();
                }

                @Override
                public void onIntentSelected(Intent intent) {
                    // A missing dlid extra yields -999. The task cache is keyed by the id's
                    // decimal string, so id 42 is looked up as "42".
                    long id = intent.getLongExtra("dlid", -999);
                    int downloadPercent = intent.getIntExtra("percent", 0);
                    Logger.info(true, TAG, id + ":" + downloadPercent,null);
                    UploadRecord uploadRecord = ASUSWebstorage.taskCache.get(String.valueOf(id));

                    // Progress for ids that are not in the task cache is ignored. For known ids
                    // the list is redrawn on every report, and once more when the percent differs
                    // from the last one seen.
                    if (uploadRecord != null)
                    {
                        fileAdapter.notifyDataSetChanged();
                        if (downloadPercent != lastPercent) {
                            fileAdapter.notifyDataSetChanged();
                            lastPercent = downloadPercent;
                        }
                    }
                }

                @Override
                public void onIntentCanceled(Intent intent) {
                    long id = intent.getLongExtra("dlid", -999);
                    // A missing status extra gives -1. Any code other than the four named results
                    // falls through to the same server-failure text that Fail uses.
                    int statusCode = intent.getIntExtra("dlstatus", -1);

                    String status;

                    if (statusCode == (Downloader.DownloadResult.NotEnoughSpace.getCode())){
                        status = context.getString(R.string.cloud_status_224);
                    }else{
                        if (statusCode == (Downloader.DownloadResult.Fail.getCode())) {
                            status = context.getString(R.string.dialog_na_server_fail);
                        } else if (statusCode == (Downloader.DownloadResult.NoNetwork.getCode())) {
                            status = context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg);
                        } else if (statusCode == (Downloader.DownloadResult.NotInDownloadWhiteList.getCode())) {
                            status = context.getString(R.string.package_not_allow_download_message);
                        } else {
                            status = context.getString(R.string.dialog_na_server_fail);
                        }
                    }

                    // Pressing OK removes the failed download's offline record, so acknowledging
                    // the message also clears that entry.
                    snackBar.showMessageWithOk(null, status, v -> deleteDownload(id, v));
                    snackBar.show();
                }
            };
    private ActivityResultListener activityResultListener =
            new ActivityResultListener() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    // target folder chosen for moving the selected items
                    if (fileAdapter != null && fileAdapter.isSelectionMode() && requestCode == 900) {
                        // This branch only runs in selection mode. It reads isgroupaware with a
                        // default of true, while the single-item branch uses Bundle's default of
                        // false. Missing extras or a cancelled pick do nothing.
                        if (resultCode == Activity.RESULT_OK && data != null) {
                            Bundle extra = data.getExtras();
                            if (extra != null) {
                                String currentTargetFolder = extra.getString("currentTargetFolder", null);
                                boolean isGroupAware = extra.getBoolean("isgroupaware", true);
                                // Moves currentEntry into the chosen target folder and passes both
                                // the request code and the current folder id along.
                                NavigateHelper.moveItems(context, activity.apiConfig, fileAdapter, currentTargetFolder, isGroupAware, requestCode, currentEntry, currentFolder.getFolderId());
                            }
                        }

                    // target folder chosen for copying
                    } else if (fileAdapter != null && requestCode == 901) {
                        if (resultCode == Activity.RESULT_OK && data != null) {
                            Bundle extra = data.getExtras();
                            if (extra != null) {
                                ArrayList<String> fileIds = extra.getStringArrayList("fileIds");
                                ArrayList<String> folderIds = extra.getStringArrayList("folderIds");
                                String currentTargetFolder = extra.getString("currentTargetFolder");
                                boolean isGroupAware = extra.getBoolean("isgroupaware");
                                String provideUserId = extra.getString("provide_user_id");
                                String owner = extra.getString("owner");
                                // The copy takes its file and folder ids from the picker result
                                // rather than from the adapter's selection. Visibility is switched
                                // on before the copy starts.
                                onVisibilityChanged(true);
                                NavigateHelper.copyItems(context, activity.apiConfig, fileAdapter, fileIds, folderIds, currentTargetFolder, isGroupAware, provideUserId, owner);
                            }
                        }

                    // target folder chosen for moving a single item
                    } else if (fileAdapter != null && requestCode == 899) {
                        if (resultCode == Activity.RESULT_OK && data != null) {
                            Bundle extra = data.getExtras();
                            if (extra != null) {
                                String currentTargetFolder = extra.getString("currentTargetFolder");
                                boolean isGroupAware = extra.getBoolean("isgroupaware");
                                // The single-item move also acts on currentEntry, with request
                                // code 899 passed through to NavigateHelper.
                                NavigateHelper.moveItems(context, activity.apiConfig, fileAdapter, currentTargetFolder, isGroupAware, requestCode, currentEntry, currentFolder.getFolderId());
                            }
                        }
                    // storage location picked for a download
                    } else if (resultCode == Activity.RESULT_OK && (requestCode == 48 || requestCode == 49 || requestCode == 50)) {
                        ApiTask optionItem;
                        // The picked tree URI gets a persistable read/write grant, so access to
                        // the chosen folder lasts beyond this result and across restarts.
                        Uri treeUri = data.getData();
                        context.getContentResolver().takePersistableUriPermission(treeUri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        UploadRecord file = new UploadRecord();
                        // Request code 48 downloads one file as a record through FolderRemoveTask.
                        // Code 49 downloads the selected entry through FolderDownloadTask. Code 50
                        // syncs NavigateHelper's shared file and folder lists through
                        // SyncLauncher. Each code sets DownloadService.downloadType to 1, 2 or 3
                        // respectively.
                        switch (requestCode) {
                            case 48:
                                // selectedEntry comes from ItemActionCallback.download.
                                // Long.parseLong throws NumberFormatException if the file id is
                                // not a decimal number.
                                file.fileId = Long.parseLong(selectedEntry.fileId);
                                file.userId = activity.apiConfig.userid;
                                file.homeId = activity.apiConfig.deviceId;
                                file.fileName = selectedEntry.displayName;
                                file.fileSize = selectedEntry.size;
                                file.fileUploadTime = selectedEntry.uploadTime;
                                file.areaId = 0;
                                // The three flags are checked in order, and a later true flag
                                // overwrites an earlier one. For example, privacyRisk and infected
                                // both true end as TYPE_UPLOAD. If no flag is set, the record
                                // keeps its default status.
                                if (selectedEntry.privacyRisk)
                                    file.status = UploadRecord.TYPE_DOWNLOAD;
                                if (selectedEntry.privacySuspect)
                                    file.status = UploadRecord.TYPE_SYNC;
                                if (selectedEntry.infected)
                                    file.status = UploadRecord.TYPE_UPLOAD;
                                // The chosen folder is stored in shared static state before the
                                // task starts, as it is in case 49.
                                ASUSWebstorage.externalStoragePath = treeUri.toString();
                                DownloadService.downloadType = 1;
                                optionItem = new FolderRemoveTask(context, treeUri.toString(), file, activity.apiConfig.userid, file.fileName);
                                optionItem.executeOn(null, null);
                                break;
                            case 49:
                                FileEntry[] items = new FileEntry[1];
                                items[0] = selectedEntry;
                                ASUSWebstorage.externalStoragePath = treeUri.toString();
                                DownloadService.downloadType = 2;
                                optionItem = new FolderDownloadTask(context, 0, activity.apiConfig, items, treeUri.toString());
                                optionItem.executeOn(null, null);
                                break;
                            case 50:
                                FileListResult remoteFileList = new FileListResult();
                                remoteFileList.status = 0;
                                // The file and folder lists are NavigateHelper's static
                                // collections, so they must be filled before this result arrives.
                                // The picked tree URI serves as the destination path.
                                remoteFileList.files = NavigateHelper.fileItems;
                                remoteFileList.folders = NavigateHelper.folderItems;
                                remoteFileList.path = treeUri.toString();
                                DownloadService.downloadType = 3;
                                new SyncLauncher(context, activity.apiConfig, remoteFileList).start();
                                break;

                        }

                    }
                }
            };

    private void showRefreshing()
    {
        swipeRefresh.setRefreshing(true);
    }

    /**
     * The spinner is shown first, and reloadData's own isRefreshing check then leaves it on.
     */
    private void refreshFromSwipe(){
        showRefreshing();
        reloadData();
    }

    /**
     * Creates the fragment and attaches the supplied bundle as its arguments.
     */
    public static RecentChangesFragment newInstance(Bundle bundle) {
        RecentChangesFragment m = new RecentChangesFragment();
        m.setArguments(bundle);
        return m;
    }

    /**
     * Package-private so ItemActionCallback can set it. The 48 and 49 storage-location results
     * read it.
     */
    FileEntry selectedEntry;
    /** The entry a move was started for; the 899/900 folder-pick result moves it. */
    FileEntry currentEntry;

    /**
     * Must run before initTransferTask, which calls swipeRefresh.isRefreshing(). onActivityCreated
     * calls the two in that order.
     */
    private void setupSwipeRefresh()
    {
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);

        swipeRefresh.setOnRefreshListener(
                () -> refreshFromSwipe()
        );
    }

    /**
     * The empty body means this fragment adds no options-menu items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    protected void prepareItemMenu(int actionType) {
        super.prepareItemMenu(actionType);

        // itemPopupMenu is reassigned after the inherited preparation, so the menu that is shown
        // is the one built without rights checks, with a fresh ItemActionCallback as its listener.
        itemPopupMenu = createPopupMenuNoRights(actionType);

        itemPopupMenu.setMenuListener(new ItemActionCallback(this, actionType,itemPopupMenu));
        itemPopupMenu.showPageSheetIfHidden();
    }

    @Override
    protected void initTransferTask() {
        super.initTransferTask();
        FileBrowser browser = new FileBrowser(context, activity.apiConfig);
        // A non-empty FileBrowser error shows a dialog and skips building the model, which leaves
        // currentFolder unset, so reloadData then does nothing past resetting the view.
        if(browser.errorMessage.length() > 0)
            browser.showErrorDialog(snackBar, activity);
        else {
            currentFolder = new FolderBrowseModel(activity.apiConfig, FolderBrowseModel.BrowseType.RecentChanges);
            currentFolder.setParentPath(context.getString(R.string.home_recent_changes));
            currentFolder.setPaging(false, 1, 20);
            currentFolder.setSort(FolderBrowseModel.SortField.fromValue(FolderDownloadTask.DEFAULT_SORT_FIELD), FolderBrowseModel.SortOrder.fromValue(FolderDownloadTask.DEFAULT_SORT_ORDER));
            // This replaces the starred title that onActivityCreated set just before this call.
            activity.getSupportActionBar().setTitle(currentFolder.getParentPath());
            if (!swipeRefresh.isRefreshing()) {
                Handler handler = new Handler();
                // A zero delay still posts the call to the current thread's looper, so the spinner
                // turns on after the current call returns rather than inside it.
                handler.postDelayed(() -> showRefreshing(), 0);
            }
            // The first load goes through refreshUploadListener, whose callbacks turn the spinner
            // off again.
            UploadTaskManager.getInstance().startUploadWithOption(context, currentFolder, null, true, refreshUploadListener);

        }
    }

    @Override
    protected void reloadData() {
        super.reloadData();
        // The spinner is turned on only if it is off, which avoids restarting it when a swipe has
        // already started it.
        if(!swipeRefresh.isRefreshing())
            swipeRefresh.setRefreshing(true);
        onVisibilityChanged(true);
        if (fileAdapter != null && fileAdapter.getSelectedItems() != null) {
            // The selection is emptied and then detached, so no item stays selected after the
            // reload.
            fileAdapter.getSelectedItems().clear();
            fileAdapter.setSelectedItems(null);
        }
        if(currentFolder != null) {
            String userId = "0";
            // The API config is fetched again for the fixed id "0" and pushed into the model. The
            // load then restarts at page 1 with the current isReloading value.
            activity.apiConfig = ASUSWebstorage.getApiConfig(userId);
            currentFolder.setApiConfig(activity.apiConfig);
            currentFolder.setPage(1);
            UploadTaskManager.getInstance().startUploadWithOption(context, currentFolder, null, isReloading, refreshUploadListener);
        }
    }

    @Override
    protected void onFolderChanged(FolderBrowseModel model, Boolean fileChanged) {
        super.onFolderChanged(model, fileChanged);
        currentFolder = model;
        // A null item list is treated the same as an empty one and shows the recent-changes empty
        // view. The click listener and selectable checker are re-attached on every non-empty load.
        if (model.getItems() != null && model.getItems().size() > 0) {
            fileRecyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            fileAdapter.setItems(model.getItems());
            fileAdapter.notifyDataSetChanged();
            fileAdapter.setListener(itemClickListener);
            fileAdapter.setSelectableChecker(selectableChecker);
        } else {
            fileRecyclerView.setVisibility(View.GONE);
            showEmptyView(context, R.id.s_browse_empty_img, R.drawable.empty_recently_change, R.id.s_browse_empty_txt1, context.getString(R.string.updates_default_page_title), R.id.s_browse_empty_txt2, context.getString(R.string.updates_default_page_content));
        }
        // fileChanged is a boxed Boolean that is unboxed here, so it must not be null.
        if (fileChanged) {
            if (fileAdapter != null && !fileAdapter.isSelectionMode()) {
                onVisibilityChanged(false);
            }
        }
    }

    @Override
    protected void onFolderLoaded(FolderBrowseModel model, String errorMessage) {
        super.onFolderLoaded(model, errorMessage);

        // Only Browse-type models are handled. When there is an error, or the start index is 0 on
        // page 1, the list is hidden and its adapter is created if absent or emptied.
        if (model.getBrowseType() == FolderBrowseModel.BrowseType.Browse) { // empty view
            if (errorMessage.length() > 0 || model.getStartIndex() == 0) {
                if (model.getPage() == 1) {
                    fileRecyclerView.setVisibility(View.GONE);
                    if(fileAdapter == null) {
                        fileAdapter = new BrowseAdapter(context, new ArrayList<FileEntry>(), activity.apiConfig, 1);
                        fileRecyclerView.setAdapter(fileAdapter);
                    } else {
                        fileAdapter.setItems(new ArrayList<>());
                        fileAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The drawer is unlocked here. uploadListener locks it again when an entered folder
        // reports its first progress.
        activity.setDrawerLocked(false);

        activity.getSupportActionBar().setTitle(R.string.home_starred);

        activity.browseType = -515;

        isLoading = false;
        isSelectionBusy = false;
        isReloading = false;

        // The empty view and the swipe layout must be found before initTransferTask runs, because
        // its load results and spinner handling use them.
        emptyView = rootView.findViewById(R.id.s_browse_empty_msg_block);
        emptyView.setVisibility(View.GONE);

        setupSwipeRefresh();

        // The load starts before initAdapters creates the adapter. Results come back later through
        // the listeners, and those callbacks use fileAdapter.
        initTransferTask();

        fileRecyclerView = (RecyclerView) rootView.findViewById(R.id.s_browse_recycler_view);

        initAdapters();

        // The listeners are registered only after the adapter exists, so folder events,
        // move/remove events, activity results and download-status intents all find it in place.
        setFolderListener(folderChangeListener);
        activity.setMoveRemoveListener(startStopListener);
        activity.setActivityResultListener(activityResultListener);
        activity.setDlStatusListener(intentSelectionListener);

    }

    @Override
    protected void initAdapters() {
        // A new divider decoration is built each time this runs and handed to
        // configureRecyclerView.
        listDecoration = new DividerItemDecoration(context, 1);
        fileRecyclerView = (RecyclerView) rootView.findViewById(
                R.id.s_browse_recycler_view);
        fileRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // The adapter starts with an empty list and is filled by onFolderChanged once the first
        // load completes. configureRecyclerView attaches it with a vertical LinearLayoutManager.
        fileAdapter = new BrowseAdapter(context, new ArrayList<FileEntry>(), activity.apiConfig, 1);
        fileAdapter.setListener(itemClickListener);

        configureRecyclerView(fileRecyclerView, fileAdapter, 0, new LinearLayoutManager(context), null, null, listDecoration);
    }
}
