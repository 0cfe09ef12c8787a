/*
 * Shows one cloud folder as a list or grid, building a FolderBrowseModel from the fragment
 * arguments and loading it through UploadTaskManager.startUploadWithOption. Loads report to
 * folderLoadCallback or folderReloadCallback, which hand finished models to onFolderChanged to
 * fill the adapter, title and drawer lock, and failures to onFolderLoaded. Drawer menu hooks
 * registered in onActivityCreated drive selection, search, refresh and bulk moves, copies, shares,
 * deletes and downloads. Transfer listeners redraw rows as uploads and downloads advance, and
 * activityResultListener finishes moves, copies, save-to-location downloads and captured-media
 * uploads using the selectedItem and pendingItem that FolderActionCallback leaves here.
 */
package com.zallenor.asuswebstorage.view.folder;

import android.Manifest;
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
import com.zallenor.asuswebstorage.filebrowser.FileBrowser;
import com.zallenor.asuswebstorage.filebrowser.SyncLauncher;
import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.model.Downloader;
import com.zallenor.asuswebstorage.model.FileListResult;
import com.zallenor.asuswebstorage.model.FolderBrowseModel;
import com.zallenor.asuswebstorage.services.DownloadService;
import com.zallenor.asuswebstorage.task.ApiTask;
import com.zallenor.asuswebstorage.task.EntryInfoTask;
import com.zallenor.asuswebstorage.task.FolderDownloadTask;
import com.zallenor.asuswebstorage.task.FolderRemoveTask;
import com.zallenor.asuswebstorage.data.records.UploadRecord;
import com.zallenor.asuswebstorage.upload.Uploader;
import com.zallenor.asuswebstorage.utility.AppNavigator;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.Logger;
import com.zallenor.asuswebstorage.utility.MediaIntentHelper;
import com.zallenor.asuswebstorage.utility.PermissionRequester;
import com.zallenor.asuswebstorage.view.BackListener;
import com.zallenor.asuswebstorage.view.CallbackListener;
import com.zallenor.asuswebstorage.view.ErrorCallback;
import com.zallenor.asuswebstorage.view.FolderSelectAction;
import com.zallenor.asuswebstorage.view.UploadTaskManager;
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
import com.zallenor.asuswebstorage.view.StartStopListener;
import com.zallenor.asuswebstorage.view.IntentSelectionListener;
import com.zallenor.asuswebstorage.view.UploadProgressListener;
import com.zallenor.asuswebstorage.view.component.SnackbarHelper;
import com.zallenor.asuswebstorage.view.navigate.BrowseAdapter;
import com.zallenor.asuswebstorage.view.navigate.NavigateHelper;

import java.util.ArrayList;
import com.zallenor.asuswebstorage.database.DownloadQueueHelper;

/**
 * Each override here calls the FolderBrowseFragment step first, then adds this screen's model
 * rebuilding, title, drawer lock and empty-view handling on top.
 */
public class FolderBrowseFragment2 extends FolderBrowseFragment {

    /**
     * Log tag for the upload and download progress messages below.
     */
    public static final String TAG6 = FolderBrowseFragment2.class.getSimpleName();
    /**
     * Entry a download was started for; FolderActionCallback.download sets it and the 48 and 49
     * result branches read its id, name, size, upload time and privacy flags.
     */
    FileEntry selectedItem;
    /** The entry a move was started for; the 899/900 folder-pick result moves it. */
    FileEntry pendingItem;

    /**
     * Each listener field below is handed to drawerActivity in registerDrawerActions; as fields
     * they stay the same objects for the fragment's lifetime.
     */
    private FolderSelectAction folderSelectAction = this::enterSelectionMode;

    private OnRefreshListener selectionTitleAction = () -> updateSelectionTitle();

    private CallbackListener retryCallback = () -> showRetryOrNoConnection();

    private RefreshListener2 refreshListener = this::reloadData;

    private MenuSelectListener menuSelectListener = this::switchViewMode;

    private OnDismissListener dismissListener = () -> handleBackOrCancel();

    private RefreshCallback2 cancelSelectionCallback = () -> cancelSelection();

    private ErrorCallback searchAction = () -> openSearchPage();

    private OpenFileAction openFileAction = () -> requestStoragePermission();

    private NavigationAction shareAction = () -> handleShareAction();

    private RefreshListener moveAction = () -> handleMoveAction();

    private BackListener deleteAction = () -> handleDeleteAction();

    /**
     * The bundle is read back in initTransferTask under fi.id, browseFolderId, fi.display,
     * fi.isbackup and fi.isReadOnly.
     */
    public static FolderBrowseFragment2 newInstance(final Bundle bundle) {
        final FolderBrowseFragment2 fragment = new FolderBrowseFragment2();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // findItem returns null when the inflated menu has no list_view_mode item, so the icon is
        // set only when that item exists; a view mode of 1 picks the grid icon and any other value
        // the list icon.
        final MenuItem menuItem = menu.findItem(R.id.list_view_mode);
        if (menuItem != null) {
            menuItem.setIcon(getViewMode() == 1 ? ContextCompat.getDrawable(context, R.drawable.icon_gridview)
                    : ContextCompat.getDrawable(context, R.drawable.icon_listview));
        }
        updateFabVisibility();
    }

