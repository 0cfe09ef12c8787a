/*
 * Shows the account's recycle bin as a browsable list and lets the user restore items or delete
 * them permanently. On creation it builds the bin folder from the stored recycle bin id. If that
 * id is missing, it first fetches it with GetRecycleBinTask, whose result comes back through this
 * fragment's TaskCallback methods and is saved to the account config. Every load goes through
 * UploadTaskManager.startUploadWithOption with taskCallback, whose handlers pass results to
 * onFolderChanged or onFolderLoaded and stop the swipe spinner. Menu actions on the host activity
 * reach the delete, restore, select-all and reload methods through lambda fields; deletes and
 * restores ask for confirmation in dialogHelper and reload once their task finishes.
 */
package com.zallenor.asuswebstorage.view.folder;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.api.ClearRecycleBinLauncher;
import com.zallenor.asuswebstorage.callback.TaskCallback;
import com.zallenor.asuswebstorage.database.AccountConfigStore;
import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.model.FolderBrowseModel;
import com.zallenor.asuswebstorage.model.MenuEntry;
import com.zallenor.asuswebstorage.task.ClearRecycleBinTask;
import com.zallenor.asuswebstorage.task.FileRestoreTask;
import com.zallenor.asuswebstorage.task.GetRecycleBinTask;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.view.ActionListener;
import com.zallenor.asuswebstorage.view.DeleteSelectedCallback;
import com.zallenor.asuswebstorage.view.FolderSelectAction;
import com.zallenor.asuswebstorage.view.MenuSelectListener;
import com.zallenor.asuswebstorage.view.OnCancelListener;
import com.zallenor.asuswebstorage.view.OnRefreshListener;
import com.zallenor.asuswebstorage.view.RefreshCallback2;
import com.zallenor.asuswebstorage.view.RefreshListener2;
import com.zallenor.asuswebstorage.view.UploadTaskManager;
import com.zallenor.asuswebstorage.view.component.BottomSheetMenu;
import com.zallenor.asuswebstorage.view.component.FileItemActions;
import com.zallenor.asuswebstorage.view.navigate.BrowseAdapter;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.api.entity.GetPersonalSystemFolderResponse;

public class RecycleBinFragment extends FolderBrowseFragment implements TaskCallback {

    /**
     * Log tag used only by restoreSelectedItem and deleteSelectedItem.
     */
    public static final String TAG9 = RecycleBinFragment.class.getSimpleName();
    /**
     * Assigned in onCreateOptionsMenu; reloadData, onFolderChanged and onFolderLoaded call
     * setVisible on it without a null check, so the options menu must exist before they run.
     */
    private MenuItem deleteAllMenuItem;

