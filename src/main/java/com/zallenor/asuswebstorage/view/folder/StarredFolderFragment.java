/*
 * Shows the starred entries as a list and lets the user open files or step into starred folders.
 * At the top level, reloadData runs FileListTask with this fragment as its TaskCallback, and
 * taskSuccess passes the result to showStarredList. Inside a folder, browseListener asks
 * UploadTaskManager to load it, and selectionListener sends the outcome to onFolderChanged or
 * onFolderLoaded. folderStack is seeded with first_page in onActivityCreated; openItem pushes onto
 * it and the back listener pops from it, so reloadData and onPopupClick use its size to choose
 * between the root path and the folder path. Download status, activity results and item menus
 * reach the fragment through listeners registered on the hosting activity.
 */
package com.zallenor.asuswebstorage.view.folder;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.callback.ActivityResultListener;
import com.zallenor.asuswebstorage.callback.TaskCallback;
import com.zallenor.asuswebstorage.database.OfflineFiles;
import com.zallenor.asuswebstorage.data.records.UploadRecord;
import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.model.Downloader;
import com.zallenor.asuswebstorage.model.FileActionDialogs;
import com.zallenor.asuswebstorage.model.FolderBrowseModel;
import com.zallenor.asuswebstorage.model.OfflineFileItem;
import com.zallenor.asuswebstorage.model.SortSettings;
import com.zallenor.asuswebstorage.services.DownloadService;
import com.zallenor.asuswebstorage.task.FileListTask;
import com.zallenor.asuswebstorage.task.FolderDownloadTask;
import com.zallenor.asuswebstorage.task.FolderRemoveTask;
import com.zallenor.asuswebstorage.task.OpenPreviewTask;
import com.zallenor.asuswebstorage.utility.AppNavigator;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.FileTypeHelper;
import com.zallenor.asuswebstorage.utility.Logger;
import com.zallenor.asuswebstorage.utility.PermissionRequester;
import com.zallenor.asuswebstorage.view.MenuSelectListener;
import com.zallenor.asuswebstorage.view.IntentSelectionListener;
import com.zallenor.asuswebstorage.view.OnDismissListener;
import com.zallenor.asuswebstorage.view.UploadTaskManager;
import com.zallenor.asuswebstorage.view.component.BottomSheetMenu;
import com.zallenor.asuswebstorage.view.component.FileItemActions;
import com.zallenor.asuswebstorage.view.component.SnackbarHelper;
import com.zallenor.asuswebstorage.view.navigate.BrowseAdapter;
import com.zallenor.asuswebstorage.view.navigate.NavigateHelper;
import com.zallenor.asuswebstorage.view.present.FilePreviewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import net.obmevia.aws.api.ApiConfig;

/**
 * Also serves as the TaskCallback for FileListTask, so taskSuccess, taskOtherProblem and taskFail
 * receive the starred-list result.
 */
public class StarredFolderFragment extends FolderBrowseFragment implements TaskCallback {

    /**
     * Tag passed to Logger for download progress lines.
     */
    public static final String TAG10 = StarredFolderFragment.class.getSimpleName();

    /**
     * Marker pushed as the bottom element of folderStack; initTransferTask reloads only when it is
     * on top, meaning the user is at the root starred page.
     */
    private final String firstPageKey = "first_page";
    /**
     * Entry chosen from an item menu; the activity result handler reads it for request codes 48
     * and 49.
     */
    FileEntry selectedItem;
    /**
     * Browsing depth, with first_page at index 0 and one pushed file id per entered folder; a size
     * of 1 means the root starred list is showing.
     */
    private ArrayList<String> folderStack;

    private MenuSelectListener viewModeListener = this::switchViewMode;
    /**
     * Back handler: pops one level while above the root, so the first_page marker is never
     * removed, then lets onPopupClick rebuild the view for the new depth.
     */
    private OnDismissListener backListener = new OnDismissListener() {
        @Override
        public void onDismiss() {
            if (folderStack.size() > 1) {
                folderStack.remove(folderStack.size() - 1);
            }
            onPopupClick(null);
        }
    };

