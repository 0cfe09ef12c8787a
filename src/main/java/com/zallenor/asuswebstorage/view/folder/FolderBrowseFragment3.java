/*
 * Browses one cloud folder named by the fragment arguments and, when that folder is gone, sends
 * the user back to the widget setup screen for the stored appWidgetId. onActivityCreated wires the
 * activity listeners and then calls initTransferTask, which builds a FolderBrowseModel from the
 * arguments and starts a load through UploadTaskManager.startUploadWithOption. The load reports to
 * folderLoadCallback or folderReloadCallback, which call onFolderChanged to fill the adapter or
 * onFolderLoaded to show the empty or not-found state. Toolbar actions reach the activity as
 * listener fields, and item sheet actions go through FolderItemActionCallback, which records
 * selectedItem or actionItem for activityResultListener to use later. currentFolder, fileAdapter,
 * swipeRefresh and the busy and refreshing flags are inherited state that these paths share and
 * replace.
 */
package com.zallenor.asuswebstorage.view.folder;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import com.zallenor.asuswebstorage.callback.TaskCallback;
import com.zallenor.asuswebstorage.database.OfflineFiles;
import com.zallenor.asuswebstorage.database.WidgetRepository;
import com.zallenor.asuswebstorage.data.records.UploadRecord;
import com.zallenor.asuswebstorage.filebrowser.FileBrowser;
import com.zallenor.asuswebstorage.filebrowser.SyncLauncher;
import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.model.FileListResult;
import com.zallenor.asuswebstorage.model.FolderBrowseModel;
import com.zallenor.asuswebstorage.model.Downloader.DownloadResult;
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
import com.zallenor.asuswebstorage.view.BackListener;
import com.zallenor.asuswebstorage.view.StartStopListener;
import com.zallenor.asuswebstorage.view.CallbackListener;
import com.zallenor.asuswebstorage.view.IntentSelectionListener;
import com.zallenor.asuswebstorage.view.ErrorCallback;
import com.zallenor.asuswebstorage.view.FolderSelectAction;
import com.zallenor.asuswebstorage.view.MenuSelectListener;
import com.zallenor.asuswebstorage.view.NavigationAction;
import com.zallenor.asuswebstorage.view.OnCompleteListener;
import com.zallenor.asuswebstorage.view.OnDismissListener;
import com.zallenor.asuswebstorage.view.OnRefreshListener;
import com.zallenor.asuswebstorage.view.OpenFileAction;
import com.zallenor.asuswebstorage.view.RefreshCallback2;
import com.zallenor.asuswebstorage.view.RefreshListener;
import com.zallenor.asuswebstorage.view.RefreshListener2;
import com.zallenor.asuswebstorage.view.SearchFragment;
import com.zallenor.asuswebstorage.view.UploadProgressListener;
import com.zallenor.asuswebstorage.view.UploadTaskManager;
import com.zallenor.asuswebstorage.view.component.AlertDialogHelper;
import com.zallenor.asuswebstorage.view.component.SnackbarHelper;
import com.zallenor.asuswebstorage.view.navigate.BrowseAdapter;
import com.zallenor.asuswebstorage.view.navigate.NavigateHelper;
import com.zallenor.asuswebstorage.view.appwidget.WidgetActivity;

import java.util.ArrayList;

public class FolderBrowseFragment3 extends FolderBrowseFragment {
    public static final String TAG = FolderBrowseFragment3.class.getSimpleName();
    /**
     * Set by FolderItemActionCallback.download and read when the result for request code 48 or 49
     * arrives, so it must still hold the chosen entry when the folder picker returns.
     */
    FileEntry selectedItem;
    /** The entry a move was started for; the 899/900 folder-pick result moves it. */
    FileEntry actionItem;

    /**
     * Read from the arguments in initTransferTask; onPopupClick compares the current folder
     * against it and finishes the activity once the user navigates back to this starting folder.
     */
    private String targetFolderId;
    private String targetFolderDisplay;
    /**
     * Read in onActivityCreated with -511 as the default when the argument is absent;
     * showTargetFolderNotFound uses it to look up and delete the widget record.
     */
    private int appWidgetId;

