/*
 * Lists the project spaces visible to the signed-in user and lets the user open, search, act on or
 * download them. Each load runs a ListAclsTask with this fragment as its callback:
 * initTransferTask starts one at creation, and reloadData starts one on swipe or from the refresh
 * menu. taskSuccess turns the returned entries into FileEntry rows and fills either the adapter or
 * the empty view; if the activity holds a pending shareInfo, it then opens that folder's detail or
 * previews that file. Tapping a row goes through openFileDetail, which fetches the folder's ACL
 * and then replaces the main fragment with SharedFolderFragment. The item menu is a
 * BottomSheetMenu whose actions route to FileMenuCallback, and storage picker results come back
 * through activityResultCallback, which reads the selectedItem that FileMenuCallback.download
 * stored.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.filebrowser.FileBrowser;
import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.fileentry.ShareStatus;
import com.zallenor.asuswebstorage.callback.ActivityResultListener;
import com.zallenor.asuswebstorage.callback.TaskCallback;
import com.zallenor.asuswebstorage.data.records.AccountSettings;
import com.zallenor.asuswebstorage.data.records.UploadRecord;
import com.zallenor.asuswebstorage.model.FolderBrowseModel;
import com.zallenor.asuswebstorage.model.MenuEntry;
import com.zallenor.asuswebstorage.services.DownloadService;
import com.zallenor.asuswebstorage.task.ApiTask;
import com.zallenor.asuswebstorage.task.FolderAclTask;
import com.zallenor.asuswebstorage.task.FolderDownloadTask;
import com.zallenor.asuswebstorage.task.FolderRemoveTask;
import com.zallenor.asuswebstorage.task.ListAclsTask;
import com.zallenor.asuswebstorage.task.OpenPreviewTask;
import com.zallenor.asuswebstorage.utility.AppNavigator;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.DateFormats;
import com.zallenor.asuswebstorage.utility.FileSizeUtils;
import com.zallenor.asuswebstorage.utility.FileTypeHelper;
import com.zallenor.asuswebstorage.utility.PermissionRequester;
import com.zallenor.asuswebstorage.view.component.BottomSheetMenu;
import com.zallenor.asuswebstorage.view.component.SnackbarHelper;
import com.zallenor.asuswebstorage.view.CompleteCallback;
import com.zallenor.asuswebstorage.view.ErrorCallback;
import com.zallenor.asuswebstorage.view.MenuSelectListener;
import com.zallenor.asuswebstorage.view.RefreshListener2;
import com.zallenor.asuswebstorage.view.SearchFragment;
import com.zallenor.asuswebstorage.view.navigate.BrowseAdapter;
import com.zallenor.asuswebstorage.view.navigate.DividerItemDecoration;
import com.zallenor.asuswebstorage.view.navigate.GridSpacingItemDecoration;
import com.zallenor.asuswebstorage.view.navigate.NavigateHelper;
import com.zallenor.asuswebstorage.view.present.FilePreviewActivity;
import com.zallenor.asuswebstorage.view.UploadTaskManager;
import com.zallenor.asuswebstorage.view.FileMenuBuilder;

import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.Entry;
import net.obmevia.aws.api.entity.GetAclResponse;
import net.obmevia.aws.api.entity.ListAclsResponse;

/**
 * Acts as the TaskCallback for its own ListAclsTask runs, so taskFail, taskOtherProblem and
 * taskSuccess below handle list loads, identified by ListAclsTask.TAG.
 */