    /**
     * Entering a folder hands it to UploadTaskManager for loading; results come back through
     * selectionListener.
     */
    private FolderChangeListener browseListener = new FolderChangeListener() {
        @Override
        public void onFolderEntered(final FolderBrowseModel folder) {
            UploadTaskManager.getInstance().startUploadWithOption(context, folder, null, true, selectionListener);
        }

        @Override
        public void onFolderChanged(final FolderBrowseModel folder) {

        }
    };

    /**
     * Receives the outcome of a folder load started by browseListener and turns it into view
     * updates; every branch clears the refresh spinner.
     */
    private UploadTaskManager.UploadListener selectionListener = new UploadTaskManager.UploadListener() {
        @Override
        public void onStart() {
            // Loading has started elsewhere, so the config is refreshed and this fragment's own
            // spinner is stopped.
            refreshConfig();
            setLoading(false);
        }

        @Override
        public void onProgress(Integer... values) {
        }

        @Override
        public void onComplete(FolderBrowseModel folder) {
            // The drawer stays locked while inside a folder; onPopupClick unlocks it only when
            // returning to the root.
            activity.setDrawerLocked(true);
            // Passing true for fromActivityBus marks this as a change delivered by the load rather
            // than by local navigation.
            onFolderChanged(folder, true);
            setLoading(false);
        }

        @Override
        public void onError(FolderBrowseModel folder, String errorMessage) {
            // Errors go through onFolderLoaded, which clears the list when the error falls on page
            // 1.
            onFolderLoaded(folder, errorMessage);
            setLoading(false);
        }

        @Override
        public void onCancelled() {
            setLoading(false);
        }
    };