    @Override
    protected void initTransferTask() {
        super.initTransferTask();
        // A FileBrowser with a non-empty errorMessage stops setup after showing its dialog, so
        // currentFolder keeps its earlier value and no load is started.
        final FileBrowser fileBrowser = new FileBrowser(context, drawerActivity.apiConfig);
        if (fileBrowser.errorMessage.length() > 0) {
            fileBrowser.showErrorDialog(snackbar, drawerActivity);
            return;
        }
        final FileEntry fileEntry = new FileEntry();
        // When both keys are present, fi.id still goes to parseUploadFolderId but browseFolderId
        // becomes the folder shown; for example fi.id "12" with browseFolderId "34" browses 34
        // while parseUploadFolderId is given 12.
        if (getArguments().getString("fi.id") != null) {
            fileEntry.fileId = getArguments().getString("fi.id");
            parseUploadFolderId(fileEntry.fileId);
        }
        if (getArguments().getString("browseFolderId") != null) {
            fileEntry.fileId = getArguments().getString("browseFolderId");
        }
        fileEntry.displayName = getArguments().getString("fi.display");
        fileEntry.backupFlag = getArguments().getString("fi.isbackup");
        // The read-only flag defaults to false when the argument is absent.
        fileEntry.readOnly = getArguments().getBoolean("fi.isReadOnly", false);
        currentFolder = new FolderBrowseModel(drawerActivity.apiConfig, fileEntry);
        // Paging starts at page 1 sized by ASUSWebstorage.batchSize, and the sort is reset to the
        // FolderDownloadTask defaults.
        currentFolder.setPaging(ASUSWebstorage.isFirstRun, 1, ASUSWebstorage.batchSize);
        currentFolder.setSort(FolderBrowseModel.SortField.fromValue(FolderDownloadTask.DEFAULT_SORT_FIELD),
                FolderBrowseModel.SortOrder.fromValue(FolderDownloadTask.DEFAULT_SORT_ORDER));
        if (!swipeRefresh.isRefreshing()) {
            // Posting with zero delay runs showRefreshing on a later pass of this thread's message
            // loop instead of inside the current call.
            new Handler().postDelayed(() -> showRefreshing(), 0L);
        }
        // Null existing items and a true flag, as in the other first-page loads, with results
        // reported to folderLoadCallback.
        UploadTaskManager.getInstance().startUploadWithOption(context, currentFolder, null, true, folderLoadCallback);
    }

    @Override
    protected void prepareItemMenu(final int n) {
        super.prepareItemMenu(n);
        (itemPopupMenu = createPopupMenuNoRights(n)).setMenuListener(new FolderActionCallback(this, n, itemPopupMenu));
        itemPopupMenu.showPageSheetIfHidden();
    }

    @Override
    protected void onSortChanged() {
        super.onSortChanged();
        // Both flags are raised so reloadData passes isRefreshing true to startUploadWithOption,
        // and the adapter is emptied so old rows are not shown while the folder reloads.
        isRefreshing = true;
        isLoading = true;
        if (fileAdapter != null) {
            fileAdapter.setItems(new ArrayList<FileEntry>());
        }
        final FileEntry fileEntry = new FileEntry();
        // Rebuilds the model for the same folder, keeping its backup and read-only state and taking
        // its display from getParentPath.
        fileEntry.fileId = currentFolder.getFolderId();
        fileEntry.displayName = currentFolder.getParentPath();
        fileEntry.backupFlag = (currentFolder.isRecursive() ? "1" : "0");
        // The model reads favorite from readOnly and readOnly from groupAware == 1.
        fileEntry.readOnly = currentFolder.isFavorite();
        fileEntry.groupAware = currentFolder.isReadOnly() ? 1 : 0;
        currentFolder = new FolderBrowseModel(drawerActivity.apiConfig, fileEntry);
        currentFolder.setPaging(ASUSWebstorage.isFirstRun, 1, ASUSWebstorage.batchSize);
        currentFolder.setSort(FolderBrowseModel.SortField.fromValue(FolderDownloadTask.DEFAULT_SORT_FIELD),
                FolderBrowseModel.SortOrder.fromValue(FolderDownloadTask.DEFAULT_SORT_ORDER));
        currentFolder.setSortOrder(FolderBrowseModel.SortOrder.fromValue(FolderDownloadTask.DEFAULT_SORT_ORDER));
        emptyView.setVisibility(View.GONE);
        reloadData();
    }

    @Override
    protected void reloadData() {
        super.reloadData();
        if (!swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(true);
        }
        onVisibilityChanged(true);
        // The selection list is emptied in place and then detached from the adapter, so nothing
        // stays selected across the reload.
        if (fileAdapter != null && fileAdapter.getSelectedItems() != null) {
            fileAdapter.getSelectedItems().clear();
            fileAdapter.setSelectedItems(null);
        }
        if (currentFolder != null) {
            // The API config is fetched again from ASUSWebstorage for "0" and pushed into both the
            // activity and the model, and paging restarts at page 1 before the load runs with the
            // current isRefreshing flag.
            drawerActivity.apiConfig = ASUSWebstorage.getApiConfig("0");
            currentFolder.setApiConfig(drawerActivity.apiConfig);
            currentFolder.setPage(1);
            UploadTaskManager.getInstance().startUploadWithOption(context, currentFolder, null, isRefreshing,
                    folderLoadCallback);
        }
    }

