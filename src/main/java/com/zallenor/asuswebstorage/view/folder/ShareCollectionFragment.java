/*
 * Shows the saved share links as a browsable list and lets the user add a link by typing a share
 * code. onCreate registers the activity callbacks, builds the views and adapter, then calls
 * reloadData, which builds a ShareCollection FolderBrowseModel from activity.apiConfig and hands
 * it to UploadTaskManager. shareCollectionCallback then fills the adapter through onFolderChanged,
 * or empties it through onFolderLoaded, and stops the refresh spinner. A typed code passes through
 * onShareCodeConfirmed and lookupShareCode, which resolve it with ToNormalFormTask and open
 * ShareBrowseFragment. Row actions go through ShareCollectionMenuListener, and the folder picked
 * for a download comes back through activityResultCallback.
 */
package com.zallenor.asuswebstorage.view.folder;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.callback.ActivityResultListener;
import com.zallenor.asuswebstorage.callback.TaskCallback;
import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.fileentry.ShareKey;
import com.zallenor.asuswebstorage.data.records.UploadRecord;
import com.zallenor.asuswebstorage.filebrowser.LoginHelper;
import com.zallenor.asuswebstorage.model.FileActionDialogs;
import com.zallenor.asuswebstorage.model.FolderBrowseModel;
import com.zallenor.asuswebstorage.task.FolderDownloadTask;
import com.zallenor.asuswebstorage.task.FolderRemoveTask;
import com.zallenor.asuswebstorage.task.FolderRemoveTask2;
import com.zallenor.asuswebstorage.task.ToNormalFormTask;
import com.zallenor.asuswebstorage.services.DownloadService;
import com.zallenor.asuswebstorage.view.component.AlertDialogHelper;
import com.zallenor.asuswebstorage.view.BackListener;
import com.zallenor.asuswebstorage.view.FolderSelectAction;
import com.zallenor.asuswebstorage.view.RefreshListener2;
import com.zallenor.asuswebstorage.view.CallbackListener;
import com.zallenor.asuswebstorage.view.RefreshCallback2;
import com.zallenor.asuswebstorage.view.navigate.BrowseAdapter;
import com.zallenor.asuswebstorage.view.MenuSelectListener;
import com.zallenor.asuswebstorage.view.UploadTaskManager;
import com.zallenor.asuswebstorage.view.OnRefreshListener;
import com.zallenor.asuswebstorage.view.OnDismissListener;
import com.zallenor.asuswebstorage.view.OnActionListener;

import java.util.ArrayList;
import java.util.LinkedList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetInfoBySharecodeResponse;
import net.obmevia.aws.api.entity.ToNormalFormResponse;
import net.obmevia.utility.IdCodec;

import util.codec.TripletCodec;

public class ShareCollectionFragment extends FolderBrowseFragment {
    /**
     * Back-stack name used each time this fragment is replaced by ShareBrowseFragment, so popping
     * the stack returns to this list.
     */
    public static final String TAG11 = ShareCollectionFragment.class.getSimpleName();
    /**
     * Entry whose download was asked for from the row menu. ShareCollectionMenuListener.download
     * sets it, and activityResultCallback reads it when the picked folder returns, so it must be
     * set before a result with code 48 or 49 arrives.
     */
    FileEntry selectedItem;
    public ShareCollectionFragment()
    {}


    /**
     * Turns the spinner on before reloading; reloadData only switches it on when it is not already
     * refreshing, so calling it here again has no extra effect.
     */
    private void onSwipeRefresh()
    {
        this.swipeRefresh.setRefreshing(true);
        reloadData();
    }

    /**
     * Removes the row at position on the server and reloads the list only once the task reports
     * the removal. The position is read when the user confirms, so the adapter's list must not
     * change while the confirm dialog is open.
     */
    private void deleteItem(ApiConfig apiConfig, BrowseAdapter targetAdapter, int position, View v)
    {
        // Closes the confirm dialog first, so it is gone while the remove task runs.
        alertHelper.dismiss();
        FolderRemoveTask2 folderRemoveTask = new FolderRemoveTask2(this.context, apiConfig, ((FileEntry) targetAdapter.getItems().get(position)).fileId)
        {

            @Override
            protected void onRemoved()
            {
                reloadData();
            }
        };
        folderRemoveTask.executeOn(null, null);
    }