    /**
     * Standard fragment factory; the arguments bundle survives fragment re-creation.
     */
    public static StarredFolderFragment newInstance(Bundle args) {
        StarredFolderFragment fragment = new StarredFolderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Turning the spinner on is posted to the main-thread queue with zero delay, so it runs after
     * the current message finishes; a spinner that is already refreshing is left alone. Turning it
     * off happens immediately.
     */
    private void setLoading(boolean loading) {
        if (loading) {
            if (!swipeRefresh.isRefreshing()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(true);
                    }
                }, 0);
            }
        } else {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Must run before anything that calls setLoading, since it assigns swipeRefresh; a
     * pull-to-refresh goes to reloadData.
     */
    private void initViews() {
        fileActionDialogs = new FileActionDialogs(context);
        emptyView = rootView.findViewById(R.id.s_browse_empty_msg_block);
        emptyView.setVisibility(View.GONE);
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this::reloadData);
    }

    /**
     * Wires the view-mode toggle, back handling and folder-entry callbacks into the activity and
     * the base class.
     */
    private void registerListeners() {
        activity.setViewModeListener(viewModeListener);
        activity.setDownloadListener(backListener);
        setFolderListener(browseListener);
    }

    /**
     * Download status receiver; lastPercent is a single value shared by all downloads, not tracked
     * per download id.
     */
    private IntentSelectionListener downloadReceiver = new IntentSelectionListener() {
        int lastPercent = 0;

        @Override
        public void onIntentSelected(Intent intent) {
            // A missing id defaults to -999, which is not expected to match any cached task, so
            // such intents return without a refresh.
            long downloadId = intent.getLongExtra("dlid", -999L);
            int percent = intent.getIntExtra("percent", 0);
            Logger.info(true, TAG10, downloadId+":"+percent, null);

            // Only downloads known to ASUSWebstorage.taskCache trigger a redraw; intents for any
            // other id are ignored.
            if(ASUSWebstorage.taskCache.get(String.valueOf(downloadId))!=null)
                fileAdapter.notifyDataSetChanged();
            else
                return;

            // A second redraw happens only when the percentage has moved. For example, a repeated
            // 40 after a stored 40 skips it, while 45 redraws and stores 45.
            if (percent != lastPercent)
            {
                fileAdapter.notifyDataSetChanged();
                lastPercent = percent;
            }
        }

        @Override
        public void onIntentCanceled(Intent intent) {
            long downloadId = intent.getLongExtra("dlid", -999L);
            int result = intent.getIntExtra("dlstatus", -1);
            String reason = "";

            // Maps the download status code to a message; any code not matched below, including
            // the default -1, falls back to the generic server-failure text.
            if (result == Downloader.DownloadResult.NotEnoughSpace.getCode()) {
                reason = context.getString(R.string.cloud_status_224);
            } else if (result == Downloader.DownloadResult.Fail.getCode()) {
                reason = context.getString(R.string.dialog_na_server_fail);
            } else if (result == Downloader.DownloadResult.NoNetwork.getCode()) {
                reason = context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg);
            } else if (result == Downloader.DownloadResult.NotInDownloadWhiteList.getCode()) {
                reason = context.getString(R.string.package_not_allow_download_message);
            } else {
                reason = context.getString(R.string.dialog_na_server_fail);
            }
            // The OK action calls retryDownload with the same download id.
            messageBar.showMessageWithOk(null, reason, view -> retryDownload(downloadId, view));
            messageBar.show();
        }

        // Deletes the offline record for the id, redraws the list so the entry loses its offline
        // state, and closes the message bar.
        private void retryDownload(long downloadId, final View view) {
            OfflineFiles.deleteItem(context, String.valueOf(downloadId));
            fileAdapter.notifyDataSetChanged();
            messageBar.dismiss();
        }
    };

    private ActivityResultListener activityResultListener = new ActivityResultListener() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Codes 48 and 49 carry a folder picked by the user; the permission is made
            // persistable so the URI stays usable after this result is handled.
            if (resultCode == Activity.RESULT_OK && (requestCode == 48 || requestCode == 49)) {
                Uri uri = data.getData();
                context.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                UploadRecord record = new UploadRecord();
                switch (requestCode) {
                    case 48:
                        // Code 48 copies the selected entry into an UploadRecord and starts
                        // FolderRemoveTask toward the chosen URI, with
                        // DownloadService.downloadType set to 1.
                        record.fileId = Long.parseLong(selectedItem.fileId);
                        ApiConfig apiConfig = activity.apiConfig;
                        record.userId = apiConfig.userid;
                        record.homeId = apiConfig.deviceId;
                        record.fileName = selectedItem.displayName;
                        record.fileSize = selectedItem.size;
                        record.fileUploadTime = selectedItem.uploadTime;
                        record.areaId = 0;
                        // The three checks run in order and each can overwrite status, so infected
                        // beats privacySuspect, which beats privacyRisk. For example, an entry
                        // with privacyRisk and infected both set ends with TYPE_UPLOAD. If none is
                        // set, status keeps the value UploadRecord gives it.
                        if (selectedItem.privacyRisk)
                        {
                            record.status = UploadRecord.TYPE_DOWNLOAD;
                        }

                        if (selectedItem.privacySuspect)
                        {
                            record.status = UploadRecord.TYPE_SYNC;
                        }

                        if (selectedItem.infected)
                        {
                            record.status = UploadRecord.TYPE_UPLOAD;
                        }
                        ASUSWebstorage.externalStoragePath = uri.toString();
                        DownloadService.downloadType = 1;
                        new FolderRemoveTask(context, uri.toString(), record, activity.apiConfig.userid, record.fileName).executeOn(null, null);
                        break;
                    case 49:
                        // Code 49 wraps the single selected entry in an array and starts
                        // FolderDownloadTask toward the chosen URI, with downloadType set to 2.
                        FileEntry[] copyList = {selectedItem};
                        ASUSWebstorage.externalStoragePath = uri.toString();
                        DownloadService.downloadType = 2;
                        new FolderDownloadTask(context, 0, activity.apiConfig, copyList, uri.toString()).executeOn(null, null);
                        break;
                }
            }
            else if(resultCode == Activity.RESULT_OK && data!=null && requestCode==901){
                Bundle bundle = data.getExtras();
                if (bundle!=null) {
                    ArrayList<String> fileIds = bundle.getStringArrayList("fileIds");
                    ArrayList<String> folderIds = bundle.getStringArrayList("folderIds");
                    String target = bundle.getString("currentTargetFolder");
                    boolean shouldGroupAware = bundle.getBoolean("isgroupaware");
                    String sidParam = bundle.getString("provide_user_id");
                    String fromBrowseType = bundle.getString("owner");
                    // Marks the fragment visible before copyItems runs.
                    onVisibilityChanged(true);
                    NavigateHelper.copyItems(context, activity.apiConfig, fileAdapter, fileIds, folderIds, target, shouldGroupAware, sidParam, fromBrowseType);
                }
            }
        }
    };

    /**
     * Builds currentFolder from the task's items, removes flagged files, and binds the remainder
     * to the adapter. For example, 3 starred entries with 1 infected show 2 rows, while 2 entries
     * that are both flagged end with the empty page.
     */
    private void showStarredList(SortSettings sortSettings) {
        ArrayList<FileEntry> starredList = sortSettings.getItems();
        currentFolder = new FolderBrowseModel(starredList, "", "", 20);
        // A null emptyView also enters this branch, so the list is shown without a separate
        // empty-state check.
        if (emptyView == null || starredList != null && starredList.size() != 0) {
            fileRecyclerView.setVisibility(View.VISIBLE);
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }

            // Infected or privacy-flagged files are not listed
            for (Iterator<FileEntry> iter = starredList.iterator(); iter.hasNext(); ) {
                FileEntry file = iter.next();
                if (file.infected || file.privacyRisk || file.privacySuspect) {
                    iter.remove();
                }
            }

            // The list can be non-empty before filtering and empty after it, so the empty page is
            // checked again here.
            if (starredList.size() == 0) {
                fileRecyclerView.setVisibility(View.GONE);
                showEmptyView(context, R.id.s_browse_empty_img, R.drawable.empty_starred, R.id.s_browse_empty_txt1, context.getString(R.string.starred_default_page_title), R.id.s_browse_empty_txt2, context.getString(R.string.starred_default_page_content));
            }
        } else {
            fileRecyclerView.setVisibility(View.GONE);
            showEmptyView(context, R.id.s_browse_empty_img, R.drawable.empty_starred, R.id.s_browse_empty_txt1, context.getString(R.string.starred_default_page_title), R.id.s_browse_empty_txt2, context.getString(R.string.starred_default_page_content));
        }


        // The adapter is rebound in every branch so click handling and the selectable checker
        // match the new items.
        fileAdapter.setItems(starredList);
        fileAdapter.setListener(itemClickListener);
        fileAdapter.setSelectableChecker(selectableChecker);
        fileAdapter.notifyDataSetChanged();
        setLoading(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem item = menu.findItem(R.id.list_view_mode);

        if (item != null) {
            // View mode 1 shows the grid icon; any other mode shows the list icon, so the button
            // offers the opposite layout.
            int icon = (getViewMode() == 1) ?
                    R.drawable.icon_gridview : R.drawable.icon_listview;
            item.setIcon(ContextCompat.getDrawable(context, icon));
        }
    }

    @Override
    protected void openItem(int position) {
        // Position -1 or a missing adapter or item list means there is nothing to open.
        if (fileAdapter == null || fileAdapter.getItems() == null || position == -1)
            return;

        FileEntry entry = fileAdapter.getItems().get(position);
        if (entry.entryType == FileEntry.EntryType.File) {
            // Files need storage read and write permission first; the open logic runs only in
            // onGranted.
            String[] sdcardPermissionArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            permissionRequester
                    = new PermissionRequester(StarredFolderFragment.this, sdcardPermissionArray, new PermissionRequester.PermissionCallback() {
                private void onSettingsClick(View view) {
                    AppNavigator.openAppSettings(context);
                }

                @Override
                public void onGranted() {
                    Intent intent;
                    // Which preview path is used depends on how isVersionGreater compares the
                    // stored WR version with 1.6.0 and 1.6.1.
                    if (!ASUSWebstorage.isVersionGreater(AppPreferences.getWrVersion(context), "1.6.0")) {
                        OpenPreviewTask openTask;
                        File file;
                        // Older versions open through a local offline copy or the preview task
                        if (!ASUSWebstorage.isVersionGreater(AppPreferences.getWrVersion(context), "1.6.1")) {
                            // A stored offline copy opens directly; otherwise the item list and
                            // position are stored on the application object, and OpenPreviewTask
                            // fetches the file.
                            OfflineFileItem offlineItem = OfflineFiles.findById(context, entry.fileId);
                            if (offlineItem != null) {
                                // The offline copy is the file of that name in the entry's path folder.
                                file = new File(offlineItem.path, entry.displayName);
                            } else {
                                file = null;
                            }
                            // A record whose file no longer exists on disk is treated the same as
                            // having no record.
                            if (file == null || !file.exists()) {
                                ((ASUSWebstorage) activity.getApplicationContext()).activeTasks = fileAdapter.getItems();
                                ((ASUSWebstorage) activity.getApplicationContext()).lastOpenedIndex = position;
                                ((ASUSWebstorage) activity.getApplicationContext()).selectedIndex = 0;
                                openTask = new OpenPreviewTask(context, activity.apiConfig, entry, null);
                                openTask.executeOn(null, null);
                                return;
                            }
                            ASUSWebstorage.openFile(context, file, entry.displayName.trim());
                            return;
                        }
                        // Images open through OpenPreviewTask, which refreshes the config once
                        // launched. Other non-document types first try an offline copy. Documents
                        // fall through to FilePreviewActivity.
                        FileTypeHelper.MediaType fileType = FileTypeHelper.getMediaType(entry.displayName);
                        if (fileType != FileTypeHelper.MediaType.DOCUMENT) {
                            if (fileType == FileTypeHelper.MediaType.IMAGE) {
                                new ArrayList<>().add(fileAdapter.getItems().get(position));
                                ((ASUSWebstorage) context.getApplicationContext()).activeTasks = fileAdapter.getItems();
                                ((ASUSWebstorage) context.getApplicationContext()).lastOpenedIndex = position;
                                ((ASUSWebstorage) context.getApplicationContext()).selectedIndex = 0;
                                openTask = new OpenPreviewTask(context, activity.apiConfig,
                                        fileAdapter.getItems().get(position), null) {
                                    @Override
                                    protected void onLaunchDone() {
                                        StarredFolderFragment.this.refreshConfig();
                                    }
                                };
                                // The preview task is given the current folder id as its parent.
                                openTask.parentFolder = currentFolder.getFolderId();
                            } else {
                                OfflineFileItem offlineItem = OfflineFiles.findById(context, entry.fileId);
                                if (offlineItem != null) {
                                    file = new File(offlineItem.path, entry.displayName);
                                } else {
                                    file = null;
                                }
                                if (file != null && file.exists()) {
                                    ASUSWebstorage.openFile(context, file, entry.displayName.trim());
                                    return;
                                }
                                ((ASUSWebstorage) activity.getApplicationContext()).activeTasks = fileAdapter.getItems();
                                ((ASUSWebstorage) activity.getApplicationContext()).lastOpenedIndex = position;
                                ((ASUSWebstorage) activity.getApplicationContext()).selectedIndex = 0;
                                openTask = new OpenPreviewTask(context, activity.apiConfig, entry, null);
                            }
                            openTask.executeOn(null, null);
                            return;
                        }
                        ((ASUSWebstorage) context.getApplicationContext()).activeTasks = fileAdapter.getItems();
                        ((ASUSWebstorage) context.getApplicationContext()).lastOpenedIndex = position;
                        // Documents open in FilePreviewActivity, which reads the item list and
                        // index just stored on the application object.
                        intent = new Intent(context, FilePreviewActivity.class);
                    } else {
                        ((ASUSWebstorage) context.getApplicationContext()).activeTasks = fileAdapter.getItems();
                        ((ASUSWebstorage) context.getApplicationContext()).lastOpenedIndex = position;
                        // Newer versions use the component preview activity and also pass the
                        // current browseType set in onActivityCreated.
                        intent = new Intent(context, com.zallenor.asuswebstorage.view.component.FilePreviewActivity.class);
                        intent.putExtra("nowBrowseType", ((BaseDrawerActivity) context).browseType);
                    }
                    context.startActivity(intent);
                }

                @Override
                public void onDenied(String[] deniedPermissions) {
                    /**
                     * Read & Write permission needed
                     */
                    SnackbarHelper.showSnackbarWithAction(context, rootView
                            , R.string.storage_access_required_download, R.string.tab_seeting_butt
                            , view -> {
                                onSettingsClick(view);
                            });
                }
            });
            permissionRequester.requestPermissions();
        } else if (entry.entryType == FileEntry.EntryType.Folder) {
            // Entering a folder pushes its id, so folderStack.size() grows past 1 and reloadData
            // and onPopupClick switch to the folder path.
            folderStack.add(entry.fileId);
            currentFolder = new FolderBrowseModel(activity.apiConfig, entry, entry.fileId, entry.displayName);
            // Each entered folder starts on page 1 with the app batch size and the default sort
            // from FolderDownloadTask.
            currentFolder.setPaging(ASUSWebstorage.isFirstRun, 1, ASUSWebstorage.batchSize);
            currentFolder.setSort(FolderBrowseModel.SortField.fromValue(FolderDownloadTask.DEFAULT_SORT_FIELD),
                    FolderBrowseModel.SortOrder.fromValue(FolderDownloadTask.DEFAULT_SORT_ORDER));
            setLoading(true);
            browseListener.onFolderEntered(currentFolder);
        }
    }

    /**
     * Reports the long press as handled and takes no further action.
     */
    @Override
    protected boolean onItemLongPressed(int position) {

        return true;
    }

    /**
     * Stops the spinner after the base refresh, since callers such as selectionListener.onStart
     * and taskOtherProblem rely on it ending the loading state.
     */
    @Override
    protected void refreshConfig() {
        super.refreshConfig();
        setLoading(false);
    }

    /**
     * Loads the starred list only at the root; called from onActivityCreated right after
     * first_page is pushed, so the first load always happens there.
     */
    @Override
    protected void initTransferTask() {
        if (folderStack.get(folderStack.size() - 1).equals(firstPageKey)) {
            reloadData();
        }
    }

    /**
     * Builds the rights-free item menu and attaches an ItemCallback, passing the row position as
     * both its type and its index.
     */
    @Override
    protected void prepareItemMenu(int position) {
        super.prepareItemMenu(position);
        itemPopupMenu = createPopupMenuNoRights(position);
        itemPopupMenu.setMenuListener(new ItemCallback(this, position, itemPopupMenu, position));
        itemPopupMenu.showPageSheetIfHidden();
    }

    /**
     * Inside a folder, reloading re-enters currentFolder through UploadTaskManager. At the root,
     * it sets isUploading, shows the spinner and runs FileListTask, whose callbacks clear that
     * flag again.
     */
    @Override
    protected void reloadData() {
        super.reloadData();
        if (folderStack.size() > 1) {
            browseListener.onFolderEntered(currentFolder);
        } else {
            UploadTaskManager.getInstance().isUploading = true;
            setLoading(true);
            new FileListTask(context, activity.apiConfig, this).executeOn(null, null);
        }
    }

    /**
     * Shows the loaded folder's items, or the empty page with feature-description text when it has
     * none, and titles the action bar with the folder's parent path.
     */
    @Override
    protected void onFolderChanged(FolderBrowseModel newFolder, Boolean fromActivityBus) {
        super.onFolderChanged(newFolder, fromActivityBus);
        currentFolder = newFolder;
        activity.getSupportActionBar().setTitle(currentFolder.getParentPath());
        if (newFolder.getItems().size() > 0) {
            fileAdapter.setItems(newFolder.getItems());
            fileAdapter.notifyDataSetChanged();
            fileRecyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            fileRecyclerView.setVisibility(View.GONE);
            showEmptyView(context, R.id.s_browse_empty_img, R.drawable.empty_starred, R.id.s_browse_empty_txt1, context.getString(R.string.feature_description_04), R.id.s_browse_empty_txt2, context.getString(R.string.feature_description_05));
        }
        setLoading(false);
    }

    /**
     * Handles the back step after backListener has popped folderStack. It clears the list, then
     * either rebuilds the folder from currentFolder's keyword and name or returns to the root
     * starred page.
     */
    @Override
    protected void onPopupClick(View view) {
        super.onPopupClick(view);
        // An empty stack means onActivityCreated has not seeded it yet, so there is nothing to
        // rebuild.
        if (folderStack.isEmpty()) return;

        setLoading(true);
        if (fileAdapter != null) {
            fileAdapter.setItems(new ArrayList<FileEntry>());
            fileAdapter.notifyDataSetChanged();
        }

        if (folderStack.size() > 1) {
            activity.setDrawerLocked(true);
            FileEntry entry = new FileEntry();
            entry.fileId = currentFolder.getKeyword();
            entry.displayName = currentFolder.getFolderName();
            // The rebuilt entry takes backupFlag "1" when the folder is recursive and "0"
            // otherwise, and readOnly from the favorite flag, before being reloaded with default
            // paging and sort.
            entry.backupFlag = (currentFolder.isRecursive()) ? "1" : "0";
            entry.readOnly = currentFolder.isFavorite();
            currentFolder = new FolderBrowseModel(activity.apiConfig, entry);
            currentFolder.setPaging(ASUSWebstorage.isFirstRun, 1, ASUSWebstorage.batchSize);
            currentFolder.setSort(FolderBrowseModel.SortField.fromValue(FolderDownloadTask.DEFAULT_SORT_FIELD),
                    FolderBrowseModel.SortOrder.fromValue(FolderDownloadTask.DEFAULT_SORT_ORDER));
            browseListener.onFolderEntered(currentFolder);
        } else {
            // At the root the starred title returns, the drawer unlocks, and the options menu is
            // rebuilt before the list reloads.
            activity.getSupportActionBar().setTitle(R.string.home_starred);
            activity.setDrawerLocked(false);
            activity.supportInvalidateOptionsMenu();
            reloadData();
        }


    }

    /**
     * Only Browse-type results reset the list, and only on page 1 when there is an error message
     * or a start index of 0; errorMessage must be non-null because its length is read.
     */
    @Override
    protected void onFolderLoaded(FolderBrowseModel newFolder, String errorMessage) {
        super.onFolderLoaded(newFolder, errorMessage);
        if (newFolder.getBrowseType() == FolderBrowseModel.BrowseType.Browse) {
            if ((errorMessage.length() > 0 || newFolder.getStartIndex() == 0) &&
                    newFolder.getPage() == 1) {
                fileRecyclerView.setVisibility(View.GONE);
                // Without an adapter yet, one is created empty in the saved view mode and attached
                // to the recycler view.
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
        setLoading(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The order matters: folderStack must hold first_page before initTransferTask checks its
        // top, and initViews must assign swipeRefresh before the reload calls setLoading.
        super.onActivityCreated(savedInstanceState);
        activity.setDrawerLocked(false);
        activity.getSupportActionBar().setTitle(R.string.home_starred);
        // This browseType value is passed as nowBrowseType when openItem starts the component
        // preview activity.
        activity.browseType = -514;


        folderStack = new ArrayList<>();
        folderStack.add(firstPageKey);

        fileRecyclerView = rootView.findViewById(R.id.s_browse_recycler_view);

        initAdapters();
        initViews();
        registerListeners();
        initTransferTask();

        // Activity results and download status updates reach this fragment only after these
        // registrations.
        activity.setActivityResultListener(activityResultListener);
        activity.setDlStatusListener(downloadReceiver);
    }

    /**
     * FileListTask succeeded: data is the SortSettings holding the starred entries, and
     * showStarredList stops the spinner.
     */
    @Override
    public void taskSuccess(Object context, Object data) {
        UploadTaskManager.getInstance().isUploading = false;
        SortSettings sortSettings = (SortSettings) data;
        showStarredList(sortSettings);

    }

    /**
     * Sort mode 2 refreshes the config without a message. Mode -3 shows the folder-open error.
     * Every other mode shows the generic server failure as a long toast.
     */
    @Override
    public void taskOtherProblem(Object context, Object data) {
        UploadTaskManager.getInstance().isUploading = false;
        setLoading(false);
        SortSettings sortSettings = (SortSettings) data;
        if (sortSettings.getSortMode() == 2) {
            refreshConfig();
        } else {
            String msg = null;
            if (sortSettings.getSortMode() == -3) {
                msg = this.context.getString(R.string.error_msg_folder_open);
            } else {
                msg = this.context.getString(R.string.dialog_na_server_fail);
            }
            Toast.makeText(this.context.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Total failure of the list task clears the upload flag and the spinner, then shows the server
     * error toast.
     */
    @Override
    public void taskFail(Object context) {
        UploadTaskManager.getInstance().isUploading = false;
        setLoading(false);
        Toast.makeText(this.context.getApplicationContext(), this.context.getString(R.string.dialog_na_server), Toast.LENGTH_LONG).show();
    }

    /**
     * Routes bottom-sheet item actions to FileItemActions, using the owning fragment for context,
     * API config, adapter and current folder.
     */
    class ItemCallback extends ItemActionHandler {

        private final StarredFolderFragment parent;
        private final int index;
        private BottomSheetMenu menu;

        /**
         * The constructor stores the owning fragment, the menu obtained from getItem(), and the
         * row index that share and rename use.
         */
        ItemCallback(StarredFolderFragment fromPage, int type, BottomSheetMenu from, int index) {
            super(type, from);
            parent = fromPage;
            menu = getItem();
            this.index = index;
        }

        /**
         * After an action completes, the menu's currently selected item is downloaded.
         */
        @Override
        protected void onActionDone() {
            menu.download(parent.context, parent.activity.apiConfig, menu.getSelectedItem());
        }

        @Override
        public void openOffice(FileEntry item) {
            ((FileItemActions) menu).editWithOxOffice(parent.context, parent.activity.apiConfig, item);
        }

        /**
         * After star() runs, an entry whose starred flag is set is removed from the adapter at
         * getActionType() and the list is redrawn; the sheet is hidden in either case.
         */
        @Override
        public void star(FileEntry item) {
            ((FileItemActions) menu).star(parent.context, parent.activity.apiConfig, parent.fileAdapter, item);
            if (item.starred) {
                parent.fileAdapter.removeItem(getActionType());
                parent.fileAdapter.notifyDataSetChanged();
            }
            menu.hidePageSheet();
        }

        @Override
        public void offline(FileEntry item) {
            super.offline(item);
        }

        /**
         * The copy action is told whether the current folder is read-only.
         */
        @Override
        public void copy(FileEntry item) {
            ((FileItemActions) menu).copy(parent.context, parent.activity.apiConfig, item, parent.currentFolder.isReadOnly());
        }

        /**
         * The comment action opens the item's location rather than a comment screen.
         */
        @Override
        public void comment(FileEntry item) {
            ((FileItemActions) menu).goToLocation(parent.context, parent.activity.apiConfig, item);
        }

        /**
         * share receives the adapter and the row index fixed when the menu was built.
         */
        @Override
        public void link(FileEntry item) {
            ((FileItemActions) menu).share(parent.context, parent.activity.apiConfig, parent.fileAdapter, item, index);
        }

        /**
         * The chosen entry is stored on the fragment before the base download runs, so a later
         * activity result for code 48 or 49 acts on this entry.
         */
        @Override
        public void download(FileEntry item) {
            parent.selectedItem = item;
            super.download(item);
        }

        /**
         * Rename gets the adapter, row index, dialogs and current folder, so the list row can be
         * updated in place.
         */
        @Override
        public void rename(FileEntry item) {
            ((FileItemActions) menu).rename(parent.context, parent.activity.apiConfig, parent.fileAdapter, item, index, parent.fileActionDialogs, parent.currentFolder);
        }

        @Override
        public void preview(FileEntry item) {
            super.preview(item);
        }
    }
}
