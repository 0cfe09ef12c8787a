/*
 * Lists entries shared through access-control lists and splits them by owner: shareType 1 keeps
 * entries the signed-in user owns, and shareType 0 keeps entries owned by others.
 * onActivityCreated binds the views, builds the folder model and starts a ListAclsTask with this
 * fragment as the callback; reloadData, sort changes and drawer refresh or move events start the
 * same request again. taskSuccess turns each ACL entry into a FileEntry, filters it, and fills the
 * adapter or shows an empty page, while taskFail and taskOtherProblem show errors. setLoading
 * keeps the swipe spinner and UploadTaskManager's isUploading flag in step, and each of the three
 * task callbacks clears it at its end. Item menus go to FolderItemActions, and downloads meet
 * folder-picker results through selectedEntry.
 */
package com.zallenor.asuswebstorage.view.folder;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.callback.ActivityResultListener;
import com.zallenor.asuswebstorage.callback.TaskCallback;
import com.zallenor.asuswebstorage.database.OfflineFiles;
import com.zallenor.asuswebstorage.data.records.UploadRecord;
import com.zallenor.asuswebstorage.filebrowser.FileBrowser;
import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.fileentry.FileEntry.EntryType;
import com.zallenor.asuswebstorage.fileentry.ShareStatus;
import com.zallenor.asuswebstorage.model.Downloader;
import com.zallenor.asuswebstorage.model.FileActionDialogs;
import com.zallenor.asuswebstorage.model.FolderBrowseModel;
import com.zallenor.asuswebstorage.model.FolderBrowseModel.SortField;
import com.zallenor.asuswebstorage.model.FolderBrowseModel.SortOrder;
import com.zallenor.asuswebstorage.services.DownloadService;
import com.zallenor.asuswebstorage.task.ApiTask;
import com.zallenor.asuswebstorage.task.FolderDownloadTask;
import com.zallenor.asuswebstorage.task.FolderRemoveTask;
import com.zallenor.asuswebstorage.task.ListAclsTask;
import com.zallenor.asuswebstorage.task.OpenPreviewTask;
import com.zallenor.asuswebstorage.task.RejectSharingTask;
import com.zallenor.asuswebstorage.utility.AnalyticsUtil;
import com.zallenor.asuswebstorage.utility.AppNavigator;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.FileTypeHelper;
import com.zallenor.asuswebstorage.utility.FileTypeHelper.MediaType;
import com.zallenor.asuswebstorage.utility.Logger;
import com.zallenor.asuswebstorage.utility.PermissionRequester;
import com.zallenor.asuswebstorage.view.CallbackListener;
import com.zallenor.asuswebstorage.view.ErrorCallback;
import com.zallenor.asuswebstorage.view.IntentSelectionListener;
import com.zallenor.asuswebstorage.view.MenuSelectListener;
import com.zallenor.asuswebstorage.view.OnCompleteListener;
import com.zallenor.asuswebstorage.view.RefreshListener2;
import com.zallenor.asuswebstorage.view.SearchFragment;
import com.zallenor.asuswebstorage.view.StartStopListener;
import com.zallenor.asuswebstorage.view.UploadTaskManager;
import com.zallenor.asuswebstorage.view.component.SnackbarHelper;
import com.zallenor.asuswebstorage.view.navigate.NavigateHelper;
import com.zallenor.asuswebstorage.view.present.FilePreviewActivity;
import com.zallenor.asuswebstorage.view.shared.ShareSettingActivity;

import java.util.ArrayList;

import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.Entry;
import net.obmevia.aws.api.entity.ListAclsResponse;

public class SharedBrowseFragment extends FolderBrowseFragment implements TaskCallback {
    /**
     * Log tag for the download progress messages written in downloadReceiver.
     */
    public static final String TAG5 = SharedBrowseFragment.class.getSimpleName();
    /**
     * Read from the share_type argument in onActivityCreated, defaulting to -1. Only 0 and 1 set a
     * title, pass the ownership filter in taskSuccess or get an empty page, so any other value
     * lists nothing.
     */
    private int shareType;

    /**
     * Registered as the drawer's sort listener. It does not reload by itself: reloadIfConnected
     * only opens the sort dialog.
     */
    public CallbackListener reloadCallback = () ->
    {
        reloadIfConnected();
    };

    /**
     * Registered as the drawer's refresh-menu listener; each call starts a new ACL request.
     */
    public RefreshListener2 refreshListener = () ->
    {
        reloadData();
    };

    public MenuSelectListener selectionListener = (item) ->
    {
        switchViewMode(item);
    };

