/*
 * Shows the contents of a share, reached through a share key or a typed short or long share code,
 * inside the folder browser base class. On activity creation the views, adapter and arguments are
 * set up in that order: initData resolves the share id, mode and entry type, checks login, then
 * runs a password check and, if one is needed, a password dialog before loadShareFolder builds the
 * browse model. Listings started here go through the UploadTaskManager singleton, whose listeners
 * pass results back into onFolderChanged or onFolderLoaded. onPopupClick walks back to the parent
 * folder, or pops the fragment at the share root. Activity results carry folder picks for move and
 * copy, and storage-tree grants for saving selectedEntry.
 */
package com.zallenor.asuswebstorage.view.folder;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.callback.ActivityResultListener;
import com.zallenor.asuswebstorage.callback.TaskCallback;
import com.zallenor.asuswebstorage.data.records.UploadRecord;
import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.fileentry.ShareKey;
import com.zallenor.asuswebstorage.model.FolderBrowseModel;
import com.zallenor.asuswebstorage.services.DownloadService;
import com.zallenor.asuswebstorage.task.ApiTask;
import com.zallenor.asuswebstorage.task.CheckSharePasswordTask;
import com.zallenor.asuswebstorage.task.ComparePasswordTask;
import com.zallenor.asuswebstorage.task.FolderDownloadTask;
import com.zallenor.asuswebstorage.task.FolderRemoveTask;
import com.zallenor.asuswebstorage.task.OpenPreviewTask;
import com.zallenor.asuswebstorage.task.ShareCodeInfoTask;
import com.zallenor.asuswebstorage.utility.AppNavigator;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.utility.FileTypeHelper;
import com.zallenor.asuswebstorage.utility.Logger;
import com.zallenor.asuswebstorage.utility.PermissionRequester;
import com.zallenor.asuswebstorage.view.OnDismissListener;
import com.zallenor.asuswebstorage.view.UploadTaskManager;
import com.zallenor.asuswebstorage.view.component.AlertDialogHelper;
import com.zallenor.asuswebstorage.view.component.DialogUtils;
import com.zallenor.asuswebstorage.view.component.SnackbarHelper;
import com.zallenor.asuswebstorage.view.navigate.BrowseAdapter;
import com.zallenor.asuswebstorage.view.navigate.DividerItemDecoration;
import com.zallenor.asuswebstorage.view.navigate.NavigateHelper;
import com.zallenor.asuswebstorage.view.present.FilePreviewActivity;

import util.codec.AlphaNumCodec;
import util.codec.TokenDecoder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.obmevia.utility.Md5Util;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetInfoBySharecodeResponse;

public class ShareBrowseFragment extends FolderBrowseFragment {

    public static final String TAG = ShareBrowseFragment.class.getSimpleName();
    /**
     * Looked up by the share mode as a string. openItem uses it for previews that go through the
     * share rather than through the user's own config.
     */
    private ApiConfig shareApiConfig = null;
    /**
     * Defaults to Folder and is replaced by the share key, by the decoded short code, or by the
     * long-code lookup response.
     */
    private FileEntry.EntryType entryType = FileEntry.EntryType.Folder;
    private String sharePath = null;
    private int shareMode = 0;
    /**
     * -999 is a sentinel. It fails the shareId > 0 test in initData, so an unresolved id cannot
     * start the password check on its own.
     */
    private long shareId = -999;
    /**
     * Set equal to shareId once the share is resolved. onPopupClick compares the current folder id
     * with it to decide whether stepping back should leave the fragment.
     */
    private long rootId = -999;
    /**
     * Empty until the first onFolderChanged. onFolderLoaded treats an empty value as no folder
     * shown yet and pops the fragment on error.
     */
    private String currentFolderId = "";
    private String shareCode;
    /**
     * Set only from the long-code lookup. The activity result handlers read their own local
     * variable of the same name from the result bundle.
     */
    private boolean isGroupAware = false;
    /**
     * Cleared in each callback of the long-code lookup.
     */
    private boolean isLoading = false;
    /**
     * Set when the password check is started and again when it answers, either way.
     */
    private boolean dataRequested = false;
    /**
     * Set by ShareItemMenuHandler.download. Storage-tree results 48 and 49 read it to build the
     * download, so it must be set before those results arrive.
     */
    FileEntry selectedEntry;
    /** The entry a move was started for; the 899/900 folder-pick result moves it. */
    FileEntry targetEntry;