    /**
     * Each of these lambda fields is registered with the host activity in bindListeners, so a menu
     * action there calls back into the matching method of this fragment.
     */
    private MenuSelectListener viewModeListener = this::switchViewMode;
    private FolderSelectAction enterSelectionModeAction = () -> enterSelectionMode();
    private RefreshListener2 refreshListener = () -> reloadData();
    private RefreshCallback2 reloadFolderAction = () -> reloadFolder();
    private DeleteSelectedCallback deleteSelectedCallback = () -> deleteSelectedItem();
    private ActionListener restoreSelectedCallback = () -> restoreSelectedItem();
    private OnCancelListener deleteAllCallback = () -> deleteAllItems();
    private OnRefreshListener selectAllListener = () -> updateSelectionTitle();
    /**
     * Receives the outcome of every load this fragment starts with startUploadWithOption.
     * onComplete, onStart and onError reset isBusy and isRefreshing; every handler, including
     * onCancelled, turns the swipe spinner off.
     */
    private UploadTaskManager.UploadListener taskCallback = new UploadTaskManager.UploadListener() {
        @Override
        public void onComplete(FolderBrowseModel result) {
            isBusy = false; isRefreshing = false;
            // Passing true lets onFolderChanged call onVisibilityChanged(false) when no selection
            // is active.
            onFolderChanged(result, true);
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void  onProgress(Integer... data) {
            // The title is reset only when progress reports 0 and no selection is active, so a
            // selection-count title set by updateSelectionTitle is kept.
            if (data[0] == 0 && !fileAdapter.isSelectionMode()) {
                hostActivity.getSupportActionBar().setTitle(context.getString(R.string.recycle_bin));
            }
        }

        @Override
        public void onStart() {
            isBusy = false; isRefreshing = false;
            // onStart does not show any items; it only calls refreshConfig.
            refreshConfig();
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onError(FolderBrowseModel result, String error) {
            isBusy = false; isRefreshing = false;
            // The error string goes to onFolderLoaded, which calls error.length(), so it must not
            // be null.
            onFolderLoaded(result, error);
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onCancelled() {
            swipeRefresh.setRefreshing(false);
        }
    };
    private FolderChangeListener folderChangeListener;

    public RecycleBinFragment() {
        // Registered in onCreate through setFolderListener. onFolderChanged restarts the load of
        // the given folder with the adapter's current items and false, where loadRecycleBin passes
        // null and true; onFolderEntered does nothing here.
        folderChangeListener = new FolderChangeListener() {
            @Override
            public void onFolderChanged(FolderBrowseModel folder) {
                UploadTaskManager.getInstance().startUploadWithOption(context, folder, fileAdapter.getItems(), false, taskCallback);
            }
            @Override
            public void onFolderEntered(FolderBrowseModel folder) {
            }
        };
    }

    /**
     * The View argument is unused; it exists so the method fits the click-listener lambda in
     * showDeleteAllConfirm.
     */
    private void cancelDialog(View v) {
        dialogHelper.dismiss();
    }

    private void onSwipeRefresh() {
        // Turning the spinner on first means the isRefreshing check inside reloadData skips
        // setting it a second time.
        swipeRefresh.setRefreshing(true);
        reloadData();
    }


    /**
     * Storing the bundle as fragment arguments lets the framework restore it when it recreates the
     * fragment.
     */
    public static RecycleBinFragment newInstance(Bundle bundle) {
        RecycleBinFragment fragment = new RecycleBinFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Confirmation for emptying the whole bin: the confirm button goes to confirmDeleteAll, while
     * cancel only dismisses the dialog.
     */
    private void showDeleteAllConfirm(String content) {
        dialogHelper.showDialogWithButtons(context.getString(R.string.recycle_bin_delete_confirm),
                content,
                getString(R.string.long_click_delete),
                (View v) -> confirmDeleteAll(v),
                (View v) -> cancelDialog(v)
        );
        dialogHelper.show();
    }


    /**
     * On confirm, the dialog is closed before FileRestoreTask starts, and the task's onFinished
     * override calls reloadData to refetch the bin.
     */
    private void restoreItems(ArrayList<FileEntry> items) {
        dialogHelper.showConfirm(context.getString(R.string.recycle_bin_restore_confirm), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogHelper.dismiss();
                new FileRestoreTask(context, hostActivity.apiConfig, items) {
                    @Override
                    protected void onFinished() {
                        super.onFinished();
                        reloadData();
                    }
                }.execute();
            }
        });
        dialogHelper.show();
    }

    /**
     * Copies the adapter's selection, read by index with valueAt, into a list and skips null
     * entries. An empty selection still reaches restoreItems, with an empty list.
     */
    private void restoreSelectedItem() {
        Log.e(TAG9, "restoreSelectedItem: ");
        ArrayList<FileEntry> list = new ArrayList<>();
        for (int i = 0; i < fileAdapter.getSelectedItems().size(); i++) {
            FileEntry entry = fileAdapter.getSelectedItems().valueAt(i);
            if (entry != null) {
                list.add(entry);
            }
        }
        restoreItems(list);
    }


    /**
     * swipeRefresh must be assigned before loadRecycleBin or reloadData call isRefreshing on it;
     * onCreate runs this before either of them.
     */
    private void initSwipeRefresh() {
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(() -> onSwipeRefresh());
    }


    /**
     * The permanent-delete hook opens the delete-all confirmation, and the message-clear hook goes
     * to reloadFolder.
     */
    private void bindListeners() {
        hostActivity.setViewModeListener(viewModeListener);
        hostActivity.setMultiSelectListener(enterSelectionModeAction);
        hostActivity.setRefreshMenuListener(refreshListener);
        hostActivity.setMessageClearListener(reloadFolderAction);
        hostActivity.setDeleteListener(deleteSelectedCallback);
        hostActivity.setRestoreListener(restoreSelectedCallback);
        hostActivity.setPermanentDeleteListener(deleteAllCallback);
        hostActivity.setSelectAllListener(selectAllListener);
    }

    /** Select all toggles every item of the bin, then shows the count, as the other browse pages do. */
    private void updateSelectionTitle() {
        // After the toggle, the selected count is shown in the title and stored on the activity.
        // supportInvalidateOptionsMenu then has the menu rebuilt with that stored count.
        fileAdapter.toggleSelectAll();
        hostActivity.getSupportActionBar().setTitle(String.format(context.getString(R.string.select_file_result),
                String.valueOf(fileAdapter.getSelectedCount())));
        hostActivity.selectedCount = fileAdapter.getSelectedCount();
        hostActivity.supportInvalidateOptionsMenu();
    }

    /**
     * Single-item bottom sheet with permanent delete first and restore second. Each TrashListener
     * callback wraps the chosen entry in a one-element list and reuses the same confirmation flow
     * as a multi-selection.
     */
    private void showItemMenu(FileEntry fileEntry) {
        MenuEntry menuEntry = new MenuEntry(context, context.getString(R.string.permanent_delete), R.drawable.icon_menu_delete);
        MenuEntry menuEntry2 = new MenuEntry(context, context.getString(R.string.restore), R.drawable.icon_menu_restore);

        List<MenuEntry> entries = new ArrayList<>();
        entries.add(menuEntry);
        entries.add(menuEntry2);

        BottomSheetMenu bottomSheetMenu = new BottomSheetMenu(context);
        bottomSheetMenu.setSelectedItem(fileEntry);
        bottomSheetMenu.showPageSheet(entries);
        bottomSheetMenu.setTrashListener(new FileItemActions.TrashListener() {
            @Override
            public void onDelete(FileEntry entry) {
                ArrayList<FileEntry> fileEntries = new ArrayList<>();
                fileEntries.add(entry);
                deleteItems(fileEntries, getString(R.string.recycle_bin_all_info));
            }

            @Override
            public void onRestore(FileEntry entry) {
                ArrayList<FileEntry> fileEntries = new ArrayList<>();
                fileEntries.add(entry);
                restoreItems(fileEntries);
            }
        });
        bottomSheetMenu.showPageSheetIfHidden();
    }

    private void deleteAllItems() {
        showDeleteAllConfirm(getString(R.string.recycle_bin_all_info));
    }

    /**
     * Unlike restoreItems, the dialog stays open while ClearRecycleBinTask runs. It is dismissed
     * in onFinished together with the reload; cancel dismisses it through cancelDeleteDialog.
     */
    private void deleteItems(ArrayList<FileEntry> entries, String message) {
        dialogHelper.showDialogWithButtons(context.getString(R.string.recycle_bin_delete_confirm),
                message, getString(R.string.long_click_delete), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        new ClearRecycleBinTask(context, hostActivity.apiConfig, entries) {
                            @Override
                            protected void onFinished() {
                                super.onFinished();
                                dialogHelper.dismiss();
                                reloadData();
                            }
                        }.execute();
                    }
                },
                (View v) -> cancelDeleteDialog(v));
        dialogHelper.show();
    }