public class ProjectSpaceBrowseFragment extends FolderBrowseFragment implements TaskCallback {
    public static final String TAG8 = ProjectSpaceBrowseFragment.class.getSimpleName();
    /**
     * Holds the latest ListAclsResponse stored by taskSuccess; the field is typed as ApiResponse,
     * so taskSuccess casts it back on each read.
     */
    protected ApiResponse aclResponse;
    /**
     * Package-private so FileMenuCallback in this file can set it in download;
     * activityResultCallback reads it when the storage picker returns. openItem declares its own
     * local of the same name and does not touch this field.
     */
    FileEntry selectedItem;
    private CompleteCallback refreshListener = this::reloadData;
    /**
     * Handed to the activity in registerListeners, so the activity's refresh menu calls reloadData
     * on this instance.
     */
    public RefreshListener2 swipeRefreshListener = this::reloadData;
    /**
     * Registered as the activity's search listener, so the toolbar search opens showSearch.
     */
    private ErrorCallback searchAction = () -> showSearch();
    /**
     * Registered as the activity's view mode listener and forwards to switchViewMode.
     */
    public MenuSelectListener fileEventListener = this::switchViewMode;
    /**
     * Registered with the activity in onCreate, so picker results for this screen arrive here.
     */
    private ActivityResultListener activityResultCallback = new ActivityResultListener() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Any result other than RESULT_OK, and any request code other than 48 or 49, is
            // ignored.
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 48 || requestCode == 49) {
                    Uri uri = data.getData();
                    // Keeps read and write access to the chosen tree after this call returns, so
                    // the background task started below can still use the URI.
                    context.getContentResolver().takePersistableUriPermission(uri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // The record is filled only in case 48; case 49 passes the entry itself and
                    // never reads uploadRec.
                    UploadRecord uploadRec = new UploadRecord();
                    switch (requestCode) {
                        case 48:
                            uploadRec.fileId = Long.parseLong(selectedItem.fileId);
                            uploadRec.userId = activity.apiConfig.userid;
                            uploadRec.homeId = activity.apiConfig.deviceId;
                            uploadRec.fileName = selectedItem.displayName;
                            uploadRec.fileSize = selectedItem.size;
                            uploadRec.fileUploadTime = selectedItem.uploadTime;
                            uploadRec.areaId = 0;

                            // The three checks run in order and a later match overwrites an
                            // earlier one. For example, an item that is both privacyRisk and
                            // infected ends with TYPE_UPLOAD; if no flag is set, status keeps
                            // UploadRecord's default.
                            if (selectedItem.privacyRisk) {
                                uploadRec.status = UploadRecord.TYPE_DOWNLOAD;
                            }
                            if (selectedItem.privacySuspect) {
                                uploadRec.status = UploadRecord.TYPE_SYNC;
                            }
                            if (selectedItem.infected) {
                                uploadRec.status = UploadRecord.TYPE_UPLOAD;
                            }

                            // The destination URI and the transfer mode are stored in static
                            // fields that DownloadService and the application object read, not
                            // passed in the task call.
                            ASUSWebstorage.externalStoragePath = uri.toString();
                            DownloadService.downloadType = 1; // 下載至外接裝置
                            FolderRemoveTask removeTask = new FolderRemoveTask(context, uri.toString(), uploadRec, activity.apiConfig.userid, uploadRec.fileName);
                            removeTask.executeOn(null, null);
                            break;
                        case 49:
                            // FolderDownloadTask takes an array, so the single selected entry is
                            // wrapped in a one-element array.
                            FileEntry[] copyfileList = {selectedItem};
                            ASUSWebstorage.externalStoragePath = uri.toString();
                            DownloadService.downloadType = 2;
                            FolderDownloadTask downloadTask = new FolderDownloadTask(context, 0, activity.apiConfig, copyfileList, uri.toString());
                            downloadTask.executeOn(null, null);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };

    /**
     * Copies the entry's project-space fields into a Bundle for SharedFolderFragment, then runs
     * FolderAclTask; the fragment swap happens only inside the task's callbacks, after the request
     * finishes.
     */
    private void openFileDetail(FileEntry file) {
        Bundle bundle = new Bundle();
        bundle.putString("owner_id", file.collectionOwnerId);
        bundle.putString("contributor", file.contributor);

        // Splits the bind extensions by their positive flag. For example, binds pdf(+), doc(+),
        // exe(-) build "pdf,doc," and "exe,", which become "pdf,doc" and "exe" once the trailing
        // comma is cut.
        if (file.binds.size() > 0) {
            StringBuilder extPositive = new StringBuilder();
            StringBuilder extNotPositive = new StringBuilder();
            for (int i = 0; i < file.binds.size(); i++) {
                if (file.binds.get(i).getIspositive()) {
                    extPositive.append(file.binds.get(i).getExt()).append(",");
                } else {
                    extNotPositive.append(file.binds.get(i).getExt()).append(",");
                }
            }
            if (extPositive.length() > 0) {
                // Replacing the last character removes the trailing comma; each key is written
                // only when its list is non-empty.
                bundle.putString("UploadBind.extPositive", extPositive.replace(extPositive.length() - 1, extPositive.length(), "").toString());
            }
            if (extNotPositive.length() > 0) {
                bundle.putString("UploadBind.extNotPositive", extNotPositive.replace(extNotPositive.length() - 1, extNotPositive.length(), "").toString());
            }
        }

        bundle.putString("fi.id", file.fileId);
        bundle.putString("fi.display", file.displayName);
        bundle.putString("fi.isbackup", "0");
        // Read-only is true only when the privilege value held in shareLink starts with "4"; a
        // null shareLink gives false.
        bundle.putBoolean("fi.isReadOnly", file.shareLink != null && file.shareLink.startsWith("4"));
        bundle.putBoolean("is_bulletin", file.bulletin);
        bundle.putLong("filesizelimit", file.sizeLimit);

        // 判斷是否為Project space
        bundle.putBoolean("isFromProjectSpace", true);
        bundle.putBoolean("isHideShareCopyLinkAndMoveFile", true);

        // Each optional key is added only when the field is non-blank, so SharedFolderFragment
        // finds the key absent rather than empty.
        if (file.shareLink != null && file.shareLink.trim().length() > 0) {
            bundle.putString("fi.privilege", file.shareLink);
        }
        if (file.ownerName != null && file.ownerName.trim().length() > 0) {
            bundle.putString("fi.nonmemberprivilege", file.ownerName);
        }
        if (file.revision != null && file.revision.trim().length() > 0) {
            bundle.putString("fi.entityModeContributor", file.revision);
        }
        if (file.hash != null && file.hash.trim().length() > 0) {
            bundle.putString("fi.entityModeTeamMember", file.hash);
        }

        // The entry's own id also becomes share_root_id, so the opened folder is treated as the
        // root of the share.
        bundle.putString("share_root_id", file.fileId);

        // All three outcomes open SharedFolderFragment with the same bundle, so the detail page
        // opens even if the ACL request fails. Only success replaces filesizelimit with the ACL
        // value; otherwise the entry's own limit stays.
        FolderAclTask task = new FolderAclTask(context, activity.apiConfig,
                (file.entryType == FileEntry.EntryType.Folder),
                file.backupFlag.equals("1"),
                file.fileId,
                new TaskCallback() {
                    @Override
                    public void taskFail(Object tag) {
                        activity.getSupportFragmentManager().beginTransaction().replace(R.id.mainFragment, SharedFolderFragment.newInstance(bundle), SharedBrowseFragment.TAG5).commit();
                    }

                    @Override
                    public void taskOtherProblem(Object tag, Object errcode) {
                        activity.getSupportFragmentManager().beginTransaction().replace(R.id.mainFragment, SharedFolderFragment.newInstance(bundle), SharedBrowseFragment.TAG5).commit();
                    }

                    @Override
                    public void taskSuccess(Object tag, Object rsp) {
                        GetAclResponse aclRsp = (GetAclResponse) rsp;
                        bundle.putLong("filesizelimit", aclRsp.getFileSizeLimit());
                        activity.getSupportFragmentManager().beginTransaction().replace(R.id.mainFragment, SharedFolderFragment.newInstance(bundle), SharedBrowseFragment.TAG5).commit();
                    }
                });
        task.setGroupId("projectspace");
        task.execute();
    }

    private void showSearch() {
        // Does nothing while the shared isUploading flag is set; setLoadingState(true) sets it for
        // the whole of each list load.
        if (!UploadTaskManager.getInstance().isUploading) {
            Bundle b = new Bundle();
            b.putInt("org_browse_type", activity.browseType);
            // With full-text search on, taskSuccess has replaced currentFolder with a model whose
            // folder ids are all the listed entry ids, so the search covers every project space
            // shown.
            b.putStringArrayList("ancestor_ids", currentFolder.getFolderIds());

            SearchFragment searchFrag = SearchFragment.newInstance(b);
            ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mainFragment, searchFrag)
                    .commit();
        }
    }

    /**
     * The bundle becomes the fragment arguments; initTransferTask reads fi.id, fi.display,
     * fi.isbackup and fi.isReadOnly from it.
     */
    public static ProjectSpaceBrowseFragment newInstance(Bundle bundle) {
        ProjectSpaceBrowseFragment fragment = new ProjectSpaceBrowseFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void bindViews() {
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        // The pull-to-refresh gesture calls reloadData, the same path as the refresh menu.
        swipeRefresh.setOnRefreshListener(this::reloadData);
        emptyView = rootView.findViewById(R.id.s_coll_browse_empty_block);
        // The empty block stays hidden until taskSuccess finds an empty list.
        emptyView.setVisibility(View.GONE);
        fileRecyclerView = (RecyclerView) rootView.findViewById(R.id.s_coll_recycler_view);
    }

    private void registerListeners() {
        // The activity keeps these listeners, so its toolbar actions drive this fragment until
        // another fragment registers its own.
        activity.setRefreshMenuListener(swipeRefreshListener);
        activity.setViewModeListener(fileEventListener);
        activity.setSearchListener(searchAction);
    }

    private void setLoadingState(boolean enabled) {
        // Besides the spinner, this flag gates showSearch, so search is blocked while a load is
        // running.
        UploadTaskManager.getInstance().isUploading = enabled;
        if (enabled) {
            if (!swipeRefresh.isRefreshing()) {
                // Showing the spinner is posted with zero delay, so it runs after the current
                // message, and only when it is not already showing; hiding is immediate.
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

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem item = menu.findItem(R.id.list_view_mode);
        if (item != null) {
            // Mode 1 is the list layout (initAdapters gives it a LinearLayoutManager), and it
            // shows icon_gridview; every other mode shows icon_listview.
            item.setIcon(getViewMode() == 1 ?
                    ContextCompat.getDrawable(context, R.drawable.icon_gridview) :
                    ContextCompat.getDrawable(context, R.drawable.icon_listview));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only on the first call and returns the same rootView afterwards, so views bound
        // from it stay valid.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_coll_browse, container, false);
        }

        context = getActivity();
        activity = (BaseDrawerActivity) getActivity();

        return rootView;
    }

    @Override
    protected void openItem(int position) {
        // The position indexes the adapter's current list, and every tapped row opens the detail
        // page, whether it is a file or a folder.
        FileEntry selectedItem = fileAdapter.getItems().get(position);
        openFileDetail(selectedItem);
    }

    @Override
    protected boolean onItemLongPressed(int position) {
        // Does nothing and returns true for every position.
        return true;
    }

    @Override
    protected void initTransferTask() {
        super.initTransferTask();

        FileBrowser fileBrowser = new FileBrowser(context, activity.apiConfig);
        // When FileBrowser reports an error message, only the error dialog is shown and no list
        // request starts, so the spinner stays off.
        if (fileBrowser.errorMessage.length() > 0) {
            fileBrowser.showErrorDialog(dialogHelper, activity);
        } else {
            FileEntry setFileInfo = new FileEntry();
            // fi.id is copied only when present; otherwise fileId keeps FileEntry's default.
            if (getArguments().getString("fi.id") != null) {
                setFileInfo.fileId = getArguments().getString("fi.id");
            }
            setFileInfo.displayName = getArguments().getString("fi.display");
            setFileInfo.backupFlag = getArguments().getString("fi.isbackup");
            setFileInfo.readOnly = getArguments().getBoolean("fi.isReadOnly", false);
            // apiConfig is replaced before the account lookup and the model, so both use the
            // config returned for "0".
            activity.apiConfig = ASUSWebstorage.getApiConfig("0");
            AccountSettings settings = ASUSWebstorage.getOrCreateAccount(activity.apiConfig.userid);
            currentFolder = new FolderBrowseModel(activity.apiConfig, setFileInfo);
            // Paging starts at page 1 with the application's batch size, and sorting uses the
            // field and direction saved in the account settings.
            currentFolder.setPaging(ASUSWebstorage.isFirstRun, 1, ASUSWebstorage.batchSize);
            currentFolder.setSort(FolderBrowseModel.SortField.fromValue(settings.browseSort), FolderBrowseModel.SortOrder.fromValue(settings.browseSortByDesc));
            setLoadingState(true);
            ApiTask task = new ListAclsTask(context, activity.apiConfig, this, "projectspace");
            // The task's own progress display is turned off; the swipe spinner from
            // setLoadingState is the only indicator.
            task.setShowProgress(false);
            task.executeOn(null, null);
        }
    }

    @Override
    protected void prepareItemMenu(int position) {
        super.prepareItemMenu(position);

        // FileMenuCallback receives the row position, which FileTaskCallback later uses to remove
        // the row after a successful quit.
        itemPopupMenu = createPopupMenuNoRights(position);
        itemPopupMenu.setMenuListener(new FileMenuCallback(this, position, itemPopupMenu));
        itemPopupMenu.showPageSheetIfHidden();
    }

    @Override
    protected void reloadData() {
        // Repeats the list request from initTransferTask but keeps the existing currentFolder and
        // its paging and sort.
        super.reloadData();
        setLoadingState(true);
        ApiTask task = new ListAclsTask(context, activity.apiConfig, ProjectSpaceBrowseFragment.this, "projectspace");
        task.setShowProgress(false);
        task.executeOn(null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity.setDrawerLocked(false);
        activity.getSupportActionBar().setTitle(context.getString(R.string.navigate_projectspace));
        // browse type of the project space list
        activity.browseType = -525;

        isLoading = false;
        isSelectionBusy = false;
        isRefreshing = false;

        // bindViews must come first: initTransferTask calls setLoadingState, which uses
        // swipeRefresh. initAdapters creates fileAdapter, which taskSuccess and createPopupMenuNoRights
        // read.
        bindViews();
        initTransferTask();
        registerListeners();
        initAdapters();
        // Storage picker results for downloads from this screen are routed to
        // activityResultCallback.
        activity.setActivityResultListener(activityResultCallback);
    }

    @Override
    protected BottomSheetMenu createPopupMenuNoRights(int position, int... itemCategory) {
        int iconId = -1;
        FileEntry menuItem = fileAdapter.getItems().get(position);
        // This sets the project-space folder icon on the adapter's own entry, not on a copy.
        menuItem.iconRes = R.drawable.icon_folder_projectspace;
        ShareStatus sharing;
        // When the stored version is greater than 1.6.0, share status comes from the entity mode
        // fields held in revision and hash; otherwise it comes from the privilege held in
        // shareLink.
        if (ASUSWebstorage.isVersionGreater(AppPreferences.getIrVersion(context), "1.6.0")) {
            sharing = new ShareStatus(context, activity.apiConfig.userid, menuItem.contributor, menuItem.ownerId, menuItem.revision, menuItem.hash);
        } else {
            sharing = new ShareStatus(context, activity.apiConfig.userid, menuItem.contributor, menuItem.ownerId, menuItem.shareLink);
        }

        List<MenuEntry> actions = new ArrayList<>();
        // The owner row shows the nickname, or the contributor id when the nickname is null or
        // empty.
        String showMessage = context.getString(R.string.sharing_list_display_owner) + "：" + (menuItem.contributorNickname == null || menuItem.contributorNickname.equals("") ? menuItem.contributor : menuItem.contributorNickname);
        // Each entry's id is actions.size() at the moment it is added, so the info rows get ids 0,
        // 1 and 2.
        actions.add(new MenuEntry(context, showMessage, iconId, actions.size()));
        actions.add(new MenuEntry(context, context.getString(R.string.one_file_upload_limit) + " " + FileSizeUtils.formatFileSize(menuItem.sizeLimit), iconId, actions.size()));
        actions.add(new MenuEntry(context, context.getString(R.string.total_space) + " " + FileSizeUtils.formatFileSize(menuItem.quota), iconId, actions.size()));
        // Only one extension row is added. For example, binds jpg(+) and exe(-) show only "jpg" as
        // allowed, and exe is not listed; the separator is ", ", so the last two characters are
        // cut.
        if (menuItem.binds.size() > 0) {
            StringBuilder extPositive = new StringBuilder();
            StringBuilder extNotPositive = new StringBuilder();

            for (int i = 0; i < menuItem.binds.size(); i++) {
                if (menuItem.binds.get(i).getIspositive()) {
                    extPositive.append(menuItem.binds.get(i).getExt()).append(", ");
                } else {
                    extNotPositive.append(menuItem.binds.get(i).getExt()).append(", ");
                }
            }

            if (extPositive.length() > 0) {
                actions.add(new MenuEntry(context, context.getString(R.string.detail_upload_allowed_filetype) + extPositive.replace(extPositive.length() - 2, extPositive.length(), ""), iconId, actions.size()));
            } else {
                // This branch runs only when binds is non-empty and none is positive, so
                // extNotPositive is non-empty here.
                actions.add(new MenuEntry(context, context.getString(R.string.detail_upload_not_allowed_filetype) + extNotPositive.replace(extNotPositive.length() - 2, extNotPositive.length(), ""), iconId, actions.size()));
            }
        }
        actions.addAll(new FileMenuBuilder(activity, activity.apiConfig, fileAdapter.getItems().get(position), 3, activity.browseType, iconId, true).buildMenuItems(currentFolder, menuItemTitles, menuItemIcons, sharing, false));

        BottomSheetMenu dialog = new BottomSheetMenu(context);
        // The dialog keeps the entry, and FileMenuCallback.onActionDone reads it back through
        // getSelectedItem.
        dialog.setSelectedItem(menuItem);
        dialog.showPageSheet(actions);
        return dialog;
    }

    @Override
    public void taskFail(Object tag) {
        // The error dialog is shown only for the list task's tag, while the spinner is cleared for
        // every tag.
        if (tag.equals(ListAclsTask.TAG)) {
            dialogHelper.showMessageWithButton(context.getString(R.string.dialog_error),
                    context.getString(R.string.dialog_na_server_fail),
                    context.getString(R.string.Btn_confirm));
            dialogHelper.show();
        }
        setLoadingState(false);
    }

    @Override
    public void taskOtherProblem(Object tag, Object errcode) {
        if (tag.equals(ListAclsTask.TAG)) {
            // errcode must be an Integer. Code 2 calls refreshConfig and shows no dialog, -3 and
            // 218 each show their own message, and any other code shows the generic server
            // failure.
            int code = (Integer) errcode;
            String errorMsg;
            switch (code) {
                case 2:
                    refreshConfig();
                    break;
                case -3:
                    errorMsg = context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg);
                    dialogHelper.showMessageWithButton(context.getString(R.string.dialog_error), errorMsg, context.getString(R.string.Btn_confirm));
                    dialogHelper.show();

                    break;
                case 218:
                    errorMsg = context.getString(R.string.cloud_status_218);
                    dialogHelper.showMessageWithButton(context.getString(R.string.dialog_error), errorMsg, context.getString(R.string.Btn_confirm));
                    dialogHelper.show();

                    break;
                default:
                    errorMsg = context.getString(R.string.dialog_na_server_fail);
                    dialogHelper.showMessageWithButton(context.getString(R.string.dialog_error), errorMsg, context.getString(R.string.Btn_confirm));
                    dialogHelper.show();

                    break;
            }
        }
        // Runs for every code, including 2, so the spinner and the isUploading flag are always
        // reset.
        setLoadingState(false);
    }

    @Override
    public void taskSuccess(Object tag, Object rsp) {
        // Replaces the previous response; the loop below reads its entry list on each pass.
        aclResponse = (ListAclsResponse) rsp;

        ArrayList<FileEntry> entryList = new ArrayList<FileEntry>();
        for (int i = 0; i < ((ListAclsResponse) aclResponse).getEntryList().size(); i++) {
            Entry entry = ((ListAclsResponse) aclResponse).getEntryList().get(i);

            FileEntry fileEntry;
            // Only an isfolder value of 1 makes a folder. Files get an icon chosen from their
            // name, and folders keep FileEntry's default icon.
            if (entry.getIsfolder() == 1) {
                fileEntry = new FileEntry(FileEntry.EntryType.Folder, entry.getRawentryname());
            } else {
                fileEntry = new FileEntry(FileEntry.EntryType.File, entry.getRawentryname());
                fileEntry.iconRes = FileTypeHelper.getIconResId(fileEntry.displayName, fileEntry.entryType);
            }
            // Several FileEntry fields carry project space data under other names: shareLink holds
            // the privilege, ownerName the non-member privilege, sequence the quota, revision and
            // hash the entity mode contributor and team member. openFileDetail and
            // createPopupMenuNoRights read them back under these names.
            fileEntry.contributor = (String) entry.getSurrogateList().get("userId");
            // Falls back to the userId read on the line above when the nickname is missing.
            fileEntry.contributorNickname = entry.getSurrogateList().get("nickname") != null ? (String) entry.getSurrogateList().get("nickname") : fileEntry.contributor;
            fileEntry.fileId = entry.getEntryid();
            fileEntry.size = entry.getUsed();
            fileEntry.hidden = entry.isPasswordAccess();
            fileEntry.label = entry.getUserid();
            fileEntry.collectionOwnerId = entry.getUserid();
            fileEntry.shareLink = entry.getPrivilege(); // acl
            fileEntry.ownerName = entry.getNonmemberprivilege();
            fileEntry.starred = entry.isMark();
            fileEntry.bulletin = entry.isBulletin();
            fileEntry.parentId = entry.getRootFolderId();
            fileEntry.quota = entry.getQuota();
            fileEntry.sizeLimit = entry.getFilesizelimit();
            fileEntry.binds = entry.getBindList();

            // The entry time is parsed to milliseconds and stored as whole seconds. For example,
            // 1700000000123 ms becomes "1700000000".
            long nt = DateFormats.parseMillis(DateFormats.ENTRY_TIME_FORMAT, entry.getTime());
            Attribute attr = new Attribute();
            attr.setLastaccesstime(String.valueOf(nt / 1000));
            fileEntry.attribute = attr;
            // Every listed entry is marked with the same fixed flags and as a project space,
            // whatever the server returned.
            fileEntry.origDeleted = "0";
            fileEntry.backupFlag = "0";
            fileEntry.publicFlag = "0";
            fileEntry.groupAware = 1;
            fileEntry.projectSpace = true;
            fileEntry.ownerId = entry.getUserid();
            // isOwner is "1" only when the entry's user id equals the signed-in user id.
            if (entry.getUserid().equals(activity.apiConfig.userid)) {
                fileEntry.isOwner = "1";
            } else {
                fileEntry.isOwner = "0";
            }
            fileEntry.revision = entry.getEntityModeContributor();
            fileEntry.hash = entry.getEntityModeTeamMember();
            entryList.add(fileEntry);
        }

        // With full text search on, currentFolder becomes a model over all listed entry ids; later
        // reads of currentFolder, such as showSearch and menu building, see this model.
        if (activity.apiConfig.isFullTxtSearch == 1) {
            ArrayList<String> tempArray = new ArrayList<String>();
            for (int i = 0; i < entryList.size(); i++) {
                tempArray.add(entryList.get(i).fileId);
            }
            FolderBrowseModel folder = new FolderBrowseModel(activity.apiConfig, FolderBrowseModel.BrowseType.Browse, "-1", "collaboration", false, false);
            folder.setFolderIds(tempArray);
            currentFolder = folder;

            // isLoading is set true with full-text search on and false otherwise, on every
            // successful load.
            isLoading = true;
        } else {
            isLoading = false;
        }

        // On a non-empty list the adapter's items are replaced, and the click listener and
        // selectable checker are set again on each load.
        if (entryList.size() > 0) {
            fileRecyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            fileAdapter.setItems(entryList);
            fileAdapter.notifyDataSetChanged();
            fileAdapter.setListener(itemClickListener);
            fileAdapter.setSelectableChecker(selectableChecker);
        } else {
            // On an empty list the recycler is hidden and the project-space empty page is shown.
            fileRecyclerView.setVisibility(View.GONE);
            showEmptyView(context, R.id.s_coll_browse_empty_img, R.drawable.empty_collaboration, R.id.s_coll_browse_empty_txt1,
                    context.getString(R.string.ProjectSpace_default_page_title), R.id.s_coll_browse_empty_txt2, context.getString(R.string.ProjectSpace_default_page_content));
        }

        // The spinner and the isUploading flag are cleared before the pending share is handled.
        setLoadingState(false);

        // A pending share is handled once: both branches end with shareInfo cleared. A folder
        // opens only if its id is among the entries just loaded; otherwise nothing opens.
        if (activity.shareInfo != null) {
            if (activity.shareInfo.isFolder()) {
                FileEntry target = null;
                for (FileEntry fileEntry : entryList) {
                    if (activity.shareInfo.fileId.equals(fileEntry.fileId)) {
                        target = fileEntry;
                        break;
                    }
                }
                if (target != null) {
                    openFileDetail(target);
                }
            } else {
                // The callback may run after pendingShare is cleared below, so it reads the entry
                // from this array and never from activity.shareInfo.
                final FileEntry[] fileEntry = new FileEntry[1];
                fileEntry[0] = activity.shareInfo;
                // Storage permission is requested first, and the file is opened only in onGranted.
                permissionRequester = new PermissionRequester(this,
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        }, new PermissionRequester.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        FileEntry file = fileEntry[0];
                        // The checks run in order: privacy flags, then infection, then
                        // writability. When both privacy flags are set, the privacyRisk message is
                        // the one shown.
                        if (!file.privacyRisk && !file.privacySuspect) {
                            if (!file.infected) {
                                // Writability is judged from the entity mode fields, whatever the
                                // version check elsewhere decides.
                                if (new ShareStatus(context, activity.apiConfig.userid, file.contributor, file.ownerId, file.revision, file.hash).writable) {
                                    Intent localIntent;
                                    // When the stored version is greater than 1.6.0, the preview
                                    // activity gets a list that holds only this file, at index 0.
                                    if (ASUSWebstorage.isVersionGreater(AppPreferences.getWrVersion(context), "1.6.0")) {
                                        ArrayList<FileEntry> sharedList = new ArrayList<>();
                                        sharedList.add(file);
                                        ((ASUSWebstorage) context.getApplicationContext()).activeTasks = sharedList;
                                        ((ASUSWebstorage) context.getApplicationContext()).lastOpenedIndex = 0;
                                        localIntent = new Intent(context, com.zallenor.asuswebstorage.view.component.FilePreviewActivity.class);
                                        localIntent.putExtra("nowBrowseType", ((BaseDrawerActivity) context).browseType);
                                    } else {
                                        // In this branch, documents open in the preview with the
                                        // whole adapter list, images go through OpenPreviewTask,
                                        // and any other file is opened locally.
                                        if (ASUSWebstorage.isVersionGreater(AppPreferences.getWrVersion(context), "1.6.1")) {
                                            FileTypeHelper.MediaType mediaType = FileTypeHelper.getMediaType(file.displayName);
                                            if (mediaType == FileTypeHelper.MediaType.DOCUMENT) {
                                                ((ASUSWebstorage) context.getApplicationContext()).activeTasks = (fileAdapter.getItems());
                                                ((ASUSWebstorage) context.getApplicationContext()).lastOpenedIndex = 0;
                                                localIntent = new Intent(context, FilePreviewActivity.class);
                                            } else if (mediaType == FileTypeHelper.MediaType.IMAGE) {
                                                List<FileEntry> list1 = new ArrayList<>();
                                                list1.add(file);
                                                ((ASUSWebstorage) context.getApplicationContext()).activeTasks = (fileAdapter.getItems());
                                                ((ASUSWebstorage) context.getApplicationContext()).lastOpenedIndex = 0;
                                                ((ASUSWebstorage) context.getApplicationContext()).selectedIndex = 0;
                                                // OpenPreviewTask launches the preview itself and
                                                // calls refreshConfig once the launch is done, so
                                                // this path returns without calling startActivity.
                                                OpenPreviewTask task = new OpenPreviewTask(context, activity.apiConfig, file, null) {
                                                    @Override
                                                    protected void onLaunchDone() {
                                                        refreshConfig();
                                                    }
                                                };

                                                task.parentFolder = currentFolder.getFolderId();
                                                task.executeOn(null, null);
                                                return;
                                            } else {
                                                NavigateHelper.openLocalFile(context, activity.apiConfig, file);
                                                return;
                                            }
                                        } else {
                                            NavigateHelper.openLocalFile(context, activity.apiConfig, file);
                                            return;
                                        }
                                    }
                                    // Reached only on the paths that set localIntent; every other
                                    // path has returned earlier.
                                    context.startActivity(localIntent);
                                } else { // writable == false
                                    dialogHelper.showMessageWithButton(context.getString(R.string.file_long_click_open)
                                            , context.getString(R.string.access_file_permission_denied), context.getString(R.string.Btn_confirm));
                                    dialogHelper.show();
                                }
                            } else { // infected
                                dialogHelper.showMessageWithButton(context.getString(R.string.file_long_click_open)
                                        , context.getString(R.string.data_infected_download_deny), context.getString(R.string.Btn_confirm));
                                dialogHelper.show();
                            }
                        } else {
                            dialogHelper.showMessageWithButton(context.getString(R.string.file_long_click_open),
                                    file.privacyRisk ? context.getString(R.string.sensitive_personal_not_allow_open) : context.getString(R.string.omniprotect_a_doubts_nodownload), context.getString(R.string.Btn_confirm));
                            dialogHelper.show();
                        }
                    }

                    @Override
                    public void onDenied(String[] permissions) {
                        // On denial a snackbar offers a shortcut to the app's system settings
                        // page, where storage access can be granted.
                        SnackbarHelper.showSnackbarWithAction(context, rootView, R.string.storage_access_required_download,
                                R.string.tab_seeting_butt, v -> openAppSettings(v));
                    }

                    private void openAppSettings(View v) {
                        AppNavigator.openAppSettings(context);
                    }
                });
                // The result arrives later, after shareInfo has been cleared below; the callback
                // reads the file from the one-element array.
                permissionRequester.requestPermissions();
            }
            activity.shareInfo = null;
        }
    }

    @Override
    protected void initAdapters() {
        // Decorations for both modes are built up front, so a later mode switch can swap between
        // them.
        listDecoration = new DividerItemDecoration(context, 1);
        gridDecoration = (GridSpacingItemDecoration) createItemDecoration(context.getResources().getConfiguration().orientation);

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

        // The saved mode decides the layout: 1 gives a linear list with the divider decoration,
        // and any other value gives a grid sized by screen orientation with spacing.
        int viewMode = AppPreferences.getRecyclerViewMode(context);
        fileAdapter = new BrowseAdapter(context, new ArrayList<FileEntry>(), activity.apiConfig, viewMode);
        // The listener is set here so taps work on the empty adapter before the first load;
        // taskSuccess sets it again.
        fileAdapter.setListener(itemClickListener);
        configureRecyclerView(fileRecyclerView, fileAdapter,
                0,
                (fileAdapter.getViewMode() == 1) ? new LinearLayoutManager(context) : null,
                (fileAdapter.getViewMode() == 1) ? null : createGridLayoutManager(context.getResources().getConfiguration().orientation),
                null,
                (fileAdapter.getViewMode() == 1) ? listDecoration : gridDecoration);
    }
}

