/*
 * Shows one remote folder as a list, loading pages through UploadTaskManager.startUploadWithOption
 * and connecting the host activity's toolbar, drawer and menu callbacks to selection-mode actions
 * on the list. onActivityCreated reads the arguments, builds the swipe refresh, calls
 * initTransferTask to build the first FolderBrowseModel and start its load, and then creates the
 * adapters and registers the listeners. Finished loads come back through folderLoadCallback or
 * searchLoadCallback, which pass the result to onFolderChanged or onFolderLoaded to fill or clear
 * the adapter. Upload and download progress, folder-picker results and storage-tree results return
 * through listener fields that refresh the adapter or start tasks against currentFolder and
 * selectedItem.
 */
package com.zallenor.asuswebstorage.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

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
import com.zallenor.asuswebstorage.model.FolderBrowseModel.BrowseType;
import com.zallenor.asuswebstorage.model.FolderBrowseModel.SortField;
import com.zallenor.asuswebstorage.model.FolderBrowseModel.SortOrder;
import com.zallenor.asuswebstorage.services.DownloadService;
import com.zallenor.asuswebstorage.task.ApiTask;
import com.zallenor.asuswebstorage.task.DownloadServiceBindTask;
import com.zallenor.asuswebstorage.task.EntryInfoTask;
import com.zallenor.asuswebstorage.task.FolderDownloadTask;
import com.zallenor.asuswebstorage.task.FolderRemoveTask;
import com.zallenor.asuswebstorage.upload.Uploader;
import com.zallenor.asuswebstorage.utility.AppNavigator;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.Logger;
import com.zallenor.asuswebstorage.utility.MediaIntentHelper;
import com.zallenor.asuswebstorage.utility.PermissionRequester;
import com.zallenor.asuswebstorage.view.component.SnackbarHelper;
import com.zallenor.asuswebstorage.view.folder.FolderBrowseFragment;
import com.zallenor.asuswebstorage.view.navigate.BrowseAdapter;
import com.zallenor.asuswebstorage.view.navigate.NavigateHelper;

import java.util.ArrayList;

/**
 * Fragment for browsing folders.
 * Connects to BaseDrawerActivity callbacks.
 */
public class FileBrowseFragment extends FolderBrowseFragment {

    /**
     * Log tag used by the progress logging in uploadListener and downloadReceiver.
     */
    public static final String TAG15 = FileBrowseFragment.class.getSimpleName();

    /**
     * Stays empty unless the "fi.id" argument is present. onPopupClick compares the current folder
     * id with it to decide whether going back returns to SearchFragment.
     */
    private String initialFolderId = "";

    /**
     * Read from the arguments in onActivityCreated, and passed back unchanged to SearchFragment in
     * onPopupClick, together with shareType and ancestorIds.
     */
    private String searchText;

    /**
     * Keeps -1 when the "share_type" argument is absent.
     */
    private int shareType = -1;

    /**
     * Null when the "ancestor_ids" argument is absent; it is forwarded as is.
     */
    private ArrayList<String> ancestorIds;

    /**
     * Set by FolderActionCallbacks.download. The results for request codes 48 and 49 build their
     * record or task from this entry.
     */
    FileEntry selectedItem;
    /** The entry a move was started for; the 899/900 folder-pick result moves it. */
    FileEntry pendingMoveItem;

    /**
     * Registered as the activity's multi-select listener; it switches the list into selection
     * mode.
     */
    private FolderSelectAction action = () -> enterSelectionMode();

    /**
     * Registered as the select-all listener.
     */
    private OnRefreshListener selectionCountAction = () -> updateSelectionCount();