    /**
     * Registered with the activity as its download listener. On dismiss it runs the same back step
     * as the popup, with a null view.
     */
    public OnDismissListener onDismissListener = () ->{

        onPopupDismissed();

    };

    /**
     * Cancelling the password closes the dialog and pops this fragment, so the share is never
     * listed without the password.
     */
    private void onCancelPasswordClick(AlertDialogHelper dialog, View v){
        dialog.dismiss();
        getParentFragmentManager().popBackStack();
    }

    /**
     * Returning false leaves the key event unconsumed, so the dialog's own handling still runs
     * after back has dismissed it and popped the fragment.
     */
    private boolean onPasswordKeyBack(AlertDialogHelper dialog, DialogInterface keyDialog, int keyCode, KeyEvent event){
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
            getParentFragmentManager().popBackStack();
        }
        return false;
    }

    private void onPopupDismissed(){
        onPopupClick(null);
    }

    private void onLoginClick(View v){
        AppNavigator.openLogin(context);
    }

    /**
     * The arguments should carry one of "ckey", "inputShareCode" or "inputLongShareCode". initData
     * reads them when the activity is created.
     */
    public static ShareBrowseFragment newInstance(Bundle arg){
        ShareBrowseFragment fragment = new ShareBrowseFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * The spinner starts on at once and is turned off by the upload listener callbacks.
     * Pull-to-refresh reloads whatever model is current.
     */
    private void initViews() {
        fileRecyclerView = rootView.findViewById(R.id.s_browse_recycler_view);
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setRefreshing(true);
        swipeRefresh.setOnRefreshListener(this::reloadData);
    }

    /**
     * The argument sources are tried in the order ckey, inputShareCode, inputLongShareCode. Only
     * the first one present is used.
     */
    private void initData() {
        if(getArguments().getString("ckey") != null){
            // The key supplies mode, id, type, path and name. The path becomes the title and the
            // name becomes the share code sent to the password check.
            ShareKey skey = new ShareKey(getArguments().getString("ckey"));
            shareMode = skey.getMode();
            shareId = skey.getId();
            entryType = skey.getType();
            sharePath = skey.getPath();
            rootId = shareId;
            activity.getSupportActionBar().setTitle(sharePath);
            shareCode = skey.getName();
        }else  if(getArguments().getString("inputShareCode") != null){
            shareCode = getArguments().getString("inputShareCode");
            // The parsed array is read as id at index 0, mode at index 1 and entry type code at
            // index 2.
            Long[] sharePair = TokenDecoder.parse(shareCode);
            shareId = sharePair[0];
            shareMode = sharePair[1].intValue();
            entryType = FileEntry.EntryType.fromCode(sharePair[2].intValue());
            rootId = shareId;
        }else if(getArguments().getString("inputLongShareCode") != null){
            Logger.info(true,TAG,"input Long ShareCode",null);
            // The lookup runs asynchronously. On this path shareCode stays null, so the password
            // block below is skipped and the success callback loads the folder itself.
            TaskCallback thisTaskCallback=new TaskCallback(){
                @Override
                public void taskFail(Object o) {
                    isLoading=false;
                    Toast.makeText(context,"Fail", Toast.LENGTH_SHORT).show();
                }
                @Override
                public void taskSuccess(Object o, Object result) {
                    isLoading=false;
                    GetInfoBySharecodeResponse info=(GetInfoBySharecodeResponse)result;
                    shareId=Long.parseLong(info.getEntryId());
                    // the share mode is encoded after the first 32 characters of the long share code
                    String stringforlong= getArguments().getString("inputLongShareCode").trim().substring(32);
                    Integer ststr=AlphaNumCodec.decode(stringforlong).intValue();
                    shareMode= ststr;
                    // A response entry type of 1 maps to type code 0, and every other value maps
                    // to code 1.
                    if(Integer.parseInt(info.getEntryType())==1) entryType= FileEntry.EntryType.fromCode(0);
                    else entryType= FileEntry.EntryType.fromCode(1);
                    // Any nonzero flag counts as group aware.
                    isGroupAware=info.getIsgroupaware()!=0?true:false;
                    rootId = shareId;
                    // Without a logged-in user nothing is loaded. initData has already sent the
                    // user to login in that case.
                    if (activity.apiConfig == null || activity.apiConfig.userid == null) return;
                    loadShareFolder();
                }
                @Override
                public void taskOtherProblem(Object o, Object item) {
                    isLoading=false;
                }
            };
            ShareCodeInfoTask task=new ShareCodeInfoTask(context, activity.apiConfig,getArguments().getString("inputLongShareCode"),thisTaskCallback);
            task.executeOn(null,null);
        }

        // This runs for every share source, after the long-code task has already been started. The
        // block returns, so the share check below runs only when logged in.
        if (activity.apiConfig == null || activity.apiConfig.userid == null
                || activity.apiConfig.userid.trim().length() == 0
                || activity.apiConfig.getToken() == null) {
            // The message with a login button appears only when there is no config at all and the
            // source is a short code. Every other logged-out case goes straight to the login
            // screen.
            if(activity.apiConfig == null && getArguments().getString("inputShareCode") != null){
                alertHelper.showMessageWithOk(null, context.getString(R.string.login_to_add_share), this::onLoginClick);
                alertHelper.show();
            }else
                AppNavigator.openLogin(context);
            return;
        }

        if(shareCode != null){

            // With no model, a pull-to-refresh during the check starts no load, because reloadData
            // starts one only for a non-null model.
            currentFolder = null;

            // A failed check pops the fragment. A passed check either asks for the password or
            // loads the share root directly.
            ApiTask task = new CheckSharePasswordTask(context, shareCode) {
                @Override
                protected void onPasswordCheckFailed(){
                    super.onPasswordCheckFailed();
                    dataRequested = true;
                    activity.getSupportFragmentManager().popBackStack();
                }
                @Override
                protected void onPasswordChecked(boolean needPass){
                    super.onPasswordChecked(needPass);
                    dataRequested = true;
                    if (needPass){
                        showPasswordDialog();
                    }else{
                        loadShareFolder();
                    }
                }
            };

            // The check runs when the decoded mode and id are both positive, or when a static
            // service gateway is configured. For example, a key with mode 0 and no gateway pops
            // the fragment and shows the invalid-code toast.
            if ((shareMode > 0 && shareId > 0) || ConfigResources.getStaticServiceGateway(context) != null) {
                dataRequested = true;
                task.executeOn(null, null);
            }else{
                activity.getSupportFragmentManager().popBackStack();
                Toast.makeText(context, R.string.invalid_share_code, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void registerDismissListener(){
        activity.setDownloadListener(onDismissListener);
    }

    /**
     * Builds the model at the share root with paging offset 0 and the logged-in account's stored
     * sort. It needs activity.apiConfig.userid to be non-null for the account lookup.
     */
    private void loadShareFolder(){
        currentFolder = new FolderBrowseModel(shareMode, FolderBrowseModel.BrowseType.ShareDataBrowse,
                String.valueOf(shareId), sharePath, false, true, entryType);
        currentFolder.setPagingOffset(ASUSWebstorage.isFirstRun, 0, ASUSWebstorage.batchSize);
        currentFolder.setSort(FolderBrowseModel.SortField.fromValue(ASUSWebstorage.getOrCreateAccount(activity.apiConfig.userid).browseSort),
                FolderBrowseModel.SortOrder.fromValue(ASUSWebstorage.getOrCreateAccount(activity.apiConfig.userid).browseSortByDesc));
        // onFolderChanged reads this code once, shows a save success or failure toast, and clears
        // it.
        if(getArguments().getString("inputShareCode") != null) currentFolder.setInputShareCode(getArguments().getString("inputShareCode"));
        reloadData();
    }

    /**
     * The typed password is trimmed and sent as an MD5 hex digest. Result 1 loads the share. Any
     * other result shows an error whose confirm button reopens this dialog, so the user loops
     * until the password is right or they cancel.
     */
    private void showPasswordDialog(){

        EditText passwordInput = new EditText(context);
        passwordInput.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        passwordInput.setHint(R.string.popup_window_verification);
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());

        AlertDialogHelper dialog = new AlertDialogHelper(context);
        dialog.showViewDialogWithAllButtons(passwordInput, context.getString(R.string.popup_window_verification_title),
                                    context.getString(R.string.Btn_confirm),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The dialog is closed before the check, so a failure
                                            // can open a fresh dialog instead of stacking on this
                                            // one.
                                            dialog.dismiss();
                                            ComparePasswordTask task = new ComparePasswordTask(context, activity.apiConfig,
                                                    shareId, entryType, shareMode,
                                                    Md5Util.md5Hex(passwordInput.getText().toString().trim())) {
                                                @Override
                                                protected void onPasswordChecked(int result){
                                                    super.onPasswordChecked(result);
                                                    if (result == 1){
                                                        loadShareFolder();
                                                    }else{
                                                        DialogUtils.showNamedButtonDialog(context,
                                                                                        context.getString(R.string.popup_window_verification_title),
                                                                                        context.getString(R.string.verification_code_error),
                                                                                        context.getString(R.string.Btn_confirm),
                                                                                        new DialogInterface.OnClickListener() {
                                                                                            @Override
                                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                                                showPasswordDialog();
                                                                                            }
                                                                                        });
                                                    }
                                                }
                                            };
                                            task.executeOn(null, null);
                                        }
                                    },
                                    context.getString(R.string.common_login_cancel_butt),
                                    v -> onCancelPasswordClick(dialog, v));

        dialog.show();

        // The key listener is attached after show(), on the inner platform dialog, so back is
        // caught while the dialog is open.
        dialog.getDialog().getDialog().setOnKeyListener(
                (keyDialog, keyCode, event) -> {
                        return onPasswordKeyBack(dialog, keyDialog, keyCode, event);
                    });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }

    @Override
    protected void openItem(int position) {
        if(fileAdapter != null && fileAdapter.getItems() != null) {
            FileEntry entry = fileAdapter.getItems().get(position);


            if (entry.entryType == FileEntry.EntryType.Folder) {
                currentFolder = new FolderBrowseModel(shareMode, FolderBrowseModel.BrowseType.ShareDataBrowse,
                        String.valueOf(entry.fileId), entry.displayName, false, true, entry.entryType);
                currentFolder.setPaging(ASUSWebstorage.isFirstRun, 1, ASUSWebstorage.batchSize);
                currentFolder.setSort(FolderBrowseModel.SortField.fromValue(FolderDownloadTask.DEFAULT_SORT_FIELD),
                                    FolderBrowseModel.SortOrder.fromValue(FolderDownloadTask.DEFAULT_SORT_ORDER));
                reloadData();
            } else if (entry.entryType == FileEntry.EntryType.BrowseMore ||
                        entry.entryType == FileEntry.EntryType.NUll ||
                        entry.entryType == FileEntry.EntryType.Separate || entry.entryType == FileEntry.EntryType.Process) {
            } else {
                // All opening work waits for onGranted. A denial only shows a snackbar that links
                // to the app settings.
                permissionRequester = new PermissionRequester(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                                        "android.permission.READ_EXTERNAL_STORAGE"},
                                        new PermissionRequester.PermissionCallback() {
                    private void openAppSettings(View view) {
                        AppNavigator.openAppSettings(context);
                    }

                    @Override
                    public void onGranted(){
                        // A stored version above 1.6.0 opens the component preview activity. The
                        // list and the tapped position are kept on the application object so the
                        // preview can move between siblings.
                        if (ASUSWebstorage.isVersionGreater(AppPreferences.getWrVersion(context),"1.6.0")) {
                            ((ASUSWebstorage) context.getApplicationContext()).activeTasks = fileAdapter.getItems();
                            ((ASUSWebstorage) context.getApplicationContext()).lastOpenedIndex = position;
                            Intent intent = new Intent(context, com.zallenor.asuswebstorage.view.component.FilePreviewActivity.class);
                            intent.putExtra("nowBrowseType", ((BaseDrawerActivity) context).browseType);
                            context.startActivity(intent);
                        } else if (!ASUSWebstorage.isVersionGreater(AppPreferences.getWrVersion(context),"1.6.1")) {
                            // This path previews through the share's config and records the share
                            // mode as selectedIndex on the application object.
                            shareApiConfig = ASUSWebstorage.getApiConfig(String.valueOf(shareMode));
                            ((ASUSWebstorage) context.getApplicationContext()).activeTasks = fileAdapter.getItems();
                            ((ASUSWebstorage) context.getApplicationContext()).lastOpenedIndex = position;
                            ((ASUSWebstorage) context.getApplicationContext()).selectedIndex = shareMode;

                            OpenPreviewTask task = new OpenPreviewTask(context, shareApiConfig, entry, getArguments());
                            task.parentFolder = currentFolder.getFolderId();
                            task.executeOn(null, null);
                        }else{
                            // The media type comes from the file name. Documents open the
                            // present-package preview with the entry's bundle, images go through
                            // the user's own config with selectedIndex 0, and other types go
                            // through the share config.
                            FileTypeHelper.MediaType mType = FileTypeHelper.getMediaType(entry.displayName);
                            if(mType == FileTypeHelper.MediaType.DOCUMENT) {
                                ((ASUSWebstorage) context.getApplicationContext()).activeTasks = fileAdapter.getItems();
                                ((ASUSWebstorage) context.getApplicationContext()).lastOpenedIndex = position;
                                Intent intent = new Intent(context, FilePreviewActivity.class);
                                intent.putExtras(entry.toBundle(null));
                                context.startActivity(intent);
                            }else{
                                // launch intent
                                if (mType == FileTypeHelper.MediaType.IMAGE) {
                                    List<FileEntry> imageFiles = new ArrayList<>();
                                    FileEntry focusfileEntry = fileAdapter.getItems().get(position);
                                    imageFiles.add(focusfileEntry);
                                    ((ASUSWebstorage) context.getApplicationContext()).activeTasks = fileAdapter.getItems();
                                    ((ASUSWebstorage) context.getApplicationContext()).lastOpenedIndex = position;
                                    ((ASUSWebstorage) context.getApplicationContext()).selectedIndex = 0;
                                    OpenPreviewTask task = new OpenPreviewTask(context, activity.apiConfig,
                                            fileAdapter.getItems().get(position), null)
                                    {
                                        @Override
                                        protected void onLaunchDone() {
                                            // Once the image preview has launched, the config is
                                            // refreshed.
                                            refreshConfig();
                                        }
                                    };
                                    task.parentFolder = currentFolder.getFolderId();
                                    task.executeOn(null, null);
                                }else {
                                    shareApiConfig = ASUSWebstorage.getApiConfig(String.valueOf(shareMode));
                                    ((ASUSWebstorage) context.getApplicationContext()).activeTasks = fileAdapter.getItems();
                                    ((ASUSWebstorage) context.getApplicationContext()).lastOpenedIndex = position;
                                    ((ASUSWebstorage) context.getApplicationContext()).selectedIndex = shareMode;
                                    OpenPreviewTask  task = new OpenPreviewTask(context, shareApiConfig, entry, getArguments());
                                    task.parentFolder = currentFolder.getFolderId();
                                    task.executeOn(null, null);
                                }
                            }
                        }

                    }

                    @Override
                    public void onDenied(String[] permissions){
                        // The snackbar action opens the app settings, where storage access can be
                        // granted by hand.
                        SnackbarHelper.showSnackbarWithAction(context, rootView,
                                R.string.storage_access_required_download, R.string.tab_seeting_butt, view -> openAppSettings(view));
                    }
                });
                permissionRequester.requestPermissions();
            }

        }
    }

    @Override
    protected boolean onItemLongPressed(int position){
        // Returns true for every position and does nothing else here.
        return true;
    }

    @Override
    protected void prepareItemMenu(int position){
        // Uses the share-specific titles and icons, and builds the menu through the no-rights
        // variant. ShareItemMenuHandler then handles the chosen action.
        menuItemTitles = context.getResources().getStringArray(R.array.share_browse_item_menu);
        menuItemIcons = context.getResources().obtainTypedArray(R.array.share_browse_item_menu_icon);

        itemPopupMenu = createPopupMenuNoRights(position);
        itemPopupMenu.setMenuListener(new ShareItemMenuHandler(this, position, itemPopupMenu));
        itemPopupMenu.showPageSheetIfHidden();
    }

    @Override
    protected void reloadData(){
        super.reloadData();
        // Turns the spinner on only if it is not already running, so a pull-to-refresh and a
        // programmatic reload show one spinner.
        if(!swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(true);
        if (currentFolder != null){
            List<FileEntry> oldCollection = null;
            // The current items are passed only for pages after the first. A page-1 load passes
            // null.
            if(fileAdapter != null && currentFolder.getPage() > 1) oldCollection = fileAdapter.getItems();
            UploadTaskManager.getInstance().startUpload(context, currentFolder, oldCollection, uploadListener);
        }
    }

    @Override
    protected void onFolderChanged(FolderBrowseModel browseModel, Boolean hideProgress){
        super.onFolderChanged(browseModel, hideProgress);
        currentFolder = browseModel;
        // Recorded so that onFolderLoaded can tell whether an error concerns the folder already on
        // screen.
        currentFolderId = currentFolder.getFolderId();
        activity.getSupportActionBar().setTitle(currentFolder.getParentPath());
        // The toast is shown once. Clearing the code keeps later refreshes of the same model from
        // repeating it.
        if(currentFolder.getInputShareCode() != null){
            currentFolder.setInputShareCode(null);
            Toast.makeText(context, UploadTaskManager.getInstance().uploadTask.folderCreated ?
                                        R.string.save_success_msg : R.string.save_share_fail, Toast.LENGTH_LONG).show();
        }
        // A null or empty item list shows the share's empty view instead of the list.
        if(currentFolder.getItems() != null && currentFolder.getItems().size() > 0){
            fileRecyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            shareApiConfig = ASUSWebstorage.getApiConfig(String.valueOf(shareMode));
            fileAdapter.setItems(currentFolder.getItems());
            fileAdapter.notifyDataSetChanged();
        }else{
            fileRecyclerView.setVisibility(View.GONE);
            showEmptyView(context, R.id.s_browse_empty_img, R.drawable.empty_share_collection,
                            R.id.s_browse_empty_txt1, context.getString(R.string.saved_share_common_no_item_found1),
                            R.id.s_browse_empty_txt2, context.getString(R.string.saved_share_common_no_item_found2));
        }
    }

    @Override
    protected void onPopupClick(View v){
        super.onPopupClick(v);
        if(UploadTaskManager.getInstance().isUploading) return;

        if (currentFolder != null && currentFolder.getKeyword() != null &&
                currentFolder.getKeyword().length() > 0
                && !currentFolder.getKeyword().equals("-5")
                && !currentFolder.getKeyword().equals("-999")) {
            try {
                // For example, keyword "120" in a folder that is not the root loads folder 120,
                // keyword "-1" matches neither branch and does nothing, and a non-numeric keyword
                // throws NumberFormatException, which falls to shareCollectionBtFunction.
                long keyword = Long.parseLong(currentFolder.getKeyword());
                if (currentFolder.getFolderId().equals(String.valueOf(rootId))) {
                    activity.getSupportFragmentManager().popBackStack();
                } else if (keyword >= 0 || keyword == -3) {
                    // A synthetic entry carries the parent folder: the keyword becomes its id, the
                    // recursive flag becomes backupFlag "1" or "0", and the favorite flag becomes
                    // readOnly.
                    FileEntry fileEntry = new FileEntry();
                    fileEntry.fileId = currentFolder.getKeyword();
                    fileEntry.displayName = currentFolder.getFolderName();
                    fileEntry.backupFlag = currentFolder.isRecursive() ? "1" : "0";
                    fileEntry.readOnly = currentFolder.isFavorite();
                    // The parent model is built from the user's own config, not with the
                    // share-mode constructor used by loadShareFolder and openItem.
                    currentFolder = new FolderBrowseModel(activity.apiConfig, fileEntry);
                    currentFolder.setPaging(ASUSWebstorage.isFirstRun, 1, ASUSWebstorage.batchSize);
                    currentFolder.setSort(FolderBrowseModel.SortField.fromValue(FolderDownloadTask.DEFAULT_SORT_FIELD),
                                            FolderBrowseModel.SortOrder.fromValue(FolderDownloadTask.DEFAULT_SORT_ORDER));
                    // The old rows are cleared before the load starts, so they do not stay on
                    // screen under the parent's title.
                    if(fileAdapter != null) {
                        fileAdapter.setItems(new ArrayList<>());
                        fileAdapter.notifyDataSetChanged();
                    }
                    UploadTaskManager.getInstance().startUploadWithOption(context, currentFolder, null, true, uploadRetryListener);
                }
            }catch (Exception e){
                activity.shareCollectionBtFunction(null);
            }
        }
    }

    @Override
    protected void onFolderLoaded(FolderBrowseModel browseModel, String message){
        super.onFolderLoaded(browseModel, message);
        if (browseModel.getRequestId() == 0){
            currentFolder = null;
            fileAdapter.setItems(new LinkedList<>());
            fileAdapter.notifyDataSetChanged();
        }else{
            currentFolder = browseModel;
            if (currentFolderId.isEmpty() || currentFolder.getFolderId() == null || currentFolderId.equals(currentFolder.getFolderId())){
                activity.getSupportFragmentManager().popBackStack();
            }else{
                onPopupClick(null);
            }

        }
    }


    @Override
    protected void initAdapters(){
        listDecoration = new DividerItemDecoration(context, 1);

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
        // The adapter starts empty and is filled by onFolderChanged.
        fileAdapter = new BrowseAdapter(context, new ArrayList<>(), activity.apiConfig, 1);
        fileAdapter.setListener(itemClickListener);
        fileAdapter.setSelectableChecker(selectableChecker);
        configureRecyclerView(fileRecyclerView, fileAdapter, 0, new LinearLayoutManager(context), null, null,
                listDecoration);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        activity.setDrawerLocked(true);
        // openItem passes the activity's browseType to the preview activity.
        activity.browseType = -522;
        emptyView = rootView.findViewById(R.id.s_browse_empty_msg_block);
        emptyView.setVisibility(View.GONE);
        setFolderListener(folderChangeListener);
        activity.setActivityResultListener(activityResultListener);

        registerDismissListener();

        initViews();
        initAdapters();
        initData();

    }

    /**
     * Used for normal loads and for page changes. onStart stops the spinner, completion goes to
     * onFolderChanged and errors go to onFolderLoaded.
     */
    private UploadTaskManager.UploadListener uploadListener = new UploadTaskManager.UploadListener(){

        @Override
        public void onStart(){
            refreshConfig();
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onComplete(FolderBrowseModel navigateModel){
            onFolderChanged(navigateModel, true);
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onError(FolderBrowseModel navigateModel, String msg){
            onFolderLoaded(navigateModel, msg);
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onCancelled(){
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onProgress(Integer... percent){
            // The list is cleared only at 0 percent of a first-page load, so rows of the previous
            // folder are not kept while the new one loads.
            if(currentFolder.getPage() > 1 || percent[0] != 0) return;
            if(currentFolder.getParentPath() != null && currentFolder.getParentPath().isEmpty())
                activity.getSupportActionBar().setTitle(currentFolder.getParentPath());
            fileAdapter.setItems(new ArrayList<FileEntry>());
            fileAdapter.notifyDataSetChanged();
        }
    };


    /**
     * Used when a folder is entered or a step back loads the parent, where the list has already
     * been cleared. It also clears isBusy on start, completion and error, but not on cancel, and
     * ignores progress.
     */
    private UploadTaskManager.UploadListener uploadRetryListener = new UploadTaskManager.UploadListener(){

        @Override
        public void onStart(){
            isBusy = false;
            refreshConfig();
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onComplete(FolderBrowseModel navigateModel){
            isBusy = false;
            onFolderChanged(navigateModel, true);
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onError(FolderBrowseModel navigateModel, String msg){
            isBusy = false;
            onFolderLoaded(navigateModel, msg);
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onCancelled(){
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onProgress(Integer... percent){

        }
    };


    /**
     * Registered through setFolderListener. A change reloads the bound folder and keeps the
     * current items, while entering a folder clears the list and loads from scratch.
     */
    private FolderChangeListener folderChangeListener = new FolderChangeListener(){

        @Override
        public void onFolderChanged(FolderBrowseModel boundFolder){
            List<FileEntry> oldCollection = fileAdapter.getItems();
            UploadTaskManager.getInstance().startUploadWithOption(context, boundFolder, oldCollection, false, uploadListener);

        }

        @Override
        public  void onFolderEntered(FolderBrowseModel folder){
            if(fileAdapter != null) {
                fileAdapter.setItems(new ArrayList<>());
                fileAdapter.notifyDataSetChanged();
            }
            UploadTaskManager.getInstance().startUploadWithOption(context, folder, null, true, uploadRetryListener);
        }
    };

    private ActivityResultListener activityResultListener = new ActivityResultListener(){
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Request 900 is handled only while the adapter is in selection mode. A missing
            // group-aware key defaults to true here, but to false for 899 and 901.
            if (fileAdapter != null && fileAdapter.isSelectionMode() && requestCode == 900) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String targetFolder = bundle.getString("currentTargetFolder", null);
                        boolean isGroupAware = bundle.getBoolean("isgroupaware", true);
                        NavigateHelper.moveItems(context, activity.apiConfig, fileAdapter, targetFolder, isGroupAware, 900, targetEntry,currentFolder.getFolderId());
                    }
                }
            } else if (fileAdapter != null && requestCode == 901 ) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        ArrayList<String> selectedFileObjectIds = bundle.getStringArrayList("fileIds");
                        ArrayList<String> selectedFolderObjectIds = bundle.getStringArrayList("folderIds");
                        String targetFolder =bundle.getString("currentTargetFolder");
                        boolean isGroupAware = bundle.getBoolean("isgroupaware");
                        String provideorigid =bundle.getString("provide_user_id");
                        String ownerEmail =bundle.getString("owner");
                        onVisibilityChanged(true);
                        // Copies the picked file and folder ids into the chosen target, together
                        // with the provider user id and owner read from the result.
                        NavigateHelper.copyItems(context, activity.apiConfig, fileAdapter, selectedFileObjectIds, selectedFolderObjectIds, targetFolder, isGroupAware,provideorigid,ownerEmail);
                    }
                }
            } else if (fileAdapter != null && requestCode == 899) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String targetFolder = bundle.getString("currentTargetFolder");
                        boolean isGroupAware = bundle.getBoolean("isgroupaware");
                        // Same move as 900, but without the selection-mode check.
                        NavigateHelper.moveItems(context, activity.apiConfig, fileAdapter, targetFolder, isGroupAware, 899, targetEntry, currentFolder.getFolderId());
                    }
                }
            }
            // For secondary storage.
            else if (resultCode == Activity.RESULT_OK &&
                    (requestCode == 48 ||
                            requestCode == 49)) {

                // The 48 and 49 branch reads data without a null check, so the result must carry
                // an Intent with a tree Uri.
                Uri treeUri = data.getData();
                // persist access permissions.
                context.getContentResolver().takePersistableUriPermission(treeUri, (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));

                UploadRecord record = new UploadRecord();
                switch (requestCode) {
                    case 48:

                        // The entry id must be numeric. A non-numeric id throws
                        // NumberFormatException before any task starts.
                        record.fileId = Long.parseLong(selectedEntry.fileId);
                        record.userId = activity.apiConfig.userid;
                        record.homeId = activity.apiConfig.deviceId;
                        record.fileName = selectedEntry.displayName;
                        record.fileSize = selectedEntry.size;
                        record.fileUploadTime = selectedEntry.uploadTime;
                        record.areaId = 0;
                        // The three flags are checked in order, and a later one overwrites an
                        // earlier one. For example, an entry marked both privacyRisk and infected
                        // ends with TYPE_UPLOAD, and an entry with no flag keeps the record's
                        // default status.
                        if (selectedEntry.privacyRisk) {
                            record.status = UploadRecord.TYPE_DOWNLOAD;
                        }
                        if (selectedEntry.privacySuspect) {
                            record.status = UploadRecord.TYPE_SYNC;
                        }
                        if (selectedEntry.infected) {
                            record.status = UploadRecord.TYPE_UPLOAD;
                        }

                        // The tree Uri and the download type are stored statically for
                        // DownloadService: type 1 for this single-record task and type 2 for the
                        // folder task below.
                        ASUSWebstorage.externalStoragePath = treeUri.toString();
                        DownloadService.downloadType = 1;
                        // start download progress.
                        new FolderRemoveTask(
                                context,
                                treeUri.toString(),
                                record,
                                activity.apiConfig.userid,
                                record.fileName).executeOn(null, null);
                        break;
                    case 49:
                        // The folder download task takes an array, so the one selected entry is
                        // wrapped in it.
                        FileEntry[] selectedEntries = {selectedEntry};

                        ASUSWebstorage.externalStoragePath = treeUri.toString();
                        DownloadService.downloadType = 2;
                        new FolderDownloadTask(
                                context,
                                0,
                                activity.apiConfig,
                                selectedEntries,
                                treeUri.toString()).executeOn(null, null);
                        break;
                    default:
                        break;
                }
            }
        }
    };

}