    /**
     * Arguments go through setArguments, so Android keeps them when it recreates the fragment.
     */
    public static ShareCollectionFragment newInstance(Bundle args) {
        ShareCollectionFragment fragment = new ShareCollectionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a single-line input that requests capital letters inside a dialog. Only the confirm
     * button has a listener; it passes the dialog and the field to onShareCodeConfirmed, which
     * does all validation.
     */
    private void showShareCodeDialog()
    {
        final EditText edittext = new EditText(context);
        edittext.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        edittext.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        edittext.setSingleLine(true);

        edittext.setHint(com.asus.userprivatestorage.R.string.enter_share_code_input);
        // A local helper rather than the alertHelper field, so onShareCodeConfirmed dismisses
        // exactly this dialog.
        AlertDialogHelper alertHelper = new AlertDialogHelper(this.context);

        alertHelper.showViewDialogWithAllButtons(edittext,
                context.getString(com.asus.userprivatestorage.R.string.enter_share_code_popup_title),
                context.getString(com.asus.userprivatestorage.R.string.Btn_confirm),
                (v) -> onShareCodeConfirmed(alertHelper, edittext, v),
                null, null);
        alertHelper.show();
    }

    /**
     * Both views are looked up in rootView, so this must run after rootView exists. The
     * FileActionDialogs subclass reloads the list once a create action finishes.
     */
    private void initViews()
    {
        fileRecyclerView = (RecyclerView) this.rootView.findViewById(com.asus.userprivatestorage.R.id.s_browse_recycler_view);
        swipeRefresh = (SwipeRefreshLayout) this.rootView.findViewById(com.asus.userprivatestorage.R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(() -> onSwipeRefresh());
        fileActionDialogs = new FileActionDialogs(context){
            @Override
            protected void onCreateFinished() {
                reloadData();
            }
        };
    }

    /**
     * Connects the activity's menu and toolbar hooks to this fragment. The listener objects are
     * field initializers, so they already exist when onCreate calls this. Setter names and
     * listener names differ: for example setRemoveListener receives onDeleteSelectedListener, and
     * setViewModeListener receives onItemClickListener, which calls switchViewMode.
     */
    private void registerListeners()
    {
        activity.setSortListener(onRetryListener);
        activity.setRefreshMenuListener(onRefreshListener);
        activity.setMultiSelectListener(onEnterSelectionModeListener);
        activity.setShareCodeListener(onAddShareCodeListener);
        activity.setRemoveListener(onDeleteSelectedListener);
        activity.setSelectAllListener(onSelectionTitleListener);
        activity.setViewModeListener(onItemClickListener);
        activity.setDownloadListener(onSelectListener);

        activity.setMessageClearListener(onRefreshViewListener);

    }

    /**
     * Asks for confirmation before deleting the row at position. The message shows the path that
     * ShareKey parses from the row's displayName, and only the confirm button acts.
     * ShareCollectionMenuListener.delete calls this.
     */
    final void confirmDeleteItem(ApiConfig apiConfig, BrowseAdapter targetAdapter, int position)
    {
        alertHelper.showConfirmWithListeners(
                context.getString(com.asus.userprivatestorage.R.string.long_click_delete),
                String.format(context.getString(com.asus.userprivatestorage.R.string.dialog_delete_confirm),
                        new ShareKey(((FileEntry) targetAdapter.getItems().get(position)).displayName).getPath()),
                (v) -> deleteItem(apiConfig, targetAdapter, position, v),
                null);
        alertHelper.show();
    }


    /**
     * The code is resolved on the server, so the input is only offered when online; offline the
     * user gets a long failure toast.
     */
    private void onAddShareCode()
    {
        if(ASUSWebstorage.isNetworkAvailable())
        {
            showShareCodeDialog();
        }
        else
        {
            android.widget.Toast.makeText(activity.getApplicationContext(), com.asus.userprivatestorage.R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Resolves a code already checked by onShareCodeConfirmed and opens ShareBrowseFragment with
     * an inputShareCode argument. taskFail shows the invalid-code toast. taskOtherProblem
     * re-checks the raw string passed as its second argument and navigates with it. taskSuccess
     * rebuilds the code from the server's response.
     */
    private void lookupShareCode(String shareCode)
    {
        TaskCallback callback = new TaskCallback(){
            @Override
            public void taskFail(Object o) {
                android.widget.Toast.makeText(activity.getApplicationContext(), com.asus.userprivatestorage.R.string.invalid_share_code, Toast.LENGTH_LONG).show();
            }

            @Override
            public void taskOtherProblem(Object o, Object o1) {
                String strShareCode = (String) o1;
                String code = "";
                Bundle requestBundle = null;

                // Digits plus * and # count as numeric, so 12*3 matches; IdCodec turns such input
                // into the code string.
                boolean isNumberic = strShareCode.matches("^[0-9*#]+$");

                //check if it is a numeric code
                if(isNumberic)
                {
                    requestBundle = new Bundle();
                    IdCodec shareCodeCodecs = new IdCodec();
                    code = shareCodeCodecs.encode(strShareCode);
                    requestBundle.putString("inputShareCode", code);
                }
                else
                {
                    //check if it is made of share code characters only
                    String id64String = "^[GY4LIW7NAX6BFPM5HQSUJ9KV]+$";
                    // Upper-casing first means lowercase input is checked against the same allowed
                    // letter set. A string with any other character returns without navigating and
                    // without a toast.
                    code = strShareCode.toUpperCase();
                    boolean is64CharString = code.matches(id64String);
                    if(is64CharString)
                    {
                            requestBundle = new Bundle();
                            requestBundle.putString("inputShareCode", code);
                    }
                    else
                    {
                        //invalid code
                        return;
                    }
                }

                ShareBrowseFragment shareBrowseFragment = ShareBrowseFragment.newInstance(requestBundle);

                // Replaces the main container and adds the transaction to the back stack, so Back
                // returns here. commitAllowingStateLoss commits even after the activity has saved
                // its state, in which case the transaction can be lost on restore.
                activity.getSupportFragmentManager().beginTransaction().replace(com.asus.userprivatestorage.R.id.mainFragment, shareBrowseFragment, ShareBrowseFragment.TAG).addToBackStack(ShareCollectionFragment.TAG11).commitAllowingStateLoss();
            }

            @Override
            public void taskSuccess(Object o, Object o1) {
                //use service area, entry id, entry type to show share folder
                ArrayList<Object> object = (ArrayList<Object>) o1;
                // The result list must hold the ToNormalFormResponse at index 0 and the
                // GetInfoBySharecodeResponse at index 1; otherwise these casts throw
                // ClassCastException.
                String entryId = ((GetInfoBySharecodeResponse)object.get(1)).getEntryId();
                String serviceArea = ((ToNormalFormResponse)object.get(0)).getServiceArea();
                String entryType = ((GetInfoBySharecodeResponse)object.get(1)).getEntryType();

                Bundle requestBundle = new Bundle();
                // All three values must be decimal strings, because Long.parseLong throws
                // NumberFormatException on anything else, including an empty string. TripletCodec
                // packs them into the single code that ShareBrowseFragment receives.
                String code = TripletCodec.encodeTriplet(Long.parseLong(entryId), Long.parseLong(serviceArea), Long.parseLong(entryType));
                requestBundle.putString("inputShareCode", code);
                ShareBrowseFragment shareBrowseFragment = ShareBrowseFragment.newInstance(requestBundle);

                activity.getSupportFragmentManager().beginTransaction().replace(com.asus.userprivatestorage.R.id.mainFragment, shareBrowseFragment, ShareBrowseFragment.TAG).addToBackStack(TAG11).commitAllowingStateLoss();
            }
        };

        // executeOn(null, null) starts the lookup, and the outcome arrives through one of the
        // callback methods above.
        ToNormalFormTask task= new ToNormalFormTask(context, activity.apiConfig, shareCode, callback, true);
        task.executeOn(null, null);
    }

    /**
     * Registered as the sort listener: it opens the sort dialog when online and otherwise shows a
     * short disconnection toast.
     */
    private void onRetryConnection()
    {
        if(ASUSWebstorage.isNetworkAvailable()) {
            this.showSortDialog();
        } else {
            android.widget.Toast.makeText(this.context, this.context.getString(com.asus.userprivatestorage.R.string.dialog_buildtunnel_fail_disconnection_mesg), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Registered as the download slot. It branches on selection mode: inside it,
     * onVisibilityChanged(false) runs; otherwise, or with a null adapter, onPopupClick(null) runs.
     */
    private void onSelectAll()
    {
        if (fileAdapter != null && fileAdapter.isSelectionMode())
            onVisibilityChanged(false);
        else
            onPopupClick(null);
    }

    private void onRefreshView()
    {
        refreshFolderView(false);
    }

    /**
     * Registered as the select-all slot. It toggles every row, then writes the new count into the
     * title and activity.selectedCount before invalidating the menu, so onPrepareOptionsMenu sees
     * the updated count. It assumes fileAdapter is non-null.
     */
    private void updateSelectionTitle()
    {
        fileAdapter.toggleSelectAll();
        activity.getSupportActionBar().setTitle(String.format(context.getString(com.asus.userprivatestorage.R.string.select_file_result), String.valueOf(fileAdapter.getSelectedCount())));
        activity.selectedCount = fileAdapter.getSelectedCount();
        activity.supportInvalidateOptionsMenu();
    }

    /**
     * Does nothing outside selection mode or when zero rows are selected.
     */
    private void onDeleteSelected()
    {
        if (fileAdapter != null && fileAdapter.isSelectionMode())
        {
            if (fileAdapter.getSelectedCount() > 0)
            {
                deleteSelectedItems();
            }
        }
    }

    public CallbackListener onRetryListener = () -> onRetryConnection();
    /**
     * Receives the folder the user picked for a download. Only RESULT_OK with code 48 or 49 is
     * handled. The persisted read and write grant keeps the returned URI usable after a restart;
     * the download tasks need this because they receive only its string form.
     */
    private com.zallenor.asuswebstorage.callback.ActivityResultListener activityResultCallback = new ActivityResultListener() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
            if (resultCode == Activity.RESULT_OK && (requestCode == 48 || requestCode == 49)) {
                Uri selectedFolder = resultIntent.getData();
                context.getContentResolver().takePersistableUriPermission(selectedFolder, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                UploadRecord uploadRecord = new UploadRecord();
                // Code 48 builds an UploadRecord from selectedItem and runs FolderRemoveTask with
                // it. Code 49 wraps selectedItem in a one-element array for FolderDownloadTask.
                // Both branches set the static downloadTargetUri and DownloadService.downloadType
                // (1 or 2) before starting their task.
                switch(requestCode)
                {
                    case 48:
                    {
                        // selectedItem must be non-null and its fileId numeric, or Long.parseLong
                        // throws.
                        uploadRecord.fileId = Long.parseLong(selectedItem.fileId);
                        uploadRecord.userId = activity.apiConfig.userid;
                        uploadRecord.homeId = activity.apiConfig.deviceId;
                        uploadRecord.fileName = selectedItem.displayName;
                        uploadRecord.fileSize = selectedItem.size;
                        uploadRecord.fileUploadTime = selectedItem.uploadTime;
                        uploadRecord.areaId = 0;
                        // These checks run in order and each later one overwrites the earlier
                        // value, so an infected entry always ends as TYPE_UPLOAD. With none of the
                        // flags set, status keeps the UploadRecord default.
                        if (selectedItem.privacyRisk) {
                            uploadRecord.status = UploadRecord.TYPE_DOWNLOAD;
                        }
                        if (selectedItem.privacySuspect) {
                            uploadRecord.status = UploadRecord.TYPE_SYNC;
                        }

                        if (selectedItem.infected) {
                            uploadRecord.status = UploadRecord.TYPE_UPLOAD;
                        }

                        ASUSWebstorage.downloadTargetUri = selectedFolder.toString();
                        DownloadService.downloadType = 1;

                        FolderRemoveTask task = new FolderRemoveTask(context, selectedFolder.toString(), uploadRecord, activity.apiConfig.userid, uploadRecord.fileName);
                        task.executeOn(null, null);
                    }
                    break;
                    case 49:
                    {
                        FileEntry[] items= new FileEntry[1];
                        items[0] = selectedItem;
                        ASUSWebstorage.downloadTargetUri = selectedFolder.toString();
                        DownloadService.downloadType = 2;

                        FolderDownloadTask task = new FolderDownloadTask(context, 0, activity.apiConfig, items, selectedFolder.toString());
                        task.executeOn(null, null);
                    }
                    break;
                }
            }
        }
    };

    /**
     * The activity invokes these slots by their listener names. The lambda decides what actually
     * runs, e.g. onAddShareCodeListener opens the share-code entry and onDeleteSelectedListener
     * deletes the selection.
     */
    private OnActionListener onAddShareCodeListener = () -> onAddShareCode();
    private BackListener onDeleteSelectedListener = () -> onDeleteSelected();
    public RefreshListener2 onRefreshListener = () -> reloadData();
    public MenuSelectListener onItemClickListener = (menuExpanded) -> switchViewMode(menuExpanded);
    private FolderSelectAction onEnterSelectionModeListener = () -> enterSelectionMode();

    public OnDismissListener onSelectListener = () -> onSelectAll();
    private RefreshCallback2 onRefreshViewListener = () -> onRefreshView();
    private OnRefreshListener onSelectionTitleListener = () -> updateSelectionTitle();

    /**
     * Handles the load started in reloadData, and every branch stops the spinner. onComplete
     * unlocks the drawer and shows the rows through onFolderChanged. onError unlocks the drawer
     * and empties the list through onFolderLoaded.
     */
    private UploadTaskManager.UploadListener shareCollectionCallback = new UploadTaskManager.UploadListener() {
        @Override
        public void onComplete(FolderBrowseModel result) {
            activity.setDrawerLocked(false);
            onFolderChanged(result, true);
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onError(FolderBrowseModel result, String message) {
            activity.setDrawerLocked(false);
            onFolderLoaded(result, message);
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onProgress(Integer... values) {

        }

        @Override
        public void onStart() {
            // refreshConfig logs in again and, through onConfigLoaded, calls reloadData once the
            // new config arrives.
            refreshConfig();
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onCancelled() {
            swipeRefresh.setRefreshing(false);
        }
    };

    /**
     * Checks the typed code before any network call. Digits with * and # are encoded by IdCodec.
     * Other input is upper-cased and must use only the allowed letter set; anything else shows the
     * invalid-code toast and stops. strShareCode always ends equal to code, and only code is
     * passed on.
     */
    private void onShareCodeConfirmed(AlertDialogHelper alertDialogHelper, EditText shareCodeEdittext, View view)
    {
        alertDialogHelper.dismiss();

        // trim drops surrounding spaces, so " 123 " counts as numeric. An empty field fails both
        // patterns, because + needs at least one character, so it reaches the invalid-code toast.
        String enterCode = shareCodeEdittext.getEditableText().toString().trim();
        String strShareCode = "", code = "";

        boolean isNumberic = enterCode.matches("^[0-9*#]+$");

        //check if it is a numeric code
        if (isNumberic)
        {
            IdCodec shareCodeCodecs = new IdCodec();
            strShareCode = shareCodeCodecs.encode(enterCode);
            code = strShareCode;
        }
        else
        {
            //check if it is made of share code characters only
            String id64String = "^[GY4LIW7NAX6BFPM5HQSUJ9KV]+$";
            code = enterCode.toUpperCase();
            boolean is64CharString = code.matches(id64String);
            if(is64CharString)
            {
                strShareCode = code;
            }
            else
            {
                //invalid code
                android.widget.Toast.makeText(activity.getApplicationContext(), com.asus.userprivatestorage.R.string.invalid_share_code, Toast.LENGTH_LONG).show();
                return;
            }
        }
        lookupShareCode(code);
    }

    /**
     * The config is stored before reloading, because reloadData builds its FolderBrowseModel from
     * activity.apiConfig.
     */
    private void onConfigLoaded(ApiConfig apiConfig)
    {
        activity.apiConfig = apiConfig;
        reloadData();
    }

    /**
     * Adds the share-code entry to the menu and gives the view-mode item the other mode's icon:
     * view mode 1 shows the grid icon, and any other value shows the list icon. The null check
     * covers menus that have no view-mode item.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        menu.add(Menu.NONE, com.asus.userprivatestorage.R.id.menu_input_sharecode, Menu.NONE, com.asus.userprivatestorage.R.string.enter_share_code_popup_title);

        android.view.MenuItem listViewModeItem = menu.findItem(com.asus.userprivatestorage.R.id.list_view_mode);
        if(listViewModeItem != null) {
            int drawableId;
            if (getViewMode() == 1) {
                drawableId = com.asus.userprivatestorage.R.drawable.icon_gridview;
            } else {
                drawableId = com.asus.userprivatestorage.R.drawable.icon_listview;
            }

            listViewModeItem.setIcon(ContextCompat.getDrawable(context, drawableId));
        }
    }

    /**
     * Opens a saved link in ShareBrowseFragment, passing the row's displayName as the ckey
     * argument rather than inputShareCode. Rows of type NUll, Separate or Process do nothing, and
     * so does any tap in selection mode.
     */
    @Override
    protected void openItem(int position)
    {
        if (fileAdapter.isSelectionMode())
            return;
        if (fileAdapter != null && fileAdapter.getItems() != null) {

            FileEntry.EntryType entryType = ((FileEntry) fileAdapter.getItems().get(position)).entryType;
            if ((entryType != FileEntry.EntryType.NUll) && (entryType != FileEntry.EntryType.Separate) && (entryType != FileEntry.EntryType.Process)) {
                Bundle bundle = new Bundle();
                String code = ((FileEntry) fileAdapter.getItems().get(position)).displayName;
                bundle.putString("ckey", code);
                ShareBrowseFragment shareBrowseFragment = ShareBrowseFragment.newInstance(bundle);

                activity.getSupportFragmentManager().beginTransaction().replace(com.asus.userprivatestorage.R.id.mainFragment, shareBrowseFragment, ShareBrowseFragment.TAG).addToBackStack(TAG11).commitAllowingStateLoss();
            }
            return;
        }
    }

    @Override
    protected boolean onItemLongPressed(int isSelectionMode) { return true;}

    @Override
    protected void refreshConfig()
    {
        // Logs in with the current config; the refreshed config comes back through onConfigLoaded.
        LoginHelper.loginAndNotify(context, activity.apiConfig, config -> onConfigLoaded(config), null);
    }


    /**
     * In selection mode, hides download, copy and move before the base class prepares the menu.
     * These ids must exist in the menu, or findItem returns null.
     */
    @Override
    public void onPrepareOptionsMenu(android.view.Menu menu)
    {
        if ((this.fileAdapter != null) && this.fileAdapter.isSelectionMode()) {
            android.view.MenuItem item = menu.findItem(com.asus.userprivatestorage.R.id.all_download_files);
            item.setVisible(false);
            item = menu.findItem(com.asus.userprivatestorage.R.id.all_copy_files);
            item.setVisible(false);
            item = menu.findItem(com.asus.userprivatestorage.R.id.all_move_files);
            item.setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Puts this list's own titles and icons into the base fields before the popup is built, then
     * attaches a ShareCollectionMenuListener bound to the tapped position.
     */
    @Override
    protected void prepareItemMenu(int position) {
        menuItemTitles = context.getResources().getStringArray(com.asus.userprivatestorage.R.array.share_collection_item_menu);
        menuItemIcons = context.getResources().obtainTypedArray(com.asus.userprivatestorage.R.array.share_collection_item_menu_icon);
        itemPopupMenu = createPopupMenuNoRights(position);
        itemPopupMenu.setMenuListener(new ShareCollectionMenuListener(this, position, itemPopupMenu));
        itemPopupMenu.showPageSheetIfHidden();
    }

    /**
     * Resets to the default sort from FolderDownloadTask, raises isRefreshing and isLoading,
     * empties the adapter, hides the empty view and reloads.
     */
    @Override
    protected void onSortChanged(){

        super.onSortChanged();

        isRefreshing = true;
        isLoading = true;

        if (fileAdapter != null)
            fileAdapter.setItems(new ArrayList());

        currentFolder = new FolderBrowseModel(activity.apiConfig, FolderBrowseModel.BrowseType.ShareCollection);
        currentFolder.setPaging(ASUSWebstorage.isFirstRun, 1, ASUSWebstorage.batchSize);
        currentFolder.setSort(
                FolderBrowseModel.SortField.fromValue(FolderDownloadTask.DEFAULT_SORT_FIELD), FolderBrowseModel.SortOrder.fromValue(FolderDownloadTask.DEFAULT_SORT_ORDER));

        currentFolder.setSortOrder(FolderBrowseModel.SortOrder.fromValue(FolderDownloadTask.DEFAULT_SORT_ORDER));

        emptyView.setVisibility(android.view.View.GONE);
        reloadData();
    }

    /**
     * Each load builds a fresh model from activity.apiConfig, with paging arguments isFirstRun, 1
     * and batchSize and the account's stored sort. It clears any selection and hands the model to
     * UploadTaskManager, whose result comes back through shareCollectionCallback.
     */
    @Override
    protected void reloadData()
    {
        super.reloadData();

        if (!this.swipeRefresh.isRefreshing())
        {
            this.swipeRefresh.setRefreshing(true);
        }

        onVisibilityChanged(true);
        // Clears the selection and then sets it to null, so no old rows stay selected after the
        // reload.
        if ((this.fileAdapter != null) && this.fileAdapter.getSelectedItems() != null) {
            this.fileAdapter.getSelectedItems().clear();
            this.fileAdapter.setSelectedItems(null);
        }

        currentFolder = new FolderBrowseModel(activity.apiConfig, FolderBrowseModel.BrowseType.ShareCollection);
        currentFolder.setPaging(ASUSWebstorage.isFirstRun, 1, ASUSWebstorage.batchSize);
        currentFolder.setSort(
                FolderBrowseModel.SortField.fromValue(ASUSWebstorage.getOrCreateAccount(activity.apiConfig.userid).browseSort), FolderBrowseModel.SortOrder.fromValue(ASUSWebstorage.getOrCreateAccount(ASUSWebstorage.getApiConfig("0").userid).browseSortByDesc));
        UploadTaskManager.getInstance().startUpload(context, currentFolder, null, shareCollectionCallback);
    }

    /**
     * Keeps the loaded model as currentFolder. A non-empty list replaces the adapter rows and
     * binds the click listener again. A null or empty list hides the list and shows the
     * empty-collection picture and texts.
     */
    @Override
    protected void onFolderChanged(FolderBrowseModel folder, Boolean isRefresh)
    {
        super.onFolderChanged(folder, isRefresh);

        currentFolder = folder;

        if (folder.getItems() != null && folder.getItems().size() > 0)
        {
            if (emptyView != null && emptyView.getVisibility() == View.VISIBLE)
            {
                emptyView.setVisibility(View.GONE);
            }

            fileRecyclerView.setVisibility(View.VISIBLE);
            fileAdapter.setItems(folder.getItems());
            fileAdapter.notifyDataSetChanged();

            fileAdapter.setListener(itemClickListener);
        }
        else
        {
            fileRecyclerView.setVisibility(View.GONE);

            showEmptyView(context, com.asus.userprivatestorage.R.id.s_browse_empty_img, com.asus.userprivatestorage.R.drawable.empty_share_collection,
                    com.asus.userprivatestorage.R.id.s_browse_empty_txt1, context.getString(com.asus.userprivatestorage.R.string.collected_link_default_page_title),
                    com.asus.userprivatestorage.R.id.s_browse_empty_txt2, context.getString(com.asus.userprivatestorage.R.string.collected_link_default_page_content));

        }
    }

    @Override
    protected void onFolderLoaded(FolderBrowseModel folder, String message) {
        super.onFolderLoaded(folder, message);

        // After the base class handles the failed load, the adapter is emptied so no stale rows
        // remain.
        fileAdapter.setItems(new LinkedList());
        fileAdapter.notifyDataSetChanged();
    }

    /**
     * Order matters: listeners are registered before the views and adapter exist, and the
     * activity-result hook is set before any folder can be requested. reloadData runs last because
     * it needs swipeRefresh from initViews.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        activity.setDrawerLocked(false);
        activity.getSupportActionBar().setTitle(com.asus.userprivatestorage.R.string.saved_share);
        activity.browseType = -518;

        emptyView = rootView.findViewById(com.asus.userprivatestorage.R.id.s_browse_empty_msg_block);
        emptyView.setVisibility(View.GONE);

        registerListeners();
        initViews();
        initAdapters();
        activity.setActivityResultListener(activityResultCallback);
        reloadData();
    }
}