    @Override
    protected void onFolderChanged(final FolderBrowseModel model, final Boolean b) {
        super.onFolderChanged(model, b);
        currentFolder = model;
        drawerActivity.supportInvalidateOptionsMenu();
        // Titles change only outside selection mode, so a selection count shown in the action bar
        // is kept; the root id "0" shows the root title with the drawer unlocked, any other id the
        // parent path with the drawer locked.
        if (!fileAdapter.isSelectionMode()) {
            if (currentFolder.getFolderId().equals("0")) {
                drawerActivity.getSupportActionBar()
                        .setTitle(context.getString(R.string.navigate_root_my_collections));
                drawerActivity.setDrawerLocked(false);
            } else {
                drawerActivity.getSupportActionBar().setTitle(model.getParentPath());
                drawerActivity.setDrawerLocked(true);
            }
        }
        // Listener and selectable checker are attached again on each non-empty result, after the
        // new items are set.
        if (model.getItems() != null && model.getItems().size() > 0) {
            fileRecyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            fileAdapter.setItems(model.getItems());
            fileAdapter.notifyDataSetChanged();
            fileAdapter.setListener(itemClickListener);
            fileAdapter.setSelectableChecker(selectableChecker);
        } else {
            // The empty view reads the drawer lock set above: at the root (unlocked) it shows
            // empty_mycollection with the default page text, in a subfolder (locked) empty_folder
            // with an empty second line; in selection mode the lock is not touched here, so its
            // earlier state decides.
            fileRecyclerView.setVisibility(View.GONE);
            showEmptyView(context, R.id.s_browse_empty_img,
                    drawerActivity.isDrawerLocked() ? R.drawable.empty_folder
                            : R.drawable.empty_mycollection,
                    R.id.s_browse_empty_txt1, context.getString(R.string.common_folder_no_item_found1),
                    R.id.s_browse_empty_txt2,
                    drawerActivity.isDrawerLocked() ? ""
                            : context.getString(R.string.cloudFiles_default_page_content));
        }
        if (b && fileAdapter != null && !fileAdapter.isSelectionMode()) {
            onVisibilityChanged(false);
        }
    }

    @Override
    protected void onPopupClick(final View view) {
        super.onPopupClick(view);
        // Navigation is ignored while UploadTaskManager reports isUploading, so a running load is not
        // replaced.
        if (UploadTaskManager.getInstance().isUploading) {
            return;
        }
        if (currentFolder == null) {
            return;
        }
        // An empty or missing keyword, or the values "-5" and "-999", leave the screen unchanged;
        // these checks run before parsing, so those values never reach the finish or back path
        // below.
        if ((currentFolder.getKeyword() == null) || (currentFolder.getKeyword().length() <= 0)) {
            return;
        }
        if (currentFolder.getKeyword().equals("-5") || currentFolder.getKeyword().equals("-999")) {
            return;
        }
        try {
            if (getArguments().getString("fi.id") != null) {
                parseUploadFolderId(getArguments().getString("fi.id"));
            }
            // The keyword is parsed as a folder id: a negative value other than -3 leaves the
            // screen, through finish when the view is null (as from handleBackOrCancel) and
            // onBackPressed otherwise, while -3, 0 and positive ids are loaded. For example "-7"
            // with a view goes back and "42" loads folder 42.
            final long long1 = Long.parseLong(currentFolder.getKeyword());
            if ((long1 < 0L) && (long1 != -3L)) {
                if (view == null) {
                    drawerActivity.finish();
                } else {
                    drawerActivity.onBackPressed();
                }
            } else {
                // The target model takes the keyword as id and getFolderName as display, keeps the
                // recursive and read-only state, and reports to folderReloadCallback, which also
                // sets the drawer lock.
                final FileEntry fileEntry = new FileEntry();
                fileEntry.fileId = currentFolder.getKeyword();
                fileEntry.displayName = currentFolder.getFolderName();
                fileEntry.backupFlag = (currentFolder.isRecursive() ? "1" : "0");
                fileEntry.readOnly = currentFolder.isReadOnly();
                currentFolder = new FolderBrowseModel(drawerActivity.apiConfig, fileEntry);
                currentFolder.setPaging(ASUSWebstorage.isFirstRun, 1, ASUSWebstorage.batchSize);
                currentFolder.setSort(FolderBrowseModel.SortField.fromValue(FolderDownloadTask.DEFAULT_SORT_FIELD),
                        FolderBrowseModel.SortOrder.fromValue(FolderDownloadTask.DEFAULT_SORT_ORDER));
                currentFolder.setSortOrder(FolderBrowseModel.SortOrder.fromValue(FolderDownloadTask.DEFAULT_SORT_ORDER));
                if (fileAdapter != null) {
                    fileAdapter.setItems(new ArrayList<FileEntry>());
                    fileAdapter.notifyDataSetChanged();
                }
                if (!swipeRefresh.isRefreshing()) {
                    new Handler().postDelayed(() -> showParentRefreshing(), 0L);
                }
                UploadTaskManager.getInstance().startUploadWithOption(context, currentFolder, null, true,
                        folderReloadCallback);
            }
        } catch (Exception e) {
            // Any failure, including a keyword that is not a number, ends the activity.
            drawerActivity.finish();
        }
    }

