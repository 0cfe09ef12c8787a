/*
 * Base fragment for the folder browse pages. It owns the RecyclerView, its BrowseAdapter and the
 * list and grid decorations, and it turns taps, long presses and sheet actions into navigation,
 * selection, upload queue changes and new uploads. initAdapters attaches itemClickListener and
 * selectableChecker to the adapter. Entering a subfolder builds a new FolderBrowseModel and hands
 * it to the FolderChangeListener, which must be set before any folder is opened or any page
 * requested. File taps pass through a storage permission request into FileOpenPermissionCallback.
 * reloadData, onFolderLoaded, onLoadFinished, onSortChanged and onFolderChanged are empty here and
 * act as hooks.
 */
package com.zallenor.asuswebstorage.view.folder;

import android.Manifest;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.callback.TaskCallback;
import com.zallenor.asuswebstorage.data.records.AccountSettings;
import com.zallenor.asuswebstorage.database.OfflineFiles;
import com.zallenor.asuswebstorage.database.UploadQueueManager2;
import com.zallenor.asuswebstorage.model.FileActionDialogs;
import com.zallenor.asuswebstorage.model.FolderBrowseModel;
import com.zallenor.asuswebstorage.model.MenuEntry;
import com.zallenor.asuswebstorage.model.OfflineFileItem;
import com.zallenor.asuswebstorage.filebrowser.LoginHelper;
import com.zallenor.asuswebstorage.fileentry.ShareStatus;
import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.task.StoreItemTask;
import com.zallenor.asuswebstorage.upload.OfflineDownloadManager;
import com.zallenor.asuswebstorage.upload.Uploader;
import com.zallenor.asuswebstorage.utility.AnalyticsUtil;
import com.zallenor.asuswebstorage.utility.AppNavigator;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.DateFormats;
import com.zallenor.asuswebstorage.utility.FileTypeHelper;
import com.zallenor.asuswebstorage.utility.Logger;
import com.zallenor.asuswebstorage.utility.MediaIntentHelper;
import com.zallenor.asuswebstorage.utility.PermissionRequester;
import com.zallenor.asuswebstorage.utility.ScreenUtils;
import com.zallenor.asuswebstorage.view.FileMenuBuilder;
import com.zallenor.asuswebstorage.view.OnCompleteListener;
import com.zallenor.asuswebstorage.view.UploadTaskManager;
import com.zallenor.asuswebstorage.view.capture.UploadAudioActivity;
import com.zallenor.asuswebstorage.view.capture.UploadNoteActivity;
import com.zallenor.asuswebstorage.view.component.BottomSheetMenu;
import com.zallenor.asuswebstorage.view.component.DialogUtils;
import com.zallenor.asuswebstorage.view.component.FileItemActions;
import com.zallenor.asuswebstorage.view.component.SnackbarHelper;
import com.zallenor.asuswebstorage.view.navigate.BrowseAdapter;
import com.zallenor.asuswebstorage.view.navigate.DividerItemDecoration;
import com.zallenor.asuswebstorage.view.navigate.GridSpacingItemDecoration;
import com.zallenor.asuswebstorage.view.navigate.NavigateHelper;
import com.zallenor.asuswebstorage.view.navigate.selection.SelectionRunner;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import com.zallenor.asuswebstorage.utility.LinkUtils;
import com.zallenor.asuswebstorage.data.records.UploadItem;
import com.zallenor.asuswebstorage.database.SettingRepository;