/**
 * Handles the item menu actions for one row by calling BottomSheetMenu helpers with the fragment's
 * context and apiConfig.
 */
class FileMenuCallback extends FolderBrowseFragment.ItemActionHandler {
    final ProjectSpaceBrowseFragment fragment;
    /**
     * Field initializers run after the superclass constructor returns, so these read the values
     * stored from the constructor arguments. position holds what getActionType returns, and
     * prepareItemMenu passes the row position as itemType.
     */
    private BottomSheetMenu menuDialog = getItem();
    int position = getActionType();

    FileMenuCallback(ProjectSpaceBrowseFragment fragment, int itemType, BottomSheetMenu item) {
        // ItemActionHandler is an inner class of FolderBrowseFragment, so the superclass
        // constructor is called on the fragment instance.
        fragment.super(itemType, item);
        this.fragment = fragment;
    }

    @Override
    protected void onActionDone() {
        // Downloads the entry that createPopupMenuNoRights stored on the dialog.
        menuDialog.download(fragment.context, fragment.activity.apiConfig, menuDialog.getSelectedItem());
    }

    @Override
    public void quit(FileEntry item) {
        // On success FileTaskCallback removes this row from the adapter; failures only show a
        // toast.
        menuDialog.rejectSharing(fragment.context, fragment.activity.apiConfig, item, new FileTaskCallback(this));
    }