    private void deleteSelectedItem() {
        Log.e(TAG9, "deleteSelectedItem: ");
        ArrayList<FileEntry> list = new ArrayList<>();
        // Nothing happens when the adapter or its selection is null. No dialog opens when every
        // selected slot is null or none exists, because the list stays empty.
        if (fileAdapter != null && fileAdapter.getSelectedItems() !=  null) {
            for (int i = 0; i < fileAdapter.getSelectedItems().size(); i++) {
                FileEntry entry = fileAdapter.getSelectedItems().valueAt(i);
                if (entry != null) {
                    list.add(entry);
                }
            }
            if (list.size() > 0) {
                deleteItems(list, getString(R.string.recycle_bin_all_info));
            }
        }

    }

    /**
     * Builds a FileEntry for the bin from MyRecycleBinId and wraps it in a new FolderBrowseModel
     * as currentFolder, requesting page 1 with ASUSWebstorage.batchSize rows, sorted by the
     * account's browse settings. onCreate and taskSuccess call this only once MyRecycleBinId is
     * set.
     */
    private void loadRecycleBin() {
        FileEntry fileEntry = new FileEntry();
        fileEntry.fileId = hostActivity.apiConfig.MyRecycleBinId;
        fileEntry.displayName = context.getString(R.string.recycle_bin);
        fileEntry.backupFlag = "0";
        fileEntry.readOnly = false;
        currentFolder = new FolderBrowseModel(hostActivity.apiConfig, fileEntry);
        currentFolder.setPaging(ASUSWebstorage.isFirstRun, 1, ASUSWebstorage.batchSize);
        currentFolder.setSort(
                FolderBrowseModel.SortField.fromValue(accountSettings.browseSort),
                FolderBrowseModel.SortOrder.fromValue(accountSettings.browseSortByDesc)
        );
        if (!swipeRefresh.isRefreshing()) {
            // new Handler() binds to the current thread's looper, so even with a zero delay
            // showRefreshing runs on a later pass of that loop rather than inline.
            new Handler().postDelayed(() -> {
                showRefreshing();
            }, 0);
        }
        // Passes null items and true; folderChangeListener passes the adapter's items and false,
        // and reloadData passes isRefreshing.
        UploadTaskManager.getInstance().startUploadWithOption(context, currentFolder, null, true, taskCallback);
    }