    /**
     * Registered as the drawer's search listener; opens a SearchFragment limited to the current
     * folder.
     */
    private ErrorCallback shareAction = () ->
    {
        openShareFragment();
    };

    /**
     * Set as the header listener in onActivityCreated.
     */
    private OnCompleteListener syncFolderAction = () -> {
        uploadSyncFolder();
    };


    /**
     * Registered as the drawer's move/remove listener. Both onStart and onStop reload, so either
     * notification refreshes the list.
     */
    private StartStopListener aclRefreshListeners = new StartStopListener() {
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
     * Does nothing unless the account has a non-empty MySyncFolderId. It hands that id to
     * parseUploadFolderId, logs an analytics event with the folder name for the current
     * browseType, then opens the create-collaboration-folder dialog under uploadFolderId. A folder
     * created there reaches onFolderCreated in initTransferTask, which opens it and its share
     * settings.
     */
    private void uploadSyncFolder() {

        if (drawerActivity.apiConfig.MySyncFolderId != null && drawerActivity.apiConfig.MySyncFolderId.length() > 0) {
            parseUploadFolderId(drawerActivity.apiConfig.MySyncFolderId);
            androidx.collection.ArrayMap<String, String> response = new androidx.collection.ArrayMap<String, String>();

            response.put("資料夾", AnalyticsUtil.getFolderName(drawerActivity.browseType, false));
            AnalyticsUtil.logEvent(context, response, "上傳");

            fileActionDialogs.showCreateCollaborationFolderDialog(drawerActivity.apiConfig, String.valueOf(uploadFolderId), null, false);
        }
    }


    public SharedBrowseFragment() {
        super();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param parameters Parameters (Optional).
     * @return A new instance of fragment SharedBrowseFragment.
     */
    public static SharedBrowseFragment newInstance(Bundle parameters) {
        SharedBrowseFragment fragment = new SharedBrowseFragment();
        fragment.setArguments(parameters);
        return fragment;
    }

    /**
     * Must run before initTransferTask, because that calls setLoading, which uses swipeRefresh.
     * Pull-to-refresh calls reloadData directly.
     */
    private void bindViews() {
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this::reloadData);
        fileRecyclerView = (RecyclerView) rootView.findViewById(R.id.s_coll_recycler_view);
    }

    private void registerListeners() {
        drawerActivity.setSortListener(reloadCallback);
        drawerActivity.setRefreshMenuListener(refreshListener);
        drawerActivity.setViewModeListener(selectionListener);
        drawerActivity.setSearchListener(shareAction);
    }

    /**
     * Opens the sort dialog only when isNetworkAvailable is true; offline it shows a short
     * disconnection toast instead.
     */
    private void reloadIfConnected() {
        if (ASUSWebstorage.isNetworkAvailable()) {
            showSortDialog();
        } else
            Toast.makeText(context, context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg), Toast.LENGTH_SHORT).show();
    }