    @Override
    public void star(FileEntry item) {
        menuDialog.star(fragment.context, fragment.activity.apiConfig, fragment.fileAdapter, item);
    }

    @Override
    public void comment(FileEntry item) {
        // Passes a reduced copy with the id, type and name, and with contributor set to the owner
        // id, so the original row is not changed.
        FileEntry fileEntry = new FileEntry();
        fileEntry.fileId = item.fileId;
        fileEntry.entryType = item.entryType;
        fileEntry.displayName = item.displayName;
        fileEntry.contributor = item.ownerId;

        menuDialog.goToLocation(fragment.context, fragment.activity.apiConfig, fileEntry);
    }

    @Override
    public void link(FileEntry item) {
        menuDialog.share(fragment.context, fragment.activity.apiConfig, fragment.fileAdapter, item, position);
    }

    @Override
    public void download(FileEntry item) {
        // Stored before the superclass download runs, so activityResultCallback can read the item
        // when the storage picker result arrives.
        fragment.selectedItem = item;
        super.download(item);
    }

    /**
     * Reports the result of a quit as a toast; only success changes the list.
     */
    class FileTaskCallback implements TaskCallback {
        final FileMenuCallback menuCallback;

        FileTaskCallback(FileMenuCallback callback) {
            menuCallback = callback;
        }

        @Override
        public void taskFail(Object tag) {
            Toast.makeText(menuCallback.fragment.context, R.string.fail_msg, Toast.LENGTH_LONG).show();
        }

        @Override
        public void taskOtherProblem(Object tag, Object errCode) {
            Toast.makeText(menuCallback.fragment.context, R.string.fail_msg, Toast.LENGTH_LONG).show();
        }

        @Override
        public void taskSuccess(Object tag, Object rsp) {
            Toast.makeText(menuCallback.fragment.context, R.string.cloud_status_0, Toast.LENGTH_LONG).show();
            // Removes the row at the position captured when the menu was built, then refreshes the
            // whole adapter.
            menuCallback.fragment.fileAdapter.removeItem(menuCallback.position);
            menuCallback.fragment.fileAdapter.notifyDataSetChanged();
        }
    }
}