    private void cancelDeleteDialog(View v) {
        dialogHelper.dismiss();
    }

    private void showRefreshing() {
        swipeRefresh.setRefreshing(true);
    }

    private void reloadFolder() {
        refreshFolderView(false);
    }

    /**
     * Returns Unit.INSTANCE so the method fits the Kotlin function type that
     * ClearRecycleBinLauncher expects. The result value is ignored: the dialog is dismissed and
     * the bin reloaded whatever it holds.
     */
    private Unit onDeleteAllResult(Integer result) {
        dialogHelper.dismiss();
        reloadData();
        return Unit.INSTANCE;
    }

    private void confirmDeleteAll(View v) {
        // Empties the whole bin by passing its folder id instead of a list of entries; the confirm
        // dialog stays open until onDeleteAllResult.
        ClearRecycleBinLauncher launcher = new ClearRecycleBinLauncher();
        launcher.clearRecycleBin(hostActivity.apiConfig, hostActivity.apiConfig.MyRecycleBinId, (result) -> onDeleteAllResult(result));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.recycle_bin_menu, menu);

        MenuItem item = menu.findItem(R.id.list_view_mode);
        deleteAllMenuItem = menu.findItem(R.id.menu_all_permanent_delete);
        // Delete-all is visible only while at least one item is loaded; reloadData and
        // onFolderChanged apply the same rule.
        if (currentFolder != null && currentFolder.getItems() != null && currentFolder.getItems().size() > 0) {
            deleteAllMenuItem.setVisible(true);
        } else {
            deleteAllMenuItem.setVisible(false);
        }

