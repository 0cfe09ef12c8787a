/*
 * A folder-browsing screen that loads a folder model through
 * UploadTaskManager.startUploadWithOption and shows the result in a BrowseAdapter list or in an
 * empty-state view. onActivityCreated wires it up: it sets up swipe refresh, starts the first load
 * in initTransferTask, then registers listener fields with drawerActivity. Loads finish in one of
 * two listener objects. browseCallback handles reloads and clears the busy and refreshing flags.
 * navigateCallback handles entering a folder and also updates the drawer lock. currentFolder,
 * fileAdapter and swipeRefresh are shared by every path. Activity results move (899/900) or copy
 * (901) items, or hand a picked document tree to a task (48/49).
 */
package com.zallenor.asuswebstorage.view.folder;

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
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.callback.ActivityResultListener;
import com.zallenor.asuswebstorage.data.records.UploadRecord;
import com.zallenor.asuswebstorage.database.OfflineFiles;
import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.filebrowser.FileBrowser;
import com.zallenor.asuswebstorage.model.Downloader;
import com.zallenor.asuswebstorage.model.FolderBrowseModel;
import com.zallenor.asuswebstorage.services.DownloadService;
import com.zallenor.asuswebstorage.task.FolderDownloadTask;
import com.zallenor.asuswebstorage.task.FolderRemoveTask;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.Logger;
import com.zallenor.asuswebstorage.view.navigate.BrowseAdapter;
import com.zallenor.asuswebstorage.view.CallbackListener;
import com.zallenor.asuswebstorage.view.CompleteCallback;
import com.zallenor.asuswebstorage.view.ErrorCallback;
import com.zallenor.asuswebstorage.view.IntentSelectionListener;
import com.zallenor.asuswebstorage.view.MenuSelectListener;
import com.zallenor.asuswebstorage.view.OnDismissListener;
import com.zallenor.asuswebstorage.view.RefreshListener2;
import com.zallenor.asuswebstorage.view.SearchFragment;
import com.zallenor.asuswebstorage.view.StartStopListener;
import com.zallenor.asuswebstorage.view.UploadTaskManager;
import com.zallenor.asuswebstorage.view.component.BottomSheetMenu;
import com.zallenor.asuswebstorage.view.navigate.NavigateHelper;

import java.util.ArrayList;

public class FolderFragment2 extends FolderBrowseFragment {

    /**
     * Log tag used when transfer progress intents are logged in transferReceiver.
     */
    public static final String TAG13 = FolderFragment2.class.getSimpleName();