    /**
     * Registered as the sort listener. It opens the sort dialog only when a folder is loaded and
     * the network is available; otherwise it shows a disconnection toast.
     */
    public CallbackListener folderActionCallback = () -> {
        if (currentFolder != null && ASUSWebstorage.isNetworkAvailable()) {
            showSortDialog();
        } else {
            Toast.makeText(context, context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Registered as the refresh-menu listener; it reloads from page 1.
     */
    public RefreshListener2 reloadListener = this::reloadData;

    /**
     * Registered as the view-mode listener; it passes the chosen menu item to switchViewMode.
     */
    public MenuSelectListener viewModeListener = item -> switchViewMode(item);

    /**
     * Registered through setDownloadListener. In selection mode it only calls
     * onVisibilityChanged(false). Otherwise it runs onPopupClick(null), which can return to
     * SearchFragment or load the keyword folder.
     */
    public OnDismissListener folderListener = () -> {
        if (fileAdapter != null && fileAdapter.isSelectionMode()) {
            onVisibilityChanged(false);
        } else {
            onPopupClick(null);
        }

    };

    /**
     * Registered as the message-clear listener; it redraws the folder view with the argument
     * false.
     */
    private RefreshCallback2 refreshFolderViewAction = () -> refreshFolderView(false);

    /**
     * Download-all action. It does nothing unless selection mode is on with at least one selected
     * item. Each call requests both storage permissions, downloads on grant, and on denial shows a
     * snackbar whose action opens the app settings.
     */
    private OpenFileAction downloadSelectedAction = () -> {
        if (fileAdapter != null && fileAdapter.isSelectionMode() && fileAdapter.getSelectedCount() > 0) {
            String[] permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };

            // The requester is stored in permissionRequester before requestPermissions runs.
            permissionRequester = new PermissionRequester(this, permissions, new PermissionRequester.PermissionCallback() {
                private void openAppSettings(View view) {
                    AppNavigator.openAppSettings(context);
                }

                @Override
                public void onGranted() {
                    downloadSelectedItems();
                }

                @Override
                public void onDenied(String[] deniedPermissions) {
                    SnackbarHelper.showSnackbarWithAction(context, rootView,
                            R.string.storage_access_required_download,
                            R.string.tab_seeting_butt,
                            (v) -> openAppSettings(v));
                }
            });

            permissionRequester.requestPermissions();
        }
    };

    /**
     * Registered through setCopyListener, but it runs shareSelectedItems, under the same guard of
     * selection mode with at least one selected item.
     */
    private NavigationAction share = () -> {
        if (fileAdapter != null && fileAdapter.isSelectionMode() && fileAdapter.getSelectedCount() > 0) {
            shareSelectedItems();
        }
    };

    /**
     * Registered through setRefreshListenerFromDrawer, but it runs moveSelectedItems, under the
     * same selection guard.
     */
    private RefreshListener move = () -> {
        if (fileAdapter != null && fileAdapter.isSelectionMode() && fileAdapter.getSelectedCount() > 0) {
            moveSelectedItems();
        }
    };

    /**
     * Registered through setRemoveListener; it deletes the selected items under the same selection
     * guard.
     */
    private BackListener delete = () -> {
        if (fileAdapter != null && fileAdapter.isSelectionMode() && fileAdapter.getSelectedCount() > 0) {
            deleteSelectedItems();
        }
    };

    /**
     * Toggles select-all and then copies the new count into activity.selectedCount and the title.
     * For example, with 3 items selected the select_file_result format receives "3". Invalidating
     * the menu makes onCreateOptionsMenu rebuild it for the new selection.
     */
    private void updateSelectionCount() {
        fileAdapter.toggleSelectAll();
        activity.selectedCount = fileAdapter.getSelectedCount();
        activity.getSupportActionBar().setTitle(String.format(context.getString(R.string.select_file_result), String.valueOf(fileAdapter.getSelectedCount())));
        activity.supportInvalidateOptionsMenu();
    }

    /**
     * Only turns the indicator on. initTransferTask posts it through a Handler.
     */
    private void showRefreshing() {
        swipeRefresh.setRefreshing(true);
    }
    /**
     * Pull-to-refresh handler. It shows the indicator before reloadData, which also sets it only
     * when it is not already showing.
     */
    private void refreshAndReload() {
        swipeRefresh.setRefreshing(true);
        reloadData();
    }


    /**
     * Creates folder browse fragment with arguments.
     */
    public static FileBrowseFragment newInstance(Bundle arguments) {
        // Arguments read later include "fi.id", "fi.display", "fi.isbackup", "fi.isReadOnly",
        // "search_text_buffer", "org_browse_type", "share_type" and "ancestor_ids".
        FileBrowseFragment fragment = new FileBrowseFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflating appends to the menu, and the menu is rebuilt after every
        // supportInvalidateOptionsMenu call. Clearing first keeps items from being duplicated.
        menu.clear();
        inflater.inflate(R.menu.view_mode_menu, menu);
        if (currentFolder != null) {
            // When the activity's share status is not readable, the current folder is marked
            // read-only. Such a folder then takes the sort_refresh_menu branch below.
            ShareStatus status = activity.shareStatus;
            if (status != null && !status.readable) {
                currentFolder.setReadOnly(true);
            }
            // Writable, non-recursive folders get folder_menu, or only the view-mode menu while
            // multi-select is on. Recursive or read-only folders get sort_refresh_menu.
            if (currentFolder != null && !currentFolder.isRecursive() && !currentFolder.isReadOnly()) {
                // While selection mode is on, only the view-mode menu is shown.
                if (!activity.multiSelectMode) {
                    ShareStatus shareStatus = activity.shareStatus;
                    if (shareStatus != null && !shareStatus.readable) {
                        inflater.inflate(R.menu.sort_refresh_menu, menu);
                        ImageButton button = activity.fab;
                        if (button != null) {
                            button.setVisibility(View.GONE);
                        }
                    } else {
                        inflater.inflate(R.menu.folder_menu, menu);
                        updateFabVisibility();
                    }
                }
            } else {
                inflater.inflate(R.menu.sort_refresh_menu, menu);
            }

            // The view-mode item shows the grid icon when getViewMode() is 1 and the list icon for
            // any other mode.
            MenuItem viewMode = menu.findItem(R.id.list_view_mode);
            if (viewMode != null) {
                viewMode.setIcon(getViewMode() == 1
                        ? androidx.core.content.ContextCompat.getDrawable(context, R.drawable.icon_gridview)
                        : androidx.core.content.ContextCompat.getDrawable(context, R.drawable.icon_listview));
            }
        }
    }

    /**
     * Initializes swipe-to-refresh layout.
     */
    private void initSwipeRefresh() {
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout);
        // Pulling down refreshes the list through refreshAndReload.
        swipeRefresh.setOnRefreshListener(() -> refreshAndReload());
    }

    /**
     * Registers toolbar/menu listeners with the activity.
     */
    private void registerFolderListeners() {
        activity.setMultiSelectListener(action);
        activity.setSelectAllListener(selectionCountAction);
        activity.setSortListener(folderActionCallback);
        activity.setRefreshMenuListener(reloadListener);
        activity.setViewModeListener(viewModeListener);
        activity.setDownloadListener(folderListener);
        activity.setMessageClearListener(refreshFolderViewAction);
        activity.setDownloadAllListener(downloadSelectedAction);
        activity.setCopyListener(share);
        activity.setRefreshListenerFromDrawer(move);
        // Each listener field above is passed to the activity here, which is how menu and drawer
        // events reach this fragment.
        activity.setRemoveListener(delete);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void initTransferTask() {
        // Builds the first folder model and starts its load. The load runs with refresh set to
        // true, and its result goes to folderLoadCallback.
        super.initTransferTask();

        FileBrowser fileBrowser = new FileBrowser(context, activity.apiConfig);
        // A non-empty error message from FileBrowser shows the error dialog instead. In that case
        // no folder model is built and no load starts.
        if (fileBrowser.errorMessage.length() > 0)
            fileBrowser.showErrorDialog(errorDialog, activity);
        else {
            FileEntry folder = new FileEntry();
            // initialFolderId and the upload folder id are set only when "fi.id" is present.
            if (getArguments().getString("fi.id") != null) {
                folder.fileId = getArguments().getString("fi.id");
                initialFolderId = folder.fileId;
                parseUploadFolderId(folder.fileId);
            }
            if (getArguments().getString("fi.display") != null)
                folder.displayName = getArguments().getString("fi.display");
            if (getArguments().getString("fi.isbackup") != null)
                folder.backupFlag = getArguments().getString("fi.isbackup");
            folder.readOnly = getArguments().getBoolean("fi.isReadOnly", false);
            currentFolder = new FolderBrowseModel(activity.apiConfig, folder);
            // Loading starts at page 1, with batchSize entries per page and the default sort.
            currentFolder.setPaging(ASUSWebstorage.isFirstRun, 1, ASUSWebstorage.batchSize);
            currentFolder.setSort(SortField.fromValue(FolderDownloadTask.DEFAULT_SORT_FIELD), SortOrder.fromValue(FolderDownloadTask.DEFAULT_SORT_ORDER));
            if (!swipeRefresh.isRefreshing())
                (new Handler()).postDelayed(() -> showRefreshing(), 0);
            UploadTaskManager.getInstance().startUploadWithOption(context, currentFolder, null, true, folderLoadCallback);
        }
    }

    /**
     * Builds the item popup menu and attaches a FolderActionCallbacks handler
     * to it.
     */
    @Override
    protected void prepareItemMenu(int actionType) {
        super.prepareItemMenu(actionType);
        // The menu is built without rights checks, and FolderActionCallbacks receives the same
        // actionType and menu instance.
        itemPopupMenu = createPopupMenuNoRights(actionType);
        itemPopupMenu.setMenuListener(new FolderActionCallbacks(this, actionType, itemPopupMenu));
        itemPopupMenu.showPageSheetIfHidden();
    }

    /**
     * Rebuilds the current folder with the current sort settings and reloads
     * it.
     */
    @Override
    protected void onSortChanged() {
        // Rebuilds the folder from its id, with its parent path as the display name, the backup
        // flag "0" and readOnly false, whatever those values were before. The sort is read from
        // accountSettings.
        super.onSortChanged();
        // Setting isRefreshing to true makes reloadData pass a refresh flag of true to
        // startUploadWithOption.
        isRefreshing = true;
        isLoading = true;
        if (fileAdapter != null) {
            // Empties the list before the re-sorted load so that entries in the old order are not
            // shown.
            fileAdapter.setItems(new ArrayList<>());
        }
        FileEntry folder = new FileEntry();
        folder.fileId = currentFolder.getFolderId();
        folder.displayName = currentFolder.getParentPath();
        folder.backupFlag = "0";
        folder.readOnly = false;
        currentFolder = new FolderBrowseModel(activity.apiConfig, folder);
        currentFolder.setPaging(ASUSWebstorage.isFirstRun, 1, ASUSWebstorage.batchSize);
        currentFolder.setSort(SortField.fromValue(accountSettings.browseSort), SortOrder.fromValue(accountSettings.browseSortByDesc));
        currentFolder.setSortOrder(SortOrder.fromValue(accountSettings.browseSortByDesc));
        emptyView.setVisibility(View.GONE);

        reloadData();
    }

    /**
     * Reloads data: shows the refresh indicator, clears the selected items,
     * refreshes the view when inside search results and starts loading the
     * current folder.
     */
    @Override
    protected void reloadData() {
        // Runs the shared reload steps: it shows the indicator, resets the selection, and restarts
        // the current folder at page 1.
        super.reloadData();

        if (!swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(true);
        }

        // onVisibilityChanged(true) runs before the selected items are cleared.
        onVisibilityChanged(true);
        if (fileAdapter != null && fileAdapter.getSelectedItems() != null) {
            // The selected list is emptied and then the adapter's reference is set to null.
            fileAdapter.getSelectedItems().clear();
            fileAdapter.setSelectedItems(null);
        }
        if (currentFolder != null) {
            // The API config is fetched again on every reload and pushed into currentFolder, so
            // the load uses the current config.
            activity.apiConfig = ASUSWebstorage.getApiConfig("0");
            currentFolder.setApiConfig(activity.apiConfig);
            // Page 1 restarts paging from the first batch.
            currentFolder.setPage(1);
            // In selection mode, the view is refreshed first and then the load starts.
            if (activity.multiSelectMode) {
                refreshFolderView(false);
            }
            // isRefreshing is true after onSortChanged; after any load callback it has been reset
            // to false.
            UploadTaskManager.getInstance().startUploadWithOption(context, currentFolder, null, isRefreshing, folderLoadCallback);
        }
    }



    /**
     * Callback used by the UploadTaskManager task for refreshing/loading files.
     */
    private UploadTaskManager.UploadListener folderLoadCallback = new UploadTaskManager.UploadListener() {
        // Clears the busy and refresh flags, applies the new folder with perpetual set to true,
        // and hides the indicator.
        public void onComplete(FolderBrowseModel newFolder) {
            isBusy = false;
            isRefreshing = false;
            onFolderChanged(newFolder, true);
            swipeRefresh.setRefreshing(false);
        }

        public void onProgress(Integer... progress) {
            // Only a first value of 0 updates the title, and only outside selection mode. Other
            // values are ignored.
            if (progress[0] == 0) {
                if (!fileAdapter.isSelectionMode())
                    activity.getSupportActionBar().setTitle(currentFolder.getParentPath());
            }
        }

        // On start the flags are reset, the config is refreshed and the indicator is hidden.
        public void onStart() {
            isBusy = false;
            isRefreshing = false;
            refreshConfig();
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onError(FolderBrowseModel node, String error) {
            isBusy = false;
            isRefreshing = false;
            onFolderLoaded(node, error);
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onCancelled() {
            swipeRefresh.setRefreshing(false);
        }
    };

    /**
     * Unlike folderLoadCallback, this callback leaves isBusy, isRefreshing and the refresh
     * indicator untouched.
     */
    private UploadTaskManager.UploadListener searchLoadCallback = new UploadTaskManager.UploadListener() {
        // Used for keyword navigation in onPopupClick and for entering a folder through
        // folderNavigationListener.
        public void onComplete(FolderBrowseModel newFolder) {
            onFolderChanged(newFolder, true);
        }

        public void onProgress(Integer... progress) {
            if (progress[0] == 0) {
                if (!fileAdapter.isSelectionMode())
                    activity.getSupportActionBar().setTitle(currentFolder.getParentPath());
            }
        }

        public void onStart() {
            refreshConfig();

        }

        @Override
        public void onError(FolderBrowseModel node, String error) {
            onFolderLoaded(node, error);
        }

        @Override
        public void onCancelled() {

        }
    };

    @Override
    protected void onFolderChanged(FolderBrowseModel folder, Boolean perpetual) {
        super.onFolderChanged(folder, perpetual);
        currentFolder = folder;
        activity.supportInvalidateOptionsMenu();

        if (!fileAdapter.isSelectionMode())
            activity.getSupportActionBar().setTitle(currentFolder.getParentPath());

        // A null or empty item list hides the list and shows the empty view with a two-line
        // message. Otherwise the items are set, and the click listener and selectable checker are
        // attached again.
        if (folder.getItems() == null || folder.getItems().size() <= 0) {
            fileRecyclerView.setVisibility(View.GONE);
            showEmptyView(context, R.id.s_browse_empty_img, R.drawable.empty_folder, R.id.s_browse_empty_txt1, context.getString(R.string.common_folder_no_item_found1) + "\n" + context.getString(R.string.common_folder_no_item_found2), R.id.s_browse_empty_txt2, "");
        } else {
            fileRecyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            fileAdapter.setItems(folder.getItems());
            fileAdapter.notifyDataSetChanged();

            fileAdapter.setListener(itemClickListener);
            fileAdapter.setSelectableChecker(selectableChecker);
        }
        // When perpetual is true, onVisibilityChanged(false) runs only while the adapter is
        // outside selection mode.
        if (perpetual) {
            if (fileAdapter != null && !fileAdapter.isSelectionMode()) {
                onVisibilityChanged(false);
            }
        }
    }

    @Override
    protected void onPopupClick(View ignorable) {
        super.onPopupClick(ignorable);
        // Acts only when no upload is running and the folder has a non-empty keyword other than
        // "-5" and "-999".
        if (!UploadTaskManager.getInstance().isUploading && currentFolder != null && currentFolder.getKeyword() != null && currentFolder.getKeyword().length() > 0 && !currentFolder.getKeyword().equals("-5") && !currentFolder.getKeyword().equals("-999")) {
            try {
                // A keyword that cannot be parsed as a long lands in the catch block, which
                // finishes the activity.
                long fId = Long.parseLong(currentFolder.getKeyword());
                // The folder-id check comes before the range check. If the id equals
                // initialFolderId, SearchFragment replaces this fragment with the stored search
                // state even when the keyword is, for example, "-7".
                if (currentFolder.getFolderId().equals(String.valueOf(initialFolderId))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("search_text_buffer", searchText);
                    bundle.putInt("org_browse_type", activity.previousBrowseType);
                    bundle.putInt("share_type", shareType);
                    bundle.putStringArrayList("ancestor_ids", ancestorIds);
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.mainFragment, SearchFragment.newInstance(bundle)).commit();
                } else if (fId >= 0 || fId == -3) {
                    FileEntry tempFolder = new FileEntry();
                    tempFolder.fileId = currentFolder.getKeyword();
                    tempFolder.displayName = currentFolder.getFolderName();
                    // The recursive flag is stored as the backup flag, "1" for true and "0" for
                    // false.
                    tempFolder.backupFlag = currentFolder.isRecursive() ? "1" : "0";
                    tempFolder.readOnly = currentFolder.isReadOnly();
                    currentFolder = new FolderBrowseModel(activity.apiConfig, tempFolder);
                    currentFolder.setPaging(ASUSWebstorage.isFirstRun, 1, ASUSWebstorage.batchSize);
                    currentFolder.setSort(SortField.fromValue(FolderDownloadTask.DEFAULT_SORT_FIELD), SortOrder.fromValue(FolderDownloadTask.DEFAULT_SORT_ORDER));
                    currentFolder.setSortOrder(SortOrder.fromValue(FolderDownloadTask.DEFAULT_SORT_ORDER));
                    if (fileAdapter != null) {
                        fileAdapter.setItems(new ArrayList<>());
                        fileAdapter.notifyDataSetChanged();
                    }

                    parseUploadFolderId(currentFolder.getFolderId());
                    // Loads through searchLoadCallback, so the busy flags and the indicator are
                    // left as they are.
                    UploadTaskManager.getInstance().startUploadWithOption(context, currentFolder, null, true, searchLoadCallback);
                }
            } catch (Exception e) {
                activity.finish();
            }
        }
    }

    @Override
    protected void onLoadFinished() {
        super.onLoadFinished();

        // The new-folder dialog opens only for writable, non-recursive folders in Browse mode.
        if (currentFolder != null && !currentFolder.isRecursive() && !currentFolder.isReadOnly() && currentFolder.getBrowseType() == BrowseType.Browse) {
            // The new folder is created under uploadFolderId, which parseUploadFolderId set.
            fileActionDialogs.showCreateFolderDialog(activity.apiConfig, String.valueOf(uploadFolderId), null, false);
        }
    }

    @Override
    protected void onFolderLoaded(FolderBrowseModel folder, String error) {
        // error must not be null, because its length is read.
        super.onFolderLoaded(folder, error);

        if (folder.getBrowseType() == BrowseType.Browse) {
            // Only Browse-type folders are affected, and only on page 1 when the load failed or
            // the start index is 0. For example, an error on page 2 leaves the list untouched.
            if ((error.length() > 0 || folder.getStartIndex() == 0) && folder.getPage() == 1) {
                fileRecyclerView.setVisibility(View.GONE);

                // The adapter is created here, with the saved view mode, if it does not exist yet.
                // An existing adapter is emptied instead.
                if (fileAdapter == null) {
                    int viewMode = AppPreferences.getRecyclerViewMode(context);
                    fileAdapter = new BrowseAdapter(context, new ArrayList<>(), activity.apiConfig, viewMode);
                    fileRecyclerView.setAdapter(fileAdapter);
                } else {
                    fileAdapter.setItems(new ArrayList<>());
                    fileAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Initializes state from the arguments, sets up the UI and registers the
     * listeners with the activity.
     * @param savedInstanceState previously saved instance state
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters here: initSwipeRefresh must run before initTransferTask, which reads
        // swipeRefresh.
        super.onActivityCreated(savedInstanceState);

        activity.setDrawerLocked(true);

        activity.browseType = -1 - 523;

        isLoading = true;
        isSelectionBusy = false;
        isRefreshing = false;

        // Missing arguments fall back to an empty search text, share type -1 and null ancestor
        // ids.
        searchText = getArguments().getString("search_text_buffer", "");
        activity.previousBrowseType = getArguments().getInt("org_browse_type", -1 - 510);
        shareType = getArguments().getInt("share_type", -1);
        ancestorIds = getArguments().getStringArrayList("ancestor_ids");

        emptyView = rootView.findViewById(R.id.s_browse_empty_msg_block);
        emptyView.setVisibility(View.GONE);

        // The download service is bound only when no binder exists yet.
        if (ASUSWebstorage.downloadBinder == null) {
            new DownloadServiceBindTask(context, false).executeOn(null, null);
        }

        // These four listeners route progress events, delete or move events, and activity results
        // into this fragment.
        activity.setFileTransferListener(uploadListener);
        activity.setDlStatusListener(downloadReceiver);

        activity.setMoveRemoveListener(refreshEventListener);
        activity.setActivityResultListener(activityResultListener);

        initSwipeRefresh();

        initTransferTask();

        // The recycler view and adapters are set up after the first load has started, so the load
        // callbacks may arrive after this point.
        fileRecyclerView = rootView.findViewById(R.id.s_browse_recycler_view);
        initAdapters();

        initFab();

        registerFolderListeners();
        setHeaderListener(bottomSheetSetup);
        setFolderListener(folderNavigationListener);

    }

    /**
     * Progress/Result callbacks
     */
    private UploadProgressListener uploadListener = new UploadProgressListener() {

        int lastPercent = 0;

        public void onResultItem(long row, String filePath, int percent) {
            Logger.info(true, TAG15, filePath + ":" + percent + "%", null);
            // When there is no current upload, progress above 0 is dropped; a percent of 0 still
            // passes.
            if (Uploader.getCurrentUpload() == null && percent > 0) return;
            // Negates the row and appends the path. For example, row 12 with "/a.jpg" gives
            // "-12/a.jpg", which matches the negative fileId of a local placeholder entry.
            String taskKey = String.valueOf(-1 * row) + filePath;
            updateUploadProgress(context, row, percent, taskKey);
            // lastPercent is shared by all uploads, so notifyDataSetChanged() is skipped only when the same percent
            // repeats back to back.
            if (percent != lastPercent) {
                fileAdapter.notifyDataSetChanged();
                lastPercent = percent;
            }

        }

        public void onResultBundle(Bundle result) {
            // A missing key yields -999, which matches neither condition, so the bundle is
            // ignored.
            long folderId = result.getLong("UploadFolder", -999);
            // Applies only to the folder on screen: a positive id equal to the current folder id,
            // or 0 when the current folder id is "0". Because && binds tighter than ||, these are
            // two grouped alternatives.
            if (folderId > 0 && currentFolder != null && String.valueOf(folderId).equals(currentFolder.getFolderId())
                    || folderId == 0 && currentFolder != null && currentFolder.getFolderId().equals("0")) {
                long row = result.getLong("UploadRow", -999);
                long fileId = result.getLong("FileId", -999);
                if (row > 0) {
                    // Placeholders are stored with negative ids, so row 12 matches the entry whose
                    // fileId is "-12" and whose fromLocal is true.
                    row = row * -1;
                    for (int i = 0; i < fileAdapter.getItems().size(); i++) {
                        FileEntry file = (FileEntry) fileAdapter.getItems().get(i);
                        if (file.fromLocal && file.fileId.equals(String.valueOf(row))) {
                            // A positive server id turns the placeholder into a normal remote
                            // entry and fetches its details; -9999 only calls notifyDataSetChanged(); any other value
                            // leaves the entry as it is. Only the first match is handled.
                            if (fileId > 0) {
                                file.fileId = String.valueOf(fileId);
                                file.readOnly = false;
                                file.fromLocal = false;
                                // Fetches the uploaded entry's details into the same FileEntry
                                // object. Success redraws the list, and failures are ignored.
                                ApiTask taskE = new EntryInfoTask(context, activity.apiConfig, false, fileId, file);
                                taskE.setCallback(new TaskCallback() {

                                    @Override
                                    public void taskOtherProblem(Object result, Object result2) {
                                    }

                                    @Override
                                    public void taskSuccess(Object result, Object result2) {
                                        fileAdapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void taskFail(Object result2) {
                                    }
                                });
                                taskE.executeOn(null, null);
                            } else if (fileId == -9999) {
                                fileAdapter.notifyDataSetChanged();
                            }
                            break;
                        }
                    }
                }
            }
        }
    };

    private IntentSelectionListener downloadReceiver = new IntentSelectionListener() {

        int lastPercent = 0;

        public void onIntentSelected(Intent intent) {
            // A missing "dlid" extra yields -999, and a missing "percent" extra yields 0.
            long dlid = intent.getLongExtra("dlid", -999);
            int percent = intent.getIntExtra("percent", 0);
            Logger.info(true, TAG15, dlid + ":" + percent, null);
            // Only ids found in taskCache refresh the list. lastPercent holds the last percent
            // seen across all downloads.
            UploadRecord dLObj = (UploadRecord) ASUSWebstorage.taskCache.get(String.valueOf(dlid));
            if (dLObj != null) {
                fileAdapter.notifyDataSetChanged();
                if (percent != lastPercent) {
                    fileAdapter.notifyDataSetChanged();
                    lastPercent = percent;
                }
            }
        }

        @Override
        public void onIntentCanceled(Intent intent) {
            final long dlid = intent.getLongExtra("dlid", -999);
            // Any status other than the four checked codes shows the same server-failure text as
            // Fail.
            int status = intent.getIntExtra("dlstatus", -1);
            String statusMessage;
            if (status == Downloader.DownloadResult.NotEnoughSpace.getCode()) {
                statusMessage = context.getString(R.string.cloud_status_224);
            } else if (status == Downloader.DownloadResult.Fail.getCode()) {
                statusMessage = context.getString(R.string.dialog_na_server_fail);
            } else if (status == Downloader.DownloadResult.NoNetwork.getCode()) {
                statusMessage = context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg);
            } else if (status == Downloader.DownloadResult.NotInDownloadWhiteList.getCode()) {
                statusMessage = context.getString(R.string.package_not_allow_download_message);
            } else {
                statusMessage = context.getString(R.string.dialog_na_server_fail);
            }
            // Pressing OK runs removeRecord for this download id.
            errorDialog.showMessageWithOk(null, statusMessage, (v) -> { removeRecord(dlid, v); });
            errorDialog.show();
        }

        // Deletes the OfflineFiles row for the id, redraws the list and closes the dialog.
        private void removeRecord(long dlid, View v) {
            OfflineFiles.deleteItem(context, String.valueOf(dlid));
            fileAdapter.notifyDataSetChanged();
            errorDialog.dismiss();
        }
    };

    private ActivityResultListener activityResultListener = new ActivityResultListener() {

        @Override
        public void onActivityResult(int requestCode, int result, Intent data) {

            // Request code 900 is handled only in selection mode; 901 and 899 need only an
            // adapter. When these branches don't match, the code falls through to the RESULT_OK
            // branch, where 899, 900 and 901 match no case and are ignored.
            if(fileAdapter != null && fileAdapter.isSelectionMode() && requestCode == 900){
                if (result == Activity.RESULT_OK && data != null) {
                    Bundle reply = data.getExtras();
                    if (reply != null) {
                        String targetFolder = reply.getString("currentTargetFolder", null);
                        // Here a missing "isgroupaware" defaults to true; at 899 getBoolean
                        // defaults to false.
                        boolean isGroupAware = reply.getBoolean("isgroupaware", true);
                        // The move uses pendingMoveItem and the current folder id as its source.
                        NavigateHelper.moveItems(context, activity.apiConfig, fileAdapter, targetFolder, isGroupAware, requestCode, pendingMoveItem, currentFolder.getFolderId());
                    }
                }
            } else if(fileAdapter != null && requestCode == 901){
                if (result == Activity.RESULT_OK && data != null) {
                    Bundle reply = data.getExtras();
                    if (reply != null) {
                        ArrayList<String> file_id = reply.getStringArrayList("fileIds");
                        ArrayList<String> folder_id = reply.getStringArrayList("folderIds");
                        String targetFolder = reply.getString("currentTargetFolder");
                        boolean isGroupAware = reply.getBoolean("isgroupaware");
                        String provideId = reply.getString("provide_user_id");
                        String group_name = reply.getString("owner");
                        // onVisibilityChanged(true) runs before the copy starts.
                        onVisibilityChanged(true);
                        NavigateHelper.copyItems(context, activity.apiConfig, fileAdapter, file_id, folder_id, targetFolder, isGroupAware, provideId, group_name);
                    }
                }
            } else if(fileAdapter != null && requestCode == 899){
                if (result == Activity.RESULT_OK && data != null) {
                    Bundle reply = data.getExtras();
                    if (reply != null) {
                        String targetFolder = reply.getString("currentTargetFolder");
                        boolean isGroupAware = reply.getBoolean("isgroupaware");
                        NavigateHelper.moveItems(context, activity.apiConfig, fileAdapter, targetFolder, isGroupAware, requestCode, pendingMoveItem, currentFolder.getFolderId());
                    }
                }
            }else if (result == Activity.RESULT_OK) {
                if(requestCode == 48 || requestCode == 49 || requestCode == 50 ){
                    Uri treeUri = data.getData();
                    ApiTask task = null;
                    // Takes persistable read and write access to the chosen tree URI, so the task
                    // keeps access after this result.
                    context.getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    UploadRecord record = new UploadRecord();
                    // 48 runs FolderRemoveTask on a record built from selectedItem, 49 runs
                    // FolderDownloadTask for selectedItem alone, and 50 hands NavigateHelper's
                    // fileItems and folderItems to SyncLauncher and returns. They set
                    // DownloadService.downloadType to 1, 2 and 3.
                    switch (requestCode) {
                        case 48:
                            // The id of selectedItem must parse as a long, or this line throws.
                            record.fileId = Long.parseLong(selectedItem.fileId);
                            record.userId = activity.apiConfig.userid;
                            record.homeId = activity.apiConfig.deviceId;
                            record.fileName = selectedItem.displayName;
                            record.fileSize = selectedItem.size;
                            record.fileUploadTime = selectedItem.uploadTime;
                            record.areaId = 0;
                            // The checks run in order, so the last true flag wins. For example,
                            // privacyRisk and infected both true give TYPE_UPLOAD; no true flag
                            // leaves status unchanged.
                            if(selectedItem.privacyRisk)
                                record.status = UploadRecord.TYPE_DOWNLOAD;
                            if(selectedItem.privacySuspect)
                                record.status = UploadRecord.TYPE_SYNC;
                            if(selectedItem.infected)
                                record.status = UploadRecord.TYPE_UPLOAD;
                            ASUSWebstorage.externalStoragePath = treeUri.toString();
                            DownloadService.downloadType = 1;
                            task = new FolderRemoveTask(context, treeUri.toString(), record, activity.apiConfig.userid, record.fileName);
                            break;
                        case 49:
                            FileEntry[] items = new FileEntry[1];
                            items[0] = selectedItem;
                            ASUSWebstorage.externalStoragePath = treeUri.toString();
                            DownloadService.downloadType = 2;
                            task = new FolderDownloadTask(context, 0, activity.apiConfig, items, treeUri.toString());
                            break;
                        case 50:
                            FileListResult result1 = new FileListResult();
                            result1.status = 0;
                            result1.files = NavigateHelper.fileItems;
                            result1.folders = NavigateHelper.folderItems;
                            result1.path = treeUri.toString();
                            DownloadService.downloadType = 3;
                            SyncLauncher syncLauncher = new SyncLauncher(context, activity.apiConfig, result1);
                            syncLauncher.start();
                            return;
                        default:
                            return;
                    }
                    task.executeOn(null, null);
                } else if(requestCode == 8) {
                        handleIncomingUris(data);
                } else if (requestCode == 0 || requestCode == 1 || requestCode == 2 || requestCode == 3) {
                    Uri uri = null;
                    // Takes the EXTRA_OUTPUT string from the result extras when there are any, and
                    // otherwise the pending URI kept by MediaIntentHelper.
                    if( data != null && data.getExtras() != null ) {
                        uri = Uri.parse(data.getExtras().getString(MediaStore.EXTRA_OUTPUT));
                    }else{
                        uri = MediaIntentHelper.getPendingUri();
                    }
                    // The file is scanned into the media store before its upload starts.
                    MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{uri.toString()}, null, null);
                    uploadFromUri(requestCode, uri);
                }
            }
        }
    };

    /**
     * Both start and stop events reload the current folder.
     */
    private StartStopListener refreshEventListener = new StartStopListener() {

        @Override
        public void onStart() {
            reloadData();
        }

        @Override
        public void onStop() {
            reloadData();
        }
    };

    private FolderBrowseFragment.FolderChangeListener folderNavigationListener = new FolderBrowseFragment.FolderChangeListener() {

        @Override
        public void onFolderChanged(FolderBrowseModel newFolder) {
            // Passes the adapter's current items with refresh set to false, and the result goes to
            // folderLoadCallback.
            UploadTaskManager.getInstance().startUploadWithOption(context, newFolder, fileAdapter.getItems(), false,
                    folderLoadCallback);
        }

        @Override
        public void onFolderEntered(FolderBrowseModel folder) {
            // Entering a folder empties the list and loads it with refresh set to true through
            // searchLoadCallback.
            if (fileAdapter != null) {
                fileAdapter.setItems(new ArrayList<>());
                fileAdapter.notifyDataSetChanged();
            }
            UploadTaskManager.getInstance().startUploadWithOption(context, folder, null, true, searchLoadCallback);
        }
    };

    private OnCompleteListener bottomSheetSetup = new OnCompleteListener() {

        @Override
        public void onComplete() {
            // Loads the titles and icons before createMenuDialog builds the sheet from them.
            menuItemTitles = context.getResources().getStringArray(R.array.bottom_sheet_dialog_items);
            menuItemIcons = context.getResources().obtainTypedArray(R.array.bottom_sheet_dialog_items_icon);
            otherPopupMenu = createMenuDialog();
            // Every override below only calls super, so action type 0 runs the inherited
            // behaviour.
            otherPopupMenu.setMenuListener(new ItemActionHandler(0, otherPopupMenu){

                @Override
                public void addFolder(FileEntry item) {
                    super.addFolder(item);
                }

                @Override
                public void addVideo(FileEntry item) {
                    super.addVideo(item);
                }

                @Override
                public void addFromCamera(FileEntry item) {
                    super.addFromCamera(item);
                }

                @Override
                public void addTxt(FileEntry item) {
                    super.addTxt(item);
                }

                @Override
                public void addRecord(FileEntry item) {
                    super.addRecord(item);
                }

                @Override
                public void addFile(FileEntry item) {
                    super.addFile(item);
                }
            });
            otherPopupMenu.showMenuSheetIfHidden();
        }
    };
}