        if (item != null) {

            int resId = R.drawable.icon_listview;
            // View mode 1 selects the grid icon; any other value keeps the list icon.
            if (getViewMode() == 1) {
                resId = R.drawable.icon_gridview;
            }
            item.setIcon(ContextCompat.getDrawable(context, resId));
        }
    }

    @Override
    protected void openItem(int position) {
        // Tapping an item never opens it: the position is ignored, and a note with an empty title
        // is shown instead.
        dialogHelper.showMessage("", context.getString(R.string.note_recycle_bin_restore));
        dialogHelper.show();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void prepareItemMenu(int position) {
        // The position indexes the adapter's item list, so it must be within its bounds.
        showItemMenu(fileAdapter.getItems().get(position));
    }

    @Override
    protected void reloadData() {
        // Turns the spinner on, empties and then drops the adapter's selection, and replaces
        // apiConfig with the config for "0". It then restarts the load of currentFolder from page
        // 1.
        super.reloadData();
        if (!swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(true);
        }
        onVisibilityChanged(true);
        if (fileAdapter != null && fileAdapter.getSelectedItems() != null) {
            fileAdapter.getSelectedItems().clear();
            // The set is cleared before the adapter's reference to it is set to null.
            fileAdapter.setSelectedItems(null);
        }
        if (currentFolder != null) {

            // The refreshed config is pushed into currentFolder, so the load below uses it.
            hostActivity.apiConfig = ASUSWebstorage.getApiConfig("0");
            currentFolder.setApiConfig(hostActivity.apiConfig);
            currentFolder.setPage(1);

            UploadTaskManager.getInstance().startUploadWithOption(context, currentFolder, null, isRefreshing, taskCallback);
        }

        // Checks the items currentFolder holds at this moment; onFolderChanged sets visibility
        // again once results reach taskCallback.
        if (currentFolder != null && currentFolder.getItems() != null && currentFolder.getItems().size() > 0) {
            deleteAllMenuItem.setVisible(true);
        } else {
            deleteAllMenuItem.setVisible(false);
        }
    }



    @Override
    protected void onFolderChanged(FolderBrowseModel folder, Boolean reloadAdapter) {
        // For page 1 of a Browse listing, the adapter's items are replaced, and its click listener
        // and selectable checker are attached again. An empty result instead hides the list and
        // shows the trash-can empty view. For any other page or browse type, the adapter is
        // enabled only long enough to take the new items and is then disabled.
        currentFolder = folder;
        if (!fileAdapter.isSelectionMode()) {
            hostActivity.getSupportActionBar().setTitle(context.getString(R.string.recycle_bin));
        }
        if (folder.getBrowseType() == FolderBrowseModel.BrowseType.Browse
                && folder.getPage() == 1) {

            // Example: a first page with 0 items takes the else branch, hiding the list and
            // filling both empty-view texts.
            if (folder.getItems().size() > 0) {
                fileRecyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                fileAdapter.setItems(folder.getItems());
                fileAdapter.notifyDataSetChanged();
                fileAdapter.setListener(itemClickListener);
                fileAdapter.setSelectableChecker(selectableChecker);
            } else {
                fileRecyclerView.setVisibility(View.GONE);
                showEmptyView(context, R.id.s_browse_empty_img, R.drawable.empty_trashcan,
                        R.id.s_browse_empty_txt1, context.getString(R.string.recycle_bin_default_page_title),
                        R.id.s_browse_empty_txt2, context.getString(R.string.recycle_bin_default_page_content));
            }

        } else {
            fileAdapter.setEnabled(true);
            fileAdapter.setItems(folder.getItems());
            fileAdapter.notifyDataSetChanged();
            fileAdapter.setEnabled(false);
        }
        if (currentFolder != null && currentFolder.getItems().size() > 0) {
            deleteAllMenuItem.setVisible(true);
        } else {
            deleteAllMenuItem.setVisible(false);
        }
        // Only a caller passing true, and only outside selection mode, triggers
        // onVisibilityChanged(false); reloadData calls onVisibilityChanged(true) when it starts a
        // load.
        if(reloadAdapter) {
            if (fileAdapter != null && !fileAdapter.isSelectionMode()) {
                onVisibilityChanged(false);
            }
        }
    }

    @Override
    protected void onFolderLoaded(FolderBrowseModel folder, String error) {

        // Acts only on page 1 of a Browse listing, and only when an error text is present or the
        // start index is 0. Example: error "" and start index 0 resets the list, while error ""
        // and start index 20 does nothing.
        if (folder.getBrowseType() == FolderBrowseModel.BrowseType.Browse
                && ( error.length() > 0 || folder.getStartIndex() == 0 )
                && folder.getPage() == 1) {

            fileRecyclerView.setVisibility(View.GONE);
            // Without an adapter, one is created empty with the stored recycler view mode and
            // attached. An existing adapter is emptied instead, and the delete-all item is hidden.
            if (fileAdapter == null) {
                int viewMode = AppPreferences.getRecyclerViewMode(context);
                fileAdapter = new BrowseAdapter(context, new ArrayList<>(), hostActivity.apiConfig,
                        viewMode);
                fileRecyclerView.setAdapter(fileAdapter);
            } else {
                fileAdapter.setItems(new ArrayList<>());
                fileAdapter.notifyDataSetChanged();
                deleteAllMenuItem.setVisible(false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // hostActivity, context and rootView are used right after this call, so the parent's
        // onCreate must have set them.
        super.onCreate(savedInstanceState);


        hostActivity.setDrawerLocked(false);
        hostActivity.getSupportActionBar().setTitle(context.getString(R.string.recycle_bin));
        hostActivity.browseType = -528;

        // All three flags start false, so the first load is not treated as busy or refreshing.
        isLoading = false;
        isSelectionBusy = false;
        isRefreshing = false;

        emptyView = rootView.findViewById(R.id.s_browse_empty_msg_block);
        emptyView.setVisibility(View.VISIBLE);

        fileRecyclerView = (RecyclerView) rootView.findViewById(R.id.s_browse_recycler_view);

        // initSwipeRefresh runs before loadRecycleBin, which reads swipeRefresh. Listeners and
        // adapters are also set up before any load begins.
        initSwipeRefresh();
        bindListeners();
        setFolderListener(folderChangeListener);
        initAdapters();
        // The recycle bin folder id is fetched from the server first when it is not known yet
        if (hostActivity.apiConfig.MyRecycleBinId != null && !hostActivity.apiConfig.MyRecycleBinId.equals("")) {
            loadRecycleBin();
        } else {
            // The outcome arrives in taskSuccess, taskFail or taskOtherProblem below.
            new GetRecycleBinTask(context, hostActivity.apiConfig, true, this).execute();
        }

    }

    @Override
    public void taskFail(Object task) {
        // Only a failure tagged with GetRecycleBinTask.TAG shows a message; failures of other
        // tasks are ignored. The toast uses the application context.
        if (task.equals(GetRecycleBinTask.TAG)) {
            String errMsg = context.getString(R.string.dialog_na_server);
            Toast.makeText(context.getApplicationContext(), errMsg, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void taskOtherProblem(Object task, Object event) {
        if (task.equals(GetRecycleBinTask.TAG)) {
            // event is cast to int, which throws if it is not an Integer. Reason 2 only calls
            // refreshConfig, -3 shows the folder-open error, and any other value shows the generic
            // server failure.
            int reason = (int) event;
            if (reason == 2) {
                refreshConfig();
            } else {
                String errMsg;
                if(reason == -3) {
                    errMsg = context.getString(R.string.error_msg_folder_open);
                } else {
                    errMsg = context.getString(R.string.dialog_na_server_fail);
                }
                Toast.makeText(context.getApplicationContext(), errMsg, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void taskSuccess(Object task, Object result) {
        // The result is cast without checking the task. The returned folder id is stored on
        // apiConfig, and the config is saved under areaid, or under "0" when areaid is null, empty
        // or "0", before the bin is loaded.
        GetPersonalSystemFolderResponse resp = (GetPersonalSystemFolderResponse) result;
        hostActivity.apiConfig.MyRecycleBinId = resp.getFolderId();
        if (hostActivity.apiConfig.areaid == null || hostActivity.apiConfig.areaid.isEmpty() ||
                hostActivity.apiConfig.areaid.equals("0")) {
            AccountConfigStore.saveAccountConfig(context.getApplicationContext(), hostActivity.apiConfig, "0");
        } else {
            AccountConfigStore.saveAccountConfig(context.getApplicationContext(), hostActivity.apiConfig, hostActivity.apiConfig.areaid);
        }
        loadRecycleBin();
    }
}