    /**
     * The arguments are read without a null check in initTransferTask and onActivityCreated, so
     * callers must pass a bundle with target_folder_id, target_folder_display and appWidgetId;
     * fi.isbackup and fi.isReadOnly are optional.
     */
    public static FolderBrowseFragment3 newInstance(Bundle args) {
        FolderBrowseFragment3 fragment = new FolderBrowseFragment3();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must run before initTransferTask, which calls swipeRefresh.isRefreshing(); onActivityCreated
     * keeps that order.
     */
    private void setupSwipeRefresh() {
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is turned on here even though reloadData also turns it on when it is
                // off, so it is already showing when the reload starts.
                swipeRefresh.setRefreshing(true);
                reloadData();
            }
        });
    }

    /**
     * The listener fields from here down are handed to the activity by registerToolbarListeners;
     * their names do not describe what they do, so follow the method each one calls.
     */
    public FolderSelectAction folderListener2 = this::enterSelectionMode;

    public OnRefreshListener selectionListener = () -> updateSelectionTitle();

    /**
     * Toggles select-all, then writes the new count into the title through the select_file_result
     * format, for example a count of 3 is formatted as "3". The count is also copied to
     * activity.selectedCount, and the menu is invalidated so its items are rebuilt from that
     * count.
     */
    private void updateSelectionTitle() {
        fileAdapter.toggleSelectAll();
        activity.getSupportActionBar().setTitle(String.format(context.getString(R.string.select_file_result), String.valueOf(fileAdapter.getSelectedCount())));
        activity.selectedCount = fileAdapter.getSelectedCount();
        activity.supportInvalidateOptionsMenu();
    }

    public CallbackListener refreshListener = () -> runNetworkAction();

    /**
     * The sort dialog opens only when a folder model exists and the network is reachable; in every
     * other case the disconnection message is shown as a short toast.
     */
    private void runNetworkAction() {
        if (currentFolder != null && ASUSWebstorage.isNetworkAvailable()) {
            showSortDialog();
        } else {
            Toast.makeText(context, context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg), Toast.LENGTH_SHORT).show();
        }
    }

    public RefreshListener2 sortListener = this::reloadData;

    public MenuSelectListener viewModeListener = this::switchViewMode;

    public OnDismissListener copyListener = () -> runBackOrCloseAction();

    /**
     * In selection mode, back calls onVisibilityChanged(false) instead of navigating up.
     */
    private void runBackOrCloseAction() {
        if (fileAdapter != null && fileAdapter.isSelectionMode()) {
            onVisibilityChanged(false);
        } else {
            // The up navigation in onPopupClick does not depend on the view, so null is passed.
            onPopupClick(null);
        }
    }

    public ErrorCallback moveListener = () -> openOrganizationBrowser();

    /**
     * Does nothing while UploadTaskManager reports an upload in progress. Otherwise it replaces
     * the main fragment with a SearchFragment that receives the activity's browse type and the
     * current folder's id list.
     */
    private void openOrganizationBrowser() {
        if (!UploadTaskManager.getInstance().isUploading) {
            Bundle args = new Bundle();
            args.putInt("org_browse_type", activity.browseType);
            args.putStringArrayList("ancestor_ids", currentFolder.getFolderIds());
            SearchFragment fragment = SearchFragment.newInstance(args);
            // The context must be a FragmentActivity, or this cast throws ClassCastException.
            FragmentActivity fa = (FragmentActivity) context;
            fa.getSupportFragmentManager().beginTransaction().replace(R.id.mainFragment, fragment).commit();
        }
    }

    public RefreshCallback2 deleteListener = () -> reloadWithoutProgress();

    /**
     * Refreshes the list with false passed to refreshFolderView, unlike reloadData, which always
     * turns the spinner on.
     */
    private void reloadWithoutProgress() {
        refreshFolderView(false);
    }

    public OpenFileAction renameListener = () -> requestStoragePermissionAndDownload();

    private void requestStoragePermissionAndDownload() {
        // Works only when an adapter exists, selection mode is on and at least one item is
        // selected; otherwise the request is dropped before any permission prompt.
        if (fileAdapter == null || !fileAdapter.isSelectionMode() || fileAdapter.getSelectedCount() <= 0)
            return;
        String[] needPermissions = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
        // Assigned to the inherited permissionRequester field, replacing any earlier requester.
        // Granting both storage permissions downloads the selection, and a denial shows a snackbar
        // whose button opens the app settings screen.
        permissionRequester = new PermissionRequester(this, needPermissions, new PermissionRequester.PermissionCallback() {
            @Override
            public void onDenied(String[] permission) {
                SnackbarHelper.showSnackbarWithAction(context, rootView, R.string.storage_access_required_download, R.string.tab_seeting_butt, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppNavigator.openAppSettings(context);
                    }
                });
            }

            @Override
            public void onGranted() {
                downloadSelectedItems();
            }
        });
        permissionRequester.requestPermissions();
    }

    public NavigationAction shareListener = () -> runFirstSelectionAction();

    /**
     * This method and the two below share one guard: an adapter, selection mode and at least one
     * selected item. When that fails the tap is ignored; when it holds they share, move or delete
     * the selection.
     */
    private void runFirstSelectionAction() {
        if (fileAdapter != null && fileAdapter.isSelectionMode() && fileAdapter.getSelectedCount() > 0) {
            shareSelectedItems();
        }
    }

    public RefreshListener downloadListener = () -> runSecondSelectionAction();

    public BackListener uploadListener = () -> runThirdSelectionAction();

    private void runSecondSelectionAction() {
        if (fileAdapter != null && fileAdapter.isSelectionMode() && fileAdapter.getSelectedCount() > 0) {
            moveSelectedItems();
        }
    }

    private void runThirdSelectionAction() {
        if (fileAdapter != null && fileAdapter.isSelectionMode() && fileAdapter.getSelectedCount() > 0) {
            deleteSelectedItems();
        }
    }

    /**
     * Hands every toolbar listener field to the activity. The setter names do not line up with the
     * fields, for example setSortListener receives refreshListener, which opens the sort dialog,
     * and setRemoveListener receives uploadListener, which deletes the selection.
     */
    private void registerToolbarListeners() {
        activity.setMultiSelectListener(folderListener2);
        activity.setSelectAllListener(selectionListener);
        activity.setSortListener(refreshListener);
        activity.setRefreshMenuListener(sortListener);
        activity.setViewModeListener(viewModeListener);
        activity.setDownloadListener(copyListener);
        activity.setMessageClearListener(deleteListener);
        activity.setSearchListener(moveListener);
        activity.setDownloadAllListener(renameListener);
        activity.setCopyListener(shareListener);
        activity.setRefreshListenerFromDrawer(downloadListener);
        activity.setRemoveListener(uploadListener);
    }

    /**
     * Each time this runs it reloads the title and icon arrays and builds a new menu dialog, so no
     * sheet from an earlier run is reused. The handler is built for index 0, and each override
     * here only forwards to the base ItemActionHandler.
     */
    public OnCompleteListener bottomSheetListener = new OnCompleteListener() {
        @Override
        public void onComplete() {
            menuItemTitles = context.getResources().getStringArray(R.array.bottom_sheet_dialog_items);
            menuItemIcons = context.getResources().obtainTypedArray(R.array.bottom_sheet_dialog_items_icon);
            otherPopupMenu = createMenuDialog();
            otherPopupMenu.setMenuListener(new ItemActionHandler(0, otherPopupMenu) {
                private int actionType = getActionType();

                @Override
                public void copy(FileEntry item) {
                    super.copy(item);
                }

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
            });
            // Shows the sheet only if it is not already visible, so repeated triggers do not open
            // it twice.
            otherPopupMenu.showMenuSheetIfHidden();
        }
    };

    /**
     * The view mode icon reflects the current mode: when getViewMode() returns 1 the grid icon is
     * shown, and for any other value the list icon is shown. The FAB visibility is then updated to
     * match.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflate) {
        super.onCreateOptionsMenu(menu, inflate);
        MenuItem viewModeMenuItem = menu.findItem(R.id.list_view_mode);
        if (viewModeMenuItem != null) {
            viewModeMenuItem.setIcon(getViewMode() == 1 ? ContextCompat.getDrawable(context, R.drawable.icon_gridview) : ContextCompat.getDrawable(context, R.drawable.icon_listview));
        }
        updateFabVisibility();
    }

    /**
     * When FileBrowser reports a non-empty errorMessage, only the error dialog is shown and no
     * folder load starts. Otherwise a FileEntry is built from the arguments, wrapped in a
     * FolderBrowseModel at page 1 with the batch size and default sort, and loaded with
     * folderLoadCallback.
     */
    @Override
    protected void initTransferTask() {
        super.initTransferTask();
        FileBrowser browser = new FileBrowser(context, activity.apiConfig);
        if (browser.errorMessage.length() > 0) {
            browser.showErrorDialog(alertHelper, activity);
        } else {
            FileEntry target = new FileEntry();
            targetFolderId = getArguments().getString("target_folder_id");
            targetFolderDisplay = getArguments().getString("target_folder_display");
            // parseUploadFolderId is called with the folder id before each load starts, both here
            // and in onPopupClick.
            parseUploadFolderId(targetFolderId);
            target.fileId = targetFolderId;
            target.displayName = targetFolderDisplay;
            // backupFlag is overwritten only when the argument is present, so a missing
            // fi.isbackup leaves FileEntry's own default in place.
            if (getArguments().getString("fi.isbackup") != null) {
                target.backupFlag = getArguments().getString("fi.isbackup");
            }
            target.readOnly = getArguments().getBoolean("fi.isReadOnly", false);
            currentFolder = new FolderBrowseModel(activity.apiConfig, target);
            currentFolder.setPaging(ASUSWebstorage.isFirstRun, 1, ASUSWebstorage.batchSize);
            currentFolder.setSort(FolderBrowseModel.SortField.fromValue(FolderDownloadTask.DEFAULT_SORT_FIELD), FolderBrowseModel.SortOrder.fromValue(FolderDownloadTask.DEFAULT_SORT_ORDER));

            if (!swipeRefresh.isRefreshing()) {
                // A zero delay still posts the call to the thread's message queue, so the spinner
                // turns on after the current call chain has finished rather than at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showRefreshing();
                    }
                }, 0L);
            }
            UploadTaskManager loader = UploadTaskManager.getInstance();
            // This starting load passes true as the fourth argument. reloadData passes
            // isRefreshing instead, and the folder-change path passes false together with the
            // current items.
            loader.startUploadWithOption(context, currentFolder, null, true, folderLoadCallback);
        }
    }

    private void showRefreshing() {
        swipeRefresh.setRefreshing(true);
    }

    /**
     * Used for the first load, reloads and paging. It clears isBusy and isRefreshing on
     * completion, start and error but not on cancel, and every path stops the spinner.
     */
    private UploadTaskManager.UploadListener folderLoadCallback = new UploadTaskManager.UploadListener() {
        @Override
        public void onComplete(FolderBrowseModel node) {
            isBusy = false;
            isRefreshing = false;
            onFolderChanged(node, true);
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onProgress(Integer... percent) {
            // Reads only the first progress value, so a caller must supply at least one. At 0
            // percent the title is updated unless selection mode is on, and the MySyncFolder root
            // gets its localized name instead of the raw path.
            int progressPercent = percent[0].intValue();
            if (progressPercent == 0) {
                if (!fileAdapter.isSelectionMode()) {
                    if (currentFolder.getParentPath().equals("MySyncFolder")) {
                        activity.getSupportActionBar().setTitle(context.getString(R.string.navigate_root_my_syncfolder));
                    } else {
                        activity.getSupportActionBar().setTitle(currentFolder.getParentPath());
                    }
                }
            }
        }

        @Override
        public void onStart() {
            isBusy = false;
            isRefreshing = false;
            // On start the config is refreshed and the spinner is stopped, whichever way the load
            // goes after that.
            refreshConfig();
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onError(FolderBrowseModel node, String result) {
            isBusy = false;
            isRefreshing = false;
            // Errors go to onFolderLoaded, which decides between the not-found dialog and an
            // emptied list.
            onFolderLoaded(node, result);
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onCancelled() {
            swipeRefresh.setRefreshing(false);
        }
    };

    /**
     * Builds the item sheet with createPopupMenuNoRights for the tapped index and attaches a
     * FolderItemActionCallback. That callback is what records selectedItem and actionItem for
     * later activity results.
     */
    @Override
    protected void prepareItemMenu(int index) {
        super.prepareItemMenu(index);
        itemPopupMenu = createPopupMenuNoRights(index);
        itemPopupMenu.setMenuListener(new FolderItemActionCallback(this, index, itemPopupMenu));
        itemPopupMenu.showPageSheetIfHidden();
    }

    @Override
    protected void onSortChanged() {
        super.onSortChanged();

        // Both flags are raised before the rebuild. reloadData then passes isRefreshing as true to
        // the loader, and folderLoadCallback clears the flags when the load ends.
        isRefreshing = true;
        isLoading = true;

        if (fileAdapter != null) {
            fileAdapter.setItems(new ArrayList<>());
        }

        FileEntry target = new FileEntry();
        target.fileId = currentFolder.getFolderId();
        target.displayName = currentFolder.getParentPath();
        // The rebuilt entry always has backup flag "0" and is not read-only, so the current
        // folder's earlier values for these are not carried into the new model.
        target.backupFlag = "0";
        target.readOnly = false;
        currentFolder = new FolderBrowseModel(activity.apiConfig, target);
        currentFolder.setPaging(ASUSWebstorage.isFirstRun, 1, ASUSWebstorage.batchSize);
        // The new model always gets the default sort field and order here, not a value taken from
        // the old model.
        currentFolder.setSort(FolderBrowseModel.SortField.fromValue(FolderDownloadTask.DEFAULT_SORT_FIELD), FolderBrowseModel.SortOrder.fromValue(FolderDownloadTask.DEFAULT_SORT_ORDER));
        currentFolder.setSortOrder(FolderBrowseModel.SortOrder.fromValue(FolderDownloadTask.DEFAULT_SORT_ORDER));
        // The empty view is hidden before the reload so it does not stay on screen over the
        // cleared list while the new page loads.
        emptyView.setVisibility(View.GONE);
        reloadData();
    }

    /**
     * Every reload restarts at page 1 with apiConfig "0" and clears the selection. If
     * currentFolder is null, the spinner and onVisibilityChanged(true) still take effect, but no load is
     * started.
     */
    @Override
    public void reloadData() {
        super.reloadData();
        if (!swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(true);
        }

        onVisibilityChanged(true);

        if (fileAdapter != null && fileAdapter.getSelectedItems() != null) {
            // The list is emptied in place before the adapter reference is set to null, so any
            // other holder of the same list object also sees it empty.
            fileAdapter.getSelectedItems().clear();
            fileAdapter.setSelectedItems(null);
        }

        if (currentFolder != null) {
            // The activity's config is replaced first and then copied into the model, so the load
            // and later actions use the same config.
            activity.apiConfig = ASUSWebstorage.getApiConfig("0");
            currentFolder.setApiConfig(activity.apiConfig);
            currentFolder.setPage(1);

            UploadTaskManager loader = UploadTaskManager.getInstance();
            loader.startUploadWithOption(context, currentFolder, null, isRefreshing, folderLoadCallback);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The drawer stays locked and the browse type is set to -527 for as long as this fragment
        // is the one on screen.
        activity.setDrawerLocked(true);
        activity.browseType = -527;
        isLoading = true;
        isSelectionBusy = false;
        isRefreshing = false;
        appWidgetId = getArguments().getInt("appWidgetId", -511);
        emptyView = rootView.findViewById(R.id.s_browse_empty_msg_block);
        emptyView.setVisibility(View.GONE);

        // Binds the download service only when no binder exists yet, so creating this fragment
        // again does not start a second bind.
        if (ASUSWebstorage.downloadBinder == null) {
            DownloadServiceBindTask task = new DownloadServiceBindTask(context, false);
            task.executeOn(null, null);
        }

        // The upload, download and network listeners are attached to the activity before any load
        // begins, so progress events from that load reach this fragment.
        activity.setFileTransferListener(uploadProgressListener);
        activity.setDlStatusListener(downloadReceiver);
        activity.setMoveRemoveListener(networkListener);
        setupSwipeRefresh();
        // Must follow setupSwipeRefresh, since it reads and posts changes to swipeRefresh.
        initTransferTask();
        registerToolbarListeners();
        fileRecyclerView = rootView.findViewById(R.id.s_browse_recycler_view);

        initAdapters();
        initFab();
        setHeaderListener(bottomSheetListener);
        setFolderListener(folderNavigationCallback);
        // Request codes handled by activityResultListener only reach this fragment once it has
        // been attached here.
        activity.setActivityResultListener(activityResultListener);
    }

    /**
     * Same handling as folderLoadCallback, except that it never touches isBusy or isRefreshing. It
     * is used when moving to a parent folder in onPopupClick and when entering a folder in
     * onFolderEntered.
     */
    private UploadTaskManager.UploadListener folderReloadCallback = new UploadTaskManager.UploadListener() {
        @Override
        public void onComplete(FolderBrowseModel node) {
            onFolderChanged(node, true);
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onProgress(Integer... percent) {
            int progressPercent = percent[0].intValue();
            if (progressPercent == 0) {
                if (!fileAdapter.isSelectionMode()) {
                    if (currentFolder.getParentPath().equals("MySyncFolder")) {
                        activity.getSupportActionBar().setTitle(context.getString(R.string.navigate_root_my_syncfolder));
                    } else {
                        activity.getSupportActionBar().setTitle(currentFolder.getParentPath());
                    }
                }
            }
        }

        @Override
        public void onStart() {
            refreshConfig();
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onError(FolderBrowseModel node, String result) {
            onFolderLoaded(node, result);
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onCancelled() {
            swipeRefresh.setRefreshing(false);
        }
    };

    /**
     * Takes the loaded node as the current folder. When its owner differs from the signed-in user
     * id, the not-found flow runs and the list, title and empty view are left unchanged.
     */
    @Override
    protected void onFolderChanged(FolderBrowseModel node, Boolean isRestore) {
        super.onFolderChanged(node, isRestore);

        currentFolder = node;
        if (!currentFolder.getOwner().equals(activity.apiConfig.userid)) {
            showTargetFolderNotFound();
            return ;
        }

        if (!fileAdapter.isSelectionMode()) {
            if (currentFolder.getParentPath().equals("MySyncFolder")) {
                activity.getSupportActionBar().setTitle(context.getString(R.string.navigate_root_my_syncfolder));
            } else {
                activity.getSupportActionBar().setTitle(currentFolder.getParentPath());
            }
        }

        // Appends the id of each loaded item to the model's id list and stores it back. For
        // example, ids [A, B] with items x and y become [A, B, x, y], and this list is what
        // openOrganizationBrowser passes on as ancestor ids.
        if (currentFolder.getItems() != null && currentFolder.getItems().size() > 0) {
            ArrayList<String> ancestors = currentFolder.getFolderIds();
            for (int i = 0; i < node.getItems().size(); i++) {
                ancestors.add(((FileEntry) node.getItems().get(i)).fileId);
            }
            currentFolder.setFolderIds(ancestors);
        }

        // A non-empty page shows the list and rebinds the click listener and selectable checker.
        // An empty page hides the list and shows the empty message, with an image chosen by
        // whether the drawer is locked.
        if (node.getItems().size() > 0) {
            fileRecyclerView.setVisibility(View.VISIBLE);
            fileAdapter.setItems(node.getItems());
            fileAdapter.setListener(itemClickListener);
            fileAdapter.setSelectableChecker(selectableChecker);
            fileAdapter.notifyDataSetChanged();
        } else {
            fileRecyclerView.setVisibility(View.GONE);
            if (activity.isDrawerLocked()) {
                showEmptyView(context, R.id.s_browse_empty_img, R.drawable.empty_folder, R.id.s_browse_empty_txt1, context.getString(R.string.common_folder_no_item_found1) + "\n" + context.getString(R.string.common_folder_no_item_found2), R.id.s_browse_empty_txt2, "");
            } else {
                showEmptyView(context, R.id.s_browse_empty_img, R.drawable.empty_mysyncfolder, R.id.s_browse_empty_txt1, context.getString(R.string.common_folder_no_item_found1) + "\n" + context.getString(R.string.common_folder_no_item_found2), R.id.s_browse_empty_txt2, "");
            }
        }

        // After a restore, onVisibilityChanged(false) runs only outside selection mode, so an active
        // selection is kept.
        if (isRestore) {
            if (fileAdapter != null && !fileAdapter.isSelectionMode()) {
                onVisibilityChanged(false);
            }
        }
    }

    /**
     * Handles the up action. It does nothing while an upload runs or when the model has no
     * keyword, and finishes the activity once the starting folder is reached. Keywords "-5" and
     * "-999" are ignored. Otherwise the keyword is parsed as the parent id: a negative id other
     * than -3 calls the activity's back handling, while any other number loads that parent, for
     * example "123" loads folder 123 and "-3" is loaded the same way. A keyword that does not
     * parse as a long finishes the activity through the catch block.
     */
    @Override
    protected void onPopupClick(View v) {
        super.onPopupClick(v);
        UploadTaskManager loader = UploadTaskManager.getInstance();
        if (loader.isUploading)
            return;

        if (currentFolder == null || currentFolder.getKeyword() == null || currentFolder.getKeyword().length() <= 0) {
            return ;
        }

        if (currentFolder.getFolderId().equals(targetFolderId)) {
            activity.finish();
        } else if (currentFolder.getKeyword().equals("-5")) {
            return ;
        } else if (currentFolder.getKeyword().equals("-999")) {
            return ;
        } else {
            try {
                long parentId = Long.parseLong(currentFolder.getKeyword());
                if ((parentId < 0 && parentId != -3)) {
                    activity.onBackPressed();
                } else {
                    FileEntry target = new FileEntry();
                    target.fileId = currentFolder.getKeyword();
                    target.displayName = currentFolder.getFolderName();
                    // A recursive model gets backup flag "1" and any other model gets "0"; the
                    // read-only state is copied over as it stands.
                    target.backupFlag = (currentFolder.isRecursive()) ? "1" : "0";
                    target.readOnly = currentFolder.isReadOnly();
                    currentFolder = new FolderBrowseModel(activity.apiConfig, target);
                    currentFolder.setPaging(ASUSWebstorage.isFirstRun, 1, ASUSWebstorage.batchSize);
                    currentFolder.setSort(FolderBrowseModel.SortField.fromValue(FolderDownloadTask.DEFAULT_SORT_FIELD), FolderBrowseModel.SortOrder.fromValue(FolderDownloadTask.DEFAULT_SORT_ORDER));
                    currentFolder.setSortOrder(FolderBrowseModel.SortOrder.fromValue(FolderDownloadTask.DEFAULT_SORT_ORDER));

                    // The old items are cleared before the parent loads, so the previous folder's
                    // rows are not shown under the new title.
                    if (fileAdapter != null) {
                        fileAdapter.setItems(new ArrayList<>());
                        fileAdapter.notifyDataSetChanged();
                    }

                    if (!swipeRefresh.isRefreshing()) {
                        new Handler().postDelayed(() -> showRefreshingAgain(), 0L);
                    }

                    parseUploadFolderId(currentFolder.getFolderId());
                    UploadTaskManager folderLoader = UploadTaskManager.getInstance();
                    folderLoader.startUploadWithOption(context, currentFolder, null, true, folderReloadCallback);
                }
            } catch (Exception e) {
                activity.finish();
            }
        }
    }

    /**
     * Offers the create-folder dialog only for a plain Browse model that is neither recursive nor
     * read-only, and names uploadFolderId as the destination.
     */
    @Override
    protected void onLoadFinished() {
        super.onLoadFinished();
        if (currentFolder != null && !currentFolder.isRecursive() && !currentFolder.isReadOnly()) {
            if (currentFolder.getBrowseType() == FolderBrowseModel.BrowseType.Browse) {
                fileActionDialogs.showCreateFolderDialog(activity.apiConfig, String.valueOf(uploadFolderId), null, false);
            }
        }
    }

    @Override
    protected void onFolderLoaded(FolderBrowseModel node, String result) {
        super.onFolderLoaded(node, result);

        // A NotExited request id opens the not-found flow. Only a first-page Browse load that came
        // back with error text or a total count of 0 hides the list and empties the adapter.
        if (node.getRequestId() == FolderBrowseModel.ResultCode.NotExited.getCode()) {
            showTargetFolderNotFound();
        } else if (node.getBrowseType() == FolderBrowseModel.BrowseType.Browse && (result.length() > 0 || node.getTotalCount() == 0) && node.getPage() == 1) {
            fileRecyclerView.setVisibility(View.GONE);
            // If no adapter exists yet, one is created here in the view mode saved in preferences
            // and attached to the recycler view, so later callbacks always find an adapter.
            if (fileAdapter == null) {
                int listViewMode = AppPreferences.getRecyclerViewMode(context);
                fileAdapter = new BrowseAdapter(context, new ArrayList<>(), activity.apiConfig, listViewMode);
                fileRecyclerView.setAdapter(fileAdapter);
            } else {
                fileAdapter.setItems(new ArrayList<>());
                fileAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The dialog appears only when a widget exists for appWidgetId; otherwise nothing is shown.
     * Confirming forgets the missing folder and reopens the widget's screen, which asks for a new
     * folder and saves it, and finishes this activity.
     */
    private void showTargetFolderNotFound() {
        if (WidgetRepository.getWidget(context, appWidgetId) != null) {
            AlertDialogHelper dialog = new AlertDialogHelper(context);
            dialog.showConfirm("找不到資料夾", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    WidgetRepository.deleteWidget(context, appWidgetId);
                    Intent intent = new Intent(context, WidgetActivity.class);
                    intent.putExtra("appWidgetId", appWidgetId);
                    startActivity(intent);
                    activity.finish();
                }
            });
            dialog.show();
        }
    }

    /**
     * Updates the list from upload events, but only for the folder currently shown. A bundle
     * matches when UploadFolder is a positive id equal to the current folder id, or when it is 0
     * and the current folder id is "0"; the default of -999 never matches, so the event is
     * ignored.
     */
    private UploadProgressListener uploadProgressListener = new UploadProgressListener() {
        // This lastPercent is shared by all uploads, so a change of file with the same percent
        // does not trigger a redraw.
        int lastPercent = 0;

        @Override
        public void onResultBundle(Bundle bundle) {
            long folderId = bundle.getLong("UploadFolder", -999);
            if (folderId > 0 && currentFolder != null && String.valueOf(folderId).equals(currentFolder.getFolderId())) {
                ;
            } else if (folderId == 0 && (currentFolder != null && currentFolder.getFolderId().equals("0"))) {
                ;
            } else {
                return ;
            }
            long row = bundle.getLong("UploadRow", -999);
            long fid = bundle.getLong("FileId", -999);
            boolean isSameFile = bundle.getBoolean("IsSameFile", false);
            if (row > 0) {
                // entries still uploading carry the negated upload row as their id
                row = row * -1;
                for (int i = 0; i < fileAdapter.getItems().size(); i++) {
                    FileEntry tmp = (FileEntry) fileAdapter.getItems().get(i);
                    if (tmp.fromLocal && tmp.fileId.equals(String.valueOf(row))) {
                        // For example, row 7 finds the local entry with id "-7". When FileId is
                        // 555 that entry becomes "555", is no longer read-only or local, and gets
                        // fresh info from EntryInfoTask, after which the list is redrawn. A FileId
                        // of -9999 only redraws the list, and any other value leaves the entry
                        // unchanged.
                        if (fid > 0) {
                            tmp.fileId = String.valueOf(fid);
                            tmp.readOnly = false;
                            tmp.fromLocal = false;
                            ApiTask task = new EntryInfoTask(context, activity.apiConfig, false, fid, tmp);
                            task.setCallback(new TaskCallback() {
                                @Override
                                public void taskSuccess(Object result, final Object param) {
                                    fileAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void taskFail(Object result) {

                                }

                                @Override
                                public void taskOtherProblem(Object result, Object exception) {

                                }
                            });
                            task.executeOn(null, null);
                        } else if (fid == -9999) {
                            fileAdapter.notifyDataSetChanged();
                        }
                        // Stops at the first matching entry, so only one row is updated for each
                        // event.
                        break;
                    }
                }
            }
        }

        // Logs the progress and builds the message from the negated row followed by the file name,
        // so row 7 with "a.jpg" gives "-7a.jpg". With no current upload, any percent above 0 is
        // ignored. The list is redrawn only when the percent differs from the last one seen.
        @Override
        public void onResultItem(long row, String displayFilename, int percent) {
            Logger.info(true, TAG, displayFilename + ":" + percent + "%", null);
            String alertMessage = (row * -1) + displayFilename;
            if (Uploader.getCurrentUpload() == null && percent > 0) {
                return ;
            }
            updateUploadProgress(context, row, percent, alertMessage);
            if (percent != lastPercent) {
                fileAdapter.notifyDataSetChanged();
                lastPercent = percent;
            }
        }
    };

    /**
     * Redraws the list for download progress and, on cancel, shows an error dialog and drops the
     * offline record.
     */
    private IntentSelectionListener downloadReceiver = new IntentSelectionListener() {
        int lastPercent = 0;

        @Override
        public void onIntentSelected(Intent intent) {
            long dlid = intent.getLongExtra("dlid", -999);
            int percent = intent.getIntExtra("percent", 0);
            Logger.info(true, TAG, dlid + ":" + percent, null);
            // Only downloads present in ASUSWebstorage.taskCache redraw the list.
            UploadRecord ur = (UploadRecord) ASUSWebstorage.taskCache.get(String.valueOf(dlid));
            if (ur != null) {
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
            // A missing dlstatus reads as -1. Any code outside the listed results, like Fail,
            // keeps the generic server failure message.
            int resultCode = intent.getIntExtra("dlstatus", -1);
            int errormsg = R.string.dialog_na_server_fail;
            if (resultCode == DownloadResult.NotEnoughSpace.getCode()) {
                errormsg = R.string.cloud_status_224;
            } else if (resultCode == DownloadResult.Fail.getCode()) {
                errormsg = R.string.dialog_na_server_fail;
            } else if (resultCode == DownloadResult.NoNetwork.getCode()) {
                errormsg = R.string.dialog_buildtunnel_fail_disconnection_mesg;
            } else if (resultCode == DownloadResult.NotInDownloadWhiteList.getCode()) {
                errormsg = R.string.package_not_allow_download_message;
            } else if (resultCode == DownloadResult.NoPriority.getCode()) {
                errormsg = R.string.add_office_document_message;
            }

            alertHelper.showMessageWithOk(null, context.getString(errormsg), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On OK the offline record for this download id is deleted and the list
                    // redrawn before the dialog closes, so the row no longer shows the failed
                    // download.
                    OfflineFiles.deleteItem(context, String.valueOf(dlid));
                    fileAdapter.notifyDataSetChanged();
                    alertHelper.dismiss();
                }
            });
            alertHelper.show();
        }
    };

    /**
     * Both the start and the stop of the network state trigger a full reload, so the list is
     * fetched again each time the connection changes.
     */
    private StartStopListener networkListener = new StartStopListener() {
        @Override
        public void onStart() {
            reloadData();
        }

        @Override
        public void onStop() {
            reloadData();
        }
    };

    /**
     * onFolderChanged continues loading the same model, passing the adapter's current items, false
     * and folderLoadCallback. onFolderEntered clears the list, turns on the spinner through a
     * posted call and loads the new folder with folderReloadCallback.
     */
    private FolderBrowseFragment.FolderChangeListener folderNavigationCallback = new FolderBrowseFragment.FolderChangeListener() {
        @Override
        public void onFolderChanged(FolderBrowseModel folder) {
            UploadTaskManager loader = UploadTaskManager.getInstance();
            loader.startUploadWithOption(context, folder, fileAdapter.getItems(), false, folderLoadCallback);
        }

        @Override
        public void onFolderEntered(FolderBrowseModel folder) {
            if (fileAdapter != null) {
                fileAdapter.setItems(new ArrayList<>());
                fileAdapter.notifyDataSetChanged();
            }
            if (!swipeRefresh.isRefreshing()) {
                new Handler().postDelayed(() -> startRefreshing(), 0L);
            }
            UploadTaskManager loader = UploadTaskManager.getInstance();
            loader.startUploadWithOption(context, folder, null, true, folderReloadCallback);
        }

        private void startRefreshing() {
            swipeRefresh.setRefreshing(true);
        }
    };

    private void showRefreshingAgain() {
        swipeRefresh.setRefreshing(true);
    }

    /**
     * Dispatches activity results by request code. A result for 900 counts only in selection mode
     * and otherwise matches no branch; 901 copies the returned ids; 899 moves; and any other code
     * is handled only when resultCode is -1, Activity.RESULT_OK. In that case 48, 49 and 50
     * download into a picked folder, 0 to 3 upload captured media, and 8 passes the intent to
     * handleIncomingUris.
     */
    private ActivityResultListener activityResultListener = new ActivityResultListener() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (fileAdapter != null && fileAdapter.isSelectionMode() && requestCode == 900) {
                if (resultCode == -1 && data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String targetFolderId = bundle.getString("currentTargetFolder", null);
                        boolean isGroupAware = bundle.getBoolean("isgroupaware", true);
                        // For 900 a missing isgroupaware flag defaults to true, while 899 and 901
                        // read it with getBoolean's default of false. Both moves act on actionItem
                        // and the current folder id.
                        NavigateHelper.moveItems(context, activity.apiConfig, fileAdapter, targetFolderId, isGroupAware, 900, actionItem, currentFolder.getFolderId());
                    }
                }
            } else if (fileAdapter != null && requestCode == 901) {
                if (resultCode == -1 && data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        ArrayList<String> fileIds = bundle.getStringArrayList("fileIds");
                        ArrayList<String> folderIds = bundle.getStringArrayList("folderIds");
                        String targetFolderId = bundle.getString("currentTargetFolder");
                        boolean isGroupAware = bundle.getBoolean("isgroupaware");
                        String provideUserId = bundle.getString("provide_user_id");
                        String owner = bundle.getString("owner");
                        // The call to onVisibilityChanged(true) runs before the copy request is
                        // passed to NavigateHelper.
                        onVisibilityChanged(true);
                        NavigateHelper.copyItems(context, activity.apiConfig, fileAdapter, fileIds, folderIds, targetFolderId, isGroupAware, provideUserId, owner);
                    }
                }
            } else if (fileAdapter != null && requestCode == 899) {
                if (resultCode == -1 && data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String targetFolderId = bundle.getString("currentTargetFolder");
                        boolean isGroupAware = bundle.getBoolean("isgroupaware");
                        NavigateHelper.moveItems(context, activity.apiConfig, fileAdapter, targetFolderId, isGroupAware, 899, actionItem, currentFolder.getFolderId());
                    }
                }
            } else {
                if (resultCode == -1) {
                    if (requestCode == 48 || requestCode == 49 || requestCode == 50) {
                        // data is used here without a null check, so these request codes expect
                        // the picker to return an intent carrying a tree Uri.
                        Uri treeUri = data.getData();
                        // Takes persistable read and write grants on the picked tree so the Uri
                        // can still be used by the download after this result call returns.
                        context.getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        UploadRecord ur = new UploadRecord();
                        switch (requestCode) {
                            case 48:
                                // selectedItem is set by FolderItemActionCallback.download, and
                                // its id must parse as a long. When several flags are set, the
                                // later check wins: infected over privacySuspect over privacyRisk.
                                ur.fileId = Long.parseLong(selectedItem.fileId);
                                ur.userId = activity.apiConfig.userid;
                                ur.homeId = activity.apiConfig.deviceId;
                                ur.fileName = selectedItem.displayName;
                                ur.fileSize = selectedItem.size;
                                ur.fileUploadTime = selectedItem.uploadTime;
                                ur.status = 0;
                                if (selectedItem.privacyRisk) {
                                    ur.status = UploadRecord.TYPE_DOWNLOAD;
                                }
                                if (selectedItem.privacySuspect) {
                                    ur.status = UploadRecord.TYPE_SYNC;
                                }
                                if (selectedItem.infected) {
                                    ur.status = UploadRecord.TYPE_UPLOAD;
                                }
                                ASUSWebstorage.downloadTargetUri = treeUri.toString();
                                // downloadType is a static field set to 1, 2 or 3 by request code
                                // before each task starts. The target Uri is stored on
                                // ASUSWebstorage for cases 48 and 49 only.
                                DownloadService.downloadType = 1;
                                FolderRemoveTask download2DriE = new FolderRemoveTask(context, treeUri.toString(), ur, activity.apiConfig.userid, ur.fileName);
                                download2DriE.executeOn(null, null);
                                break;
                            case 49:
                                // Case 49 wraps the single selectedItem in a one-element array for
                                // FolderDownloadTask.
                                FileEntry[] selectedList = new FileEntry[1];
                                selectedList[0] = selectedItem;
                                ASUSWebstorage.downloadTargetUri = treeUri.toString();
                                DownloadService.downloadType = 2;
                                FolderDownloadTask download2Dropbox3 = new FolderDownloadTask(context, 0, activity.apiConfig, selectedList, treeUri.toString());
                                download2Dropbox3.executeOn(null, null);
                                break;
                            case 50:
                                // Case 50 takes its files and folders from the static lists on
                                // NavigateHelper, which must be filled before the picker returns.
                                // It then returns directly, leaving downloadTargetUri unchanged.
                                FileListResult flr = new FileListResult();
                                flr.status = 0;
                                flr.files = NavigateHelper.fileItems;
                                flr.folders = NavigateHelper.folderItems;
                                flr.path = treeUri.toString();
                                DownloadService.downloadType = 3;
                                SyncLauncher syncLauncher = new SyncLauncher(context, activity.apiConfig, flr);
                                syncLauncher.start();
                                return ;
                        }
                    } else if (requestCode == 0
                            || requestCode == 1
                            || requestCode == 2
                            || requestCode == 3) {
                        // The captured file's Uri comes from the "output" extra when it is present,
                        // otherwise from MediaIntentHelper's pending Uri. It is media-scanned
                        // before upload.
                        Uri mediaUri = null;
                        if (data != null && data.getExtras() != null) {
                            Bundle bundle = data.getExtras();
                            String path = bundle.getString("output");
                            mediaUri = path != null ? Uri.parse(path) : MediaIntentHelper.getPendingUri();
                        } else {
                            mediaUri = MediaIntentHelper.getPendingUri();
                        }
                        // The file is scanned before uploadFromUri is called; if neither the extra
                        // nor MediaIntentHelper supplies a Uri, mediaUri is null and toString()
                        // throws.
                        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{mediaUri.toString()}, null, null);
                        uploadFromUri(requestCode, mediaUri);
                    } else if (requestCode == 8) {
                        handleIncomingUris(data);
                    }
                }
            }
        }
    };
}