    /**
     * initTransferTask calls getArguments() directly and reads the fi.id, fi.display, fi.isbackup
     * and fi.isReadOnly keys, so args must not be null.
     */
    public static FolderFragment2 newInstance(Bundle args) {
        FolderFragment2 fragment = new FolderFragment2();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Read by the 48 and 49 activity results with no null check, so it must be set before either
     * result arrives.
     */
    FileEntry selectedFile;
    /** The entry a move was started for; the 899/900 folder-pick result moves it. */
    FileEntry sourceEntry;

    /**
     * Registered as the drawer's sort listener. It reloads only when a folder model exists and the
     * network is up, and shows a toast otherwise.
     */
    public CallbackListener emptyStateRetry = this::reloadOrWarn;

    /**
     * Registered as the drawer's view-mode listener.
     */
    public MenuSelectListener onDialogAction = this::switchViewMode;

    /**
     * Registered as the refresh-menu listener; like reloadOnResume it ends in reloadData.
     */
    public RefreshListener2 reloadOnChange = this::reloadData;
    private CompleteCallback reloadOnResume = this::reloadData;
    /**
     * Registered as the search listener; it does nothing while an upload is running.
     */
    private ErrorCallback openFolderPickerAction = this::openFolderPicker;
    /**
     * Registered as the download listener. The null view passed on by goBack makes onPopupClick
     * finish the activity instead of calling onBackPressed.
     */
    private OnDismissListener goBackAction = this::goBack;

    /**
     * Completes initial loads, reloads and folder-changed reloads. Unlike navigateCallback, it
     * resets isBusy and isRefreshing on start, completion and error, but not on cancel.
     */
    private UploadTaskManager.UploadListener browseCallback = new UploadTaskManager.UploadListener() {
        @Override
        public void onStart() {
            isBusy = false;
            isRefreshing = false;
            // Config is refreshed before the spinner is hidden, so the start of a load picks up
            // the current settings.
            refreshConfig();
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onProgress(Integer... i) {
            // Only a progress value of 0 updates the title to the folder path; other values are
            // ignored. At least one value must be passed, or i[0] throws.
            if (i[0] == 0) {
                drawerActivity.getSupportActionBar().setTitle(currentFolder.getParentPath());
            }
        }

        @Override
        public void onComplete(FolderBrowseModel result) {
            isBusy = false;
            isRefreshing = false;
            // TRUE lets onFolderChanged call onVisibilityChanged(false) when the adapter is not in
            // selection mode.
            onFolderChanged(result, Boolean.TRUE);
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onError(FolderBrowseModel result, String message) {
            isBusy = false;
            isRefreshing = false;
            // Errors go through onFolderLoaded, which empties the list only for a first-page
            // Browse result.
            onFolderLoaded(result, message);
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onCancelled() {
            // A cancelled load only hides the spinner, so isBusy and isRefreshing keep their
            // values.
            swipeRefresh.setRefreshing(false);
        }
    };

    /**
     * Completes folder navigation from onFolderEntered and onPopupClick. It leaves isBusy and
     * isRefreshing as they are.
     */
    private UploadTaskManager.UploadListener navigateCallback = new UploadTaskManager.UploadListener() {
        @Override
        public void onStart() {
            refreshConfig();
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onProgress(Integer... i) {
            if (i[0] == 0) {
                drawerActivity.getSupportActionBar().setTitle(currentFolder.getParentPath());
                // The drawer stays unlocked only in folder "-3". For example, id "-3" gives
                // setDrawerLocked(false), and id "42" gives setDrawerLocked(true).
                drawerActivity.setDrawerLocked(!currentFolder.getFolderId().equals("-3"));
            }
        }

        @Override
        public void onComplete(FolderBrowseModel result) {
            onFolderChanged(result, Boolean.TRUE);
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onError(FolderBrowseModel result, String message) {
            onFolderLoaded(result, message);
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onCancelled() {
            swipeRefresh.setRefreshing(false);
        }
    };

    /**
     * Installed with setFolderListener in onActivityCreated. Both paths start a load, but with
     * different item lists, refresh flags and callbacks.
     */
    private FolderChangeListener loadCallback = new FolderChangeListener() {
        @Override
        public void onFolderChanged(FolderBrowseModel result) {
            // Passes the adapter's current items and false, so this reload starts from what is
            // already listed rather than from an empty list.
            UploadTaskManager.getInstance().startUploadWithOption(
                    context,
                    result,
                    fileAdapter.getItems(),
                    false,
                    browseCallback
            );
        }

        @Override
        public void onFolderEntered(FolderBrowseModel folderResult) {
            // The list is emptied first so the previous folder's entries are not shown while the
            // new one loads.
            if (fileAdapter != null) {
                fileAdapter.setItems(new ArrayList<>());
                fileAdapter.notifyDataSetChanged();
            }

            if (!swipeRefresh.isRefreshing()) {
                // The spinner is posted to the current thread's message queue with no delay, so it
                // turns on after this call returns instead of inside it.
                new Handler().postDelayed(() -> showRefresh(), 0);
            }

            UploadTaskManager.getInstance()
                    .startUploadWithOption(context, folderResult, null, true, navigateCallback);
        }
    };

    /**
     * Registered as the drawer's download-status listener. Progress intents redraw the list, and
     * cancel intents show an error in messageBar.
     */
    private IntentSelectionListener transferReceiver = new IntentSelectionListener() {
        // One value shared by every download reported here, not tracked per download id.
        int lastPercent = 0;

        // Deletes the offline-file record keyed by the id as a string, redraws the list and closes
        // the message bar.
        private void removeDownload(long itemId, View view) {
            OfflineFiles.deleteItem(context, String.valueOf(itemId));
            fileAdapter.notifyDataSetChanged();
            messageBar.dismiss();
        }

        @Override
        public void onIntentSelected(Intent i) {
            // A missing id becomes -999, so the taskCache lookup uses the key "-999".
            long dlid = i.getLongExtra("dlid", -999);

            int percent = i.getIntExtra("percent", 0);
            Logger.info(true, TAG13, dlid + ":" + percent, null);

            // Only ids that have a record in taskCache cause a redraw. The cast assumes every
            // cached entry is an UploadRecord.
            UploadRecord r = (UploadRecord) ASUSWebstorage.taskCache.get(String.valueOf(dlid));
            if (r != null) {
                fileAdapter.notifyDataSetChanged();
                // For example, 40 arriving after 35 redraws the list and stores 40. A repeat of 40
                // leaves lastPercent unchanged.
                if (percent != lastPercent) {
                    fileAdapter.notifyDataSetChanged();
                    lastPercent = percent;
                }
            }
        }

        @Override
        public void onIntentCanceled(Intent i) {
            long dlid = i.getLongExtra("dlid", -999);

            String msg;
            // A missing status becomes -1 and, unless that matches one of the codes below, falls
            // through to the server-failure text.
            int s = i.getIntExtra("dlstatus", -1);

            // NotEnoughSpace gives the cloud_status_224 text. NoNetwork gives the disconnection
            // text, and NotInDownloadWhiteList the package-not-allowed text. Fail and every other
            // code give the server-failure text.
            if (s == Downloader.DownloadResult.NotEnoughSpace.getCode()) {
                msg = context.getString(R.string.cloud_status_224);
            } else if (s == Downloader.DownloadResult.Fail.getCode()) {
                msg = context.getString(R.string.dialog_na_server_fail);
            } else {
                if (s == Downloader.DownloadResult.NoNetwork.getCode()) {
                    msg = context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg);
                } else {
                    if (s == Downloader.DownloadResult.NotInDownloadWhiteList.getCode()) {
                        msg = context.getString(R.string.package_not_allow_download_message);
                    } else {
                        msg = context.getString(R.string.dialog_na_server_fail);
                    }
                }
            }

            // The OK action captures dlid, so pressing it deletes the offline record of the
            // download that failed.
            messageBar.showMessageWithOk(null, msg, view -> removeDownload(dlid, view));
            messageBar.show();
        }
    };

    /**
     * Registered as the move/remove listener; both the start and the end of that operation reload
     * the folder.
     */
    private StartStopListener dialogListener = new StartStopListener() {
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
     * Dispatches on requestCode. 900 needs an adapter in selection mode, 901 and 899 need an
     * adapter, and 48/49 need RESULT_OK but no adapter.
     */
    private ActivityResultListener activityResultListener = new ActivityResultListener() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (fileAdapter != null && fileAdapter.isSelectionMode() && requestCode == 900) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle dataBundle = data.getExtras();
                    if (dataBundle != null) {
                        // Unlike the 899 branch, a missing group-aware flag defaults to true here,
                        // and a missing target folder to null.
                        String currentTargetFolder = dataBundle.getString("currentTargetFolder", null);
                        boolean isGroupAware = dataBundle.getBoolean("isgroupaware", true);
                        // The request code and the current folder id are passed with sourceEntry,
                        // so one helper serves both move results.
                        NavigateHelper.moveItems(
                                context, drawerActivity.apiConfig, fileAdapter,
                                currentTargetFolder, isGroupAware, 900, sourceEntry, currentFolder.getFolderId()
                        );
                    }
                }
            } else if (fileAdapter != null && requestCode == 901) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle dataBundle = data.getExtras();
                    if (dataBundle != null) {
                        // Either list is null when the picker did not include it.
                        ArrayList<String> fileIds = dataBundle.getStringArrayList("fileIds");
                        ArrayList<String> folderIds = dataBundle.getStringArrayList("folderIds");
                        String currentTargetFolder = dataBundle.getString("currentTargetFolder");
                        boolean isGroupAware = dataBundle.getBoolean("isgroupaware");
                        String provideUserId = dataBundle.getString("provide_user_id");
                        String owner = dataBundle.getString("owner");
                        // Called before the copy starts; reloadData makes the same call before
                        // each reload.
                        onVisibilityChanged(true);

                        NavigateHelper.copyItems(context, drawerActivity.apiConfig, fileAdapter, fileIds, folderIds,
                                currentTargetFolder, isGroupAware, provideUserId, owner);
                    }
                }
            } else if (fileAdapter != null && requestCode == 899) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle dataBundle = data.getExtras();
                    if (dataBundle != null) {
                        String currentTargetFolder = dataBundle.getString("currentTargetFolder");
                        boolean isGroupAware = dataBundle.getBoolean("isgroupaware");
                        NavigateHelper.moveItems(context, drawerActivity.apiConfig, fileAdapter,
                                currentTargetFolder, isGroupAware, 899, sourceEntry, currentFolder.getFolderId());
                    }
                }
            } else if (resultCode == Activity.RESULT_OK && (requestCode == 48 || requestCode == 49)) {

                // keep read and write access to the chosen location
                Uri treeUri = data.getData();
                // takePersistableUriPermission throws SecurityException if the picker did not
                // grant these flags as persistable.
                FolderFragment2.this.context.getContentResolver().takePersistableUriPermission(
                        treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                UploadRecord upload = new UploadRecord();

                // Code 48 builds an UploadRecord from selectedFile for FolderRemoveTask. Code 49
                // passes selectedFile in a one-element array to FolderDownloadTask.
                if (requestCode == 48) {
                    // A fileId that is not numeric throws NumberFormatException, which is not
                    // caught here.
                    upload.fileId = Long.parseLong(selectedFile.fileId);
                    upload.userId = drawerActivity.apiConfig.userid;
                    upload.homeId = drawerActivity.apiConfig.deviceId;
                    upload.fileName = selectedFile.displayName;
                    upload.fileSize = selectedFile.size;
                    upload.fileUploadTime = selectedFile.uploadTime;
                    upload.areaId = 0;

                    // The three checks run in order, so the last true flag wins. For example, a
                    // file that is both privacyRisk and infected ends with TYPE_UPLOAD. With no
                    // flag set, status keeps the record's default.
                    if (selectedFile.privacyRisk) {
                        upload.status = UploadRecord.TYPE_DOWNLOAD;
                    }

                    if (selectedFile.privacySuspect) {
                        upload.status = UploadRecord.TYPE_SYNC;
                    }
                    if (selectedFile.infected) {
                        upload.status = UploadRecord.TYPE_UPLOAD;
                    }

                    // Both fields are static, so each result overwrites the path and type left by
                    // the previous one: 1 for code 48, 2 for code 49.
                    ASUSWebstorage.externalStoragePath = treeUri.toString();
                    DownloadService.downloadType = 1;

                    FolderRemoveTask task = new FolderRemoveTask(
                        context, treeUri.toString(), upload, drawerActivity.apiConfig.userid, upload.fileName);
                    task.executeOn(null, null);

                } else if (requestCode == 49) {
                    // This local array shadows the field of the same name, hence the qualified
                    // FolderFragment2.this.selectedFile on the next line.
                    FileEntry selectedFile[] = new FileEntry[1];
                    selectedFile[0] = FolderFragment2.this.selectedFile;
                    ASUSWebstorage.externalStoragePath = treeUri.toString();
                    DownloadService.downloadType = 2;

                    FolderDownloadTask task = new FolderDownloadTask(
                        context, 0, drawerActivity.apiConfig, selectedFile, treeUri.toString());
                    task.executeOn(null, null);
                }
            }
        }
    };