    /**
     * Skipped while UploadTaskManager reports isUploading, which setLoading also sets during every
     * ACL request, so search cannot open mid-load. Otherwise it replaces the main fragment with a
     * SearchFragment and passes the original browse type, shareType and a one-element ancestor
     * list holding the current folder id.
     */
    private void openShareFragment() {
        if (!UploadTaskManager.getInstance().isUploading) {
            Bundle bundle = new Bundle();
            bundle.putInt("org_browse_type", drawerActivity.browseType);
            bundle.putInt("share_type", shareType);

            ArrayList<String> ancestorIds = new ArrayList<String>();
            ancestorIds.add(currentFolder.getFolderId());
            bundle.putStringArrayList("ancestor_ids", ancestorIds);

            SearchFragment fragment = SearchFragment.newInstance(bundle);
            ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mainFragment, fragment)
                    .commit();
        }
    }

    private void showRefreshing() {
        swipeRefresh.setRefreshing(true);
    }

    /**
     * Shares one flag with the upload manager: true sets isUploading and shows the spinner, and
     * false clears both. The spinner is posted with zero delay through a Handler on the calling
     * thread's looper, so it is turned on in a later pass of that looper, not during this call,
     * and only if it was not already spinning.
     */
    private void setLoading(boolean loading) {
        UploadTaskManager.getInstance().isUploading = loading;

        if (loading) {
            if (!swipeRefresh.isRefreshing()) {
                new Handler().postDelayed(() -> showRefreshing(), 0);
            }
        } else
            swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        MenuItem viewModeIcon = menu.findItem(R.id.list_view_mode);

        // The menu may not contain the view-mode item, hence the null check. View mode 1 gets the
        // grid icon and any other mode gets the list icon.
        if (viewModeIcon != null) {
            if (getViewMode() == 1)
                viewModeIcon.setIcon(ContextCompat.getDrawable(context, R.drawable.icon_gridview));
            else
                viewModeIcon.setIcon(ContextCompat.getDrawable(context, R.drawable.icon_listview));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses rootView if it was inflated before, so coming back to this fragment keeps the
        // same view hierarchy. context and drawerActivity both point at the host activity, which
        // must be a BaseDrawerActivity or the cast throws ClassCastException.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.activity_coll_browse, container, false);
        context = getActivity();
        drawerActivity = (BaseDrawerActivity) getActivity();

        return rootView;
    }


    @Override
    protected void openItem(int position) {
        FileEntry item = (FileEntry) fileAdapter.getItems().get(position);

        openEntry(item, position);
    }

    /**
     * Returns true, so the long press counts as handled, with no other action here.
     */
    @Override
    protected boolean onItemLongPressed(int position) {
        return true;
    }

    /**
     * Builds the dialogs helper, builds the folder model from the fragment arguments and starts
     * the first ACL request, whose result returns to taskSuccess, taskFail or taskOtherProblem. If
     * FileBrowser reports an error message, the error dialog is shown and the method returns
     * before currentFolder is built or any request starts.
     */
    @Override
    protected void initTransferTask() {
        fileActionDialogs = new FileActionDialogs(context) {
            @Override
            protected void onFolderCreated(long folderId) {
                super.onFolderCreated(folderId);

                // The new folder entry carries only the id and Folder type set here. It is opened
                // with shareType 0, and then its share settings page is opened.
                FileEntry folderEntry = new FileEntry();
                folderEntry.fileId = String.valueOf(folderId);
                folderEntry.entryType = EntryType.Folder;

                //open share settings for newly created folder
                AppNavigator.openFolder(context, folderEntry, 0, true, true, "", false);

                openShareSettings(folderEntry);
            }

            @Override
            protected void onFolderRenamed() {
                super.onFolderRenamed();

                // The null check matters because initTransferTask can return early, before
                // currentFolder is built, and this dialogs helper already exists by then.
                if (currentFolder != null)
                    currentFolder.deleteCacheFile();
            }

            @Override
            protected void onUploadStarted() {
                reloadData();
            }

            @Override
            protected void onCreateFinished() {
                reloadData();
            }
        };

        FileBrowser fileBrowser = new FileBrowser(context, drawerActivity.apiConfig);

        if (fileBrowser.errorMessage.length() > 0) {
            fileBrowser.showErrorDialog(alertDialog, drawerActivity);
            return;
        }

        FileEntry fileEntry = new FileEntry();

        // fi.id is copied only when present, so a missing argument leaves the FileEntry's own
        // default id. The other arguments are copied as given, and read-only defaults to false.
        if (getArguments().getString("fi.id") != null)
            fileEntry.fileId = getArguments().getString("fi.id");

        fileEntry.displayName = getArguments().getString("fi.display");
        fileEntry.backupFlag = getArguments().getString("fi.isbackup");
        fileEntry.readOnly = getArguments().getBoolean("fi.isReadOnly", false);

        currentFolder = new FolderBrowseModel(drawerActivity.apiConfig, fileEntry);
        // Starts at page 1 with the app-wide batch size, and passes isFirstRun through as the
        // first paging argument.
        currentFolder.setPaging(ASUSWebstorage.isFirstRun,1,ASUSWebstorage.batchSize);

        // Reset to an empty list before each request; with full-text search on, taskSuccess
        // appends the kept entries' ids to this list.
        ArrayList<String> emptyList = new ArrayList<String>();
        currentFolder.setFolderIds(emptyList);

        currentFolder.setSort(SortField.fromValue(FolderDownloadTask.DEFAULT_SORT_FIELD), SortOrder.fromValue(FolderDownloadTask.DEFAULT_SORT_ORDER));

        // Set before the request starts; each task callback ends with setLoading(false).
        setLoading(true);

        ApiTask listAclsTask = new ListAclsTask(context, drawerActivity.apiConfig, this, null);
        listAclsTask.setShowProgress(false);
        listAclsTask.executeOn(null, null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only shareType 0 and 1 have titles; any other value leaves the action bar title as it
        // was.
        switch (shareType) {
            case 0:
                drawerActivity.getSupportActionBar().setTitle(context.getString(R.string.new_slide_menu2));
                break;

            case 1:
                drawerActivity.getSupportActionBar().setTitle(context.getString(R.string.new_slide_menu3));
                break;
        }
    }

    @Override
    protected void prepareItemMenu(int position) {
        super.prepareItemMenu(position);

        // After the superclass step, itemPopupMenu is rebuilt for this position and shareType. A
        // new FolderItemActions tied to this fragment, position and menu then handles the menu's
        // choices.
        itemPopupMenu = createPopupMenuNoRights(position, shareType);

        itemPopupMenu.setMenuListener(new FolderItemActions(SharedBrowseFragment.this, position, itemPopupMenu));

        itemPopupMenu.showPageSheetIfHidden();
    }

    /**
     * Folders open through AppNavigator with this fragment's shareType. Files first need both
     * storage permissions: every check runs inside onGranted, so nothing opens until the requester
     * reports a grant, and a denial only shows a snackbar whose action opens the app settings.
     */
    private void openEntry(FileEntry entry, int position) {
        //open folder
        if (entry.entryType == EntryType.Folder) {
            AppNavigator.openFolder(context, entry, shareType, true, true, "", false);
        }
        //open file
        else {
            String[] requiredPermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

            permissionRequester = new PermissionRequester(this, requiredPermissions, new PermissionRequester.PermissionCallback() {
                @Override
                public void onGranted() {
                    //risk file
                    if (entry.privacyRisk || entry.privacySuspect) {
                        alertDialog.showMessageWithButton(context.getString(R.string.file_long_click_open), entry.privacyRisk ? context.getString(R.string.sensitive_personal_not_allow_open) :
                                        context.getString(R.string.omniprotect_a_doubts_nodownload),
                                context.getString(R.string.Btn_confirm));
                    } else if (entry.infected) {
                        alertDialog.showMessageWithButton(context.getString(R.string.file_long_click_open), context.getString(R.string.data_infected_download_deny),
                                context.getString(R.string.Btn_confirm));
                    } else {
                        //has writable permission
                        ShareStatus share = new ShareStatus(context, drawerActivity.apiConfig.userid, entry.contributor, entry.ownerId,
                                entry.revision, entry.hash);

                        if (share.writable) {
                            Intent intent = null;

                            // Picks an opener by the stored WR version. When isVersionGreater says
                            // it is not above 1.6.0, the older preview activity gets the whole
                            // adapter list and the clicked position through the application
                            // object. When it is not above 1.6.1, the file opens through
                            // NavigateHelper. Newer versions choose by media type.
                            if(!ASUSWebstorage.isVersionGreater(AppPreferences.getWrVersion(context), "1.6.0"))
                            {
                                ((ASUSWebstorage) context.getApplicationContext()).activeTasks = fileAdapter.getItems();
                                ((ASUSWebstorage) context.getApplicationContext()).lastOpenedIndex = position;

                                intent = new Intent(context, com.zallenor.asuswebstorage.view.component.FilePreviewActivity.class);
                                intent.putExtra("nowBrowseType", ((BaseDrawerActivity) context).browseType);
                                context.startActivity(intent);
                            }
                            else if(!ASUSWebstorage.isVersionGreater(AppPreferences.getWrVersion(context), "1.6.1")) {
                                NavigateHelper.openLocalFile(context, drawerActivity.apiConfig, entry);
                            }
                            else
                            {
                                MediaType mediaType = FileTypeHelper.getMediaType(entry.displayName);

                                // Documents store the adapter list and the clicked position on the
                                // application object, then start the newer FilePreviewActivity.
                                if (mediaType == MediaType.DOCUMENT) {
                                    ((ASUSWebstorage) context.getApplicationContext()).activeTasks = fileAdapter.getItems();
                                    ((ASUSWebstorage) context.getApplicationContext()).lastOpenedIndex = position;

                                    intent = new Intent(context, FilePreviewActivity.class);
                                    context.startActivity(intent);
                                }
                                else if (mediaType == MediaType.IMAGE)
                                {
                                    ArrayList<FileEntry> filteredList = new ArrayList<FileEntry>();
                                    filteredList.add(entry);

                                    ((ASUSWebstorage)context.getApplicationContext()).activeTasks = fileAdapter.getItems();
                                    ((ASUSWebstorage)context.getApplicationContext()).lastOpenedIndex = 0;
                                    ((ASUSWebstorage)context.getApplicationContext()).selectedIndex = 0;

                                    new OpenPreviewTask(context, drawerActivity.apiConfig, entry, null) {
                                        @Override
                                        protected void onLaunchDone() {

                                            refreshConfig();

                                        }
                                    }.executeOn(null, null);
                                }
                                else
                                {
                                    // Every other media type opens through NavigateHelper.
                                    NavigateHelper.openLocalFile(context, drawerActivity.apiConfig, entry);
                                }
                            }
                            // Returns so the writable path skips the alertDialog.show call below,
                            // which would otherwise show whatever dialog was last prepared.
                            return;
                        } else {
                            alertDialog.showMessageWithButton(context.getString(R.string.file_long_click_open),
                                    context.getString(R.string.access_file_permission_denied),
                                    context.getString(R.string.Btn_confirm));
                        }
                    }

                    // Shows the dialog prepared by whichever blocking branch ran: privacy,
                    // infection or no write permission.
                    alertDialog.show();
                }

                @Override
                public void onDenied(String[] permissions) {
                    SnackbarHelper.showSnackbarWithAction(context, rootView, R.string.storage_access_required_download,
                            R.string.tab_seeting_butt, view -> openSettings(view));
                }

                private void openSettings(View view) {
                    AppNavigator.openAppSettings(context);
                }
            });

            // Only starts the request; opening happens later in onGranted.
            permissionRequester.requestPermissions();
        }
    }

    /**
     * Only reached from onFolderCreated, so the bundle describes a new folder: size 0, isFolder
     * true, owner set to the signed-in user, and every backup, project-space, infection and
     * privacy flag false. FLAG_ACTIVITY_CLEAR_TOP brings back an existing ShareSettingActivity in
     * the task and finishes the activities above it, instead of stacking another one.
     */
    private void openShareSettings(FileEntry fileEntry) {
        Intent settingsIntent = new Intent(context, ShareSettingActivity.class);
        Bundle bundle = new Bundle();

        bundle.putString("entryId", fileEntry.fileId);
        bundle.putString("displayName", fileEntry.displayName);
        bundle.putString("parentId", fileEntry.parentId);
        bundle.putString("owner_id", drawerActivity.apiConfig.userid);
        bundle.putLong("fiSize", 0);

        bundle.putBoolean("isFolder", true);
        bundle.putBoolean("isBackup", false);
        bundle.putBoolean("isProjectSpaceFolder", false);
        bundle.putBoolean("isinfected", false);
        bundle.putBoolean("isprivacyrisk", false);
        bundle.putBoolean("isprivacysuspect", false);

        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        settingsIntent.putExtras(bundle);
        context.startActivity(settingsIntent);
    }

    /**
     * Clears the adapter, rebuilds currentFolder from the old model at page 1 with the
     * FolderDownloadTask default sort, and reloads. The new FileEntry takes the old folder id,
     * getParentPath as its display name, backupFlag "1" when isRecursive is true and "0"
     * otherwise, and isFavorite as read-only; for example, a recursive favourite model gives
     * backupFlag "1" and readOnly true.
     */
    @Override
    protected void onSortChanged() {
        super.onSortChanged();

        isRefreshing = true;
        isLoading = true;

        if (fileAdapter != null)
            fileAdapter.setItems(new ArrayList<FileEntry>());

        FileEntry fileEntry = new FileEntry();
        fileEntry.fileId = currentFolder.getFolderId();
        fileEntry.displayName = currentFolder.getParentPath();
        fileEntry.backupFlag = currentFolder.isRecursive() ? "1" : "0";
        fileEntry.readOnly = currentFolder.isFavorite();

        currentFolder = new FolderBrowseModel(drawerActivity.apiConfig, fileEntry);
        currentFolder.setPaging(ASUSWebstorage.isFirstRun,1,ASUSWebstorage.batchSize);
        currentFolder.setSort(SortField.fromValue(FolderDownloadTask.DEFAULT_SORT_FIELD), SortOrder.fromValue(FolderDownloadTask.DEFAULT_SORT_ORDER));
        currentFolder.setSortOrder(SortOrder.fromValue(FolderDownloadTask.DEFAULT_SORT_ORDER));

        reloadData();
    }

    /**
     * Runs the same ACL request that initTransferTask starts, after clearing the folder id list;
     * the setLoading(true) here is undone by whichever task callback runs.
     */
    @Override
    protected void reloadData() {
        super.reloadData();

        setLoading(true);

        ArrayList<String> emptyList = new ArrayList<String>();
        currentFolder.setFolderIds(emptyList);

        ApiTask listAclsTask = new ListAclsTask(context, drawerActivity.apiConfig, this, null);
        listAclsTask.setShowProgress(false);
        listAclsTask.executeOn(null, null);
    }


    /**
     * Order matters here. shareType must be read before any ACL result is filtered, and bindViews
     * must come before initTransferTask because setLoading uses swipeRefresh. browseType is set to
     * a fixed value, which uploadSyncFolder passes to AnalyticsUtil.getFolderName and
     * openShareFragment passes on as org_browse_type. The download and activity-result listeners
     * are registered with the drawer last.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        drawerActivity.setDrawerLocked(false);
        shareType = getArguments().getInt("share_type", -1);
        drawerActivity.browseType = -516;
        isLoading = true;
        isSelectionBusy = false;
        isRefreshing = false;

        bindViews();
        initTransferTask();

        fileRecyclerView = (RecyclerView) rootView.findViewById(R.id.s_coll_recycler_view);

        initAdapters();
        initFab();

        setHeaderListener(syncFolderAction);

        emptyView = (View) rootView.findViewById(R.id.s_coll_browse_empty_block);
        emptyView.setVisibility(View.GONE);

        registerListeners();

        drawerActivity.setMoveRemoveListener(aclRefreshListeners);

        drawerActivity.setDlStatusListener(downloadReceiver);

        drawerActivity.setActivityResultListener(activityResultListener);
    }

    /**
     * Set by FolderItemActions.download. activityResultListener reads it for request codes 48 and
     * 49, so it must be set before such a result arrives, or reading its fields throws.
     */
    FileEntry selectedEntry;

    /**
     * Gets download progress and cancellation intents from the drawer activity. Progress refreshes
     * the list only when the download id, read from "dlid" with -999 as fallback, has a record in
     * taskCache. lastPercent keeps the last percent seen across calls.
     */
    private IntentSelectionListener downloadReceiver = new IntentSelectionListener() {
        int lastPercent = 0;

        @Override
        public void onIntentSelected(Intent intent) {
            long dlId = intent.getLongExtra("dlid", -999);
            int percent = intent.getIntExtra("percent", 0);
            Logger.info(true, TAG5, dlId + ":" + percent, null);

            UploadRecord record = ASUSWebstorage.taskCache.get(String.valueOf(dlId));

            if (record != null) {
                fileAdapter.notifyDataSetChanged();

                if (percent != lastPercent) {
                    fileAdapter.notifyDataSetChanged();
                    lastPercent = percent;
                }
            }
        }

        // Maps the status code to a message: not enough space, failure, no network and not on the
        // download white list each have their own text. A status matching none of them, including
        // the -1 fallback, gets the server-failure text. Pressing OK deletes the offline-file
        // record for that download id, refreshes the list and dismisses the dialog.
        @Override
        public void onIntentCanceled(Intent intent) {
            long dlId = intent.getLongExtra("dlid", -999);
            int status = intent.getIntExtra("dlstatus", -1);
            String message = "";

            if (status == Downloader.DownloadResult.NotEnoughSpace.getCode())
                message = context.getString(R.string.cloud_status_224);
            else if (status == Downloader.DownloadResult.Fail.getCode())
                message = context.getString(R.string.dialog_na_server_fail);
            else if (status == Downloader.DownloadResult.NoNetwork.getCode())
                message = context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg);
            else if (status == Downloader.DownloadResult.NotInDownloadWhiteList.getCode())
                message = context.getString(R.string.package_not_allow_download_message);
            else
                message = context.getString(R.string.dialog_na_server_fail);

            alertDialog.showMessageWithOk(null, message, view -> deleteOfflineItem(dlId, view));

            alertDialog.show();
        }

        private void deleteOfflineItem(long dlId, View view) {
            OfflineFiles.deleteItem(context, String.valueOf(dlId));
            fileAdapter.notifyDataSetChanged();
            alertDialog.dismiss();
        }
    };

    /**
     * Handles folder-picker results for request codes 48 and 49 only, and only with RESULT_OK;
     * other codes and cancelled picks are ignored, and data must then be non-null.
     * takePersistableUriPermission keeps read and write access to the chosen tree across restarts.
     */
    private ActivityResultListener activityResultListener = new ActivityResultListener() {
        public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK && (requestCode == 48 || requestCode == 49)) {

            Uri treeUri = data.getData();
            context.getContentResolver().takePersistableUriPermission(treeUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            UploadRecord record = new UploadRecord();

            // Code 48 builds an UploadRecord from selectedEntry. Its fileId must parse as a long,
            // or Long.parseLong throws NumberFormatException. DownloadService.downloadType is set
            // to 1 before FolderRemoveTask starts with the tree URI and the record.
            if (requestCode == 48) {

            record.fileId = Long.parseLong(selectedEntry.fileId);
            record.userId = drawerActivity.apiConfig.userid;
            record.homeId = drawerActivity.apiConfig.deviceId;
            record.fileName = selectedEntry.displayName;
            record.fileSize = selectedEntry.size;
            record.fileUploadTime = selectedEntry.uploadTime;
            record.areaId = 0;

            if (selectedEntry.privacyRisk)
            record.status = UploadRecord.TYPE_DOWNLOAD;

            if (selectedEntry.privacySuspect)
            record.status = UploadRecord.TYPE_SYNC;

            if (selectedEntry.infected)
            record.status = UploadRecord.TYPE_UPLOAD;

                ASUSWebstorage.downloadTreeUri = treeUri.toString();

                DownloadService.downloadType = 1;
                FolderRemoveTask removeTask = new FolderRemoveTask(context, treeUri.toString(), record, drawerActivity.apiConfig.userid, record.fileName);
                removeTask.executeOn(null, null);
            }
            else if (requestCode == 49) {
                FileEntry[] selection = {selectedEntry};

                ASUSWebstorage.downloadTreeUri = treeUri.toString();

                DownloadService.downloadType = 2;
               FolderDownloadTask downloadTask = new FolderDownloadTask(context, 0, drawerActivity.apiConfig, selection, treeUri.toString());
                 downloadTask.executeOn(null, null);
            }
        }
    }
    };

    /**
     * Only a ListAclsTask failure shows the server-failure dialog; any other task name only clears
     * loading.
     */
    @Override
    public void taskFail(Object taskName) {
        if (taskName.equals(ListAclsTask.TAG)) {
            alertDialog.showMessageWithButton(context.getString(R.string.dialog_error), context.getString(R.string.dialog_na_server_fail),
                    context.getString(R.string.Btn_confirm));
            alertDialog.show();
        }

        setLoading(false);
    }

    @Override
    public void taskOtherProblem(Object taskName, Object result) {
        // For ListAclsTask the result must be an Integer error code. Code 2 calls refreshConfig
        // with no dialog, -3 shows the disconnection message, 218 shows cloud_status_218, and any
        // other code shows the server-failure text. For example, 218 gives an error dialog with
        // that message, followed by setLoading(false).
        if (taskName.equals(ListAclsTask.TAG)) {
            Integer errCode = (Integer) result;
            String msg = "";

            if (errCode == 2)
                refreshConfig();
            else {
                if (errCode == -3) {
                    msg = context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg);
                } else if (errCode == 218)
                {
                    msg = context.getString(R.string.cloud_status_218);
                } else {
                    msg = context.getString(R.string.dialog_na_server_fail);
                }

                alertDialog.showMessageWithButton(context.getString(R.string.dialog_error), msg, context.getString(R.string.Btn_confirm));
                alertDialog.show();
            }
        }

        setLoading(false);
    }

    @Override
    public void taskSuccess(Object taskName, Object response) {
        // Converts each ACL entry, keeps it by owner and shareType, then fills the list or shows
        // the empty page.
        if (taskName.equals(ListAclsTask.TAG)) {
            ListAclsResponse aclsResponse = (ListAclsResponse) response;
            ArrayList<FileEntry> filteredItems = new ArrayList<FileEntry>();

            //filter results
            for (int i = 0; i < aclsResponse.getEntryList().size(); i++) {
                Entry resultEntry = aclsResponse.getEntryList().get(i);
                FileEntry fileEntry;

                // An isfolder value of 1 marks a folder, flagged as a collaboration; any other
                // value becomes a file with an icon picked from its name and type.
                if (resultEntry.getIsfolder() == 1) {
                    fileEntry = new FileEntry(EntryType.Folder, resultEntry.getRawentryname());
                    fileEntry.collaboration = true;
                } else {
                    fileEntry = new FileEntry(EntryType.File, resultEntry.getRawentryname());
                    fileEntry.iconRes = FileTypeHelper.getIconResId(fileEntry.displayName, fileEntry.entryType);
                }

                fileEntry.contributor = resultEntry.getUserid();

                // Falls back to the user id when the ACL entry has no nickname.
                if (resultEntry.getUsernickname() != null)
                    fileEntry.contributorNickname = resultEntry.getUsernickname();
                else
                    fileEntry.contributorNickname = fileEntry.contributor;

                // Maps ACL fields onto FileEntry fields. The label, collection owner and owner all
                // take the entry's user id, and the fixed flags mark the entry as not deleted, not
                // backed up and not public.
                fileEntry.quota = resultEntry.getQuota();
                fileEntry.size = resultEntry.getUsed();
                fileEntry.fileId = resultEntry.getEntryid();
                fileEntry.hidden = resultEntry.isPasswordAccess();
                fileEntry.label = resultEntry.getUserid();
                fileEntry.collectionOwnerId = resultEntry.getUserid();
                fileEntry.shareLink = resultEntry.getPrivilege();
                fileEntry.ownerName = resultEntry.getNonmemberprivilege();
                fileEntry.starred = resultEntry.isMark();
                fileEntry.bulletin = resultEntry.isBulletin();
                fileEntry.parentId = resultEntry.getRootFolderId();
                fileEntry.attribute = new Attribute();
                fileEntry.origDeleted = "0";
                fileEntry.backupFlag = "0";
                fileEntry.publicFlag = "0";
                fileEntry.groupAware = 1;
                fileEntry.ownerId = resultEntry.getUserid();

                // isOwner is "1" only when the ACL user id equals the signed-in user's id;
                // getUserid must be non-null here.
                if (resultEntry.getUserid().equals(drawerActivity.apiConfig.userid))
                    fileEntry.isOwner = "1";
                else
                    fileEntry.isOwner = "0";

                fileEntry.privacySuspect = resultEntry.getIsPrivacysuspect();
                fileEntry.privacyRisk = resultEntry.getIsPrivacyrisk();
                fileEntry.revision = resultEntry.getEntityModeContributor();
                fileEntry.hash = resultEntry.getEntityModeTeamMember();

                // shareType 1 keeps owned entries and shareType 0 keeps the others. With three
                // entries, one of them owned, shareType 1 lists one and shareType 0 lists two.
                if ((shareType == 1 && fileEntry.isOwner.equals("1"))
                        || (shareType == 0 && fileEntry.isOwner.equals("0")))
                    filteredItems.add(fileEntry);
            }

            // With full-text search on, the kept ids are appended to the model's folder id list.
            // currentFolder is then replaced by a Browse model with fixed arguments that carries
            // those ids, and isLoading stays true; otherwise isLoading becomes false.
            if (drawerActivity.apiConfig.isFullTxtSearch == 1) {
                ArrayList<String> filteredIds = currentFolder.getFolderIds();


                for (int i = 0; i < filteredItems.size(); i++)
                    filteredIds.add(filteredItems.get(i).fileId);

                currentFolder = new FolderBrowseModel(drawerActivity.apiConfig, FolderBrowseModel.BrowseType.Browse, "-5", "collaboration",
                        false, false);
                currentFolder.setFolderIds(filteredIds);
                isLoading = true;
            } else
                isLoading = false;

            // A non-empty result shows the list, hides the empty view and sets the items, click
            // listener and selectable checker on the adapter.
            if (filteredItems.size() > 0) {
                fileRecyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                fileAdapter.setItems(filteredItems);
                fileAdapter.notifyDataSetChanged();
                fileAdapter.setListener(itemClickListener);
                fileAdapter.setSelectableChecker(selectableChecker);
            }
            else {
                // An empty result hides the list; an empty page is shown only for shareType 0 or
                // 1.
                fileRecyclerView.setVisibility(View.GONE);

                if (shareType == 0)
                    showEmptyView(context, R.id.s_coll_browse_empty_img, R.drawable.share_to_me, R.id.s_coll_browse_empty_txt1, context.getString(R.string.share_withme_default_page_title),
                            R.id.s_coll_browse_empty_txt2, context.getString(R.string.share_withme_default_page_content));
                else if (shareType == 1)
                    showEmptyView(context, R.id.s_coll_browse_empty_img, R.drawable.to_share, R.id.s_coll_browse_empty_txt1, context.getString(R.string.shareto_default_page_title),
                            R.id.s_coll_browse_empty_txt2, context.getString(R.string.shareto_default_page_content));
            }

            // A pending shareInfo on the activity is opened once after the list loads, at position
            // 0, then cleared so later reloads do not open it again.
            if (drawerActivity.shareInfo != null) {
                openEntry(drawerActivity.shareInfo, 0);
                drawerActivity.shareInfo = null;
            }
        } else if (taskName.equals(RejectSharingTask.LOG_TAG)) {
            // After a successful rejection, the ACL list is requested again. setLoading(false)
            // below still runs right away, and the new request's callback clears it again.
            ApiTask listAclsTask = new ListAclsTask(context, drawerActivity.apiConfig, this, null);
            listAclsTask.setShowProgress(false);
            listAclsTask.executeOn(null, null);
        }

        setLoading(false);
    }
}