    @Override
    protected void onLoadFinished() {
        super.onLoadFinished();
        // The create-folder dialog is offered only for a plain browse of a folder that is neither
        // recursive nor read-only, with uploadFolderId passed as text.
        if ((currentFolder != null) && !currentFolder.isRecursive() && !currentFolder.isReadOnly()
                && (currentFolder.getBrowseType() == FolderBrowseModel.BrowseType.Browse)) {
            fileActionDialogs.showCreateFolderDialog(drawerActivity.apiConfig, String.valueOf(uploadFolderId), null, false);
        }
    }

    @Override
    protected void onFolderLoaded(final FolderBrowseModel folderBrowseModel, final String s) {
        super.onFolderLoaded(folderBrowseModel, s);
        // Only page 1 of a browse is reset: a non-empty message s or a total count of 0 hides the
        // list and empties or creates the adapter, so a failure on page 2 keeps page 1's rows.
        if ((folderBrowseModel.getBrowseType() == FolderBrowseModel.BrowseType.Browse)
                && (((s.length() > 0) || (folderBrowseModel.getTotalCount() == 0))
                        && (folderBrowseModel.getPage() == 1))) {
            fileRecyclerView.setVisibility(View.GONE);
            if (fileAdapter == null) {
                // A missing adapter is created with the saved recycler view mode so the recycler
                // view has an adapter even when nothing loaded.
                final int recyclerViewMode = AppPreferences.getRecyclerViewMode(context);
                fileAdapter = new BrowseAdapter(context, new ArrayList<FileEntry>(),
                        drawerActivity.apiConfig, recyclerViewMode);
                fileRecyclerView.setAdapter(fileAdapter);
            } else {
                fileAdapter.setItems(new ArrayList<FileEntry>());
                fileAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityCreated(final Bundle bundle) {
        super.onActivityCreated(bundle);
        // Starts from the root title with the drawer unlocked; onFolderChanged sets both again
        // once a folder loads.
        drawerActivity.setDrawerLocked(false);
        drawerActivity.getSupportActionBar().setTitle(context.getString(R.string.navigate_root_my_collections));
        drawerActivity.browseType = -513;
        isLoading = true;
        isSelectionBusy = false;
        isRefreshing = false;
        // emptyView and swipeRefresh are set up before initTransferTask, which reads
        // swipeRefresh.isRefreshing and starts the first load.
        emptyView = rootView.findViewById(R.id.s_browse_empty_msg_block);
        emptyView.setVisibility(View.GONE);
        initSwipeRefresh();
        initTransferTask();
        fileRecyclerView = rootView.findViewById(R.id.s_browse_recycler_view);
        initAdapters();
        initFab();
        registerDrawerActions();
        // Each listener registered here is a field defined below that reads currentFolder and
        // fileAdapter when it fires.
        setHeaderListener(adapterListener);
        setFolderListener(folderPagingCallback);
        drawerActivity.setFileTransferListener(uploadProgressListener);
        drawerActivity.setMoveRemoveListener(permissionCallback);
        drawerActivity.setActivityResultListener(activityResultListener);
        drawerActivity.setDlStatusListener(downloadReceiver);
    }

    private void initSwipeRefresh() {
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        // A pull gesture goes through onSwipeRefresh, which reloads from page 1.
        swipeRefresh.setOnRefreshListener(() -> onSwipeRefresh());
    }

    private void registerDrawerActions() {
        // Binds each drawer menu hook to this fragment; for example the copy hook runs
        // handleShareAction, the refresh-from-drawer hook handleMoveAction, the remove hook
        // handleDeleteAction, the download-all hook requestStoragePermission and the sort hook
        // showRetryOrNoConnection.
        drawerActivity.setMultiSelectListener(folderSelectAction);
        drawerActivity.setSelectAllListener(selectionTitleAction);
        drawerActivity.setSortListener(retryCallback);
        drawerActivity.setRefreshMenuListener(refreshListener);
        drawerActivity.setViewModeListener(menuSelectListener);
        drawerActivity.setDownloadListener(dismissListener);
        drawerActivity.setMessageClearListener(cancelSelectionCallback);
        drawerActivity.setSearchListener(searchAction);
        drawerActivity.setDownloadAllListener(openFileAction);
        drawerActivity.setCopyListener(shareAction);
        drawerActivity.setRefreshListenerFromDrawer(moveAction);
        drawerActivity.setRemoveListener(deleteAction);
    }

    private void handleMoveAction() {
        // Bulk actions run only in selection mode with at least one item picked; otherwise the
        // drawer action does nothing. The share and delete handlers below use the same check.
        if (fileAdapter != null && fileAdapter.isSelectionMode() && fileAdapter.getSelectedCount() > 0) {
            moveSelectedItems();
        }
    }

    private void handleDeleteAction() {
        if (fileAdapter != null && fileAdapter.isSelectionMode() && fileAdapter.getSelectedCount() > 0) {
            deleteSelectedItems();
        }
    }

    private void onSwipeRefresh() {
        swipeRefresh.setRefreshing(true);
        reloadData();
    }

    /**
     * Replaces the main fragment with SearchFragment for the current folder and its ancestors.
     * Nothing happens while UploadTaskManager reports isUploading.
     */
    private void openSearchPage() {
        if (!UploadTaskManager.getInstance().isUploading) {
            final Bundle bundle = new Bundle();
            bundle.putInt("org_browse_type", drawerActivity.browseType);
            bundle.putStringArrayList("ancestor_ids", currentFolder.getFolderIds());
            bundle.putString("browseFolderId", currentFolder.getFolderId());
            final SearchFragment searchFragment = SearchFragment.newInstance(bundle);
            ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mainFragment, searchFragment).commit();
        }
    }

    /**
     * In selection mode this leaves selection through onVisibilityChanged(false); otherwise it
     * navigates up through onPopupClick with a null view, which finishes the activity instead of
     * calling onBackPressed when the parent keyword is negative.
     */
    private void handleBackOrCancel() {
        if (fileAdapter != null && fileAdapter.isSelectionMode()) {
            onVisibilityChanged(false);
        } else {
            onPopupClick(null);
        }
    }

    private void cancelSelection() {
        refreshFolderView(false);
    }

    private void handleShareAction() {
        if (fileAdapter != null && fileAdapter.isSelectionMode() && fileAdapter.getSelectedCount() > 0) {
            shareSelectedItems();
        }
    }

    private void showRefreshing() {
        swipeRefresh.setRefreshing(true);
    }

    private void updateSelectionTitle() {
        // The title and the activity's selectedCount are read after toggling, and the options menu
        // is invalidated so it is rebuilt for the new count.
        fileAdapter.toggleSelectAll();
        drawerActivity.selectedCount = fileAdapter.getSelectedCount();
        drawerActivity.getSupportActionBar().setTitle(String
                .format(context.getString(R.string.select_file_result),
                        String.valueOf(fileAdapter.getSelectedCount())));
        drawerActivity.supportInvalidateOptionsMenu();
    }

    private void showParentRefreshing() {
        swipeRefresh.setRefreshing(true);
    }

    private void showRetryOrNoConnection() {
        // Reloads only when a folder is loaded and the network is available; otherwise, including
        // when currentFolder is null, a disconnection toast is shown.
        if ((currentFolder != null) && ASUSWebstorage.isNetworkAvailable()) {
            reloadData();
        } else {
            Toast
                    .makeText(context,
                            context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg),
                            Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private void requestStoragePermission() {
        // Downloading the selection needs storage read and write; on grant downloadSelectedItems
        // runs, on denial a snackbar offers to open the app settings. The requester is kept in
        // permissionRequester.
        if (fileAdapter != null && fileAdapter.isSelectionMode() && fileAdapter.getSelectedCount() > 0) {
            final String[] permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE };
            permissionRequester = new PermissionRequester(this, permissions, new PermissionRequester.PermissionCallback() {

                @Override
                public void onGranted() {
                    downloadSelectedItems();
                }

                @Override
                public void onDenied(final String[] array) {
                    SnackbarHelper.showSnackbarWithAction(context, rootView,
                            R.string.storage_access_required_download, R.string.tab_seeting_butt,
                            view -> openSettings(view));
                }

                private void openSettings(final View view) {
                    AppNavigator.openAppSettings(context);
                }
            });
            permissionRequester.requestPermissions();
        }
    }

    /**
     * Paging hooks: onFolderChanged requests more of the folder with the items already shown and a
     * false flag through folderLoadCallback, while onFolderEntered empties the list and loads the
     * entered folder with null items and a true flag through folderReloadCallback.
     */
    private FolderChangeListener folderPagingCallback = new FolderChangeListener() {

        @Override
        public void onFolderChanged(final FolderBrowseModel folderBrowseModel) {
            UploadTaskManager.getInstance().startUploadWithOption(context, folderBrowseModel,
                    fileAdapter.getItems(), false, folderLoadCallback);
        }

        private void startRefreshing() {
            showRefreshing();
        }

        @Override
        public void onFolderEntered(final FolderBrowseModel folderBrowseModel) {
            if (fileAdapter != null) {
                fileAdapter.setItems(new ArrayList<FileEntry>());
                fileAdapter.notifyDataSetChanged();
            }
            if (!swipeRefresh.isRefreshing()) {
                new Handler().postDelayed(() -> startRefreshing(), 0L);
            }
            UploadTaskManager.getInstance().startUploadWithOption(context, folderBrowseModel, null, true,
                    folderReloadCallback);
        }
    };

    /**
     * Every end state clears isBusy and isRefreshing before updating the view, so a later reload
     * or sort change sees both flags false; onStart stops the spinner.
     */
    private UploadTaskManager.UploadListener folderLoadCallback = new UploadTaskManager.UploadListener() {
        @Override
        public void onProgress(final Integer... integers) {
            // A progress value of 0 sets the title from currentFolder, not from the model being
            // loaded, and is skipped in selection mode.
            if (integers[0] == 0
                    && !fileAdapter.isSelectionMode()) {
                if (currentFolder.getFolderId()
                        .equals("0")) {
                    drawerActivity.getSupportActionBar()
                            .setTitle(context.getString(R.string.navigate_root_my_collections));
                } else {
                    drawerActivity.getSupportActionBar().setTitle(currentFolder.getParentPath());
                }
            }
        }

        @Override
        public void onCancelled() {
            isBusy = false;
            isRefreshing = false;
            refreshConfig();
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onError(final FolderBrowseModel folderBrowseModel,
                                                final String s) {
            isBusy = false;
            isRefreshing = false;
            // Errors go to onFolderLoaded, which resets the list only for page 1 of a browse.
            onFolderLoaded(folderBrowseModel, s);
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onComplete(final FolderBrowseModel folderBrowseModel) {
            isBusy = false;
            isRefreshing = false;
            // A completed model becomes currentFolder through onFolderChanged with a true flag.
            onFolderChanged(folderBrowseModel, true);
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onStart() {
            swipeRefresh.setRefreshing(false);
        }
    };

    /**
     * Same routing as folderLoadCallback, but it leaves isBusy and isRefreshing untouched and also
     * sets the drawer lock when progress reports 0.
     */
    private UploadTaskManager.UploadListener folderReloadCallback = new UploadTaskManager.UploadListener() {
        @Override
        public void onProgress(final Integer... integers) {
            if (integers[0] == 0) {
                if (!fileAdapter.isSelectionMode()) {
                    if (currentFolder.getFolderId()
                            .equals("0")) {
                        drawerActivity.getSupportActionBar()
                                .setTitle(context.getString(R.string.navigate_root_my_collections));
                    } else {
                        drawerActivity.getSupportActionBar().setTitle(currentFolder.getParentPath());
                    }
                }
                BaseDrawerActivity baseDrawerActivity;
                boolean b;
                // The drawer is unlocked at the root id "0" and locked in any other folder,
                // matching onFolderChanged.
                if (currentFolder.getFolderId().equals("0")) {
                    baseDrawerActivity = drawerActivity;
                    b = false;
                } else {
                    baseDrawerActivity = drawerActivity;
                    b = true;
                }
                baseDrawerActivity.setDrawerLocked(b);
            }
        }

        @Override
        public void onCancelled() {
            refreshConfig();
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onError(final FolderBrowseModel folderBrowseModel,
                                                final String s) {
            onFolderLoaded(folderBrowseModel, s);
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onComplete(final FolderBrowseModel folderBrowseModel) {
            onFolderChanged(folderBrowseModel, true);
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onStart() {
            swipeRefresh.setRefreshing(false);
        }
    };

    private OnCompleteListener adapterListener = new OnCompleteListener(){

        @Override
        public void onComplete(){
            // Builds the add menu from the bottom_sheet_dialog_items titles and icons each time
            // the header completes, with an ItemActionHandler of type 0 whose add actions each
            // defer to the superclass.
            menuItemTitles = context.getResources().getStringArray(R.array.bottom_sheet_dialog_items);
            menuItemIcons = context.getResources().obtainTypedArray(R.array.bottom_sheet_dialog_items_icon);
            otherPopupMenu = createMenuDialog();
            otherPopupMenu.setMenuListener(new ItemActionHandler(0, FolderBrowseFragment2.this.otherPopupMenu){
                @Override
                public void addFolder(final FileEntry fileEntry) {
                    super.addFolder(fileEntry);
                }

                @Override
                public void addVideo(final FileEntry fileEntry) {
                    super.addVideo(fileEntry);
                }

                @Override
                public void addFromCamera(final FileEntry fileEntry) {
                    super.addFromCamera(fileEntry);
                }

                @Override
                public void addTxt(final FileEntry fileEntry) {
                    super.addTxt(fileEntry);
                }

                @Override
                public void addRecord(FileEntry fileEntry) {
                    super.addRecord(fileEntry);
                }

                @Override
                public void addFile(FileEntry fileEntry) {
                    super.addFile(fileEntry);
                }
            });
            otherPopupMenu.showMenuSheetIfHidden();
        }
    };

    /**
     * Redraws rows as an upload's percent changes, and swaps a local placeholder row for the
     * server entry once an upload bundle reports its file id.
     */
    private UploadProgressListener uploadProgressListener = new UploadProgressListener() {
        int lastProgress = 0;

        @Override
        public void onResultItem(final long n, final String s, final int n2) {
            Logger.info(true, FolderBrowseFragment2.TAG6,
                    s + ":" + n2 + "%", null);
            // The progress key is the negated number followed by s; n 7 and s "a.jpg" give
            // "-7a.jpg".
            final String string = -1L * n + s;
            // With no current upload, positive percentages are dropped; a 0 still goes through.
            if ((Uploader.getCurrentUpload() == null) && (n2 > 0)) {
                return;
            }
            updateUploadProgress(context, n, n2, string);
            // lastProgress limits adapter redraws to changes in percent; it is one field for every
            // upload reported here.
            if (n2 != lastProgress) {
                fileAdapter.notifyDataSetChanged();
                lastProgress = n2;
            }
        }

        @Override
        public void onResultBundle(final Bundle bundle) {
            // A missing UploadFolder reads as -999 and is dropped; with folder "15" shown only 15
            // passes, and with the root shown 0 also passes.
            final long long1 = bundle.getLong("UploadFolder", -999L);
            if ((long1 <= 0L) || (currentFolder == null) || !String
                    .valueOf(long1)
                    .equals(currentFolder.getFolderId())) {
                // folder id 0 is accepted only while the root folder is shown
                if (long1 != 0L) {
                    return;
                }
                if ((currentFolder == null) || !currentFolder.getFolderId().equals("0")) {
                    return;
                }
            }
            // Example: UploadRow 4 and FileId 123 turn the local row with id "-4" into entry 123,
            // no longer read-only or local, and fetch its info, redrawing on success; FileId -9999
            // only redraws and other values leave the row as it is. The loop stops at the first
            // matching row.
            final long long2 = bundle.getLong("UploadRow", -999L);
            final long long3 = bundle.getLong("FileId", -999L);
            if (long2 > 0L) {
                // entries still uploading carry the negated upload row as id
                final long n = long2 * -1L;
                for (int i = 0; i < fileAdapter.getItems().size(); ++i) {
                    final FileEntry fileItem = fileAdapter.getItems().get(i);
                    if (fileItem.fromLocal) {
                        if (fileItem.fileId.equals(String.valueOf(n))) {
                            if (long3 > 0L) {
                                fileItem.fileId = String.valueOf(long3);
                                fileItem.readOnly = false;
                                fileItem.fromLocal = false;
                                final ApiTask task = new EntryInfoTask(context,
                                        drawerActivity.apiConfig,
                                        false, long3, fileItem);
                                task.setCallback(new TaskCallback() {
                                    @Override
                                    public void taskSuccess(final Object o,
                                                                             final Object o2) {
                                        fileAdapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void taskFail(final Object o) {
                                    }

                                    @Override
                                    public void taskOtherProblem(final Object o,
                                                                                     final Object o2) {
                                    }
                                });
                                task.execute(null, null);
                                break;
                            }
                            if (long3 == -9999L) {
                                fileAdapter.notifyDataSetChanged();
                                break;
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

        @Override
        public void onIntentSelected(final Intent intent) {
            // Rows are redrawn only while the dlid is present in ASUSWebstorage.taskCache; a
            // missing dlid reads as -999.
            final long longExtra = intent.getLongExtra("dlid", -999L);
            final int intExtra = intent.getIntExtra("percent", 0);
            Logger.info(true, FolderBrowseFragment2.TAG6,
                    longExtra + ":" + intExtra, null);
            if (((UploadRecord) ASUSWebstorage.taskCache.get(String.valueOf(longExtra))) != null) {
                fileAdapter.notifyDataSetChanged();
                if (intExtra != lastPercent) {
                    fileAdapter.notifyDataSetChanged();
                    lastPercent = intExtra;
                }
            }
        }

        @Override
        public void onIntentCanceled(final Intent intent) {
            final long longExtra = intent.getLongExtra("dlid", -999L);
            final int intExtra = intent.getIntExtra("dlstatus", -1);
            String string;
            // dlstatus is matched against Downloader.DownloadResult codes; Fail and any code not
            // listed both show the server-failure text.
            if (intExtra == Downloader.DownloadResult.NotEnoughSpace.getCode()) {
                string = context.getString(R.string.cloud_status_224);
            } else if (intExtra == Downloader.DownloadResult.Fail.getCode()) {
                string = context.getString(R.string.dialog_na_server_fail);
            } else if (intExtra == Downloader.DownloadResult.NoNetwork.getCode()) {
                string = context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg);
            } else if (intExtra == Downloader.DownloadResult.NotInDownloadWhiteList.getCode()) {
                string = getString(R.string.package_not_allow_download_message);
            } else {
                string = context.getString(R.string.dialog_na_server_fail);
            }
            // Pressing OK removes the queued download with that dlid, redraws rows and dismisses
            // the snackbar.
            snackbar.showMessageWithOk(null, string, view -> removeDownloadRecord(longExtra, view));
            snackbar.show();
        }

        private void removeDownloadRecord(final long n, final View view) {
            DownloadQueueHelper.removeDownloadItem(context, n);
            fileAdapter.notifyDataSetChanged();
            snackbar.dismiss();
        }
    };

    private StartStopListener permissionCallback = new StartStopListener(){

        // Both start and stop of a move or remove reload from page 1.
        @Override
        public void onStart(){
            reloadData();
        }

        @Override
        public void onStop(){
            reloadData();
        }
    };

    private ActivityResultListener activityResultListener = new ActivityResultListener(){

        @Override
        public void onActivityResult(final int n, final int n2, final Intent intent){
            // Result code -1 is Activity.RESULT_OK. Request 900 is handled only in selection mode
            // and defaults isgroupaware to true, while 899 needs no selection and defaults it to
            // false; both pass pendingItem and the current folder id to moveItems.
            if (fileAdapter != null && fileAdapter.isSelectionMode() && (n == 900)) {
                if ((n2 == -1) && (intent != null)) {
                    final Bundle extras = intent.getExtras();
                    if (extras != null) {
                        NavigateHelper.moveItems(context, drawerActivity.apiConfig, fileAdapter,
                                extras.getString("currentTargetFolder", null),
                                extras.getBoolean("isgroupaware", true), 900, pendingItem,
                                currentFolder.getFolderId());
                    }
                }
            } else if ((fileAdapter != null) && (n == 901)) {
                if ((n2 == -1) && (intent != null)) {
                    final Bundle extras2 = intent.getExtras();
                    if (extras2 != null) {
                        final ArrayList<String> stringArrayList = extras2.getStringArrayList("fileIds");
                        final ArrayList<String> stringArrayList2 = extras2.getStringArrayList("folderIds");
                        final String string = extras2.getString("currentTargetFolder");
                        final boolean boolean1 = extras2.getBoolean("isgroupaware");
                        String string2;
                        // The source user falls back to apiConfig.userid when no provide_user_id
                        // is sent.
                        if (extras2.getString("provide_user_id") != null) {
                            string2 = extras2.getString("provide_user_id");
                        } else {
                            string2 = drawerActivity.apiConfig.userid;
                        }
                        final String string3 = extras2.getString("owner");
                        onVisibilityChanged(true);
                        NavigateHelper.copyItems(context, drawerActivity.apiConfig, fileAdapter,
                                stringArrayList, stringArrayList2, string, boolean1, string2, string3);
                    }
                }
            } else if ((fileAdapter != null) && (n == 899)) {
                if ((n2 == -1) && (intent != null)) {
                    final Bundle extras3 = intent.getExtras();
                    if (extras3 != null) {
                        NavigateHelper.moveItems(context, drawerActivity.apiConfig, fileAdapter,
                                extras3.getString("currentTargetFolder"),
                                extras3.getBoolean("isgroupaware"), 899, pendingItem,
                                currentFolder.getFolderId());
                    }
                }
            } else if (n2 == -1) {
                // Requests other than 899, 900 and 901 act only on RESULT_OK.
                switch (n) {
                    case 8: {
                        handleIncomingUris(intent);
                        break;
                    }
                    case 48:
                    case 49:
                    case 50: {
                        final Uri data = intent.getData();
                        // Persisting the grant lets the returned URI still be used after this
                        // result has been handled.
                        context.getContentResolver().takePersistableUriPermission(data, 3);
                        final UploadRecord taskRecord = new UploadRecord();
                        ApiTask task = null;
                        switch (n) {
                            case 48: {
                                // The record is built from selectedItem; the status checks run in
                                // order so the last true flag wins, e.g. privacyRisk and infected
                                // both true give TYPE_UPLOAD.
                                taskRecord.fileId = Long.parseLong(selectedItem.fileId);
                                taskRecord.userId = drawerActivity.apiConfig.userid;
                                taskRecord.homeId = drawerActivity.apiConfig.deviceId;
                                taskRecord.fileName = selectedItem.displayName;
                                taskRecord.fileSize = selectedItem.size;
                                taskRecord.fileUploadTime = selectedItem.uploadTime;
                                taskRecord.areaId = 0;
                                if (selectedItem.privacyRisk) {
                                    taskRecord.status = UploadRecord.TYPE_DOWNLOAD;
                                }
                                if (selectedItem.privacySuspect) {
                                    taskRecord.status = UploadRecord.TYPE_SYNC;
                                }
                                if (selectedItem.infected) {
                                    taskRecord.status = UploadRecord.TYPE_UPLOAD;
                                }
                                // The chosen location is stored in ASUSWebstorage and downloadType
                                // set before the task is created.
                                ASUSWebstorage.externalStoragePath = data.toString();
                                DownloadService.downloadType = 1;
                                task = new FolderRemoveTask(context,
                                        data
                                                .toString(),
                                        taskRecord, drawerActivity.apiConfig.userid,
                                        taskRecord.fileName);
                                break;
                            }
                            case 49:
                                final FileEntry[] array = {selectedItem};
                                ASUSWebstorage.externalStoragePath = data.toString();
                                DownloadService.downloadType = 2;
                                task = new FolderDownloadTask(
                                        context, 0, drawerActivity.apiConfig, array,
                                        data
                                                .toString());
                                break;
                            case 50:
                                final FileListResult fileListResult = new FileListResult();
                                fileListResult.status = 0;
                                fileListResult.files = NavigateHelper.fileItems;
                                fileListResult.folders = NavigateHelper.folderItems;
                                fileListResult.path = data.toString();
                                DownloadService.downloadType = 3;
                                final SyncLauncher syncLauncher = new SyncLauncher(context, drawerActivity.apiConfig,
                                        fileListResult);
                                syncLauncher.start();
                                // Returns here because this branch creates no ApiTask, so the
                                // task.execute below is skipped.
                                return;
                        }
                        task.execute(null, null);
                        break;
                    }
                    // Capture results 0–3 take the "output" extra when it exists, and otherwise
                    // the URI stored by MediaIntentHelper.
                    case 0:
                    case 1:
                    case 2:
                    case 3: {
                        Uri uri;
                        if ((intent != null) && (intent.getExtras() != null)
                                && (intent.getExtras().getString("output") != null)) {
                            uri = Uri.parse(intent.getExtras().getString("output"));
                        } else {
                            uri = MediaIntentHelper.getPendingUri();
                        }
                        // The file is scanned into the media store before uploadFromUri receives
                        // the request code and URI.
                        MediaScannerConnection.scanFile(context.getApplicationContext(),
                                new String[] { uri.toString() }, null,
                                null);
                        uploadFromUri(n, uri);
                        break;
                    }
                }
            }
        }
    };
}
