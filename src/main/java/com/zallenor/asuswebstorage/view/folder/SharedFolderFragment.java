/*
 * Browses a shared folder tree. Arguments set the share root, privileges, an upload extension
 * filter and a size limit. A FolderBrowseModel is then built and loaded through UploadTaskManager,
 * and its callbacks feed onFolderChanged or onFolderLoaded to fill the list or show errors. Back
 * navigation climbs through the folder's keyword value until the share root, where the fragment
 * leaves. The activity's listener slots point at lambdas here, and one ActivityResultListener
 * handles move and copy targets, download locations and picked or captured media, which must pass
 * the size and type checks before upload. currentFolder, fileAdapter, selectedFile and moveTarget
 * are shared by all these paths.
 */
package com.zallenor.asuswebstorage.view.folder;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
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

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.callback.ActivityResultListener;
import com.zallenor.asuswebstorage.callback.TaskCallback;
import com.zallenor.asuswebstorage.database.OfflineFiles;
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
import com.zallenor.asuswebstorage.utility.FileSizeUtils;
import com.zallenor.asuswebstorage.utility.Logger;
import com.zallenor.asuswebstorage.utility.MediaIntentHelper;
import com.zallenor.asuswebstorage.utility.PermissionRequester;
import com.zallenor.asuswebstorage.view.BackListener;
import com.zallenor.asuswebstorage.view.CallbackListener;
import com.zallenor.asuswebstorage.view.CompleteCallback;
import com.zallenor.asuswebstorage.view.ErrorCallback;
import com.zallenor.asuswebstorage.view.UploadTaskManager;
import com.zallenor.asuswebstorage.view.FolderSelectAction;
import com.zallenor.asuswebstorage.view.IntentSelectionListener;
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
import com.zallenor.asuswebstorage.view.UploadProgressListener;
import com.zallenor.asuswebstorage.view.component.BottomSheetMenu;
import com.zallenor.asuswebstorage.view.component.DialogUtils;
import com.zallenor.asuswebstorage.view.component.SnackbarHelper;
import com.zallenor.asuswebstorage.view.navigate.BrowseAdapter;
import com.zallenor.asuswebstorage.view.navigate.NavigateHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class SharedFolderFragment extends FolderBrowseFragment {
    public static final String LOG_TAG = SharedFolderFragment.class.getSimpleName();

    private String shareRootId;
    private String ownerId;
    private String contributorId;
    private String privilege;
    private String nonMemberPrivilege;
    /**
     * True makes extensionFilter an allow list; false makes it a block list. Null filter or empty
     * list allows every type.
     */
    private boolean whitelistMode = false;
    private List<String> extensionFilter = null;
    /**
     * Read as -1 when the argument is absent, which makes every project-space upload fail the size
     * check.
     */
    private long fileSizeLimit;
    private boolean isBulletin;
    private boolean isCircle;
    /** Passed on as the created folder's parent flag while it is 1. */
    private int sortOrder;
    /** Makes the next reload bypass the cached listing. */
    private boolean forceReload;
    private int shareType = -1;
    private boolean isFromProjectSpace;
    private boolean hideShareCopyLinkAndMove;

    private String entityModeContributor;
    private String entityModeTeamMember;

    FileEntry selectedFile;
    /** The entry a move was started for; the 899/900 folder-pick result moves it. */
    FileEntry moveTarget;

    @Override
    protected boolean onItemLongPressed(int position) {
        return super.onItemLongPressed(position);
    }

    /**
     * Splits on commas only, with no trimming and no case folding, so "jpg, png" stores " png" and
     * will not match "png". A null or empty string yields an empty list, which allows all types.
     */
    private void setExtensionFilter(String extensions, boolean isWhitelist) {
        this.whitelistMode = isWhitelist;
        this.extensionFilter = new ArrayList<>();
        if (extensions != null && !extensions.equals("")) {
            this.extensionFilter.addAll(Arrays.asList(extensions.split(",")));
        }
    }

    private boolean isAllowedFileType(String fileName) {
        boolean allowed = true;
        // 46 is the character code of '.'. With no dot, lastIndexOf gives -1, so the whole name is
        // compared as the extension; "a.tar.gz" compares "gz".
        String extension = fileName.substring(fileName.lastIndexOf(46) + 1, fileName.length());
        List<String> list = this.extensionFilter;
        // In allow-list mode the loop stops at the first match, leaving true; if nothing matches,
        // the last pass leaves false. In block-list mode any match gives false. Example: allow
        // list [jpg, png] with "x.png" is true and "x.gif" is false.
        if (list != null && list.size() > 0) {
            Iterator<String> it = this.extensionFilter.iterator();
            while (it.hasNext()) {
                String next = it.next();
                if (this.whitelistMode) {
                    if (next.equals(extension)) {
                        allowed = true;
                        break;
                    } else {
                        allowed = false;
                    }
                } else if (next.equals(extension)) {
                    allowed = false;
                }
            }
        }
        return allowed;
    }

    private boolean isAllowedFileSize(long fileSize) {
        // Outside project space the limit is ignored. Inside, the limit must be positive and
        // strictly larger than the size: limit 100 with size 100 fails, and size 99 passes.
        if (!this.isFromProjectSpace || (this.fileSizeLimit > 0 && this.fileSizeLimit > fileSize)) {
            return true;
        }
        return false;
    }

    private void readArguments() {
        // Always uses the API config keyed "0", whatever the arguments say.
        this.activity.apiConfig = ASUSWebstorage.getApiConfig("0");
        boolean positive;
        forceReload = false;
        Bundle args = getArguments();
        if (args != null) {
            String string = args.getString("share_root_id");
            this.shareRootId = string;
            // An empty or absent share_root_id falls back to the folder id, so opening a share's
            // root folder makes that folder the root.
            if (string == null || string.length() <= 0) {
                this.shareRootId = args.getString("fi.id");
            }
            this.ownerId = args.getString("owner_id");
            this.contributorId = args.getString("contributor");
            this.privilege = args.getString("fi.privilege");
            this.nonMemberPrivilege = args.getString("fi.nonmemberprivilege");
            this.isCircle = args.getBoolean("is_circle", false);
            this.isBulletin = args.getBoolean("is_bulletin", false);
            this.fileSizeLimit = args.getLong("filesizelimit", -1L);
            this.isFromProjectSpace = args.getBoolean("isFromProjectSpace", false);
            this.shareType = args.getInt("share_type", -1);
            this.entityModeContributor = args.getString("fi.entityModeContributor");
            this.entityModeTeamMember = args.getString("fi.entityModeTeamMember");
            // Under browse type -521 the base fragment checks access against the root's codes.
            FileEntry root = new FileEntry();
            root.revision = this.entityModeContributor;
            root.hash = this.entityModeTeamMember;
            root.shareLink = this.privilege;
            this.activity.rootPermission = root;
            String extensions = args.getString("UploadBind.extPositive");
            if (extensions != null) {
                extensions = args.getString("UploadBind.extPositive");
                positive = true;
            } else {
                positive = false;
            }
            if (args.getString("UploadBind.extNotPositive") != null) {
                setExtensionFilter(args.getString("UploadBind.extNotPositive"), false);
            } else {
                setExtensionFilter(extensions, positive);
            }
        }
        // Set unconditionally, so onLoadFinished always passes true as the create-folder dialog's
        // flag.
        this.sortOrder = 1;
        this.needsRefresh = true;
    }

    private void showRefreshingOnBack() {
        this.swipeRefresh.setRefreshing(true);
    }

    /**
     * Confirming the status 218 or 219 dialog leaves this fragment; the dialog is not cancelable,
     * so this is the only way out.
     */
    private void onStatus218Confirmed(DialogInterface dialogInterface, int which) {
        this.activity.getSupportFragmentManager().popBackStack();
    }

    private void onStatus219Confirmed(DialogInterface dialogInterface, int which) {
        this.activity.getSupportFragmentManager().popBackStack();
    }

    /**
     * Share acts only in selection mode with at least one item selected; otherwise the click is
     * ignored.
     */
    private void onShareActionClick() {
        BrowseAdapter fileListAdapter = this.fileAdapter;
        if (fileListAdapter != null && fileListAdapter.isSelectionMode() && this.fileAdapter.getSelectedCount() > 0) {
            shareSelectedItems();
        }
    }

    /**
     * Moves the current selection.
     */
    private void onMoveActionClick() {
        BrowseAdapter fileListAdapter = this.fileAdapter;
        if (fileListAdapter != null && fileListAdapter.isSelectionMode() && this.fileAdapter.getSelectedCount() > 0) {
            moveSelectedItems();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menu.clear();
        menuInflater.inflate(R.menu.search_menu, menu);
        menuInflater.inflate(R.menu.view_mode_menu, menu);
        // folder_menu is used only for an existing non-backup folder when the activity is not
        // in selection mode.
        menuInflater.inflate(this.currentFolder == null || this.currentFolder.isRecursive() || this.activity.multiSelectMode ? R.menu.sort_refresh_menu : R.menu.folder_menu, menu);
        MenuItem findItem = menu.findItem(R.id.list_view_mode);
        if (findItem != null) {
            // View mode 1 shows the grid icon; every other mode shows the list icon.
            findItem.setIcon(androidx.core.content.ContextCompat.getDrawable(this.context, getViewMode() == 1 ? R.drawable.icon_gridview : R.drawable.icon_listview));
        }
        // Called on every menu rebuild, so FAB visibility follows the same conditions as the menu.
        updateFabVisibility();
    }

    @Override
    protected void initTransferTask() {
        super.initTransferTask();
        FileBrowser fileBrowser = new FileBrowser(this.context, this.activity.apiConfig);
        // On a browser error the folder model is never built, and currentFolder keeps its earlier
        // value (null on first creation).
        if (fileBrowser.errorMessage.length() > 0) {
            fileBrowser.showErrorDialog(this.messageDialog, this.activity);
            return;
        }
        FileEntry fileEntry = new FileEntry();
        if (getArguments().getString("fi.id") != null) {
            fileEntry.fileId = getArguments().getString("fi.id");
            // Derives the upload target id from the folder id, which onLoadFinished later uses for
            // the create-folder dialog.
            parseUploadFolderId(fileEntry.fileId);
        }
        if (getArguments().getString("fi.display") != null) {
            fileEntry.displayName = getArguments().getString("fi.display");
        }
        if (getArguments().getString("fi.isbackup") != null) {
            fileEntry.backupFlag = getArguments().getString("fi.isbackup");
            // Backup folders hide the empty view, which matches the sort-and-refresh menu chosen
            // for recursive folders.
            if (fileEntry.backupFlag.equals("1")) {
                this.emptyView.setVisibility(View.GONE);
            }
        }
        hideShareCopyLinkAndMove = getArguments().getBoolean("isHideShareCopyLinkAndMoveFile");
        this.currentFolder = new FolderBrowseModel(this.activity.apiConfig, fileEntry);
        this.currentFolder.setPaging(ASUSWebstorage.isFirstRun, 1, ASUSWebstorage.batchSize);
        this.currentFolder.setSort(FolderBrowseModel.SortField.fromValue(FolderDownloadTask.DEFAULT_SORT_FIELD),
                FolderBrowseModel.SortOrder.fromValue(FolderDownloadTask.DEFAULT_SORT_ORDER));
        if (!this.swipeRefresh.isRefreshing()) {
            // Posted with zero delay so the spinner is turned on after the current message is
            // handled, not during view setup.
            new Handler().postDelayed(this::showRefreshingOnLoad, 0L);
        }
        // The first load always bypasses the cache (true) and reports through loadCallback, whose
        // cancel leaves the fragment.
        UploadTaskManager.getInstance().startUploadWithOption(this.context, this.currentFolder, null, true, this.loadCallback);
    }

    @Override
    protected void prepareItemMenu(int position) {
        super.prepareItemMenu(position);
        // A new menu is built for each long-pressed item, and hideShareCopyLinkAndMove from the
        // arguments decides whether share, copy link and move appear.
        BottomSheetMenu menu = createPopupMenu(position, hideShareCopyLinkAndMove);
        this.itemPopupMenu = menu;
        menu.setMenuListener(new FolderItemCallbacks(this, position, menu));
        this.itemPopupMenu.showPageSheetIfHidden();
    }

    @Override
    protected void onSortChanged() {
        super.onSortChanged();
        // forceReload is only reset in readArguments, so after one sort change every later
        // reloadData also bypasses the cache.
        forceReload = true;
        this.needsRefresh = true;
        BrowseAdapter fileListAdapter = this.fileAdapter;
        if (fileListAdapter != null) {
            // Clears the visible list at once so old-order items are not shown while the re-sorted
            // page loads.
            fileListAdapter.setItems(new ArrayList<FileEntry>());
        }
        FileEntry fileEntry = new FileEntry();
        fileEntry.fileId = this.currentFolder.getFolderId();
        // The parent path becomes the new model's display name, which onFolderChanged shows as the
        // title.
        fileEntry.displayName = this.currentFolder.getParentPath();
        fileEntry.backupFlag = "0";
        // A fresh model starts paging at page 1. The backup flag is always "0" here, even if the
        // folder was a backup folder.
        this.currentFolder = new FolderBrowseModel(this.activity.apiConfig, fileEntry);
        this.currentFolder.setPaging(ASUSWebstorage.isFirstRun, 1, ASUSWebstorage.batchSize);
        this.currentFolder.setSort(FolderBrowseModel.SortField.fromValue(FolderDownloadTask.DEFAULT_SORT_FIELD),
                FolderBrowseModel.SortOrder.fromValue(FolderDownloadTask.DEFAULT_SORT_ORDER));
        this.currentFolder.setSortOrder(FolderBrowseModel.SortOrder.fromValue(FolderDownloadTask.DEFAULT_SORT_ORDER));
        this.emptyView.setVisibility(View.GONE);
        reloadData();
    }

    @Override
    protected void reloadData() {
        super.reloadData();
        if (!this.swipeRefresh.isRefreshing()) {
            this.swipeRefresh.setRefreshing(true);
        }
        onVisibilityChanged(true);
        BrowseAdapter fileListAdapter = this.fileAdapter;
        if (fileListAdapter != null && fileListAdapter.getSelectedItems() != null) {
            // Selection is dropped on every reload, because the reloaded items may no longer match
            // the selected ones.
            this.fileAdapter.getSelectedItems().clear();
            this.fileAdapter.setSelectedItems(null);
        }
        if (this.currentFolder != null) {
            // The config is fetched again so a changed login or server setting is used, and it is
            // pushed into the model before the load.
            this.activity.apiConfig = ASUSWebstorage.getApiConfig("0");
            this.currentFolder.setApiConfig(this.activity.apiConfig);
            // Every reload restarts at the first page, so earlier pages appended by paging are
            // replaced.
            this.currentFolder.setPage(1);
            UploadTaskManager.getInstance().startUploadWithOption(this.context, this.currentFolder, null, forceReload, this.loadCallback);
        }
    }

    @Override
    protected void onFolderChanged(FolderBrowseModel folderBrowseModel, Boolean bool) {
        super.onFolderChanged(folderBrowseModel, bool);
        this.currentFolder = folderBrowseModel;
        this.activity.supportInvalidateOptionsMenu();
        if (!this.fileAdapter.isSelectionMode()) {
            // In selection mode the title shows the selected count instead, so it is left alone.
            this.activity.getSupportActionBar().setTitle(folderBrowseModel.getParentPath());
        }
        if (folderBrowseModel.getItems().size() > 0) {
            ArrayList<FileEntry> arrayList = new ArrayList<>();
            for (FileEntry fileEntry : folderBrowseModel.getItems()) {
                // every entry takes this fragment's project-space flag
                if (fileEntry.projectSpace = this.isFromProjectSpace) {
                    fileEntry.ownerId = this.ownerId;
                }
                // An entry is dropped only when the share type is 0 and it is flagged as privacy
                // risk, privacy suspect and infected together. For example, share type 0 with only
                // infected set keeps the entry, and any other share type keeps all entries.
                if (!fileEntry.privacyRisk || !fileEntry.privacySuspect || !fileEntry.infected || this.shareType != 0) {
                    arrayList.add(fileEntry);
                }
            }
            if (arrayList.size() > 0) {
                this.fileRecyclerView.setVisibility(View.VISIBLE);
                this.emptyView.setVisibility(View.GONE);
                this.fileAdapter.setItems(arrayList);
                this.fileAdapter.notifyDataSetChanged();
                // The click listener and selectable checker are set on each update because
                // setItems may replace what the adapter uses for these items.
                this.fileAdapter.setListener(this.itemClickListener);
                this.fileAdapter.setSelectableChecker(this.selectableChecker);
            } else {
                this.fileRecyclerView.setVisibility(View.GONE);
                showEmptyView(this.context, R.id.s_browse_empty_img, R.drawable.empty_folder, R.id.s_browse_empty_txt1, this.context.getString(R.string.common_folder_no_item_found1) + "\n" + this.context.getString(R.string.common_folder_no_item_found2), R.id.s_browse_empty_txt2, "");
            }
        } else {
            this.fileRecyclerView.setVisibility(View.GONE);
            showEmptyView(this.context, R.id.s_browse_empty_img, R.drawable.empty_folder, R.id.s_browse_empty_txt1, this.context.getString(R.string.common_folder_no_item_found1) + "\n" + this.context.getString(R.string.common_folder_no_item_found2), R.id.s_browse_empty_txt2, "");
        }
        // Passing true, as both load callbacks do, resets the selection bar; inside selection mode
        // it stays visible.
        if (bool.booleanValue() && this.fileAdapter != null && !this.fileAdapter.isSelectionMode()) {
            onVisibilityChanged(false);
        }
        // Rebuilt again after the items change, so menu choices that depend on the folder (such as
        // backup state) reflect the loaded result.
        this.activity.supportInvalidateOptionsMenu();
    }

    @Override
    protected void onPopupClick(View view) {
        super.onPopupClick(view);
        // Back navigation is blocked while an upload is running, so the folder model is not
        // replaced mid-transfer.
        if (UploadTaskManager.getInstance().isUploading) {
            return;
        }
        FolderBrowseModel folderBrowseModel = this.currentFolder;
        // The keyword holds the id of the folder to go back to; "-5" and "-999" mark states with
        // no parent step, and a null or empty keyword does nothing.
        if (folderBrowseModel != null && folderBrowseModel.getKeyword() != null && this.currentFolder.getKeyword().length() > 0) {
            if (!this.currentFolder.getKeyword().equals("-5") && !this.currentFolder.getKeyword().equals("-999")) {
                try {
                    // A non-numeric keyword throws here and the catch leaves the fragment, even
                    // when the folder is not the share root.
                    long parseLong = Long.parseLong(this.currentFolder.getKeyword());
                    // At the share root, going back leaves the shared tree: project space goes to
                    // its own screen, and anything else pops the back stack.
                    if (this.currentFolder.getFolderId().equals(this.shareRootId)) {
                        if (this.isFromProjectSpace) {
                            AppNavigator.openProjectSpace(this.context);
                            return;
                        } else {
                            this.activity.getSupportFragmentManager().popBackStack();
                            return;
                        }
                    } else if (parseLong >= 0 || parseLong == -3) {
                        FileEntry fileEntry = new FileEntry();
                        fileEntry.fileId = this.currentFolder.getKeyword();
                        fileEntry.displayName = this.currentFolder.getFolderName();
                        // The new model keeps the recursive state of the folder being left, as the
                        // flag "1" or "0".
                        fileEntry.backupFlag = this.currentFolder.isRecursive() ? "1" : "0";
                        this.currentFolder = new FolderBrowseModel(this.activity.apiConfig, fileEntry);
                        this.currentFolder.setPaging(ASUSWebstorage.isFirstRun, 1, ASUSWebstorage.batchSize);
                        this.currentFolder.setSort(FolderBrowseModel.SortField.fromValue(FolderDownloadTask.DEFAULT_SORT_FIELD),
                                FolderBrowseModel.SortOrder.fromValue(FolderDownloadTask.DEFAULT_SORT_ORDER));
                        BrowseAdapter fileListAdapter = this.fileAdapter;
                        if (fileListAdapter != null) {
                            fileListAdapter.setItems(new ArrayList<FileEntry>());
                            this.fileAdapter.notifyDataSetChanged();
                        }
                        if (!this.swipeRefresh.isRefreshing()) {
                            new Handler().postDelayed(this::showRefreshingOnBack, 0L);
                        }
                        parseUploadFolderId(this.currentFolder.getFolderId());
                        // Uses pageLoadCallback, whose cancel keeps the user here instead of
                        // popping the fragment.
                        UploadTaskManager.getInstance().startUploadWithOption(this.context, this.currentFolder, null, true, this.pageLoadCallback);
                        return;
                    } else {
                        return;
                    }
                } catch (Exception unused) {
                    this.activity.getSupportFragmentManager().popBackStack();
                    return;
                }
            }
            return;
        }
    }

    @Override
    protected void onLoadFinished() {
        super.onLoadFinished();
        FolderBrowseModel folderBrowseModel = this.currentFolder;
        // The create-folder dialog is offered only for a non-recursive folder in plain Browse
        // mode.
        if (folderBrowseModel == null || folderBrowseModel.isRecursive()
                || this.currentFolder.getBrowseType() != FolderBrowseModel.BrowseType.Browse) {
            return;
        }
        this.fileActionDialogs.showCreateFolderDialog(this.activity.apiConfig, String.valueOf(this.uploadFolderId), null, this.sortOrder == 1);
    }

    @Override
    protected void onFolderLoaded(FolderBrowseModel folderBrowseModel, String str) {
        super.onFolderLoaded(folderBrowseModel, str);
        Context context = this.context;
        String title = null;
        String message = null;
        DialogInterface.OnClickListener listener = null;
        // Request ids 218 and 219 show a blocking error whose confirm leaves the fragment; all
        // other results return before the dialog line.
        if (folderBrowseModel.getRequestId() == 218) {
            title = context.getString(R.string.dialog_error);
            message = this.context.getString(R.string.cloud_status_218);
            listener = this::onStatus218Confirmed;
        } else if (folderBrowseModel.getRequestId() == 219) {
            title = context.getString(R.string.dialog_error);
            message = this.context.getString(R.string.cloud_status_219);
            listener = this::onStatus219Confirmed;
        } else {
            // On the first page of a Browse load that failed (non-empty message) or returned zero
            // items, the list is hidden and emptied. Later pages keep what is already shown.
            if (folderBrowseModel.getBrowseType() == FolderBrowseModel.BrowseType.Browse && (str.length() > 0
                    || folderBrowseModel.getTotalCount() == 0) && folderBrowseModel.getPage() == 1) {
                this.fileRecyclerView.setVisibility(View.GONE);
                // When no adapter exists yet, an empty one is created and attached instead of
                // clearing, so later updates have an adapter to use.
                if (this.fileAdapter == null) {
                    int viewMode = AppPreferences.getRecyclerViewMode(this.context);
                    this.fileAdapter = new BrowseAdapter(this.context, new ArrayList<FileEntry>(), this.activity.apiConfig, viewMode);
                    this.fileRecyclerView.setAdapter(this.fileAdapter);
                    return;
                }
                this.fileAdapter.setItems(new ArrayList<FileEntry>());
                this.fileAdapter.notifyDataSetChanged();
            }
            return;
        }
        DialogUtils.showAlertDialog(this.context, title, message, listener).setCancelable(false);
    }

    public static SharedFolderFragment newInstance(Bundle bundle) {
        SharedFolderFragment fragment = new SharedFolderFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initSwipeRefresh() {
        this.swipeRefresh = (SwipeRefreshLayout) this.rootView.findViewById(R.id.swipe_refresh_layout);
        this.emptyView = this.rootView.findViewById(R.id.s_browse_empty_msg_block);
        this.emptyView.setVisibility(View.GONE);
        // A pull-to-refresh runs a full reload through onSwipeRefresh.
        this.swipeRefresh.setOnRefreshListener(() -> SharedFolderFragment.this.onSwipeRefresh());
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        // The drawer stays locked while this fragment shows; pageLoadCallback locks it again on
        // each page load.
        activity.setDrawerLocked(true);
        // Unexplained browse type; it is forwarded unchanged to SearchFragment by openSearchPage.
        activity.browseType = 0xfffffdf7;

        // Binds the download service only if no binder exists yet, so downloads started from this
        // screen have a service.
        if (ASUSWebstorage.downloadBinder == null) {
            new DownloadServiceBindTask(context, false).execute(null, null);
        }

        // Arguments must be read and the swipe layout and empty view bound before
        // initTransferTask, which uses all of them.
        readArguments();
        initSwipeRefresh();

        initTransferTask();

        // The recycler view is bound after initTransferTask; the first load's callbacks are
        // expected to arrive after this setup finishes.
        fileRecyclerView = rootView.findViewById(R.id.s_browse_recycler_view);
        initAdapters();

        initFab();

        // These four slots carry upload progress, move or remove start and stop, download status
        // and activity results to this fragment.
        activity.setFileTransferListener(uploadProgressListener);
        activity.setMoveRemoveListener(startStopListener);
        activity.setDlStatusListener(intentSelectionListener);
        activity.setActivityResultListener(activityResultListener);

        // 註冊多種操作的監聽器
        registerActivityListeners();

        // 註冊檔案操作監聽器
        setHeaderListener(completeListener);
        setFolderListener(folderChangeListener);
    }

    /**
     * Each slot runs the method in its lambda below, and the slot names do not describe that
     * action. For example, moveAction moves the selection and searchAction opens the search
     * fragment.
     */
    private void registerActivityListeners() {
        activity.setMultiSelectListener(folderSelectAction);
        activity.setSelectAllListener(selectionCountAction);
        activity.setSortListener(callbackListener);
        activity.setRefreshMenuListener(refreshListener2);
        activity.setMessageClearListener(refreshViewAction);
        activity.setRefreshListener(reloadAction);
        activity.setViewModeListener(menuSelectListener);
        activity.setDownloadListener(dismissListener);
        activity.setSearchListener(searchAction);
        activity.setDownloadAllListener(downloadSelectedAction);
        activity.setCopyListener(shareAction);
        activity.setRefreshListenerFromDrawer(moveAction);
        activity.setRemoveListener(backListener);
    }

    /**
     * These lambdas are field initializers, so they exist before onActivityCreated registers them.
     * Several public ones may also be read by other classes.
     */
    private FolderSelectAction folderSelectAction = this::enterSelectionMode;
    private OnRefreshListener selectionCountAction = () -> updateSelectionCount();
    public CallbackListener callbackListener = () -> onTunnelCheckedAction();
    public RefreshListener2 refreshListener2 = () -> reloadData();
    private RefreshCallback2 refreshViewAction = () -> refreshView();
    private CompleteCallback reloadAction = () -> reloadData();
    public MenuSelectListener menuSelectListener = this::switchViewMode;
    public OnDismissListener dismissListener = () -> onFolderNavigate();
    private ErrorCallback searchAction = () -> openSearchPage();
    private OpenFileAction downloadSelectedAction = () -> onDownloadSelected();
    private NavigationAction shareAction = () -> onShareActionClick();
    private RefreshListener moveAction = () -> onMoveActionClick();
    private BackListener backListener = () -> onSelectionShare();

    private OnCompleteListener completeListener = new OnCompleteListener() {
        @Override
        public void onComplete() {
            // The add menu is rebuilt on each header completion from the bottom_sheet_dialog_items
            // arrays.
            SharedFolderFragment.this.menuItemTitles = SharedFolderFragment.this.context.getResources().getStringArray(R.array.bottom_sheet_dialog_items);
            SharedFolderFragment.this.menuItemIcons = SharedFolderFragment.this.context.getResources().obtainTypedArray(R.array.bottom_sheet_dialog_items_icon);
            SharedFolderFragment.this.otherPopupMenu = SharedFolderFragment.this.createMenuDialog();
            // Action type 0 with no entry position; every override only calls the base handler's
            // add action.
            SharedFolderFragment.this.otherPopupMenu.setMenuListener(new FolderBrowseFragment.ItemActionHandler(0, SharedFolderFragment.this.otherPopupMenu) {
                private BottomSheetMenu menu = getItem();
                private int actionType = getActionType();

                @Override
                public void addFolder(FileEntry fileEntry) {
                    super.addFolder(fileEntry);
                }

                @Override
                public void addVideo(FileEntry fileEntry) {
                    super.addVideo(fileEntry);
                }

                @Override
                public void addFromCamera(FileEntry fileEntry) {
                    super.addFromCamera(fileEntry);
                }

                @Override
                public void addTxt(FileEntry fileEntry) {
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
            SharedFolderFragment.this.otherPopupMenu.showMenuSheetIfHidden();
        }
    };

    /**
     * Reports the initial load and plain reloads. A cancel here leaves the fragment, because there
     * is no folder to fall back to.
     */
    private UploadTaskManager.UploadListener loadCallback = new UploadTaskManager.UploadListener() {
        @Override
        public void onComplete(FolderBrowseModel folder) {
            onFolderChanged(folder, true);
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onProgress(Integer... numArr) {
            // A first progress value of 0 marks the start of a load, and the title is set to the
            // folder's path then.
            if (numArr[0] == 0 && !fileAdapter.isSelectionMode()) {
                activity.getSupportActionBar().setTitle(currentFolder.getParentPath());
            }
        }

        @Override
        public void onStart() {
            // Clears the spinner on start, so the indicator does not stay on for a load that
            // reports no further progress.
            refreshConfig();
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onError(FolderBrowseModel folder, String msg) {
            // Errors go through onFolderLoaded, which shows the 218/219 dialogs or the empty
            // first-page state.
            onFolderLoaded(folder, msg);
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onCancelled() {
            swipeRefresh.setRefreshing(false);
            activity.getSupportFragmentManager().popBackStack();
        }
    };

    /**
     * Used when entering or going back to a folder. Unlike loadCallback, it locks the drawer on
     * progress and stays on the screen when cancelled.
     */
    private UploadTaskManager.UploadListener pageLoadCallback = new UploadTaskManager.UploadListener() {
        @Override
        public void onComplete(FolderBrowseModel folder) {
            onFolderChanged(folder, true);
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onProgress(Integer... numArr) {
            if (numArr[0] == 0) {
                if (!fileAdapter.isSelectionMode()) {
                    activity.getSupportActionBar().setTitle(currentFolder.getParentPath());
                }
                activity.setDrawerLocked(true);
            }
        }

        @Override
        public void onStart() {
            refreshConfig();
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onError(FolderBrowseModel folder, String msg) {
            onFolderLoaded(folder, msg);
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onCancelled() {
            swipeRefresh.setRefreshing(false);
        }
    };

    private UploadProgressListener uploadProgressListener = new UploadProgressListener() {
        // The last percent seen, across all uploads, so the list is redrawn only when the
        // percentage changes.
        int lastPercent = 0;

        @Override
        public void onResultBundle(Bundle data) {
            String fileName;

            // Only results for the folder on screen count: a positive id must equal the current
            // folder id, 0 must match folder "0", and a negative or missing value (-999) is
            // ignored.
            long uploadFolder = data.getLong("UploadFolder", -999L);
            if (uploadFolder > 0) {
                if (currentFolder != null && String.valueOf(uploadFolder).equals(currentFolder.getFolderId())) {
                    // do nothing
                } else {
                    return;
                }
            } else if (uploadFolder == 0) {
                if (currentFolder != null && currentFolder.getFolderId().equals("0")) {
                    // do nothing
                } else {
                    return;
                }
            } else {
                return;
            }

            long row = data.getLong("UploadRow", -999L);
            long fileId = data.getLong("FileId", -999L);
            data.getBoolean("IsSameFile", false);

            // Local placeholder entries carry the negated upload row as their id, so row 12 is
            // matched against fileId "-12". Rows of 0 or less are ignored.
            if (row > 0) {
                row *= -1;
                fileName = String.valueOf(row);
            } else {
                return;
            }

            for (int i = 0; i < fileAdapter.getItems().size(); i++) {
                FileEntry fileEntry = (FileEntry) fileAdapter.getItems().get(i);
                if (fileEntry.fromLocal && fileEntry.fileId.equals(fileName)) {
                    // 如為上傳的檔案，且已上傳完畢，則更新
                    if (fileId > 0) {
                        fileEntry.fileId = String.valueOf(fileId);
                        fileEntry.fromLocal = false;
                        EntryInfoTask entryInfoloader = new EntryInfoTask(context, activity.apiConfig, false, fileId, fileEntry);
                        entryInfoloader.setCallback(new TaskCallback() {
                            @Override
                            public void taskFail(Object result) {

                            }

                            @Override
                            public void taskSuccess(Object result, Object extra) {
                                fileAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void taskOtherProblem(Object errCodeObj, Object serverMessageObj) {

                            }
                        });
                        entryInfoloader.execute(null, null);
                        return;
                    } else {
                        // error
                        if (fileId == -9999L) {
                            fileAdapter.notifyDataSetChanged();
                        }
                    }
                    // Only the first matching placeholder is handled.
                    break;
                }
            }
        }

        @Override
        public void onResultItem(long uploadRecId, String remoteTargetId, int percent) {
            // The key is the negated record id followed by the target id, so record 7 with target
            // "123" gives "-7123".
            String relPath = String.valueOf(-1 * uploadRecId);

            relPath += remoteTargetId;

            Logger.log(true, LOG_TAG, remoteTargetId + ":" + percent + "%", null);

            // With no current upload, only progress of 0 or less is recorded, and positive values
            // are dropped. While an upload runs, every value is recorded.
            if (Uploader.getCurrentUpload() == null) {
                if (percent <= 0)
                    updateUploadProgress(context, uploadRecId,
                            percent, relPath);
                else
                    return;
            } else
                updateUploadProgress(context, uploadRecId,
                        percent, relPath);

            if (percent != lastPercent) {
                fileAdapter.notifyDataSetChanged();
                lastPercent = percent;
            }
        }
    };

    private IntentSelectionListener intentSelectionListener = new IntentSelectionListener() {
        private int lastProgress = 0;

        @Override
        public void onIntentSelected(Intent intent) {
            long dlid = intent.getLongExtra("dlid", -999L);
            int progress = intent.getIntExtra("percent", 0);
            Logger.log(true, LOG_TAG, dlid + ":" + progress, null);

            // Progress for a download not in the task cache is ignored.
            UploadRecord uRec = (UploadRecord) ASUSWebstorage.taskCache.get(String.valueOf(dlid));
            if (uRec == null)
                return;
            fileAdapter.notifyDataSetChanged();

            if (progress != lastProgress) {
                fileAdapter.notifyDataSetChanged();
                lastProgress = progress;
            }
        }

        @Override
        public void onIntentCanceled(Intent intent) {
            long dlid = intent.getLongExtra("dlid", -999L);
            int status = intent.getIntExtra("dlstatus", -1);
            String msg = "";

            // Unknown status codes fall back to the same server-failure message as Fail.
            if (status == DownloadResult.NotEnoughSpace.getCode()) {
                msg = context.getString(R.string.cloud_status_224);
            } else if (status == DownloadResult.Fail.getCode()) {
                msg = context.getString(R.string.dialog_na_server_fail);
            } else if (status == DownloadResult.NoNetwork.getCode()) {
                msg = context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg);
            } else if (status == DownloadResult.NotInDownloadWhiteList.getCode()) {
                msg = getString(R.string.package_not_allow_download_message);
            } else {
                msg = context.getString(R.string.dialog_na_server_fail);
            }

            messageDialog.showMessageWithOk(null, msg, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Confirming removes the offline record for this download id, so the list
                    // stops showing it as offline.
                    OfflineFiles.deleteItem(context, String.valueOf(dlid));
                    fileAdapter.notifyDataSetChanged();
                    messageDialog.dismiss();
                }
            });
            messageDialog.show();
        }
    };

    private StartStopListener startStopListener = new StartStopListener() {
        @Override
        public void onStart() {
            // Moves and removals reload the folder both when they start and when they stop.
            reloadData();
        }

        @Override
        public void onStop() {
            reloadData();
        }
    };

    private FolderChangeListener folderChangeListener = new FolderChangeListener() {
        private void showRefreshing() {
            swipeRefresh.setRefreshing(true);
        }

        @Override
        public void onFolderChanged(FolderBrowseModel folderNode) {
            // Passes the items already shown without forcing a reload, so the load can use the
            // cache and reuse the current list.
            UploadTaskManager.getInstance().startUploadWithOption(context, folderNode, fileAdapter.getItems(), false, loadCallback);
        }

        @Override
        public void onFolderEntered(FolderBrowseModel folderNode) {
            if (fileAdapter != null) {
                // Entering a folder empties the list first and forces a fresh load reported
                // through pageLoadCallback.
                fileAdapter.setItems(new ArrayList<FileEntry>());
                fileAdapter.notifyDataSetChanged();
            }
            if (!swipeRefresh.isRefreshing()) {
                new Handler().postDelayed(() -> showRefreshing(), 0);
            }
            UploadTaskManager.getInstance().startUploadWithOption(context, folderNode, null, true, pageLoadCallback);
        }
    };

    private ActivityResultListener activityResultListener = new ActivityResultListener() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            String result;
            Uri fname;
            final int CHECK_SIZE_FAILED = 1;
            final int CHECK_FILETYPE_FAILED = 2;

            // Request 900 is handled only in selection mode; outside it, a 900 result falls
            // through to the checks below, where no branch matches it.
            if (fileAdapter != null && fileAdapter.isSelectionMode() && requestCode == 900) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle b = data.getExtras();
                    if (b != null) {
                        result = b.getString("currentTargetFolder", null);
                        // The last argument is the source folder; moveTarget is the entry a single
                        // move was started for.
                        NavigateHelper.moveItems(context, activity.apiConfig, fileAdapter, result, true, 900, moveTarget, currentFolder.getFolderId());
                    }
                }
            } else if (fileAdapter != null && requestCode == 901) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle b = data.getExtras();
                    if (b != null) {
                        // Copy targets arrive as separate file and folder id lists plus the target
                        // folder and its owner ids.
                        ArrayList<String> fileIds = b.getStringArrayList("fileIds");
                        ArrayList<String> folderIds = b.getStringArrayList("folderIds");
                        result = b.getString("currentTargetFolder");
                        String projectId = b.getString("provide_user_id");
                        String ownerId = b.getString("owner");
                        // The selection bar is hidden before the copy starts.
                        onVisibilityChanged(true);
                        NavigateHelper.copyItems(context, activity.apiConfig, fileAdapter, fileIds, folderIds, result, true, projectId, ownerId);
                    }
                }
            } else if (fileAdapter != null && requestCode == 899) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle b = data.getExtras();
                    if (b != null) {
                        result = b.getString("currentTargetFolder");
                        NavigateHelper.moveItems(context, activity.apiConfig, fileAdapter, result, true, 899, moveTarget, currentFolder.getFolderId());
                    }
                }
            } else if (resultCode == Activity.RESULT_OK) {
                // 48, 49 and 50 return a chosen save location. Read and write grants are made
                // persistent so the later download can still write there.
                if ((requestCode == 48
                        || requestCode == 49)
                        || requestCode == 50) {
                    fname = data.getData();
                    context.getContentResolver().takePersistableUriPermission(fname, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    UploadRecord uRecord = new UploadRecord();
                    ApiTask downloader;

                    switch (requestCode) {
                        case 48:
                            // Request 48 saves the single entry stored as selectedFile.
                            uRecord.fileId = Long.parseLong(selectedFile.fileId);
                            uRecord.userId = activity.apiConfig.userid;
                            uRecord.homeId = activity.apiConfig.deviceId;
                            uRecord.fileName = selectedFile.displayName;
                            uRecord.fileSize = selectedFile.size;
                            uRecord.fileUploadTime = selectedFile.uploadTime;
                            uRecord.status = 0;
                            // When several flags are set, the later check wins: infected over
                            // privacySuspect over privacyRisk.
                            if (selectedFile.privacyRisk) {
                                uRecord.status = UploadRecord.TYPE_DOWNLOAD;
                            }
                            if (selectedFile.privacySuspect) {
                                uRecord.status = UploadRecord.TYPE_SYNC;
                            }
                            if (selectedFile.infected) {
                                uRecord.status = UploadRecord.TYPE_UPLOAD;
                            }
                            ASUSWebstorage.downloadTreeUri = fname.toString();
                            // Each branch sets a different download type (1, 2 or 3) before
                            // starting, for DownloadService to read.
                            DownloadService.downloadType = 1;
                            downloader = new FolderRemoveTask(context, fname.toString(), uRecord, activity.apiConfig.userid, uRecord.fileName);
                            downloader.execute(null, null);
                            break;
                        case 49:
                            FileEntry[] selFile = new FileEntry[1];
                            selFile[0] = selectedFile;
                            ASUSWebstorage.downloadTreeUri = fname.toString();
                            DownloadService.downloadType = 2;
                            downloader = new FolderDownloadTask(context, 0, activity.apiConfig, selFile, fname.toString());
                            downloader.execute(null, null);
                            break;
                        case 50:
                            FileListResult fileRes = new FileListResult();
                            fileRes.status = 0;
                            // Request 50 saves the files and folders collected in NavigateHelper's
                            // static lists, not the current selection.
                            fileRes.files = NavigateHelper.fileItems;
                            fileRes.folders = NavigateHelper.folderItems;
                            fileRes.path = fname.toString();
                            DownloadService.downloadType = 3;
                            SyncLauncher downloader2 = new SyncLauncher(context, activity.apiConfig, fileRes);
                            downloader2.start();
                            break;
                    }
                } else if (requestCode == 0 ||
                        requestCode == 1 ||
                        requestCode == 2 ||
                        requestCode == 3) {
                    // Requests 0 to 3 return captured or picked media. An "output" extra gives the
                    // URI; otherwise the URI stored when the capture started is used.
                    fname = null;
                    if (data != null && data.getExtras() != null && data.getExtras().getString("output") != null) {
                        Bundle b = data.getExtras();
                        fname = Uri.parse(b.getString("output"));
                    } else {
                        fname = MediaIntentHelper.getPendingUri();
                    }

                    // The media scan runs before the checks, so the file is indexed even if the
                    // upload is refused.
                    MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{fname.toString()}, null, null);
                    String path = MediaIntentHelper.getFileName(activity, fname, requestCode);
                    long fileSize = MediaIntentHelper.getFileSize(activity, fname, requestCode);
                    boolean continueProcess = true;
                    int processError = 0;

                    // Size is checked before type, so a file failing both shows only the size
                    // message.
                    if (isAllowedFileSize(fileSize) == false) {
                        continueProcess = false;
                        processError = CHECK_SIZE_FAILED;
                    } else if (isAllowedFileType(path) == false) {
                        continueProcess = false;
                        processError = CHECK_FILETYPE_FAILED;
                    }

                    if (continueProcess) {
                        uploadFromUri(requestCode, fname);
                    } else {
                        Toast toast;
                        if (processError == CHECK_SIZE_FAILED) {
                            result = context.getString(R.string.dialog_upload_limitation_msg_size, FileSizeUtils.formatFileSize(fileSizeLimit));
                            toast = Toast.makeText(context, result, Toast.LENGTH_LONG);
                            toast.show();
                        } else if (processError == CHECK_FILETYPE_FAILED) {
                            result = context.getString(R.string.dialog_upload_limitation_msg_filetype);
                            toast = Toast.makeText(context, result, Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                } else if (requestCode == 8) {
                    if (data.getClipData() != null) {
                        Toast toast;
                        ClipData clipData = data.getClipData();
                        boolean checkSize = true;
                        boolean checkFlag = false;
                        int processError = 0;
                        String msg;

                        // The loop stops at the first item that fails; no item is uploaded unless
                        // every item passes.
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            fname = clipData.getItemAt(i).getUri();
                            long fileSize = MediaIntentHelper.getFileSize(activity, fname, requestCode);
                            if (isAllowedFileSize(fileSize) == false) {
                                checkSize = false;
                                processError = CHECK_SIZE_FAILED;
                                break;
                            }

                            String path = MediaIntentHelper.getFileName(activity, fname, requestCode);
                            if (isAllowedFileType(path) == false) {
                                checkFlag = false;
                                processError = CHECK_FILETYPE_FAILED;
                                break;
                            }
                        }
                        if (checkSize == false && processError == CHECK_SIZE_FAILED) {
                            // A multi-file size failure shows a dialog, while a type failure shows
                            // a toast.
                            msg = String.format(context.getString(R.string.multfile_size_exceed),
                                    FileSizeUtils.formatFileSize(fileSizeLimit));
                            DialogUtils.showMessageDialog(context, null, msg);
                            return;
                        }
                        if (checkFlag == false && processError == CHECK_FILETYPE_FAILED) {
                            msg = context.getString(R.string.dialog_upload_limitation_msg_filetype);
                            toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
                            toast.show();
                            return;
                        }
                        handleIncomingUris(data);
                    } else if (data.getData() != null) {
                        fname = data.getData();
                        Toast toast;
                        String msg;

                        long fileSize = MediaIntentHelper.getFileSize(activity, fname, requestCode);
                        if (isAllowedFileSize(fileSize) == false) {
                            msg = context.getString(R.string.dialog_upload_limitation_msg_size, FileSizeUtils.formatFileSize(fileSizeLimit));
                            toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
                            toast.show();
                            return;
                        }

                        String path = MediaIntentHelper.getFileName(activity, fname, requestCode);
                        if (isAllowedFileType(path) == false) {
                            msg = context.getString(R.string.dialog_upload_limitation_msg_filetype);
                            toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
                            toast.show();
                            return;
                        }
                        handleIncomingUris(data);
                    }
                }
            }
        }
    };

    /**
     * Registered in the activity's remove slot; with items selected it calls enterSelectionMode
     * again.
     */
    private void onSelectionShare() {
        if (fileAdapter != null && fileAdapter.isSelectionMode()) {
            // 僅有選擇檔案，才進入
            if (fileAdapter.getSelectedCount() > 0) {
                enterSelectionMode();
            }
        }
    }

    private void updateSelectionCount() {
        // FOR 選擇所有項目, 顯示項目數量
        fileAdapter.toggleSelectAll();
        activity.selectedCount = fileAdapter.getSelectedCount();
        activity.getSupportActionBar().setTitle(String.format(context.getString(R.string.select_file_result), String.valueOf(fileAdapter.getSelectedCount())));
        activity.supportInvalidateOptionsMenu();
    }

    private void onTunnelCheckedAction() {
        // The sort dialog needs a loaded folder and a network connection; otherwise a
        // disconnection toast is shown.
        if (currentFolder == null || !ASUSWebstorage.isNetworkAvailable()) {
            Toast.makeText(context, context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg), Toast.LENGTH_SHORT).show();
            return;
        }
        showSortDialog();
    }

    private void refreshView() {
        refreshFolderView(false);
    }

    private void onFolderNavigate() {
        // Back press closes selection mode first; only outside it does it climb to the parent
        // folder.
        if (fileAdapter != null && fileAdapter.isSelectionMode()) {
            onVisibilityChanged(false);
        } else {
            onPopupClick(null);
        }
    }

    private void openSearchPage() {
        // Search cannot be opened during an upload; the call is ignored.
        if (!UploadTaskManager.getInstance().isUploading) {
            Bundle bundle = new Bundle();
            bundle.putInt("org_browse_type", activity.browseType);
            bundle.putInt("share_type", shareType);
            // The ancestor ids and share root let the search page stay inside this shared tree.
            bundle.putStringArrayList("ancestor_ids", currentFolder.getFolderIds());
            bundle.putString("share_root_id", shareRootId);
            bundle.putBoolean("isFromProjectSpace", isFromProjectSpace);

            SearchFragment fragmentSearch = SearchFragment.newInstance(bundle);
            ((FragmentActivity) this.context).getSupportFragmentManager().beginTransaction().replace(R.id.mainFragment, fragmentSearch).commit();
        }
    }

    private void onDownloadSelected() {
        // 檢查權限再執行下載
        if (fileAdapter != null && fileAdapter.isSelectionMode()) {
            // Permission is asked for only when something is selected. Denial offers a link to app
            // settings, and a grant downloads the selection.
            if (fileAdapter.getSelectedCount() > 0) {
                String[] permissions = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE};
                permissionRequester = new PermissionRequester(this, permissions, new PermissionRequester.PermissionCallback() {
                    @Override
                    public void onDenied(String[] permissions) {
                        SnackbarHelper.showSnackbarWithAction(context, rootView, R.string.storage_access_required_download, R.string.tab_seeting_butt, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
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
        }
    }

    private void showRefreshingOnLoad() {
        this.swipeRefresh.setRefreshing(true);
    }

    private void onSwipeRefresh() {
        // The spinner is turned on before reloadData, which also turns it on if it is not already
        // on.
        this.swipeRefresh.setRefreshing(true);
        reloadData();
    }
}