    /**
     * Posted through a Handler by onFolderEntered and onPopupClick.
     */
    private void showRefresh() {
        swipeRefresh.setRefreshing(true);
    }

    /**
     * With a null folder model or no network, the user gets only a short toast and nothing
     * reloads.
     */
    private void reloadOrWarn() {
        if (currentFolder != null && ASUSWebstorage.isNetworkAvailable()) {
            reloadData();
        } else {
            Toast.makeText(
                context,
                context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg),
                Toast.LENGTH_SHORT
            ).show();
        }
    }

    /**
     * The current browse type and folder ids go to SearchFragment, which then replaces the main
     * fragment container. context must be a FragmentActivity or the cast throws.
     */
    private void openFolderPicker() {
        if (UploadTaskManager.getInstance().isUploading) return;

        Bundle args = new Bundle();

        args.putInt("org_browse_type", drawerActivity.browseType);
        // After onFolderChanged, this list holds just the displayed folder's id.
        args.putStringArrayList("ancestor_ids", currentFolder.getFolderIds());
        SearchFragment searchFragment = SearchFragment.newInstance(args);

        final FragmentActivity mContext = (FragmentActivity) context;
        mContext.getSupportFragmentManager().beginTransaction()
            .replace(R.id.mainFragment, searchFragment)
            .commit();
    }

    private void goBack() {
        onPopupClick(null);
    }

    /**
     * Posted through a Handler from initTransferTask.
     */
    private void showRefreshIndicator() {
        swipeRefresh.setRefreshing(true);
    }

    /**
     * Turns the spinner on first; reloadData only turns it on when it is off.
     */
    private void onSwipeRefresh() {
        swipeRefresh.setRefreshing(true);
        reloadData();
    }

    /**
     * Must run before initTransferTask and reloadData, which both read swipeRefresh.
     */
    private void initSwipeRefresh() {
        View v = rootView;
        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this::onSwipeRefresh);
    }

    /**
     * Passes the listener fields, so the drawer always holds the same instances this fragment
     * created.
     */
    private void registerCallbacks() {
        drawerActivity.setSortListener(emptyStateRetry);
        drawerActivity.setRefreshListener(reloadOnResume);
        drawerActivity.setRefreshMenuListener(reloadOnChange);
        drawerActivity.setDownloadListener(goBackAction);
        drawerActivity.setViewModeListener(onDialogAction);
        drawerActivity.setSearchListener(openFolderPickerAction);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        MenuItem toggle = menu.findItem(R.id.list_view_mode);

        if (toggle != null) {
            // View mode 1 shows the grid icon; any other mode shows the list icon.
            if (getViewMode() == 1) {
                toggle.setIcon(ContextCompat.getDrawable(context, R.drawable.icon_gridview));
            } else {
                toggle.setIcon(ContextCompat.getDrawable(context, R.drawable.icon_listview));
            }
        }

        if (currentFolder != null) {
            // Runs on every menu creation. onPopupClick reads isFavorite() into readOnly when it
            // rebuilds the entry.
            currentFolder.setFavorite(true);
        }
    }

    @Override
    protected boolean onItemLongPressed(int position) {
        // Returning true consumes every long press without further action here.
        return true;
    }

    @Override
    protected void initTransferTask() {
        super.initTransferTask();

        FileBrowser t = new FileBrowser(context, drawerActivity.apiConfig);

        // A non-empty FileBrowser error shows the error dialog and skips the first load entirely.
        if (t.errorMessage.length() > 0) {
            t.showErrorDialog(messageBar, drawerActivity);
        } else {
            FileEntry fe = new FileEntry();

            if (getArguments().getString("fi.id") != null) {
                fe.fileId = getArguments().getString("fi.id");
            }

            if (getArguments().getString("fi.display") != null) {
                fe.displayName = getArguments().getString("fi.display");
            }

            if (getArguments().getString("fi.isbackup") != null) {
                fe.backupFlag = getArguments().getString("fi.isbackup");
                // Having the fi.isbackup key at all hides the empty view, whatever its value.
                emptyView.setVisibility(View.GONE);
            }

            // Defaults to false when the key is absent.
            fe.readOnly = getArguments().getBoolean("fi.isReadOnly", false);

            currentFolder = new FolderBrowseModel(drawerActivity.apiConfig, fe);
            // The first load always asks for page 1 with the shared batch size.
            currentFolder.setPaging(ASUSWebstorage.isFirstRun, 1, ASUSWebstorage.batchSize);

            FolderBrowseModel.SortField sortField = FolderBrowseModel.SortField.fromValue(FolderDownloadTask.DEFAULT_SORT_FIELD);
            FolderBrowseModel.SortOrder sortOrder = FolderBrowseModel.SortOrder.fromValue(FolderDownloadTask.DEFAULT_SORT_ORDER);
            currentFolder.setSort(sortField, sortOrder);

            // Spinner is posted only when it is not already on.
            if (!swipeRefresh.isRefreshing()) {
                new Handler().postDelayed(() -> showRefreshIndicator(), 0);
            }

            // A null item list and true start the load fresh, completed by browseCallback.
            UploadTaskManager.getInstance().startUploadWithOption(context, currentFolder,
                    null, true, browseCallback);
        }
    }

    /**
     * Builds the item's popup menu and keeps it in itemPopupMenu. Its actions are handled by
     * FolderFragment2ActionCallback with this fragment, the position and the menu.
     */
    @Override
    protected void prepareItemMenu(int pos) {
        super.prepareItemMenu(pos);

        BottomSheetMenu ipm = createPopupMenuNoRights(pos);
        itemPopupMenu = ipm;
        ipm.setMenuListener(new FolderFragment2ActionCallback(this, pos, ipm));
        itemPopupMenu.showPageSheetIfHidden();
    }

    @Override
    protected void onSortChanged() {
        super.onSortChanged();

        // isRefreshing set to true makes the following reloadData pass true to
        // startUploadWithOption.
        this.isRefreshing = true;
        this.isLoading = true;

        if (fileAdapter != null) {
            fileAdapter.setItems(new ArrayList<>());
        }

        // The model is rebuilt from the current folder's id and path with backupFlag "1" and
        // readOnly true. Its sort is reset to DEFAULT_SORT_FIELD and DEFAULT_SORT_ORDER.
        FileEntry fileEntry = new FileEntry();
        fileEntry.fileId = currentFolder.getFolderId();
        fileEntry.displayName = currentFolder.getParentPath();
        fileEntry.backupFlag = "1";
        fileEntry.readOnly = true;
        currentFolder = new FolderBrowseModel(drawerActivity.apiConfig, fileEntry);
        currentFolder.setPaging(ASUSWebstorage.isFirstRun, 1, ASUSWebstorage.batchSize);

        FolderBrowseModel.SortField sortField = FolderBrowseModel.SortField.fromValue(
            FolderDownloadTask.DEFAULT_SORT_FIELD
        );
        FolderBrowseModel.SortOrder sortOrder = FolderBrowseModel.SortOrder.fromValue(
            FolderDownloadTask.DEFAULT_SORT_ORDER
        );

        currentFolder.setSort(sortField, sortOrder);
        currentFolder.setSortOrder(
            FolderBrowseModel.SortOrder.fromValue(FolderDownloadTask.DEFAULT_SORT_ORDER)
        );

        emptyView.setVisibility(View.GONE);
        reloadData();
    }

    /**
     * Turns the spinner on, drops any selection and refreshes the API config. It then reloads page
     * 1 through browseCallback. With no folder model, only the first steps run.
     */
    @Override
    protected void reloadData() {
        super.reloadData();

        if (!swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(true);
        }

        onVisibilityChanged(true);

        if (fileAdapter != null && fileAdapter.getSelectedItems() != null) {
            // The list is cleared and then the reference is nulled, so no selection carries into
            // the reloaded list.
            fileAdapter.getSelectedItems().clear();
            fileAdapter.setSelectedItems(null);
        }

        if (currentFolder != null) {
            // Config "0" is fetched again on every reload and pushed into both the activity and
            // the model.
            drawerActivity.apiConfig = ASUSWebstorage.getApiConfig("0");
            currentFolder.setApiConfig(drawerActivity.apiConfig);

            // Resets paging so a reload always starts from the first page.
            currentFolder.setPage(1);
            UploadTaskManager.getInstance().startUploadWithOption(
                    context,
                    currentFolder,
                    null,
                    isRefreshing,
                    browseCallback
            );
        }
    }

    @Override
    protected void onFolderChanged(FolderBrowseModel result, Boolean isFromBackend) {
        super.onFolderChanged(result, isFromBackend);

        // The result replaces currentFolder, so later reloads and navigation start from it.
        currentFolder = result;
        // Folder "-3" gets the fixed my-backups title; any other folder shows its path.
        if (result.getFolderId().equals("-3")) {
            drawerActivity.getSupportActionBar().setTitle(R.string.navigate_root_my_backups);
        } else {
            drawerActivity.getSupportActionBar().setTitle(result.getParentPath());
        }

        // Replaces the ancestor list with just this folder's id; openFolderPicker sends this list
        // as ancestor_ids.
        ArrayList<String> folderIds = new ArrayList<>();
        folderIds.add(result.getFolderId());
        currentFolder.setFolderIds(folderIds);

        // A null or empty item list hides the recycler view and shows the backup empty state.
        if (result.getItems() != null && result.getItems().size() > 0) {
            fileRecyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            fileAdapter.setItems(result.getItems());
            fileAdapter.notifyDataSetChanged();

            // The click listener and selectable checker are set again on every non-empty result.
            fileAdapter.setListener(itemClickListener);
            fileAdapter.setSelectableChecker(selectableChecker);
        } else {
            fileRecyclerView.setVisibility(View.GONE);

            showEmptyView(
                    context,
                    R.id.s_browse_empty_img,
                    R.drawable.empty_backup,
                    R.id.s_browse_empty_txt1,
                    context.getString(R.string.selfdevice_default_page_title),
                    R.id.s_browse_empty_txt2,
                    context.getString(R.string.selfdevice_default_page_content)
            );
        }

        // Boolean unboxing means a null flag throws; both callbacks pass TRUE.
        if (isFromBackend) {
            if (fileAdapter != null) {
                if (!fileAdapter.isSelectionMode()) {
                    onVisibilityChanged(false);
                }
            }
        }
    }

    /**
     * Works only while no upload runs and the keyword is non-empty and neither "-5" nor "-999".
     * The keyword is then parsed as a folder id to decide between navigating and leaving.
     */
    @Override
    protected void onPopupClick(View view) {
        super.onPopupClick(view);

        if (!UploadTaskManager.getInstance().isUploading) {
            if (currentFolder != null && currentFolder.getKeyword() != null
                    && currentFolder.getKeyword().length() > 0
                    && !currentFolder.getKeyword().equals("-5")
                    && !currentFolder.getKeyword().equals("-999")) {

                try {
                    long fid = Long.parseLong(currentFolder.getKeyword());

                    // For example, "-3" or "12" open that folder. "-7" calls finish when view is
                    // null and onBackPressed otherwise. A keyword like "abc" throws in parseLong
                    // and finishes the activity.
                    if (fid > -1 || fid == -3) {
                        FileEntry fileEntry = new FileEntry();

                        fileEntry.fileId = currentFolder.getKeyword();
                        fileEntry.displayName = currentFolder.getFolderName();
                        // A recursive model maps to backupFlag "1", otherwise "0".
                        fileEntry.backupFlag = (currentFolder.isRecursive()) ? "1" : "0";
                        fileEntry.readOnly = currentFolder.isFavorite();

                        currentFolder = new FolderBrowseModel(drawerActivity.apiConfig, fileEntry);
                        currentFolder.setPaging(ASUSWebstorage.isFirstRun, 1, ASUSWebstorage.batchSize);
                        FolderBrowseModel.SortField sortField = FolderBrowseModel.SortField.fromValue(FolderDownloadTask.DEFAULT_SORT_FIELD);
                        FolderBrowseModel.SortOrder sortOrder = FolderBrowseModel.SortOrder.fromValue(FolderDownloadTask.DEFAULT_SORT_ORDER);
                        currentFolder.setSort(sortField, sortOrder);
                        currentFolder.setSortOrder(FolderBrowseModel.SortOrder.fromValue(FolderDownloadTask.DEFAULT_SORT_ORDER));

                        if (fileAdapter != null) {
                            fileAdapter.setItems(new ArrayList<>());
                            fileAdapter.notifyDataSetChanged();
                        }

                        if (!swipeRefresh.isRefreshing()) {
                            new Handler().postDelayed(() -> showRefresh(), 0);
                        }

                        // navigateCallback completes this load, so the drawer lock follows the new
                        // folder id.
                        UploadTaskManager.getInstance().startUploadWithOption(context, currentFolder,
                                null, true, navigateCallback);
                    } else {
                        if (view == null) {
                            drawerActivity.finish();
                        } else {
                            drawerActivity.onBackPressed();
                        }
                    }
                } catch (Exception ex) {
                    drawerActivity.finish();
                }
            }
        }
    }

    /**
     * Acts only on page 1 of a Browse result that has an error or a start index of 0. It hides the
     * list and creates the adapter if missing, otherwise empties it. errorMessage must not be
     * null.
     */
    @Override
    protected void onFolderLoaded(FolderBrowseModel result, String errorMessage) {
        super.onFolderLoaded(result, errorMessage);

        if (result.getBrowseType() == FolderBrowseModel.BrowseType.Browse
                && (errorMessage.length() > 0 || result.getStartIndex() == 0)
                && result.getPage() == 1) {

            fileRecyclerView.setVisibility(View.GONE);

            if (fileAdapter == null) {
                // A newly created adapter uses the view mode saved in AppPreferences.
                int viewMode = AppPreferences.getRecyclerViewMode(context);

                fileAdapter = new BrowseAdapter(context, new ArrayList<>(),
                        drawerActivity.apiConfig, viewMode);
                fileRecyclerView.setAdapter(fileAdapter);
            } else {
                fileAdapter.setItems(new ArrayList<>());
                fileAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters: emptyView and swipeRefresh must exist before initTransferTask, which can
        // hide the one and reads the other.
        super.onActivityCreated(savedInstanceState);

        drawerActivity.setDrawerLocked(false);
        drawerActivity.getSupportActionBar().setTitle(R.string.navigate_root_my_backups);
        // Set before openFolderPicker can send it as org_browse_type.
        drawerActivity.browseType = -512;
        isLoading = true;
        isSelectionBusy = false;
        isRefreshing = false;

        emptyView = rootView.findViewById(R.id.s_browse_empty_msg_block);
        emptyView.setVisibility(View.GONE);

        initSwipeRefresh();
        initTransferTask();

        // Assigned after initTransferTask has already started the first load.
        fileRecyclerView = (RecyclerView) rootView.findViewById(R.id.s_browse_recycler_view);

        initAdapters();
        registerCallbacks();
        // Folder change and folder entry events from the base class now go to loadCallback.
        setFolderListener(loadCallback);
        // Move, copy and tree-pick results all arrive through this listener.
        drawerActivity.setActivityResultListener(activityResultListener);
        drawerActivity.setMoveRemoveListener(dialogListener);
        drawerActivity.setDlStatusListener(transferReceiver);
    }
}