public class FolderBrowseFragment extends BaseActivityHolder
{
    public static final String TAG = FolderBrowseFragment.class.getSimpleName();
    /**
     * Filled in by showEmptyView. While it is null, showEmptyView and updateImageSize do nothing.
     */
    protected View emptyView;
    /**
     * Inflated once in onCreateView and returned again afterwards. Snackbars from the permission
     * callbacks and the FAB lookup use it.
     */
    protected View rootView;
    /**
     * Turned off when selection mode starts and on again when it ends, both times from a runnable
     * posted with zero delay.
     */
    protected SwipeRefreshLayout swipeRefresh;
    protected ListView listView;
    /**
     * Browse 用
     */
    protected RecyclerView fileRecyclerView;
    /**
     * Created empty in initAdapters. The item handlers index into its items by adapter position,
     * and FileOpenPermissionCallback reads it too.
     */
    public BrowseAdapter fileAdapter;
    /**
     * Item bottom sheet. While its page sheet is showing, item taps are ignored; onPause hides it,
     * and copyLink, offline and preview act through it.
     */
    protected BottomSheetMenu itemPopupMenu;
    /**
     * Menu sheet behind the add and office-file actions of ItemActionHandler. Each of those
     * actions hides it before starting, and onPause hides it as well.
     */
    protected BottomSheetMenu otherPopupMenu;
    /**
     * Divider decoration used while the list is in mode 1.
     */
    protected DividerItemDecoration listDecoration;
    /**
     * Grid spacing decoration for the current orientation. updateLayoutManager replaces it with a
     * new one on rotation in grid mode.
     */
    protected GridSpacingItemDecoration gridDecoration;
    /**
     * Set by showEmptyView only when it receives a resource id other than -1. updateImageSize
     * resizes it by orientation.
     */
    protected ImageView placeholderImage;
    /**
     * Model of the folder on screen. It is replaced when a subfolder is entered and moved forward
     * by the SelectableCheckers. When it is null, the options menu falls back to
     * sort_refresh_menu, the FAB rules skip it, and the add actions refuse with a toast.
     */
    public FolderBrowseModel currentFolder;
    public FileEntry selectedItem;
    /**
     * folder upload 用
     */
    protected long uploadFolderId = 0L;
    /**
     * Passed unchanged into every UploadItem and office-file creation made here. This class never
     * changes it from 0.
     */
    protected int uploadCategory = 0;
    /**
     * Cached view mode. A value of 0 means it has not yet been read from preferences; see
     * getViewMode.
     */
    private int viewMode = 0;
    /**
     * Set by the SelectableCheckers when they ask for the next page, so a second request is held
     * back while it is true. It also stops taps from toggling selection.
     */
    protected boolean isBusy = false;
    protected boolean isLoading;
    protected boolean isRefreshing;
    protected boolean isSelectionBusy;
    /**
     * Filled by prepareItemMenu from the folder or file arrays. createPopupMenu and
     * createMenuDialog read the titles and menuItemIcons by the same index, so prepareItemMenu
     * must run first.
     */
    protected String[] menuItemTitles;
    protected TypedArray menuItemIcons;
    /**
     * Set through setHeaderListener. The FAB click calls it directly, so it must be set before the
     * FAB from initFab can be tapped.
     */
    private OnCompleteListener fabListener;
    /**
     * Starts at -1, so the first configuration change always counts as an orientation change and
     * resizes the placeholder image.
     */
    private int lastOrientation = -1;
    /**
     * Adapter callbacks for taps and long presses, and for the row buttons on offline entries and
     * queued uploads.
     */
    public BrowseAdapter.ItemActionListener itemClickListener = new BrowseAdapter.ItemActionListener()
    {
        // Vibrates for 30 ms. onItemLongClick calls it from a new thread.
        private void vibrate()
        {
            Vibrator vb = (Vibrator)FolderBrowseFragment.this.context.getSystemService(Context.VIBRATOR_SERVICE);
            vb.vibrate(30L);
        }

        @Override
        public void onItemClick(final int position, View view) {
            // A tap is ignored while the item sheet is open.
            if ((itemPopupMenu != null) && (itemPopupMenu.isPageSheetShowing())) {
                return;
            }

            if ((fileAdapter != null) && (fileAdapter.getItems() != null))
            {
                // In selection mode a tap toggles the row instead of opening it; hidden rows
                // cannot be toggled. The action bar title then shows the count and the options
                // menu is rebuilt. While isBusy is set the tap falls through to openItem, which
                // does nothing in selection mode.
                if (fileAdapter.isSelectionMode() && !isBusy)
                {
                    if (!((FileEntry) fileAdapter.getItems().get(position)).hidden) {
                        fileAdapter.toggleSelection(position);
                        activity.selectedCount = fileAdapter.getSelectedCount();
                        ((BaseDrawerActivity)context).getSupportActionBar().setTitle(
                                String.format(
                                        context.getString(R.string.select_file_result),
                                        String.valueOf(fileAdapter.getSelectedCount())));
                        activity.supportInvalidateOptionsMenu();
                    }
                    return;
                }
                // Outside selection mode the tap opens the entry (see openItem).
                openItem(position);
            }
        }

        /**
         * 離線檔案取消
         * @param path
         */
        @Override
        public void onPathAction(final String path) {
            // The toast is shown, then the offline record for path is deleted and the list redrawn
            // so the row loses its offline state.
            Toast.makeText(context, context.getString(R.string.brireria_offline_cancel), Toast.LENGTH_SHORT).show();
            OfflineFiles.deleteItem(context, path);
            fileAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemAction(int index)
        {
            // Ignored when the list is empty. In selection mode it toggles the row like a tap.
            // Otherwise it only loads the folder or file menu arrays through prepareItemMenu and
            // shows no sheet.
            if ((FolderBrowseFragment.this.fileAdapter != null) && (FolderBrowseFragment.this.fileAdapter.getItems() != null) && (FolderBrowseFragment.this.fileAdapter
                    .getItems().size() > 0)) {
                if (FolderBrowseFragment.this.fileAdapter.isSelectionMode())
                {
                    FolderBrowseFragment.this.fileAdapter.toggleSelection(index);
                    FolderBrowseFragment.this.activity.selectedCount = FolderBrowseFragment.this.fileAdapter.getSelectedCount();
                    ((BaseDrawerActivity)FolderBrowseFragment.this.context).getSupportActionBar().setTitle(
                            String.format(FolderBrowseFragment.this.context.getString(R.string.select_file_result),
                                    String.valueOf(FolderBrowseFragment.this.fileAdapter.getSelectedCount())));
                    FolderBrowseFragment.this.activity.supportInvalidateOptionsMenu();
                } else {
                    FolderBrowseFragment.this.prepareItemMenu(index);
                }
            }
        }

        @Override
        public void onItemDelete(int index) {
            // Nothing is done while UploadTaskManager reports an upload in progress.
            if (UploadTaskManager.getInstance().isUploading) return;
            FileEntry item = (FileEntry) fileAdapter.getItems().get(index);
            // Queued uploads appear in the list with a negated id: the entry's fileId times -1 is
            // the queue row id. For example, fileId "-7" looks up row 7. fileId must parse as a
            // long.
            long itemId = Long.parseLong(item.fileId) * -1L;
            UploadItem upItem = UploadQueueManager2.getItemById(context, itemId);
            // Rows that are not found, or whose uploadStatus is 0, are left alone.
            if (upItem == null || upItem.uploadStatus == 0) return;
            // The stored transfer type and file id are written back unchanged; only the status moves to -1.
            UploadQueueManager2.updateItemStatus(context, upItem.index, -1,
                    upItem.uploadFileName, upItem.uploadTime);
            // pendingTasks is reloaded after the status change so it matches the stored queue.
            ASUSWebstorage.pendingTasks = UploadQueueManager2.getUploadQueue(context, activity.apiConfig.userid, activity.apiConfig.deviceId);
            // No active upload: pick the top queued item and wake the upload thread.
            if (Uploader.getCurrentUpload() == null) {
                // With no current upload, getTopItem picks the next queued row for this user and
                // device, taking the Wi-Fi limit setting into account. A null result leaves the
                // current upload unset.
                UploadItem uploadItem = UploadQueueManager2.getTopItem(context.getApplicationContext(),
                        activity.apiConfig.userid, activity.apiConfig.deviceId, AppPreferences.isWifiLimitActive(context));
                if (uploadItem != null) {
                    Uploader.setCurrentUpload(uploadItem);
                }

                // notify on uploadLock must happen while holding it. When uploads are suspended,
                // nothing is woken or restarted.
                synchronized(ASUSWebstorage.uploadLock) {
                    if (!ASUSWebstorage.isUploadSuspended) {
                        ASUSWebstorage.uploadLock.notify();
                        Uploader.setUploading(false);
                        Uploader.startUpload(context, true);
                    }
                }
            }

            // Redrawn so the row shows its changed status.
            fileAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRemove(int index) {
            if (UploadTaskManager.getInstance().isUploading) return;
            FileEntry item = (FileEntry) fileAdapter.getItems().get(index);
            long itemId = Long.parseLong(item.fileId) * -1L;
            UploadItem upItem = UploadQueueManager2.getItemById(context, itemId);
            if (upItem == null || upItem.uploadStatus == 0) return;
            // The queue row is deleted first, then the entry is removed from the adapter list by
            // the same index.
            UploadQueueManager2.removeItemById(context, upItem.index);
            fileAdapter.getItems().remove(index);
            fileAdapter.notifyDataSetChanged();
            // Only when the removed row is the upload in progress is that upload paused. The
            // upload thread is then woken and restarted, unless uploads are suspended.
            if (Uploader.getCurrentUpload() != null && upItem.index == Uploader.getCurrentUpload().index) {
                Uploader.pauseUpload(context);
                synchronized(ASUSWebstorage.uploadLock) {
                    if (!ASUSWebstorage.isUploadSuspended) {
                        ASUSWebstorage.uploadLock.notify();
                        Uploader.setUploading(false);
                        Uploader.startUpload(context, true);
                    }
                }
            }
        }

        @Override
        public boolean onItemLongClick(final int position, View view)
        {
            // A long press needs a current folder and network. Without them a toast appears, and
            // the press is still reported as handled.
            if ((currentFolder != null) && (ASUSWebstorage.isNetworkAvailable())) {
                // vibrate
                Thread vibrationThread = new Thread(() -> {
                    vibrate();
                });
                vibrationThread.start();

                return onItemLongPressed(position);
            }
            Toast.makeText(
                    context,
                    context.getString(R.string.error_msg_folder_open),
                    Toast.LENGTH_LONG).show();

            return true;
        }

        @Override
        public void onItemRefresh(int index) {
            // Same guards as onItemDelete. The row's transfer ids and offset are cleared first, so
            // the upload starts again from offset 0, and only then is its status set to -1.
            if (UploadTaskManager.getInstance().isUploading) return;
            FileEntry item = (FileEntry) fileAdapter.getItems().get(index);
            long itemId = Long.parseLong(item.fileId) * -1L;
            UploadItem upItem = UploadQueueManager2.getItemById(context, itemId);
            if (upItem == null || upItem.uploadStatus == 0) return;
            // reset upload id and offset
            UploadQueueManager2.updateTransIdAndOffset(context, upItem.index, "", 0L, "");
            UploadQueueManager2.updateItemStatus(context, upItem.index, -1,
                    upItem.uploadFileName, upItem.uploadTime);
            ASUSWebstorage.pendingTasks = UploadQueueManager2.getUploadQueue(context, activity.apiConfig.userid, activity.apiConfig.deviceId);
            // Unlike onItemDelete, no top item is chosen before the upload thread is woken.
            if (Uploader.getCurrentUpload() == null) {
                synchronized(ASUSWebstorage.uploadLock) {
                    if (!ASUSWebstorage.isUploadSuspended) {
                        ASUSWebstorage.uploadLock.notify();
                        Uploader.setUploading(false);
                        Uploader.startUpload(context, true);
                    }
                }
            }

            fileAdapter.notifyDataSetChanged();
        }

        @Override
        public void onNameAction(final String path)
        {
            // Re-syncs an offline entry: downloadStatus is reset to 0, the stored record deleted,
            // then the entry saved again and the offline downloads started. findById must return
            // an entry, since its field is written right away.
            OfflineFileItem offlineEntry = OfflineFiles.findById(context, path);
            offlineEntry.downloadStatus = 0;
            OfflineFiles.deleteItem(context, path);
            OfflineDownloadManager.getInstance().persistItem(offlineEntry);
            OfflineDownloadManager.getInstance().startDownloads();
            fileAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemChanged(int index) {
            // Same guards as the other row actions. The row's status becomes -2, pendingTasks is
            // reloaded, and the uploader is paused whether or not this row is the one in progress.
            if (UploadTaskManager.getInstance().isUploading) return;
            FileEntry item = (FileEntry) fileAdapter.getItems().get(index);
            long itemId = Long.parseLong(item.fileId) * -1L;
            UploadItem upItem = UploadQueueManager2.getItemById(context, itemId);
            if (upItem == null || upItem.uploadStatus == 0) return;
            UploadQueueManager2.updateItemStatus(context, upItem.index, -2,
                    upItem.uploadFileName, upItem.uploadTime);
            ASUSWebstorage.pendingTasks = UploadQueueManager2.getUploadQueue(context, activity.apiConfig.userid, activity.apiConfig.deviceId);
            // Pause
            Uploader.pauseUpload(context);

            fileAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Adapter hook that requests the next page by page number. Every path returns false.
     */
    public BrowseAdapter.SelectableChecker selectableChecker = new BrowseAdapter.SelectableChecker()
    {
        @Override
        public boolean isSelectable()
        {
            // isBusy stops a second request until something clears it. The page number goes up by
            // one (page 2 becomes page 3, with batchSize entries per page). The saved sort is
            // applied only when accountSettings exists, and the folder listener then loads the
            // page.
            if (!FolderBrowseFragment.this.isBusy) {
                FolderBrowseFragment.this.isBusy = true;
                FolderBrowseFragment.this.currentFolder.setPaging(ASUSWebstorage.isFirstRun, FolderBrowseFragment.this.currentFolder.getPage() + 1, ASUSWebstorage.batchSize);
                if (FolderBrowseFragment.this.accountSettings != null) {
                    FolderBrowseFragment.this.currentFolder.setSort(FolderBrowseModel.SortField.fromValue(FolderBrowseFragment.this.accountSettings.browseSort), FolderBrowseModel.SortOrder.fromValue(FolderBrowseFragment.this.accountSettings.browseSortByDesc));
                }
                FolderBrowseFragment.this.folderListener.onFolderChanged(FolderBrowseFragment.this.currentFolder);
            }
            return false;
        }
    };
    /**
     * Offset-based variant of selectableChecker. The offset grows by batchSize; for example,
     * offset 0 with batchSize 50 asks for offset 50. Here accountSettings must be non-null when it
     * runs, because its sort fields are read directly.
     */
    BrowseAdapter.SelectableChecker changeListener = new BrowseAdapter.SelectableChecker()
    {
        @Override
        public boolean isSelectable()
        {
            if (!FolderBrowseFragment.this.isBusy) {
                FolderBrowseFragment.this.isBusy = true;
                FolderBrowseFragment.this.currentFolder.setPagingOffset(ASUSWebstorage.isFirstRun, FolderBrowseFragment.this
                        .currentFolder.getOffset() + ASUSWebstorage.batchSize, ASUSWebstorage.batchSize);
                FolderBrowseFragment.this.currentFolder.setSort(FolderBrowseModel.SortField.fromValue(
                        FolderBrowseFragment.this.accountSettings.browseSort), FolderBrowseModel.SortOrder.fromValue(FolderBrowseFragment.this.accountSettings.browseSortByDesc));
                FolderBrowseFragment.this.folderListener.onFolderChanged(FolderBrowseFragment.this.currentFolder);
            }
            return false;
        }
    };
    /**
     * Receives page requests and entered folders. It must be set through setFolderListener before
     * a folder is opened or a page requested.
     */
    private FolderChangeListener folderListener = null;

    /**
     * Compares the stored server version with version using isVersionGreater. The popup menus use
     * the result to choose between the two ShareStatus constructors.
     */
    private boolean isVersionAtLeast(String version)
    {
        String serverVersion = AppPreferences.getServerVersion(FolderBrowseFragment.this.context);
        return ASUSWebstorage.isVersionGreater(serverVersion, version);
    }

    /**
     * Every browse page has the options menu of BaseDrawerActivity. The subclasses use rootView and
     * activity in their onCreate, so their own onCreateView makes both here, once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        onCreateView(getLayoutInflater(), null, savedInstanceState);
    }

    /** Search, view mode, and sort and refresh; multi-select too in a folder that can be changed. */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so repeated rebuilds through supportInvalidateOptionsMenu do
        // not stack items.
        menu.clear();
        inflater.inflate(R.menu.search_menu, menu);
        inflater.inflate(R.menu.view_mode_menu, menu);
        // A null current folder also selects sort_refresh_menu.
        inflater.inflate(currentFolder == null || currentFolder.isRecursive() || currentFolder.isReadOnly()
                || activity.multiSelectMode ? R.menu.sort_refresh_menu : R.menu.folder_menu, menu);
    }

    /**
     * The root view is inflated only once and returned again on later calls, keeping its children.
     * context and activity are reset from getActivity() every time; the cast needs a BaseDrawerActivity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_main_browse_page, container, false);
        }
        context = getActivity();
        activity = (BaseDrawerActivity)getActivity();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle bn) {
        super.onActivityCreated(bn);
    }

    /**
     * Walks the selection and stops at the first entry that is privacy-flagged, infected or a
     * folder. If none is found, the collected file ids go to startFolderSelectForMove with an
     * empty folder list. A privacy flag shows risk_cannot_move under the share title. Otherwise
     * the warning title shows virus_cannot_move for an infected entry or copy_item_folder for a
     * folder.
     */
    protected void shareSelectedItems()
    {
        ArrayList<String> fileItems = new ArrayList<>();
        ArrayList<String> folderItems = new ArrayList<>();
        boolean isFolder = false;
        boolean isRisk_checked = false;
        boolean isVirus_checked = false;
        // The first flagged entry decides the outcome. For example, a file, then a folder, then a
        // risky file reports only the folder.
        for (int i = 0; i < this.fileAdapter.getSelectedItems().size(); i++)
        {
            FileEntry item = (FileEntry)this.fileAdapter.getSelectedItems().valueAt(i);
            if ((item.privacyRisk) || (item.privacySuspect)) {
                isRisk_checked = true;
                break;
            }
            if (item.infected) {
                isVirus_checked = true;
                break;
            }
            if (item.entryType == FileEntry.EntryType.File) {
                fileItems.add(item.fileId);
            } else if (item.entryType == FileEntry.EntryType.Folder) {
                isFolder = true;
                break;
            }
        }
        if ((!isFolder) && (!isRisk_checked) && (!isVirus_checked)) {
            NavigateHelper.startFolderSelectForMove(this.context, this.activity.apiConfig, fileItems, folderItems, this.currentFolder.getParentPath(), -1, -1, this.currentFolder.isReadOnly());
        }
        else if (isRisk_checked)
        {
            DialogUtils.showNamedButtonDialog(this.context, this.context.getString(R.string.home_share), this.context.getString(R.string.risk_cannot_move), this.context.getString(R.string.Btn_confirm), null);
        }
        else
        {
            DialogUtils.showNamedButtonDialog(this.context, this.context.getString(R.string.dialog_warning), this.context.getString(isVirus_checked ? R.string.virus_cannot_move : R.string.copy_item_folder), this.context.getString(R.string.Btn_confirm), null);
        }
    }

    /**
     * The download is blocked only when apiConfig.blockPrivacyRiskDownload is 1. The first flagged
     * entry sets risk to 1 for privacyRisk, 2 for privacySuspect alone, or 3 for infected. If risk
     * stays -1, NavigateHelper.openFiles receives every selected entry.
     */
    protected void downloadSelectedItems()
    {
        ArrayList<FileEntry> items = new ArrayList<>();

        int risk = -1;
        for (int i = 0; i < this.fileAdapter.getSelectedItems().size(); i++) {
            items.add((FileEntry) this.fileAdapter.getSelectedItems().valueAt(i));
        }

        for (int i = 0; i < items.size(); i++) {
            FileEntry item = items.get(i);
            if ((item.privacyRisk || item.privacySuspect) && (this.activity.apiConfig.blockPrivacyRiskDownload == 1)) {
                risk = item.privacyRisk ? 1 : 2;
                break;
            }
            if ((item.infected) && (this.activity.apiConfig.blockPrivacyRiskDownload == 1)) {
                risk = 3;
                break;
            }
        }

        // Risk 1 or 2 fills the matching privacy message, and risk 3 the infected message. Both
        // then reach the shared show call, while the allowed path returns before it.
        if ((risk > 0) && (risk < 3))
        {
            alertDialogHelper.showMessageWithButton(context.getString(R.string.file_long_click_download_to),
                    context.getString(risk == 1 ? R.string.omniprotect_a_sensitive_nodownload
                            : R.string.omniprotect_a_doubts_nodownload),
                    context.getString(R.string.Btn_confirm));
        }
        else
        {
            if (risk != 3)
            {
                NavigateHelper.openFiles(this.context, this.activity.apiConfig, items);
                return;
            }
            alertDialogHelper.showMessageWithButton(context.getString(R.string.file_long_click_download_to),
                    context.getString(R.string.data_infected_download_deny),
                    context.getString(R.string.Btn_confirm));
        }
        alertDialogHelper.show();
    }

    /**
     * Move or Copy selected items to other location
     */
    protected void moveSelectedItems()
    {
        // Folder ids are gathered for selectTargetFolder, and folderItems stays null when no
        // folder is selected. The scan stops at the first privacy-flagged or infected entry, which
        // shows a dialog instead of opening the picker.
        boolean isRisk_checked = false;
        boolean isVirus_checked = false;
        ArrayList<String> folderItems = null;

        for (int i = 0; i < this.fileAdapter.getSelectedItems().size(); i++) {
            FileEntry item = (FileEntry)this.fileAdapter.getSelectedItems().valueAt(i);
            if ((item.privacyRisk) || (item.privacySuspect)) {
                isRisk_checked = true;
                break;
            }
            if (item.infected) {
                isVirus_checked = true;
                break;
            }

            if (item.entryType == FileEntry.EntryType.Folder) {
                if (folderItems == null) {
                    folderItems = new ArrayList<>();
                }
                folderItems.add(item.fileId);
            }
        }

        if ((!isVirus_checked) && (!isRisk_checked)) {
            NavigateHelper.selectTargetFolder(this.context, this.activity.apiConfig, folderItems, 900);
        } else {
            DialogUtils.showNamedButtonDialog(this.context, this.context.getString(R.string.home_share), this.context.getString(isRisk_checked ? R.string.risk_cannot_move : R.string.virus_cannot_move), this.context.getString(R.string.Btn_confirm), null);
        }
    }

    /**
     * Delete selected items
     */
    protected void deleteSelectedItems()
    {
        // Counts the non-null selected entries for the confirmation text; three selected entries
        // put 3 into popup_msg_confirm_muti_delete. On confirm, the dialog closes, a
        // SelectionRunner works through the adapter's selection, and reloadData runs after it
        // finishes.
        int itemCount = 0;
        for (int i = 0; i < this.fileAdapter.getSelectedItems().size(); i++) {
            FileEntry item = (FileEntry)this.fileAdapter.getSelectedItems().valueAt(i);
            if (item != null) {
                itemCount++;
            }
        }
        this.alertDialogHelper.showConfirm(String.format(
                this.context.getString(R.string.popup_msg_confirm_muti_delete),
                String.valueOf(itemCount)),
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        FolderBrowseFragment.this.alertDialogHelper.dismiss();
                        new SelectionRunner(FolderBrowseFragment.this.context, FolderBrowseFragment.this.activity.apiConfig,
                                FolderBrowseFragment.this.fileAdapter) {
                            @Override
                            public void onFinished() {
                                super.onFinished();
                                FolderBrowseFragment.this.reloadData();
                            }
                        }.startTasks();
                    }
                });
        this.alertDialogHelper.show();
    }

    protected void enterSelectionMode() {
        // Needs a non-empty list, a current folder and network; otherwise a toast appears or
        // nothing happens. The title shows select_file while nothing is selected, and the selected
        // count after that.
        if ((fileAdapter != null) && (fileAdapter.getItems() != null) && (fileAdapter.getItems().size() > 0)) {
            if ((currentFolder != null) && (ASUSWebstorage.isNetworkAvailable())) {
                if (fileAdapter.getSelectedCount() == 0) {
                    activity.getSupportActionBar().setTitle(context
                            .getString(R.string.select_file));
                } else {
                    activity.getSupportActionBar().setTitle(
                            String.format(
                                    context.getString(R.string.select_file_result),
                                    String.valueOf(fileAdapter.getSelectedCount())));
                }

                activity.multiSelectMode = true;
                activity.supportInvalidateOptionsMenu();
                activity.updateNavigationIcon(0);
                // The zero-delay post runs the disable after the current message is handled, and
                // pull-to-refresh stays off for the whole selection.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run() {
                        FolderBrowseFragment.this.swipeRefresh.setEnabled(false);
                    }
                }, 0L);

                // Reloads the adapter in selection mode with the scroll position kept, then
                // updates the FAB.
                refreshFolderView(true);
            } else {
                Toast.makeText(
                        context,
                        context.getString(R.string.error_msg_folder_open),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    protected void openItem(int position) {
        // Position -1, a position past the list, a missing adapter and selection mode all return
        // without opening. The keyboard is hidden before the range check.
        if (position == -1) {
            return;
        }
        activity.hideKeyBoard();
        if ((fileAdapter == null)
                || (fileAdapter.getItems() == null)
                || (position >= fileAdapter.getItems().size())
                || (fileAdapter.isSelectionMode())) {
            return;
        }

        FileEntry item = (FileEntry) fileAdapter.getItems().get(position);

        // The entry's revision and hash are passed as the owner and other permission codes to
        // ShareStatus.
        String ownerCode = item.revision;
        String otherCode = item.hash;
        // Under browse type -521, access is checked against the root's permission codes rather than
        // the item's own.
        if (activity.browseType == -521) {
            ownerCode = activity.rootPermission.revision;
            otherCode = activity.rootPermission.hash;
            String privilege = activity.rootPermission.shareLink;
        }

        ShareStatus ps = new ShareStatus(context, activity.apiConfig.userid, item.contributor, item.ownerId, ownerCode, otherCode);
        // Entries whose ShareStatus is not writable are not opened, folders included.
        if (!ps.writable) {
            Toast.makeText(context.getApplicationContext(), R.string.access_file_permission_denied, Toast.LENGTH_LONG).show();
            return;
        }

        if ((item.entryType == FileEntry.EntryType.Folder) && !fileAdapter.isSelectionMode()) {
            if (ASUSWebstorage.isNetworkAvailable()) {
                // Entering a folder needs network. The new model records the old folder's id and
                // name as its parent, starts at page 1 with batchSize entries and uses the
                // account's saved sort. uploadFolderId is moved to the new folder before the
                // listener loads it.
                currentFolder = new FolderBrowseModel(activity.apiConfig, item, currentFolder.getFolderId(), currentFolder.getFolderName());
                currentFolder.setPaging(ASUSWebstorage.isFirstRun, 1, ASUSWebstorage.batchSize);
                currentFolder.setSort(FolderBrowseModel.SortField.fromValue(ASUSWebstorage.getOrCreateAccount(activity.apiConfig.userid).browseSort), FolderBrowseModel.SortOrder.fromValue(ASUSWebstorage.getOrCreateAccount(activity.apiConfig.userid).browseSortByDesc));
                parseUploadFolderId(currentFolder.getFolderId());
                folderListener.onFolderEntered(currentFolder);
            } else {
                alertDialogHelper.showMessageWithButton(context.getString(R.string.dialog_svr_err),
                        context.getString(R.string.dialog_na_server_fail),
                        context.getString(R.string.Btn_confirm));
                alertDialogHelper.show();
            }
        }
        else if ((item.entryType != FileEntry.EntryType.BrowseMore) && (item.entryType != FileEntry.EntryType.NUll) && (item.entryType != FileEntry.EntryType.Separate) && (item.entryType != FileEntry.EntryType.Process)) {
            String[] permissions = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            // Each request replaces whatever requester permissionRequester held before.
            permissionRequester = new PermissionRequester(asFragment(), permissions,
                    new FileOpenPermissionCallback(this, item, position));
            permissionRequester.requestPermissions();
        }
    }

    /**
     * Empty here. It is called after a multi-delete, after fileActionDialogs starts an upload or
     * finishes a create, and after a successful office-file task.
     */
    protected void reloadData() {

    }

    protected void setHeaderListener(OnCompleteListener l)
    {
        this.fabListener = l;
    }

    @Override
    public void onPause() {
        // Both sheets are hidden when the fragment pauses.
        super.onPause();

        if (itemPopupMenu != null) {
            itemPopupMenu.hidePageSheet();
        }
        if (otherPopupMenu != null) {
            otherPopupMenu.hideMenuSheet();
        }
    }

    /**
     * Applies whichever layout manager is non-null, the grid one when both are given. It then
     * removes old decorations, adds newDecoration, attaches the adapter and scrolls back to
     * firstVisiblePosition when that is above 0. Every call adds one more scroll listener, which
     * pauses Glide image requests while the list moves and resumes them once it rests.
     */
    protected void configureRecyclerView(
            RecyclerView recyclerView, BrowseAdapter adapter, int firstVisiblePosition,
            LinearLayoutManager linearLayoutManager, GridLayoutManager gridLayoutManager,
            RecyclerView.ItemDecoration oldDecoration, RecyclerView.ItemDecoration newDecoration)
    {
        if (linearLayoutManager != null) {
            recyclerView.setLayoutManager(linearLayoutManager);
        }
        if (gridLayoutManager != null) {
            recyclerView.setLayoutManager(gridLayoutManager);
        }
        if (oldDecoration != null) {
            recyclerView.removeItemDecoration(oldDecoration);
        }
        if (recyclerView.getItemDecorationCount() > 0) {
            for (int i = 0; i < recyclerView.getItemDecorationCount(); i++) {
                recyclerView.removeItemDecorationAt(i);
            }
        }
        if (newDecoration != null) {
            recyclerView.addItemDecoration(newDecoration);
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                // 0 is RecyclerView.SCROLL_STATE_IDLE, so images load again only once scrolling
                // stops.
                if (newState == 0) {
                    Logger.info(true, TAG, "restore load image", null);
                    com.bumptech.glide.Glide.with(FolderBrowseFragment.this.context).resumeRequests();
                } else {
                    Logger.info(true, TAG, "don't load image", null);
                    com.bumptech.glide.Glide.with(FolderBrowseFragment.this.context).pauseRequests();
                }
            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        if (firstVisiblePosition > 0) {
            recyclerView.scrollToPosition(firstVisiblePosition);
        }
    }

    public void setFolderListener(FolderChangeListener l)
    {
        this.folderListener = l;
    }

    /**
     * With addCheckbox false it leaves selection mode: it sets the title, turns off the adapter's
     * selection mode, and, if the list is not GONE, reloads it and turns swipe refresh back on.
     * With true it only reloads in selection mode. Both paths end by updating the FAB.
     */
    protected void refreshFolderView(boolean addCheckbox) {
        if (!addCheckbox) {
            // change the window title
            if (((currentFolder == null) || (currentFolder.getFolderName() == null)) && (activity.browseType == -511)) {
                activity.getSupportActionBar().setTitle(context.getString(R.string.navigate_root_my_syncfolder));
            } else if (activity.browseType == -528) {
                activity.getSupportActionBar().setTitle(context.getString(R.string.recycle_bin));
            } else if (currentFolder != null) {
                activity.getSupportActionBar().setTitle(currentFolder.getFolderName());
            }
            if (fileAdapter != null) {
                fileAdapter.setSelectionMode(false);
                if (fileRecyclerView.getVisibility() != View.GONE) {
                    reloadAdapter(false);

                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run() {
                            FolderBrowseFragment.this.swipeRefresh.setEnabled(true);
                        }
                    }, 0L);
                }
            }
        } else {
            reloadAdapter(true);
        }

        updateFabVisibility();
    }

    /**
     * The first visible index is read from the current layout manager before the adapter is set
     * again with the fall-down animation. The list is then scrolled back to that index.
     */
    private void reloadAdapter(boolean selectionMode) {
        int firstVisible = getFirstVisiblePosition2(fileAdapter.getViewMode());
        fileAdapter.setSelectionMode(selectionMode);
        fileAdapter.setLayoutAnimation(R.anim.layout_fall_down);
        fileRecyclerView.setAdapter(fileAdapter);
        fileAdapter.notifyDataSetChanged();
        fileRecyclerView.scrollToPosition(firstVisible);
    }

    /**
     * The preference is read only while the cached value is 0, so a stored 0 is read again on
     * every call.
     */
    public int getViewMode()
    {
        if (this.viewMode == 0) {
            this.viewMode = AppPreferences.getRecyclerViewMode(this.context);
        }
        return this.viewMode;
    }

    /**
     * The home root id built from packageDisplay maps to 0, and system.backup.root maps to -3. Any
     * other id must be numeric; "12345" gives 12345. A non-numeric id is logged, and
     * uploadFolderId keeps its old value.
     */
    protected void parseUploadFolderId(String folderId) {
        if (folderId.equals("system." + this.activity.apiConfig.packageDisplay + ".home.root")) {
            this.uploadFolderId = 0L;
        } else if (folderId.equals("system.backup.root")) {
            this.uploadFolderId = -3L;
        } else {
            try {
                this.uploadFolderId = Long.parseLong(folderId);
            } catch (Exception e) {
                Logger.error(true, TAG, "convert upload folder id failed", null);
            }
        }
    }

    /**
     * The FAB is hidden in multi-select and in recent-changes or favorite folders. It is shown in
     * Browse folders and under browse types -511 and -513. In any other case its visibility is
     * left as it was.
     */
    protected void updateFabVisibility() {
        if (activity.fab != null) {
            if (activity.multiSelectMode) {
                activity.fab.setVisibility(View.GONE);
            } else if ((currentFolder != null) && ((currentFolder.getBrowseType() == FolderBrowseModel.BrowseType.RecentChanges) || (currentFolder.isFavorite()))) {
                activity.fab.setVisibility(View.GONE);
            } else if (((currentFolder != null) && (currentFolder.getBrowseType() == FolderBrowseModel.BrowseType.Browse)) || (activity.browseType == -511) || (activity.browseType == -513)) {
                activity.fab.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds fileActionDialogs with hooks: a folder rename deletes the current folder's cache
     * file, and a started upload or finished create reloads the data. uploadFromUri needs this to
     * have run before any source other than 0.
     */
    protected void initTransferTask()
    {
        fileActionDialogs = new FileActionDialogs(this.context)
        {
            @Override
            protected void onFolderRenamed()
            {
                super.onFolderRenamed();
                if (FolderBrowseFragment.this.currentFolder != null)
                {
                    FolderBrowseFragment.this.currentFolder.deleteCacheFile();
                }
            }

            @Override
            protected void onUploadStarted() {
                FolderBrowseFragment.this.reloadData();
            }

            @Override
            protected void onCreateFinished()
            {
                FolderBrowseFragment.this.reloadData();
            }
        };
    }

    /**
     * Passing -1 for resId, resMessage or resSubMessage skips that part, and the other ids are
     * looked up inside emptyView. The orientation is read from the context passed in, and only
     * landscape resizes the placeholder here.
     */
    protected void showEmptyView(Context context, int emptyIdholder, int resId, int resMessage, String message, int resSubMessage, String subMessage) {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            if (resId != -1) {
                placeholderImage = (ImageView)emptyView.findViewById(emptyIdholder);
                placeholderImage.setVisibility(View.VISIBLE);
                placeholderImage.setImageResource(resId);
            }
            if (resMessage != -1) {
                TextView emptyMessage = (TextView)emptyView.findViewById(resMessage);
                emptyMessage.setText(message);
            }
            if (resSubMessage != -1) {
                TextView emptyMessage = (TextView)emptyView.findViewById(resSubMessage);
                emptyMessage.setText(subMessage);
            }
            int orientation = context.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                updateImageSize(orientation);
            }
        }
    }

    /**
     * Must run after fileRecyclerView and activity are set. It creates an empty BrowseAdapter in
     * the saved view mode and attaches itemClickListener and selectableChecker. View mode 1 gets a
     * linear layout with dividers, and any other mode gets the orientation's grid and spacing.
     */
    protected void initAdapters() {
        listDecoration = new DividerItemDecoration(context, 1);
        gridDecoration = (GridSpacingItemDecoration) createItemDecoration(getResources().getConfiguration().orientation);

        int viewMode = AppPreferences.getRecyclerViewMode(context);
        fileAdapter = new BrowseAdapter(context, new ArrayList<>(), activity.apiConfig, viewMode);
        fileAdapter.setListener(itemClickListener);
        fileAdapter.setSelectableChecker(selectableChecker);

        if (fileAdapter.getViewMode() == 1) {
            configureRecyclerView(fileRecyclerView, fileAdapter, 0,
                    new LinearLayoutManager(context), null, null, listDecoration);
        } else {
            configureRecyclerView(fileRecyclerView, fileAdapter, 0,
                    null, createGridLayoutManager(getResources().getConfiguration().orientation),
                    null, gridDecoration);
        }
    }

    /**
     * Inside the anonymous handler classes this refers to the inner object, so PermissionRequester
     * gets the fragment through this method.
     */
    private Fragment asFragment()
    {
        return this;
    }

    protected void onFolderLoaded(FolderBrowseModel folder, String errorMsg) {
    }

    /**
     * Empty here; addFolder calls it after logging its event.
     */
    protected void onLoadFinished() {
    }

    /**
     * The cast follows the mode passed in, so that mode must match the layout manager currently
     * set: 1 for the linear manager, and any other value for the grid manager.
     */
    private int getFirstVisiblePosition2(int viewMode) {
        if (viewMode == 1)
        {
            LinearLayoutManager lm = (LinearLayoutManager)fileRecyclerView.getLayoutManager();
            return lm.findFirstVisibleItemPosition();
        }
        else
        {
            GridLayoutManager lm = (GridLayoutManager)fileRecyclerView.getLayoutManager();
            return lm.findFirstVisibleItemPosition();
        }
    }

    /**
     * Queues uploads for content URIs shared to the app: several through ClipData, one through
     * getData. Each URI's display name and size go into an UploadItem of type 3 aimed at
     * uploadFolderId.
     */
    protected void handleIncomingUris(Intent intent) {
        Uri uri;
        // An intent with neither clip data nor data is ignored without a toast.
        if (intent.getClipData() != null) {
            ClipData clipData = intent.getClipData();
            List<UploadItem> items = new ArrayList<UploadItem>();

            int index = 0;
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uri = clipData.getItemAt(i).getUri();
                if (uri != null) {
                    try {
                        // Only the read-grant bit of the incoming flags is passed to
                        // takePersistableUriPermission, keeping read access to the URI after this
                        // intent is gone.
                        int takeFlags = intent.getFlags()
                                & Intent.FLAG_GRANT_READ_URI_PERMISSION;
                        activity.getContentResolver().takePersistableUriPermission(uri, takeFlags);

                        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                        // A URI whose query returns no first row is skipped without a message. An
                        // exception on one URI shows a toast, and the loop goes on with the next
                        // one.
                        if ((cursor != null) && (cursor.moveToFirst())) {
                            String name = cursor.getString(
                                    cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
                            long size = cursor.getLong(
                                    cursor.getColumnIndexOrThrow(OpenableColumns.SIZE));
                            cursor.close();

                            UploadItem item = new UploadItem(activity.apiConfig.userid,
                                    activity.apiConfig.deviceId, uri.toString(), name,
                                    size, 3, uploadFolderId, "", uploadCategory);
                            items.add(item);
                            index++;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(activity, context.getString(R.string.fail_msg),
                                Toast.LENGTH_LONG).show();
                    }
                }
            }

            // index counts the URIs turned into items, so it always equals items.size(). With
            // none, a failure toast is shown; otherwise the list is saved and the uploader started
            // once.
            if ((index == 0) || (items.size() <= 0)) {
                Toast.makeText(activity, context.getString(R.string.fail_msg), Toast.LENGTH_LONG).show();
            } else {
                Uploader.encodeAndSaveList(context, items);
                Uploader.startUpload(context, true);
            }
        } else if (intent.getData() != null) {
            uri = intent.getData();

            if ((uri != null)) {
                try {
                    int takeFlags = intent.getFlags()
                            & Intent.FLAG_GRANT_READ_URI_PERMISSION;
                    activity.getContentResolver().takePersistableUriPermission(uri, takeFlags);

                    Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                    if ((cursor != null) && (cursor.moveToFirst())) {
                        String name = cursor.getString(
                                cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
                        long size = cursor.getLong(cursor.getColumnIndexOrThrow(
                                OpenableColumns.SIZE));
                        cursor.close();

                        UploadItem item = new UploadItem(activity.apiConfig.userid, activity.apiConfig.deviceId,
                                uri.toString(), name, size, 3, uploadFolderId, "", uploadCategory);

                        // A single URI is stored through StoreItemTask rather than saved as a
                        // list. The return also skips the failure toast when the query found no
                        // row.
                        new StoreItemTask(context, item, name).executeOn(null, null);
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reached only when the try block throws.
            Toast.makeText(context, context.getString(R.string.fail_msg), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The source maps to an item type: 0 and 1 give 0, 2 gives 1, 3 gives 2, and others give -1.
     * Source 0 is stored at once; other sources first show the rename dialog, which stores the item on OK.
     */
    protected void uploadFromUri(int source, Uri uri)
    {
        String name = MediaIntentHelper.getFileName(activity, uri, source);
        long size = MediaIntentHelper.getFileSize(activity, uri, source);
        int type = -1;
        switch (source) {
            case 0:
            case 1:
                type = 0;
                break;
            case 2:
                type = 1;
                break;
            case 3:
                type = 2;
                break;
            default:
                break;
        }

        // Name and size come from MediaIntentHelper for the given source. uploadFolderId must
        // already point at the current folder; source 2, for example, gives an item of type 1
        // aimed at it.
        UploadItem item = new UploadItem(activity.apiConfig.userid, activity.apiConfig.deviceId,
                uri.toString(), name, size, type, uploadFolderId, "", uploadCategory);

        if (source == 0) {
            new StoreItemTask(context, item, name).executeOn(null, null);
        } else {
            fileActionDialogs.showRenameItemDialog(item);
        }
    }

    protected void onFolderChanged(FolderBrowseModel folder, Boolean isNewUpload) {
    }

    /**
     * Loads the folder or file menu arrays for the entry at the position. For other entry types
     * the previous arrays stay in place.
     */
    protected void prepareItemMenu(int currentListPosition)
    {
        FileEntry item = (FileEntry) fileAdapter.getItems().get(currentListPosition);
        if (item.entryType == FileEntry.EntryType.Folder) {
            menuItemTitles = context.getResources().getStringArray(R.array.folder_item_menu);
            menuItemIcons = context.getResources().obtainTypedArray(R.array.folder_item_menu_icon);
        } else if (item.entryType == FileEntry.EntryType.File) {
            menuItemTitles = context.getResources().getStringArray(R.array.file_item_menu);
            menuItemIcons = context.getResources().obtainTypedArray(R.array.file_item_menu_icon);
        }
    }

    /**
     * Builds and shows the item sheet. Permission codes come from the entry, or from
     * rootPermission when the current or previous browse type is -521. A server version above
     * 1.6.0 gets the code-based ShareStatus, and an older one the shareLink privilege. The first
     * permSettings value, if any, becomes htmlShareStatus; otherwise it is -1. prepareItemMenu
     * must have filled the arrays.
     */
    protected BottomSheetMenu createPopupMenu(int currentListPosition, boolean checkStatus, int... permSettings)
    {
        FileEntry item = (FileEntry) fileAdapter.getItems().get(currentListPosition);
        String ownerCode = item.revision;
        String otherCode = item.hash;
        String privilege = item.shareLink;
        if ((activity.browseType == -521) || (activity.previousBrowseType == -521)) {
            ownerCode = activity.rootPermission.revision;
            otherCode = activity.rootPermission.hash;
            privilege = activity.rootPermission.shareLink;
        }

        ShareStatus ps = isVersionAtLeast("1.6.0") ?
                new ShareStatus(context, activity.apiConfig.userid, item.contributor, item.ownerId, ownerCode, otherCode) :
                new ShareStatus(context, activity.apiConfig.userid, item.contributor, item.ownerId, privilege);

        int htmlShareStatus = -1;
        if ((permSettings != null) && (permSettings.length > 0)) {
            htmlShareStatus = permSettings[0];
        }

        List<MenuEntry> menuList = new FileMenuBuilder(activity, activity.apiConfig,
                (FileEntry) fileAdapter.getItems().get(currentListPosition),
                3,
                activity.browseType, htmlShareStatus, checkStatus)
                .buildMenuItems(currentFolder, menuItemTitles, menuItemIcons, ps, item.isShared());

        BottomSheetMenu popupMenu = new BottomSheetMenu(context);
        popupMenu.setSelectedItem(item);
        popupMenu.showPageSheet(menuList);

        return popupMenu;
    }

    /**
     * Same as createPopupMenu, with checkStatus fixed to false.
     */
    protected BottomSheetMenu createPopupMenuNoRights(int currentListPosition, int... permSettings)
    {
        FileEntry item = (FileEntry) fileAdapter.getItems().get(currentListPosition);
        String ownerCode = item.revision;
        String otherCode = item.hash;
        String privilege = item.shareLink;
        if ((activity.browseType == -521) || (activity.previousBrowseType == -521)) {
            ownerCode = activity.rootPermission.revision;
            otherCode = activity.rootPermission.hash;
            privilege = activity.rootPermission.shareLink;
        }

        ShareStatus ps = isVersionAtLeast("1.6.0") ?
                new ShareStatus(context, activity.apiConfig.userid, item.contributor, item.ownerId, ownerCode, otherCode) :
                new ShareStatus(context, activity.apiConfig.userid, item.contributor, item.ownerId, privilege);

        int htmlShareStatus = -1;
        if ((permSettings != null) && (permSettings.length > 0)) {
            htmlShareStatus = permSettings[0];
        }

        List<MenuEntry> menuList = new FileMenuBuilder(activity, activity.apiConfig,
                (FileEntry) fileAdapter.getItems().get(currentListPosition),
                3,
                activity.browseType, htmlShareStatus, false)
                .buildMenuItems(currentFolder, menuItemTitles, menuItemIcons, ps, item.isShared());

        BottomSheetMenu popupMenu = new BottomSheetMenu(context);
        popupMenu.setSelectedItem(item);
        popupMenu.showPageSheet(menuList);

        return popupMenu;
    }

    /**
     * Closes the item sheet if one exists.
     */
    protected void onPopupClick(View view) {
        if (itemPopupMenu != null) {
            itemPopupMenu.hidePageSheet();
        }
    }

    /**
     * Looks the FAB up in rootView and sends its clicks to fabListener. Any scroll state change
     * brings it back if it is hidden. Visibility follows updateFabVisibility without the
     * multi-select check, except that the final case hides it instead of leaving it as it was.
     */
    protected void initFab() {
        activity.fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        activity.fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabListener.onComplete();
            }
        });
        if (activity.fab != null) {
            activity.fab.attachToRecyclerView(fileRecyclerView, new com.melnykov.fab.ScrollDirectionListener() {
                @Override
                public void onScrollDown() {
                }

                @Override
                public void onScrollUp() {
                }
            }, new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (!activity.fab.isVisible()) {
                        activity.fab.show();
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                }
            });
            if ((currentFolder != null) && ((currentFolder.getBrowseType() == FolderBrowseModel.BrowseType.RecentChanges) || (currentFolder.isFavorite()))) {
                activity.fab.setVisibility(View.GONE);
            } else if (((currentFolder != null) && (currentFolder.getBrowseType() == FolderBrowseModel.BrowseType.Browse)) || (activity.browseType == -511) || (activity.browseType == -513)) {
                activity.fab.setVisibility(View.VISIBLE);
            } else {
                activity.fab.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Refreshes the login token and replaces activity.apiConfig with the refreshed config.
     */
    protected void refreshConfig() {
        LoginHelper.loginAndNotify(context, activity.apiConfig, config -> setApiConfig(config), null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The layout is rebuilt for the new orientation except under browse types -517, -519,
        // -520, -529, -530 and -531. The placeholder is resized only when the orientation really
        // changed.
        super.onConfigurationChanged(newConfig);
        int browseType = activity.browseType;
        if ((browseType != -517) && (browseType != -519) && (browseType != -520) && (browseType != -529) && (browseType != -530) && (browseType != -531)) {
            updateLayoutManager(newConfig.orientation, fileAdapter.getViewMode());
        }
        if (lastOrientation != newConfig.orientation) {
            updateImageSize(newConfig.orientation);
            lastOrientation = newConfig.orientation;
        }
    }

    /**
     * Column counts depend on orientation and screen size: portrait 2 (4 on a large screen),
     * landscape 3 (6), each with spacing 10. They match createGridLayoutManager, so the spacing
     * lines up with the columns.
     */
    RecyclerView.ItemDecoration createItemDecoration(int orientation)
    {
        GridSpacingItemDecoration gridDecoration;
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            if (NavigateHelper.isLargeScreen(activity)) {
                gridDecoration = new GridSpacingItemDecoration(4, 10, true);
            } else {
                gridDecoration = new GridSpacingItemDecoration(2, 10, true);
            }
        }
        else
        {
            if (NavigateHelper.isLargeScreen(activity)) {
                gridDecoration = new GridSpacingItemDecoration(6, 10, true);
            } else {
                gridDecoration = new GridSpacingItemDecoration(3, 10, true);
            }
        }
        return gridDecoration;
    }

    /**
     * Portrait sets both sizes to -2, ViewGroup.LayoutParams.WRAP_CONTENT. Landscape uses a third
     * of the screen, so a 2400 by 1080 screen gives 800 by 360.
     */
    private void updateImageSize(int orientation) {
        if ((emptyView != null) && (placeholderImage != null)) {
            ViewGroup.LayoutParams params;
            if (orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                params = placeholderImage.getLayoutParams();
                params.width = -2;
                params.height = -2;
            }
            else
            {
                params = placeholderImage.getLayoutParams();
                params.width = (ScreenUtils.getScreenWidth(context) / 3);
                params.height = (ScreenUtils.getScreenHeight(context) / 3);
            }
            placeholderImage.setLayoutParams(params);
        }
    }

    /**
     * Span counts are the same as in createItemDecoration: 2 or 4 in portrait, 3 or 6 in
     * landscape.
     */
    GridLayoutManager createGridLayoutManager(int orientation) {
        GridLayoutManager gridLayoutManager;
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            if (NavigateHelper.isLargeScreen(activity)) {
                gridLayoutManager = new GridLayoutManager(context, 4);
            } else {
                gridLayoutManager = new GridLayoutManager(context, 2);
            }
        }
        else
        {
            if (NavigateHelper.isLargeScreen(activity)) {
                gridLayoutManager = new GridLayoutManager(context, 6);
            } else {
                gridLayoutManager = new GridLayoutManager(context, 3);
            }
        }
        return gridLayoutManager;
    }

    /**
     * The first visible index is read under the old mode before the adapter's mode changes. Mode 1
     * builds a linear manager, and any other mode a grid for the current orientation. The view is
     * then reconfigured and scrolled back to that index.
     */
    private void setViewMode(int modeIndex) {
        int firstVisible = getFirstVisiblePosition2(fileAdapter.getViewMode());
        GridLayoutManager gridLayoutManager = null;
        LinearLayoutManager linearLayoutManager = null;
        RecyclerView.ItemDecoration oldDecoration;
        RecyclerView.ItemDecoration newDecoration;
        if (modeIndex == 1) {
            fileAdapter.setViewMode(1);
            linearLayoutManager = new LinearLayoutManager(context);
            newDecoration = gridDecoration;
            oldDecoration = listDecoration;
        } else {
            fileAdapter.setViewMode(2);
            gridLayoutManager = createGridLayoutManager(getResources().getConfiguration().orientation);
            oldDecoration = gridDecoration;
            newDecoration = listDecoration;
        }
        configureRecyclerView(fileRecyclerView, fileAdapter, firstVisible, linearLayoutManager
                , gridLayoutManager, newDecoration, oldDecoration);
    }

    /**
     * Only grid mode (2) is rebuilt on rotation, and list mode is left as it is. A new decoration
     * for the orientation is stored in gridDecoration, and configureRecyclerView removes the old
     * one.
     */
    private void updateLayoutManager(int orientation, int adapterMode) {
        int firstVisible = 0;
        if (fileAdapter != null) {
            firstVisible = getFirstVisiblePosition2(adapterMode);
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (adapterMode == 2) {
                GridLayoutManager gridLayoutManager = createGridLayoutManager(orientation);
                GridSpacingItemDecoration oldDecoration = gridDecoration;
                GridSpacingItemDecoration newDecoration = (GridSpacingItemDecoration) createItemDecoration(orientation);
                gridDecoration = newDecoration;

                configureRecyclerView(fileRecyclerView, fileAdapter, firstVisible,
                        null, gridLayoutManager, oldDecoration, newDecoration);
            }
        } else {
            if (adapterMode == 2) {
                GridLayoutManager gridLayoutManager = createGridLayoutManager(orientation);
                GridSpacingItemDecoration oldDecoration = gridDecoration;
                GridSpacingItemDecoration newDecoration = (GridSpacingItemDecoration) createItemDecoration(orientation);
                gridDecoration = newDecoration;

                configureRecyclerView(fileRecyclerView, fileAdapter, firstVisible,
                        null, gridLayoutManager, oldDecoration, newDecoration);
            }
        }
    }

    /**
     * Target of refreshConfig's login callback; it replaces the activity's apiConfig.
     */
    private void setApiConfig(ApiConfig apiConfig) {
        activity.apiConfig = apiConfig;
    }

    /**
     * Writes the sort field and desc flag into accountSettings and saves it. Every caller checks
     * accountSettings for null first.
     */
    private void saveSortOrder(String userId, int sortOrder, int sortDesc) {
        AccountSettings settings = this.accountSettings;
        settings.browseSort = sortOrder;
        settings.browseSortByDesc = sortDesc;
        SettingRepository.saveSetting(context, settings);
    }

    /**
     * A name choice saves sort 1 with flag 0, and a time choice saves sort 3 with flag 1.
     * onSortChanged then runs whichever button was checked.
     */
    private void onSortSelected(AlertDialog dialog, RadioButton sortByName, RadioButton sortByTime, RadioGroup group, int checkedId) {
        dialog.dismiss();
        if (checkedId == sortByName.getId()) {
            if (accountSettings != null) {
                saveSortOrder(activity.apiConfig.userid, 1, 0);
            }
        } else if (checkedId == sortByTime.getId() && accountSettings != null) {
            saveSortOrder(activity.apiConfig.userid, 3, 1);
        }
        onSortChanged();
        alertDialogHelper.dismiss();
    }

    /**
     * The button for the saved sort is checked before the listener is attached, so this first
     * check does not call onSortSelected. A saved sort of 2 is shown as time and at once rewritten
     * as sort 3 with flag 1.
     */
    public void showSortDialog() {
        View view = LayoutInflater.from(this.context).inflate(R.layout.dialog_sort_out, null);
        AlertDialog dialog = DialogUtils.showCustomView(context, view,
                context.getString(R.string.present_sorting_title));
        RadioGroup group = (RadioGroup) view.findViewById(R.id.stp_grp);
        RadioButton sortByName = (RadioButton) view.findViewById(R.id.stp_sqs);
        RadioButton sortByTime = (RadioButton) view.findViewById(R.id.stp_fts);
        AccountSettings settings = this.accountSettings;
        if (settings != null) {
            int sort = settings.browseSort;
            if (sort == 2) {
                sortByTime.setChecked(true);
                saveSortOrder(activity.apiConfig.userid, 3, 1);
            } else if (sort == 3) {
                sortByTime.setChecked(true);
            } else {
                sortByName.setChecked(true);
            }
        }
        group.setOnCheckedChangeListener((radioGroup, checkedId) -> onSortSelected(dialog, sortByName, sortByTime, radioGroup, checkedId));
    }

    /**
     * Ignored in multi-select. Toggles between modes 1 and 2, applies the new mode, saves it as
     * RecyclerViewMode in the aws preferences and updates the cached viewMode. The grid icon is
     * shown while the list is on screen, and the list icon while the grid is.
     */
    protected void switchViewMode(MenuItem item) {
        if (activity.multiSelectMode) {
            return;
        }
        int mode = fileAdapter.getViewMode() == 1 ? 2 : 1;
        viewMode = mode;
        setViewMode(mode);
        new AppPreferences(context, "aws").saveInt("RecyclerViewMode", mode);
        item.setIcon(fileAdapter.getViewMode() == 1 ? R.drawable.icon_gridview : R.drawable.icon_listview);
    }

    private void startAudioUpload() {
        Logger.info(true, TAG, "Audio is pressed", null);
        MediaIntentHelper.launchActivity(activity, UploadAudioActivity.class);
    }

    private void startNoteUpload() {
        Logger.info(true, TAG, "Note is pressed", null);
        MediaIntentHelper.launchSecondaryActivity(activity, UploadNoteActivity.class);
    }

    /**
     * captureFile is cleared, and the capture is named from the current time, as IMAGE_ followed
     * by the formatted time and .jpg.
     */
    private void startCameraUpload() {
        Logger.info(true, TAG, "Camera is pressed", null);
        ASUSWebstorage.captureFile = null;
        String name = "IMAGE_" + DateFormats.fileNameFormat.format(new Date(System.currentTimeMillis())) + ".jpg";
        MediaIntentHelper.startImageCapture(activity, name);
    }

    /**
     * Same as the camera path, but with a VIDEO_ name and .mp4.
     */
    private void startVideoUpload() {
        Logger.info(true, TAG, "VideoCamera is pressed", null);
        ASUSWebstorage.captureFile = null;
        String name = "VIDEO_" + DateFormats.fileNameFormat.format(new Date(System.currentTimeMillis())) + ".mp4";
        MediaIntentHelper.startVideoCapture(activity, name);
    }

    /**
     * Does nothing without a current folder. Before the picker opens, isPickingFiles is set and
     * uploadFolderId is refreshed from the folder.
     */
    private void startUploadFile() {
        FolderBrowseModel folder = currentFolder;
        if (folder == null) {
            return;
        }
        ASUSWebstorage.isPickingFiles = true;
        ASUSWebstorage.captureFile = null;
        parseUploadFolderId(folder.getFolderId());
        MediaIntentHelper.openFilePicker(activity, uploadCategory, uploadFolderId);
    }

    protected void onSortChanged() {}

    /**
     * Hiding the page resets multi-select on the activity. If multi-select is still on afterwards,
     * refreshFolderView(false) leaves selection mode.
     */
    public void onVisibilityChanged(boolean show) {
        if (!show) {
            activity.resetMultiSelect();
        }
        if (activity.multiSelectMode) {
            refreshFolderView(false);
        }
    }

    /**
     * Makes one MenuEntry per title, with the icon at the same index (or -1) and that index.
     * menuItemTitles and menuItemIcons must be filled first.
     */
    protected BottomSheetMenu createMenuDialog() {
        List<MenuEntry> menuList = new ArrayList<>();
        for (int i = 0; i < menuItemTitles.length; i++) {
            menuList.add(new MenuEntry(context, menuItemTitles[i],
                    menuItemIcons.getResourceId(i, -1), i));
        }

        BottomSheetMenu popupMenu = new BottomSheetMenu(context);
        popupMenu.showMenuSheet(menuList);

        return popupMenu;
    }

    /**
     * A row id above 0 with progress 0 or below, or exactly 100, redraws the whole list, but only
     * when that row's upload folder is the folder on screen. Any other call updates one row's bar
     * found by fileTag; progress 40 sets it to 40 and shows it, and in grid mode the upload group
     * is shown too.
     */
    protected void updateUploadProgress(Context context, long uploadRowId, int progress, String fileTag) {
        if ((uploadRowId > 0) && ((progress <= 0) || (progress == 100))) {
            UploadItem item = UploadQueueManager2.getItemById(context, uploadRowId);

            if ((fileAdapter != null) && (currentFolder != null) && (item != null)
                    && (String.valueOf(item.uploadFolder).equals(currentFolder.getFolderId()))) {
                fileAdapter.notifyDataSetChanged();
            }
        } else {
            if (LinkUtils.isNullOrEmpty(fileTag)) {
                return;
            }
            if (fileAdapter == null) {
                return;
            }
            // If folder contents are not loaded, there will be
            // no item for fileTag so return.
            View view = fileRecyclerView.findViewWithTag(fileTag);

            if (view == null) {
                return;
            }
            int resId;
            if (fileAdapter.getViewMode() == 1) {
                resId = R.id.upload_progressbar;
            } else {
                RelativeLayout upload_group = (RelativeLayout)view.findViewById(R.id.item_grid_upload_group);
                upload_group.setVisibility(View.VISIBLE);
                resId = R.id.item_grid_upload_progressbar;
            }

            ProgressBar progressbar = (ProgressBar)view.findViewById(resId);

            progressbar.setVisibility(View.VISIBLE);
            progressbar.setProgress(progress);
        }
    }

    /**
     * In recent changes and on hidden entries the press is only reported as handled. Otherwise,
     * when not already selecting, the pressed row becomes the first selection and
     * enterSelectionMode sets the title and view. Every path returns true.
     */
    protected boolean onItemLongPressed(int currentListPosition)
    {
        if ((currentFolder != null) && (currentFolder.getBrowseType() == FolderBrowseModel.BrowseType.RecentChanges))
        {
            return true;
        }

        FileEntry item = (FileEntry) fileAdapter.getItems().get(currentListPosition);
        if (item.hidden) {
            return true;
        }

        if ((fileAdapter != null) && (!fileAdapter.isSelectionMode())) {
            activity.multiSelectMode = true;
            activity.updateNavigationIcon(0);
            fileAdapter.toggleSelection(currentListPosition);
            activity.selectedCount = fileAdapter.getSelectedCount();
            activity.supportInvalidateOptionsMenu();

            enterSelectionMode();
        }

        return true;
    }

    /**
     * FileMenuListener behind the sheet actions. actionType is passed along to the sheet calls,
     * and menu is the sheet used for version history; several actions are empty here. The add and
     * office-file actions first need a current folder and network, and all of them except
     * addFolder then request storage permission and hide otherPopupMenu before starting.
     */
    public abstract class ItemActionHandler implements FileItemActions.FileMenuListener
    {
        /**
         * Shared by the three office-file creations. A failure shows a fail_msg toast, and a
         * success calls reloadData.
         */
        private TaskCallback taskCallback = new TaskCallback() {
            @Override
            public void taskFail(Object context) {
                Toast.makeText(FolderBrowseFragment.this.context, FolderBrowseFragment.this.context.getString(R.string.fail_msg), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void taskOtherProblem(Object context, Object target) {
                // target must be a String. A status 245 (no right) message selects the office
                // document message; any other value gets the generic failure.
                Toast.makeText(FolderBrowseFragment.this.context, FolderBrowseFragment.this.context.getString(
                        ((String) target).startsWith("status 245") ?
                                R.string.add_office_document_message :
                                R.string.fail_msg),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void taskSuccess(Object context, Object target) {
                reloadData();
            }
        };
        private int actionType;
        private BottomSheetMenu menu;

        public ItemActionHandler(int type, BottomSheetMenu menu)
        {
            this.actionType = type;
            this.menu = menu;
        }

        public int getActionType() {
            return actionType;
        }

        protected void onActionDone() {
        }

        @Override
        public void star(FileEntry item) {
        }

        /**
         * Goes through itemPopupMenu, so the item sheet must exist.
         */
        @Override
        public void copyLink(FileEntry item) {
            itemPopupMenu.copyShareLink(context, activity.apiConfig, item,
                    fileAdapter, actionType);
        }

        /**
         * After permission, creates a ppt file in uploadFolderId. The doc and sheet actions differ
         * only in the type string.
         */
        @Override
        public void openOdfPpt(final FileEntry item) {
            if ((currentFolder == null) || (ASUSWebstorage.isNetworkAvailable() == false)) {
                Toast.makeText(context, context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg)
                        , Toast.LENGTH_SHORT).show();
                return;
            }
            String[] permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
            permissionRequester = new PermissionRequester(asFragment(), permissions,
                    new PermissionRequester.PermissionCallback() {
                        @Override
                        public void onDenied(String[] deniedPermissions) {
                            SnackbarHelper.showSnackbarWithAction(
                                    context,
                                    rootView,
                                    R.string.storage_access_required_upload,
                                    R.string.tab_seeting_butt,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AppNavigator.openAppSettings(FolderBrowseFragment.this.context);
                                        }
                                    });
                        }

                        @Override
                        public void onGranted() {
                            otherPopupMenu.hideMenuSheet();
                            otherPopupMenu.createOfficeFile("ppt"
                                    , uploadFolderId, uploadCategory, taskCallback);
                        }
                    });
            permissionRequester.requestPermissions();
        }

        @Override
        public void quit(FileEntry item) {
        }

        @Override
        public void comment(FileEntry item) {
        }

        @Override
        public void link(FileEntry item) {
        }

        /**
         * Does not request a permission. It hides the sheet, logs the upload event with the folder
         * name (item may be null) and calls onLoadFinished.
         */
        @Override
        public void addFolder(final FileEntry item) {
            if ((currentFolder == null) || (ASUSWebstorage.isNetworkAvailable() == false)) {
                Toast.makeText(context, context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            otherPopupMenu.hideMenuSheet();
            ArrayMap<String, String> paramMap = new ArrayMap<>();
            paramMap.put("資料夾", AnalyticsUtil.getFolderName(activity.browseType,
                    item == null ? false : item.isShared()));
            AnalyticsUtil.logEvent(context, paramMap, "上傳");
            onLoadFinished();
        }

        /**
         * Has no folder or network check. After permission, the item sheet downloads and opens the
         * entry.
         */
        @Override
        public void offline(final FileEntry item) {
            String[] permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
            permissionRequester = new PermissionRequester(asFragment(), permissions,
                    new PermissionRequester.PermissionCallback() {
                        @Override
                        public void onDenied(String[] deniedPermissions) {
                            SnackbarHelper.showSnackbarWithAction(
                                    context,
                                    rootView,
                                    R.string.storage_access_required_download,
                                    R.string.tab_seeting_butt,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AppNavigator.openAppSettings(FolderBrowseFragment.this.context);
                                        }
                                    });
                        }

                        @Override
                        public void onGranted() {
                            itemPopupMenu.downloadAndOpen(context, activity.apiConfig, fileAdapter, item);
                        }
                    });
            permissionRequester.requestPermissions();
        }

        @Override
        public void openOffice(FileEntry item) {
        }

        /**
         * After permission, logs the upload event and starts video capture with a time-based name.
         */
        @Override
        public void addVideo(final FileEntry item) {
            if ((currentFolder == null) || (ASUSWebstorage.isNetworkAvailable() == false)) {
                Toast.makeText(context, context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg)
                        , Toast.LENGTH_SHORT).show();
                return;
            }
            String[] permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
            permissionRequester = new PermissionRequester(asFragment(), permissions,
                    new PermissionRequester.PermissionCallback()
                    {
                        @Override
                        public void onDenied(String[] deniedPermissions) {
                            SnackbarHelper.showSnackbarWithAction(
                                    context,
                                    rootView,
                                    R.string.storage_access_required_upload,
                                    R.string.tab_seeting_butt,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AppNavigator.openAppSettings(FolderBrowseFragment.this.context);
                                        }
                                    });
                        }

                        @Override
                        public void onGranted()
                        {
                            otherPopupMenu.hideMenuSheet();
                            ArrayMap<String, String> paramMap = new ArrayMap<>();
                            paramMap.put("錄影", AnalyticsUtil.getFolderName(activity.browseType, item != null && item.isShared()));
                            AnalyticsUtil.logEvent(context, paramMap, "上傳");
                            startVideoUpload();
                        }
                    });
            permissionRequester.requestPermissions();
        }

        @Override
        public void openOdfSheet(final FileEntry item) {
            if ((currentFolder == null) || (ASUSWebstorage.isNetworkAvailable() == false)) {
                Toast.makeText(context, context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg)
                        , Toast.LENGTH_SHORT).show();
                return;
            }
            String[] permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
            permissionRequester = new PermissionRequester(asFragment(), permissions,
                    new PermissionRequester.PermissionCallback() {
                        @Override
                        public void onDenied(String[] deniedPermissions) {
                            SnackbarHelper.showSnackbarWithAction(
                                    context,
                                    rootView,
                                    R.string.storage_access_required_upload,
                                    R.string.tab_seeting_butt,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AppNavigator.openAppSettings(FolderBrowseFragment.this.context);
                                        }
                                    });
                        }

                        @Override
                        public void onGranted() {
                            otherPopupMenu.hideMenuSheet();
                            otherPopupMenu.createOfficeFile("sheet"
                                    , uploadFolderId, uploadCategory, taskCallback);
                        }
                    });
            permissionRequester.requestPermissions();
        }

        @Override
        public void delete(FileEntry item) {
        }

        /**
         * Shows history through the sheet given to the constructor, not through itemPopupMenu.
         */
        @Override
        public void version(final FileEntry item) {
            menu.showHistory(context, item);
        }

        /**
         * After permission, logs the upload event and starts image capture with a time-based name.
         */
        @Override
        public void addFromCamera(final FileEntry item) {
            if ((currentFolder == null) || (ASUSWebstorage.isNetworkAvailable() == false)) {
                Toast.makeText(context, context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg)
                        , Toast.LENGTH_SHORT).show();
                return;
            }
            String[] permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
            permissionRequester = new PermissionRequester(asFragment(), permissions,
                    new PermissionRequester.PermissionCallback() {
                        @Override
                        public void onDenied(String[] deniedPermissions) {
                            SnackbarHelper.showSnackbarWithAction(
                                    context,
                                    rootView,
                                    R.string.storage_access_required_upload,
                                    R.string.tab_seeting_butt,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AppNavigator.openAppSettings(FolderBrowseFragment.this.context);
                                        }
                                    });
                        }

                        @Override
                        public void onGranted() {
                            otherPopupMenu.hideMenuSheet();
                            ArrayMap<String, String> paramMap = new ArrayMap<>();
                            paramMap.put("拍照", AnalyticsUtil.getFolderName(activity.browseType, item != null && item.isShared()));
                            AnalyticsUtil.logEvent(context, paramMap, "上傳");
                            startCameraUpload();
                        }
                    });
            permissionRequester.requestPermissions();
        }

        @Override
        public void move(FileEntry item) {
        }

        /**
         * After permission, logs the upload event and starts UploadNoteActivity.
         */
        @Override
        public void addTxt(final FileEntry item) {
            if ((currentFolder == null) || (ASUSWebstorage.isNetworkAvailable() == false)) {
                Toast.makeText(context, context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg), Toast.LENGTH_SHORT).show();
                return;
            }
            String[] permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
            permissionRequester = new PermissionRequester(asFragment(), permissions,
                    new PermissionRequester.PermissionCallback()
                    {
                        @Override
                        public void onDenied(String[] deniedPermissions)
                        {
                            SnackbarHelper.showSnackbarWithAction(context, rootView, R.string.storage_access_required_upload, R.string.tab_seeting_butt, new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    AppNavigator.openAppSettings(FolderBrowseFragment.this.context);
                                }
                            });
                        }

                        @Override
                        public void onGranted()
                        {
                            otherPopupMenu.hideMenuSheet();
                            ArrayMap<String, String> paramMap = new ArrayMap<>();
                            paramMap.put("記事", AnalyticsUtil.getFolderName(activity.browseType, item != null && item.isShared()));
                            AnalyticsUtil.logEvent(context, paramMap, "上傳");
                            startNoteUpload();
                        }
                    });
            permissionRequester.requestPermissions();
        }

        @Override
        public void rename(FileEntry item) {
        }

        /**
         * Has no folder or network check. After permission, it logs a download event keyed by the
         * entry's file category and calls onActionDone, which is empty here; item must be non-null
         * because its name is read.
         */
        @Override
        public void download(final FileEntry item) {
            String[] permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
            permissionRequester = new PermissionRequester(asFragment(), permissions,
                    new PermissionRequester.PermissionCallback() {
                        @Override
                        public void onDenied(String[] deniedPermissions) {
                            SnackbarHelper.showSnackbarWithAction(
                                    context,
                                    rootView,
                                    R.string.storage_access_required_download,
                                    R.string.tab_seeting_butt,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AppNavigator.openAppSettings(FolderBrowseFragment.this.context);
                                        }
                                    });
                        }

                        @Override
                        public void onGranted() {
                            ArrayMap<String, String> paramMap = new ArrayMap<>();
                            paramMap.put(FileTypeHelper.getFileCategoryName(item.displayName,
                                            item.entryType == FileEntry.EntryType.Folder),
                                    AnalyticsUtil.getFolderName(activity.browseType, item.isShared()));
                            AnalyticsUtil.logEvent(context, paramMap, "下載");
                            onActionDone();
                        }
                    });
            permissionRequester.requestPermissions();
        }

        @Override
        public void copy(FileEntry item) {
        }

        @Override
        public void addRecord(final FileEntry item) {
            if ((currentFolder == null) || (ASUSWebstorage.isNetworkAvailable() == false)) {
                Toast.makeText(context, context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // Recording also asks for RECORD_AUDIO together with storage. A denial shows the
            // upload storage message.
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
            permissionRequester = new PermissionRequester(asFragment(), permissions,
                    new PermissionRequester.PermissionCallback() {
                        @Override
                        public void onDenied(String[] deniedPermissions) {
                            SnackbarHelper.showSnackbarWithAction(
                                    context,
                                    rootView,
                                    R.string.storage_access_required_upload,
                                    R.string.tab_seeting_butt,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AppNavigator.openAppSettings(FolderBrowseFragment.this.context);
                                        }
                                    });
                        }

                        @Override
                        public void onGranted() {
                            otherPopupMenu.hideMenuSheet();
                            ArrayMap<String, String> paramMap = new ArrayMap<>();
                            paramMap.put("錄音", AnalyticsUtil.getFolderName(activity.browseType, item != null && item.isShared()));
                            AnalyticsUtil.logEvent(context, paramMap, "上傳");
                            startAudioUpload();
                        }
                    });
            permissionRequester.requestPermissions();
        }

        /**
         * After permission, itemPopupMenu.preview receives the adapter, actionType and current
         * folder.
         */
        @Override
        public void preview(FileEntry item) {
            String[] permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
            permissionRequester = new PermissionRequester(asFragment(), permissions,
                    new PermissionRequester.PermissionCallback() {
                        @Override
                        public void onDenied(String[] deniedPermissions) {
                            SnackbarHelper.showSnackbarWithAction(
                                    context,
                                    rootView,
                                    R.string.storage_access_required_download,
                                    R.string.tab_seeting_butt,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AppNavigator.openAppSettings(FolderBrowseFragment.this.context);
                                        }
                                    });
                        }

                        @Override
                        public void onGranted() {
                            itemPopupMenu.preview(context, activity.apiConfig, fileAdapter,
                                    actionType, currentFolder);
                        }
                    });
            permissionRequester.requestPermissions();
        }

        /**
         * After permission, logs the upload event and opens the file picker through
         * startUploadFile.
         */
        @Override
        public void addFile(final FileEntry item) {
            if ((currentFolder == null) || (ASUSWebstorage.isNetworkAvailable() == false)) {
                Toast.makeText(context, context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            String[] permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
            permissionRequester = new PermissionRequester(asFragment(), permissions,
                    new PermissionRequester.PermissionCallback() {
                        @Override
                        public void onDenied(String[] deniedPermissions) {
                            SnackbarHelper.showSnackbarWithAction(
                                    context,
                                    rootView,
                                    R.string.storage_access_required_upload,
                                    R.string.tab_seeting_butt,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AppNavigator.openAppSettings(FolderBrowseFragment.this.context);
                                        }
                                    });
                        }

                        @Override
                        public void onGranted() {
                            otherPopupMenu.hideMenuSheet();
                            ArrayMap<String, String> paramMap = new ArrayMap<>();
                            paramMap.put("檔案", AnalyticsUtil.getFolderName(activity.browseType,
                                    item != null && item.isShared()));
                            AnalyticsUtil.logEvent(context, paramMap, "上傳");
                            startUploadFile();
                        }
                    });
            permissionRequester.requestPermissions();
        }

        @Override
        public void openOdfDoc(final FileEntry item) {
            if ((currentFolder == null) || (ASUSWebstorage.isNetworkAvailable() == false)) {
                Toast.makeText(context, context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg)
                        , Toast.LENGTH_SHORT).show();
                return;
            }
            String[] permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
            permissionRequester = new PermissionRequester(asFragment(), permissions,
                    new PermissionRequester.PermissionCallback() {
                        @Override
                        public void onDenied(String[] deniedPermissions) {
                            SnackbarHelper.showSnackbarWithAction(
                                    context,
                                    rootView,
                                    R.string.storage_access_required_upload,
                                    R.string.tab_seeting_butt,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AppNavigator.openAppSettings(FolderBrowseFragment.this.context);
                                        }
                                    });
                        }

                        @Override
                        public void onGranted() {
                            otherPopupMenu.hideMenuSheet();
                            otherPopupMenu.createOfficeFile("doc"
                                    , uploadFolderId, uploadCategory, taskCallback);
                        }
                    });
            permissionRequester.requestPermissions();
        }

        /**
         * Returns the sheet given to the constructor.
         */
        public BottomSheetMenu getItem() {
            return menu;
        }
    }

    /**
     * onFolderChanged receives next-page requests for the current folder from the
     * SelectableCheckers. onFolderEntered receives the new model when openItem enters a subfolder.
     */
    public interface FolderChangeListener
    {
        void onFolderChanged(FolderBrowseModel folder);

        void onFolderEntered(FolderBrowseModel folder);
    }
}
