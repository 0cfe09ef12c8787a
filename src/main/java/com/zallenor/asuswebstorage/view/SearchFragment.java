/*
 * Runs file searches for a drawer activity, either over the user's offline files or on the server,
 * and shows past queries when the query field is empty. A submitted query is saved to search
 * history and then searched. Offline results fill the adapter at once. Server searches build a
 * FolderBrowseModel and hand it to FileTaskHolder, whose callbacks fill the list and clear the
 * isBusy flag that load-more paging relies on. Opening a folder replaces this fragment with
 * FileBrowseFragment and passes the query along so it can be restored later. File actions,
 * download status broadcasts and folder-picker results for move, copy and save-to-folder all come
 * back through listeners registered on the host activity in onCreate.
 */
package com.zallenor.asuswebstorage.view;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.callback.ActivityResultListener;
import com.zallenor.asuswebstorage.callback.TaskCallback;
import com.zallenor.asuswebstorage.data.records.UploadRecord;
import com.zallenor.asuswebstorage.database.OfflineFiles;
import com.zallenor.asuswebstorage.database.SearchHistory;
import com.zallenor.asuswebstorage.model.Downloader;
import com.zallenor.asuswebstorage.model.FileActionDialogs;
import com.zallenor.asuswebstorage.model.FileRecord;
import com.zallenor.asuswebstorage.model.FolderBrowseModel;
import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.fileentry.SearchQuery;
import com.zallenor.asuswebstorage.services.DownloadService;
import com.zallenor.asuswebstorage.task.ApiTask;
import com.zallenor.asuswebstorage.task.EntryInfoTask;
import com.zallenor.asuswebstorage.task.FolderDownloadTask;
import com.zallenor.asuswebstorage.task.FolderRemoveTask;
import com.zallenor.asuswebstorage.task.OpenPreviewTask;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.utility.FileTypeHelper;
import com.zallenor.asuswebstorage.utility.Logger;
import com.zallenor.asuswebstorage.utility.PermissionRequester;
import com.zallenor.asuswebstorage.utility.ServiceConfigUtil;
import com.zallenor.asuswebstorage.view.adapter.SearchHistoryAdapter;
import com.zallenor.asuswebstorage.view.component.BottomSheetMenu;
import com.zallenor.asuswebstorage.view.component.DialogUtils;
import com.zallenor.asuswebstorage.view.component.SnackbarHelper;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import com.zallenor.asuswebstorage.view.folder.FolderBrowseFragment;
import com.zallenor.asuswebstorage.view.navigate.DividerItemDecoration;
import com.zallenor.asuswebstorage.view.navigate.BrowseAdapter;
import com.zallenor.asuswebstorage.view.navigate.NavigateHelper;
import com.zallenor.asuswebstorage.view.present.FilePreviewActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import com.zallenor.asuswebstorage.utility.AppNavigator;

/**
 * While this fragment is shown, the host's browseType is -523. previousBrowseType comes from the
 * arguments and decides offline versus server search, the query hint, and which screen the back
 * listener returns to.
 */
public class SearchFragment extends FolderBrowseFragment {
    public static final String TAG = SearchFragment.class.getSimpleName();
    /**
     * Holds the last submitted query. onCreate overwrites it with the "search_text_buffer"
     * argument, which may be null, so readers check for null. A non-empty value is resubmitted
     * when the menu is built and is handed to folder browsing so the search can be restored.
     */
    private String searchText = "";
    private SearchView searchView;
    private SearchHistoryAdapter searchHistoryAdapter;
    private RecyclerView historyRecycler;
    private TextView historyTitle;
    /**
     * Set by the download action before the superclass download runs. The 48 and 49 folder-picker
     * results read it to build the download.
     */
    FileEntry selectedItem;
    /** The entry a move was started for; the 899/900 folder-pick result moves it. */
    FileEntry longClickedItem;
    /**
     * Comes from the "ancestor_ids" argument. It is set on every FolderBrowseModel this fragment
     * loads and forwarded when a folder is opened. The back listener reads element 0 for types
     * -511 and -521.
     */
    private ArrayList<String> ancestorIds;
    /**
     * Defaults to -1 when the argument is absent. It is forwarded to FileBrowseFragment and to
     * openSettingsTab when going back from type -516.
     */
    private int shareType;
    /**
     * The "" start value is replaced in onCreate by the argument, which may be null. Only the -521
     * back path reads it.
     */
    private String shareRootId = "";
    private boolean fromProjectSpace;
    /**
     * Used by the back listener for type -513: null goes to the collection root, and any other
     * value reopens the collection at that folder.
     */
    private String browseFolderId;

    /**
     * Clears the field only when no FileTaskHolder task is running, so a tap during a search is
     * ignored. Emptying the SearchView's field reaches onQueryTextChange with "", which hides the
     * results and shows the history.
     */
    private void clearSearchText(View v) {
        FileTaskHolder taskHolder = FileTaskHolder.getInstance();
        if (!taskHolder.running) {
            EditText editText = searchView.findViewById(R.id.search_src_text);
            editText.setText("");
        }
    }

    /**
     * Pull-to-refresh does not reload anything here; it only stops the spinner at once.
     */
    private void onRefresh() {
        swipeRefresh.setRefreshing(false);
    }

    /**
     * The bundle is read in onCreate for org_browse_type, share_type, search_text_buffer,
     * ancestor_ids, share_root_id, isFromProjectSpace and browseFolderId.
     */
    public static SearchFragment newInstance(Bundle bundle) {
        SearchFragment searchFragment = new SearchFragment();
        searchFragment.setArguments(bundle);
        return searchFragment;
    }

    /**
     * Create search Query and perform search
     * @param query search query
     */
    private void startSearch(String query){
        // Recorded first so later folder opens, empty messages and menu rebuilds use this query.
        searchText = query;
        historyTitle.setVisibility(View.GONE);
        historyRecycler.setVisibility(View.GONE);
        fileRecyclerView.setVisibility(View.VISIBLE);
        // History is hidden before saving, so the list shows even when performSearch skips the
        // query or finds nothing.
        drawerActivity.hideKeyBoard();
        // Saving happens before searching, so a query is stored in history whether or not the
        // search returns anything.
        saveSearchHistory(query);
        performSearch(query);
    }

    /**
     * Save search query to search history
     * @param query search query
     */
    private void saveSearchHistory(String query) {
        // A history row reuses FileRecord: the name holds the query text and the size field holds
        // the time of the search in milliseconds.
        FileRecord record = new FileRecord();
        record.setName(query);
        record.setSize(System.currentTimeMillis());
        // The ascending list decides both whether the query is new and which row is dropped when
        // the cap is reached.
        List<FileRecord> list = SearchHistory.getAllHistoryAsc(context);
        // The match is an exact, case-sensitive comparison, so "Doc" and "doc" become two rows.
        if (!containsHistory(list, query)) {
            // History is capped at 10 rows. Below the cap a new query is simply appended.
            if (list.size() < 10) {
                SearchHistory.saveHistory(context, record);
            } else {
                // At the cap the table is rebuilt. With 10 rows, rows 1 to 9 are kept, the new
                // record is added after them, and the count stays at 10.
                List<FileRecord> newList = new ArrayList<>();

                // Starting at 1 drops element 0, the first row of the ascending list.
                for(int i=1; i<list.size(); ++i){
                    newList.add(list.get(i));
                }
                // Add new search query
                newList.add(record);

                // Clear old history and save newList
                SearchHistory.clearAllHistory(context);
                // Clearing first and then saving the whole list keeps the table at the same size
                // as newList.
                SearchHistory.saveAllHistory(context, newList);
            }
        } else {
            // A repeated query updates its existing row with the new timestamp instead of adding a
            // duplicate, so the count is unchanged.
            SearchHistory.updateHistory(context, record);
        }
    }

    /**
     * Perform search for the query term, in the offline files or on the server
     * @param query search query
     */
    private void performSearch(String query) {
        // The current query is written to the "search_input" preferences under "now_search_text"
        // before any checks, so even a blank query is stored there.
        AppPreferences pref = new AppPreferences(context, "search_input");
        pref.saveString("now_search_text", query);


        // Reads the account's full-text flag, where 1 means on. It becomes the sort-order value
        // "1" or "0" of the server query.
        boolean swFullText = drawerActivity.apiConfig.isFullTxtSearch == 1;

        // A null, empty or whitespace-only query stops here and leaves the list as it was. The
        // trim check alone rejects "   ".
        if (query != null && query.length() > 0 && query.trim().length() > 0) {
            // Browse type -526 searches the local offline-file table by user id and name, with no
            // server call.
            if(drawerActivity.previousBrowseType == -526){
                //Offline search
                ArrayList<com.zallenor.asuswebstorage.model.OfflineFileItem> fileList = OfflineFiles.listByUserAndName(context,drawerActivity.apiConfig.userid,query);

                // Builds a fresh list, so results from an earlier query are fully replaced.
                ArrayList<FileEntry> array = new ArrayList<>();
                for (int i=0; i < fileList.size(); i++){
                    // Offline records are OfflineFileItem rows and are converted to the type
                    // the adapter holds.
                    array.add(fileList.get(i).toFileItem());
                }

                // With no matches the list is hidden and the empty block shows the query inside
                // the "no result" message. The emptyView null check guards only this branch.
                if(emptyView != null && array.size() == 0){
                    fileRecyclerView.setVisibility(View.GONE);
                    showEmptyView(context,
                            R.id.s_browse_empty_img, R.drawable.empty_folder,
                            R.id.s_browse_empty_txt1, String.format(context.getString(R.string.aty_search_result_null), query),
                            R.id.s_browse_empty_txt2, "");
                }else{
                    fileRecyclerView.setVisibility(View.VISIBLE);
                    if(emptyView != null)
                        emptyView.setVisibility(View.GONE);
                }

                // The listener and load-more checker are set again along with the items.
                // notifyDataSetChanged redraws the whole list.
                fileAdapter.setItems(array);
                fileAdapter.setListener(itemClickListener);
                fileAdapter.setSelectableChecker(loadMoreListener);
                fileAdapter.notifyDataSetChanged();

            }else{

                // The query text goes into the SearchQuery through setDateRange, and the
                // empty-result text below is formatted from getDateRange.
                SearchQuery sq = new SearchQuery();
                sq.setDateRange(query);
                sq.setSortOrder(String.valueOf(swFullText ? 1 : 0));
                String result = sq.toString();
                // When the query's string form equals this fixed value, the empty text shows the
                // feature description instead of the "no result" message.
                if (result.equals("0?-?-?1?0?")) {
                    ((TextView) rootView.findViewById(R.id.s_browse_empty_txt)).setText(context.getString(R.string.feature_description_04));
                } else {
                    ((TextView) rootView.findViewById(R.id.s_browse_empty_txt)).setText(String.format(context.getString(R.string.aty_search_result_null), sq.getDateRange()));
                }

                // Each remote search builds a fresh FolderBrowseModel with paging reset to offset 0.
                // Load-more then advances from there.
                currentFolder = new FolderBrowseModel(drawerActivity.apiConfig, sq);
                // The ancestor ids go on the model before the task starts, the same way
                // pageLoadListener does for later pages.
                currentFolder.setFolderIds(ancestorIds);
                // Paging starts at offset 0 with the global batch size. loadMoreListener adds one
                // batch to this offset for each later page.
                currentFolder.setPagingOffset(ASUSWebstorage.isFirstRun, 0, ASUSWebstorage.batchSize);

                // Sorting follows the account settings when they are loaded. Otherwise the model
                // keeps its default sort.
                if (accountSettings != null) {
                    currentFolder.setSort(FolderBrowseModel.SortField.fromValue(accountSettings.browseSort),
                            FolderBrowseModel.SortOrder.fromValue(accountSettings.browseSortByDesc));
                }

                // The old results are cleared and the spinner is shown before the task starts.
                // Null existing items are passed, unlike paging, which passes the adapter's items.
                // Completion arrives at searchResultCallback.
                fileAdapter.setItems(new ArrayList<FileEntry>());
                swipeRefresh.setRefreshing(true);
                FileTaskHolder taskHolder = FileTaskHolder.getInstance();
                taskHolder.startTask(context, currentFolder, null, searchResultCallback );
            }
        }
    }


    /**
     * Also creates fileActionDialogs, which the rename action passes on. It must run before any
     * item menu is used.
     */
    private void initSwipeRefresh() {
        this.fileActionDialogs = new FileActionDialogs(context);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setRefreshing(false);
        // The refresh gesture is wired to onRefresh, which only stops the spinner.
        swipeRefresh.setOnRefreshListener(() ->  onRefresh());
    }


    private void registerBackButton() {
        // backButtonListener is registered through setDownloadListener. Its onDismiss picks the
        // screen to return to from previousBrowseType.
        drawerActivity.setDownloadListener(backButtonListener);
    }


    /**
     * Returns true on the first row whose name equals the query exactly. An empty list returns
     * false without a scan.
     */
    private boolean containsHistory(List<FileRecord> list,String query) {
        boolean x=false;
        if(list.size()<=0){
            return false;
        }else{
            for(int i=0;i<list.size();i++){
                if(list.get(i).getName().equals(query)){
                    x=true;
                    break;
                }
            }
        }
        return x;
    }

    /**
     * Configures the action-bar SearchView each time the menu is built. It ends by resubmitting a
     * stored query, if there is one.
     */
    private void setupSearchView(Menu menu) {
        MenuItem searchMenu = menu.findItem(R.id.menu_search_view);
        SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) searchMenu.getActionView();

        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setHintTextColor(ContextCompat.getColor(context, R.color.card_background));
        searchEditText.setTextColor(ContextCompat.getColor(context, R.color.card_background));

        if (ConfigResources.isGovVersion(context)) {
            // On the gov configuration the input gets the application's file-name filter.
            ASUSWebstorage.addFileNameFilter(searchEditText);
        }

        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setColorFilter(ContextCompat.getColor(context, R.color.card_background));
        // The default close action is replaced, so clearing follows clearSearchText's running-task
        // check.
        closeButton.setOnClickListener(v -> clearSearchText(v));

        // Reflection sets TextView's private mCursorDrawableRes to 0 on the query field. If the
        // field is missing or blocked, the exception is swallowed and the cursor keeps its default
        // look.
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(searchView.findViewById(R.id.search_src_text), 0);
        } catch (Exception e) {
        }
        // The searchable info comes from the host activity's component, so the activity's
        // searchable configuration applies.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(drawerActivity.getComponentName()));
        // The view is expanded and focused right away, so the field is open for typing when the
        // screen appears.
        searchView.setIconified(false);
        searchView.onActionViewExpanded();
        searchView.setIconifiedByDefault(true);
        searchView.setFocusable(true);
        searchView.requestFocusFromTouch();
        searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // The gov configuration is checked first and wins over any browse type. Types -516 and
        // -521 share the collaboration hint.
        String hint = null;
        if(ConfigResources.isGovVersion(context)) {
            hint = getString(R.string.gov_search_reservewords);
        } else if (drawerActivity.previousBrowseType == -511){
            hint = context.getString(R.string.Search_title_mysynfolder);
        } else if (drawerActivity.previousBrowseType == -512){
            hint = context.getString(R.string.Search_title_Backed_up_Data);
        } else if (drawerActivity.previousBrowseType == -513){
            hint = context.getString(R.string.Search_title_My_Collection);
        } else if (drawerActivity.previousBrowseType == -516 || drawerActivity.previousBrowseType == -521){
            hint = context.getString(R.string.Search_title_collaboration_folder);
        } else if (drawerActivity.previousBrowseType == -525){
            hint = context.getString(R.string.search_input_message_projectfolder);
        } else if (drawerActivity.previousBrowseType == -526){
            hint = context.getString(R.string.offline_search_title);
        }
        // Other browse types keep the default hint
        if (hint != null) {
            searchView.setQueryHint(hint);
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Only an empty field acts here. Typing text does nothing until submit, so old
                // results stay on screen while editing.
                if (newText.length() == 0) {
                    fileRecyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    // History is read again from the database in descending order each time, so
                    // rows saved by earlier searches appear. The adapter is reattached to the
                    // recycler.
                    searchHistoryAdapter.setItems(SearchHistory.getAllHistoryDesc(context));
                    historyRecycler.setAdapter(searchHistoryAdapter);
                    if (searchHistoryAdapter.getItemCount() <= 0) {
                        historyTitle.setVisibility(View.GONE);
                        historyRecycler.setVisibility(View.GONE);
                    } else {
                        historyTitle.setVisibility(View.VISIBLE);
                        historyRecycler.setVisibility(View.VISIBLE);
                    }
                }
                // Returning false leaves the SearchView's own handling of the text change in
                // place.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // The length limit uses the trimmed text. For example, 250 characters plus 10
                // trailing spaces passes, while the untrimmed query is what gets searched.
                String textStr = query.trim();
                if (textStr.length() > 255) {
                    DialogUtils.showNamedButtonDialog(context, context.getString(R.string.dialog_error), context.getString(R.string.cloud_status_213), context.getString(R.string.button_confirm), null);
                } else {
                    startSearch(query);
                }
                // Returning true marks the submit as handled, so SearchView does not fire its own
                // search intent. Over-length queries are consumed too.
                return true;
            }
        });

        // Submitting true sends a restored query through onQueryTextSubmit and startSearch, which
        // shows results again when coming back from a folder.
        if (searchText != null && searchText.length() > 0) {
            searchView.setQuery(searchText, true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The search page's own menu: the query field alone.
        menu.clear();
        inflater.inflate(R.menu.search_result_menu, menu);

        setupSearchView(menu);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * itemPosition must be -1 or a valid index into the adapter's items. Only -1 and a missing
     * adapter or list are checked before the lookup.
     */
    @Override
    protected void openItem( int itemPosition){
        if (itemPosition == -1)
            return;

        if(fileAdapter == null || fileAdapter.getItems() == null){
            return;
        }

        FileEntry currentItem = fileAdapter.getItems().get(itemPosition);
        FileEntry.EntryType currentEntryType = currentItem.entryType;
        // Placeholder rows such as load-more, separators and progress rows are not opened.
        if(currentEntryType == FileEntry.EntryType.BrowseMore || currentEntryType == FileEntry.EntryType.NUll ||
                currentEntryType == FileEntry.EntryType.Separate ||
                currentEntryType == FileEntry.EntryType.Process ||
                currentEntryType == FileEntry.EntryType.SearchMore){
            //do nothing
        }else if (currentEntryType == FileEntry.EntryType.Folder) {
            // The Intent only carries the extras. FileBrowseFragment gets them as its arguments,
            // including search_text_buffer and org_browse_type so it can return to this search.
            Intent intent = new Intent();

            intent.putExtra("FromWhere", "Search");
            intent.putExtra("fi.display", currentItem.displayName);
            intent.putExtra("fi.id", currentItem.fileId);
            intent.putExtra("fi.isbackup", currentItem.backupFlag);
            intent.putExtra("search_text_buffer", searchText);
            intent.putExtra("org_browse_type", drawerActivity.previousBrowseType);
            intent.putExtra("share_type", shareType);
            intent.putExtra("ancestor_ids", ancestorIds);

            drawerActivity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mainFragment,FileBrowseFragment.newInstance(intent.getExtras())).commit();

        } else {
            // Files need storage read and write permission first. Opening continues only in
            // onGranted.
            String[] PERMISSIONS;
            PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            permissionRequester = new PermissionRequester(this, PERMISSIONS, new PermissionRequester.PermissionCallback() {
                private void openSettings(View view) {
                    AppNavigator.openAppSettings(context);
                }

                @Override
                public void onDenied(String[] deniedPermissions) {
                    // When permission is denied, the snackbar's action opens the app's system
                    // settings page.
                    SnackbarHelper.showSnackbarWithAction(context, rootView, R.string.storage_access_required_download, R.string.tab_seeting_butt, view -> {
                        openSettings(view);
                    });
                }

                @Override
                public void onGranted() {
                    // Privacy-flagged files are never opened. A privacyRisk file gets the "not
                    // allowed" text, and a file that is only privacySuspect gets the doubt text.
                    if (currentItem.privacyRisk || currentItem.privacySuspect) {
                        alertDialogHelper.showMessageWithButton(context.getString(R.string.file_long_click_open), currentItem.privacyRisk ? context.getString(R.string.sensitive_personal_not_allow_open) : context.getString(R.string.omniprotect_a_doubts_nodownload), context.getString(R.string.Btn_confirm));
                        alertDialogHelper.show();
                    } else {//do not privacy
                        if (!currentItem.infected) {
                            // The app's stored version decides how a file opens. In this branch
                            // the whole result list and the tapped index are put on the
                            // application object for the preview screen.
                            if (ASUSWebstorage.isVersionGreater(AppPreferences.getWrVersion(context),"1.6.0")){
                                ((ASUSWebstorage)context.getApplicationContext()).activeTasks = fileAdapter.getItems();
                                ((ASUSWebstorage)context.getApplicationContext()).lastOpenedIndex = itemPosition;
                                Intent intent = new Intent(context, com.zallenor.asuswebstorage.view.component.FilePreviewActivity.class);
                                // browseType here is the -523 set in onCreate. The cast
                                // requires the context to be a BaseDrawerActivity.
                                intent.putExtra("nowBrowseType", ((BaseDrawerActivity)context).browseType);
                                context.startActivity(intent);
                            } else if (ASUSWebstorage.isVersionGreater(AppPreferences.getWrVersion(context),"1.6.1")) {
                                // The media type is judged from the file name. Documents open in
                                // FilePreviewActivity, images go through OpenPreviewTask, and
                                // anything else opens through NavigateHelper.
                                FileTypeHelper.MediaType fileType = FileTypeHelper.getMediaType(currentItem.displayName);
                                if (fileType == FileTypeHelper.MediaType.DOCUMENT) {
                                    ((ASUSWebstorage)context.getApplicationContext()).activeTasks = fileAdapter.getItems();
                                    ((ASUSWebstorage)context.getApplicationContext()).lastOpenedIndex = itemPosition;
                                    Intent intent = new Intent(context, FilePreviewActivity.class);
                                    context.startActivity(intent);
                                } else if (fileType == FileTypeHelper.MediaType.IMAGE) {
                                    // This single-entry list is built but not used further here.
                                    // The application object gets the full list, with
                                    // selectedIndex 0.
                                    List<FileEntry> entries = new ArrayList<>();
                                    entries.add(fileAdapter.getItems().get(itemPosition));
                                    //set info
                                    ((ASUSWebstorage)context.getApplicationContext()).activeTasks = fileAdapter.getItems();
                                    ((ASUSWebstorage)context.getApplicationContext()).lastOpenedIndex = itemPosition;
                                    ((ASUSWebstorage)context.getApplicationContext()).selectedIndex = 0;
                                    // When the preview launch finishes, refreshConfig runs. The
                                    // parent folder id comes from currentFolder, which a server
                                    // search sets.
                                    OpenPreviewTask taskPreview = new OpenPreviewTask(context, drawerActivity.apiConfig, fileAdapter.getItems().get(itemPosition), null) {
                                        @Override
                                        protected void onLaunchDone() {
                                            refreshConfig();
                                        }
                                    };

                                    taskPreview.parentFolder = currentFolder.getFolderId();
                                    taskPreview.executeOn(null, null);
                                } else {
                                    NavigateHelper.openLocalFile(context, drawerActivity.apiConfig, currentItem);
                                }
                            } else {
                                NavigateHelper.openLocalFile(context, drawerActivity.apiConfig, currentItem);
                            }
                        } else {//is Infected
                            // Infected files are blocked with a dialog in place of opening.
                            alertDialogHelper.showMessageWithButton(context.getString(R.string.file_long_click_open), context.getString(R.string.data_infected_download_deny), context.getString(R.string.Btn_confirm));
                            alertDialogHelper.show();
                        }
                    }
                }
            });
            permissionRequester.requestPermissions();
        }
    }

    /**
     * Per-item menu actions for search results. Most are passed straight to BottomSheetMenu with
     * this fragment's adapter, folder and api config.
     */
    private class ItemActionCallback extends FolderBrowseFragment.ItemActionHandler {
        /**
         * Field initializers run after the superclass constructor, so both fields hold what
         * getItem() and getActionType() return at that point. itemPosition is the value of
         * getActionType().
         */
        private BottomSheetMenu actionMenu = getItem();
        private int itemPosition = getActionType();

        ItemActionCallback(int actionType, BottomSheetMenu item) {
            super(actionType, item);
        }

        @Override
        protected void onActionDone() {
            // Downloads the menu's selected item through the menu itself.
            actionMenu.download(context, drawerActivity.apiConfig, actionMenu.getSelectedItem());
        }

        @Override
        public void delete(FileEntry fileEntry) {
            // The delete is given the adapter and itemPosition so the list can change in place. It
            // also gets currentFolder and false.
            actionMenu.delete(context, drawerActivity.apiConfig, fileAdapter,
                    itemPosition, currentFolder, false);
        }

        @Override
        public void openOffice(FileEntry fileEntry) {
            actionMenu.editWithOxOffice(context, drawerActivity.apiConfig, fileEntry);
        }

        @Override
        public void star(FileEntry fileEntry) {
            actionMenu.star(context, drawerActivity.apiConfig, fileAdapter, fileEntry);
        }

        @Override
        public void offline(FileEntry fileEntry) {
            super.offline(fileEntry);
        }

        @Override
        public void copy(FileEntry fileEntry) {
            actionMenu.copy(context, drawerActivity.apiConfig, fileEntry, currentFolder.isReadOnly());
        }

        @Override
        public void move(FileEntry fileEntry) {
            // Stored before the move starts, because the folder-picker result arrives later in
            // activityResultListener.
            longClickedItem = fileEntry;
            actionMenu.move(context, drawerActivity.apiConfig, fileEntry);
        }

        @Override
        public void version(FileEntry fileEntry) {
            actionMenu.showHistory(context, fileEntry);
        }

        @Override
        public void comment(FileEntry fileEntry) {
            // The comment action calls goToLocation.
            actionMenu.goToLocation(context, drawerActivity.apiConfig, fileEntry);
        }

        @Override
        public void link(FileEntry fileEntry) {
            // Sharing also gets the adapter and itemPosition.
            actionMenu.share(context, drawerActivity.apiConfig, fileAdapter, fileEntry, itemPosition);
        }

        @Override
        public void download(FileEntry fileEntry) {
            // Must be set before super.download, because the 48/49 folder-picker results build the
            // download from selectedItem.
            selectedItem=fileEntry;
            super.download(fileEntry);
        }

        @Override
        public void rename(FileEntry fileEntry) {
            actionMenu.rename(context, drawerActivity.apiConfig, fileAdapter,
                    fileEntry, itemPosition, fileActionDialogs, currentFolder);
        }

        @Override
        public void preview(FileEntry fileEntry) {
            super.preview(fileEntry);
        }
    }

    @Override
    protected boolean onItemLongPressed(int actionType) {
        // Long presses are always reported as consumed, with no extra behavior here.
        return true;
    }

    @Override
    protected void prepareItemMenu(int actionType) {
        // After the superclass prepares the menu, itemPopupMenu is replaced by the no-rights menu
        // with this fragment's action callback. The sheet is shown only if it is hidden.
        super.prepareItemMenu(actionType);
        itemPopupMenu = createPopupMenuNoRights(actionType);
        itemPopupMenu.setMenuListener(new ItemActionCallback(actionType, itemPopupMenu));
        itemPopupMenu.showPageSheetIfHidden();
    }

    @Override
    protected void onFolderChanged(FolderBrowseModel folderNode, Boolean isOnTime) {
        super.onFolderChanged(folderNode, isOnTime);
        // The loaded model becomes currentFolder, so load-more continues from its offset.
        currentFolder = folderNode;
        // An empty result hides the list and shows the "no result" text with searchText, the last
        // submitted query.
        if (folderNode.getItems().size() > 0) {
            fileRecyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            fileAdapter.setItems(folderNode.getItems());
            fileAdapter.notifyDataSetChanged();
        } else {
            fileRecyclerView.setVisibility(View.GONE);
            showEmptyView(context,
                    R.id.s_browse_empty_img, R.drawable.empty_folder,
                    R.id.s_browse_empty_txt1, String.format(context.getString(R.string.aty_search_result_null), searchText),
                    R.id.s_browse_empty_txt2, "");
        }
    }

    @Override
    protected void onFolderLoaded(FolderBrowseModel folderNode, String nextPage) {
        super.onFolderLoaded(folderNode, nextPage);

        // Runs on task failure, with the cloud status as nextPage. The list is cleared only for a
        // Search model at offset 0 whose nextPage is non-empty or whose start index is 0 or below.
        // For example, a failed first page clears the list, while a failed page at offset 50 keeps
        // the rows already shown.
        if (folderNode.getBrowseType() == FolderBrowseModel.BrowseType.Search && (nextPage.length() > 0 || folderNode.getStartIndex() <= 0) && folderNode.getOffset() == 0) {
            fileAdapter.setItems(new ArrayList<>());
            fileAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The drawer is locked while searching.
        drawerActivity.setDrawerLocked(true);

        drawerActivity.browseType = -523;
        // -511 is used when no origin type is passed. That value drives the hint and the back
        // target, and it sends the back action to syncFolder with ancestorIds.get(0).
        drawerActivity.previousBrowseType = getArguments().getInt("org_browse_type", -511);
        shareType = getArguments().getInt("share_type", -1);
        searchText = getArguments().getString("search_text_buffer");
        ancestorIds = getArguments().getStringArrayList("ancestor_ids");
        shareRootId = getArguments().getString("share_root_id");
        fromProjectSpace = getArguments().getBoolean("isFromProjectSpace");
        browseFolderId = getArguments().getString("browseFolderId");
        // emptyView must be found before initAdapters and the search callbacks, which change its
        // visibility.
        emptyView = rootView.findViewById(R.id.s_browse_empty_msg_block);
        emptyView.setVisibility(View.GONE);
        // initSwipeRefresh runs before initAdapters, so the swipe layout and fileActionDialogs
        // exist before any list callback can fire.
        initSwipeRefresh();
        initAdapters();
        registerBackButton();
        // Later pages requested by loadMoreListener go through pageLoadListener.
        setFolderListener(pageLoadListener);

        // Activity callback
        drawerActivity.setActivityResultListener(activityResultListener);
        drawerActivity.setDlStatusListener(downloadReceiver);

        ServiceConfigUtil.update(context,drawerActivity.apiConfig);

    }

    @Override
    protected void initAdapters() {
        // Sets up both lists: search results, hidden until a search runs, and history, shown only
        // when it has rows.
        listDecoration = new DividerItemDecoration(this.context, LinearLayoutManager.VERTICAL);

        fileRecyclerView = (RecyclerView) rootView.findViewById(R.id.s_browse_recycler_view);
        // The scroll listener only calls its superclass methods. Paging is driven by the adapter's
        // SelectableChecker.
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

        historyTitle = (TextView) rootView.findViewById(R.id.s_search_history_title);
        historyRecycler = (RecyclerView) rootView.findViewById(R.id.s_search_history_view);

        // History is shown first and hidden below if there are no rows.
        historyTitle.setVisibility(View.VISIBLE);
        historyRecycler.setVisibility(View.VISIBLE);

        // The adapter starts empty and gets the click listener and load-more checker. The trailing
        // 1 is passed as the adapter takes it.
        fileAdapter = new BrowseAdapter(context, new ArrayList<FileEntry>(), drawerActivity.apiConfig, 1);
        fileAdapter.setListener(itemClickListener);
        fileAdapter.setSelectableChecker(loadMoreListener);
        configureRecyclerView(fileRecyclerView, fileAdapter, 0, new LinearLayoutManager(context), null, null, listDecoration);
        fileRecyclerView.setVisibility(View.GONE);

        // Search history list
        searchHistoryAdapter = new SearchHistoryAdapter(context, SearchHistory.getAllHistoryDesc(context));
        searchHistoryAdapter.setOnItemClickListener(historyItemListener);
        historyRecycler.setLayoutManager(new LinearLayoutManager(context));
        historyRecycler.setAdapter(searchHistoryAdapter);
        if (searchHistoryAdapter.getItemCount() <= 0) {
            historyTitle.setVisibility(View.GONE);
            historyRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Going back returns to the screen given by previousBrowseType. Any other value does nothing.
     */
    public OnDismissListener backButtonListener = new OnDismissListener() {
        @Override
        public void onDismiss() {
            if (drawerActivity.previousBrowseType == -511) {
                // For -511, ancestorIds must hold at least one id. Element 0 is the folder that is
                // reopened.
                drawerActivity.syncFolder(null, ancestorIds.get(0));
            } else if (drawerActivity.previousBrowseType == -512) {
                drawerActivity.mBackupBtFunction(null);
            }else if (drawerActivity.previousBrowseType == -513) {
                if(browseFolderId==null){
                    drawerActivity.mCollectionBtFunction(null);
                }else{
                    drawerActivity.openCollectionFragment(null, browseFolderId);
                }
            }else if (drawerActivity.previousBrowseType == -525) {
                drawerActivity.mProjectSpaceBtFunction(null);
            } else if (drawerActivity.previousBrowseType == -516) {
                drawerActivity.openSettingsTab(shareType);
            } else if (drawerActivity.previousBrowseType == -521) {
                // For -521, the entry's fileId is filled only when ancestorIds has an element.
                // Otherwise an empty FileEntry is passed along with shareRootId and
                // fromProjectSpace.
                FileEntry entry = new FileEntry();
                if (ancestorIds != null && ancestorIds.size() > 0) {
                    entry.fileId = ancestorIds.get(0);
                }
                drawerActivity.openDownloadDialog(entry, shareRootId, fromProjectSpace);
            }else if (drawerActivity.previousBrowseType == -526) {
                drawerActivity.offlineBtFunction(null);
            }
        }
    };

    // Callback from BrowseAdapter
    BrowseAdapter.SelectableChecker loadMoreListener = new BrowseAdapter.SelectableChecker() {
        @Override
        public boolean isSelectable() {
            if (!isBusy) {
                isBusy = true;

                // update paging and sorting and load more
                boolean isFirstRun = ASUSWebstorage.isFirstRun;
                // The next offset is the current offset plus one batch. For example, with a batch
                // size of 50, offset 0 becomes 50 and then 100.
                int startIndex = currentFolder.getOffset() + ASUSWebstorage.batchSize;
                int batchSize = ASUSWebstorage.batchSize;
                currentFolder.setPagingOffset(isFirstRun, startIndex, batchSize);
                if (accountSettings != null) {
                    currentFolder.setSort(FolderBrowseModel.SortField.fromValue(accountSettings.browseSort), FolderBrowseModel.SortOrder.fromValue(accountSettings.browseSortByDesc));
                }
                // The same model, with its new paging, is sent through pageLoadListener, which
                // starts the task.
                pageLoadListener.onFolderChanged(currentFolder);
            }

            // Always returns false, whether or not a page was requested.
            return false;
        }
    };


    // Callback from browse task
    private FileTaskHolder.TaskCallback searchResultCallback = new FileTaskHolder.TaskCallback() {
        @Override
        public void onSuccess(FolderBrowseModel folderNode) {
            onFolderChanged(folderNode, true);
            isBusy = false;
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onProgress(Integer... progressInfo) {

        }

        @Override
        public void onCancel() {
            // A cancelled search refreshes the config and shows no results.
            refreshConfig();
            isBusy = false;
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onFailure(FolderBrowseModel folderNode, String cloudStatus) {
            // The cloud status is passed as nextPage, so onFolderLoaded's checks decide whether
            // the list is cleared.
            onFolderLoaded(folderNode, cloudStatus);
            isBusy = false;
            swipeRefresh.setRefreshing(false);
        }
    };

    /**
     * Receives load-more pages. It handles them in the same way as searchResultCallback, including
     * clearing isBusy so the next page can be requested.
     */
    private FileTaskHolder.TaskCallback folderLoadCallback = new FileTaskHolder.TaskCallback() {
        @Override
        public void onSuccess(FolderBrowseModel folderNode) {
            onFolderChanged(folderNode, true);
            isBusy = false;
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onProgress(Integer... progressInfo) {

        }

        @Override
        public void onCancel() {
            refreshConfig();
            isBusy = false;
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onFailure(FolderBrowseModel folderNode, String cloudStatus) {
            onFolderLoaded(folderNode, cloudStatus);
            isBusy = false;
            swipeRefresh.setRefreshing(false);
        }
    };

    private FolderChangeListener pageLoadListener = new FolderChangeListener() {
        @Override
        public void onFolderChanged(FolderBrowseModel folderNode) {
            // Ancestor ids are set on currentFolder, which is the same model loadMoreListener
            // passes in. The adapter's current items go to the task along with the model.
            currentFolder.setFolderIds(ancestorIds);
            FileTaskHolder taskHolder = FileTaskHolder.getInstance();
            taskHolder.startTask(context, folderNode, fileAdapter.getItems(), folderLoadCallback);
        }

        @Override
        public void onFolderEntered(FolderBrowseModel folderNode) {
            // Do nothing
        }
    };

    // Callback from SearchHistoryAdapter
    private SearchHistoryAdapter.OnHistoryActionListener historyItemListener = new SearchHistoryAdapter.OnHistoryActionListener() {
        @Override
        public void onItemClick(String term) {
            // Submitting true runs the term through onQueryTextSubmit and startSearch. That path
            // also refreshes the row's timestamp through updateHistory.
            searchView.setQuery(term, true);
        }

        @Override
        public void onRemoveClick(String term, int position) {
            // Delete selected term from database
            SearchHistory.deleteHistory(context, term);

            // Remove selected item from recycler view
            searchHistoryAdapter.removeItem(position);

            // If no more search history available, hide the search history ui
            if (searchHistoryAdapter.getItemCount() <= 0) {
                historyTitle.setVisibility(View.GONE);
                historyRecycler.setVisibility(View.GONE);
            }
        }
    };

    // Listens to the download service
    private IntentSelectionListener downloadReceiver = new IntentSelectionListener() {
        // The last percent seen, kept across broadcasts, so the list is notified again only when
        // progress moves.
        private int lastProgress = 0;

        // Runs from the error dialog's OK: it removes the failed task's offline row, redraws the
        // list and closes the dialog.
        private void deleteDownloadItem(long taskId, View v) {
            OfflineFiles.deleteItem(context, String.valueOf(taskId));
            fileAdapter.notifyDataSetChanged();
            alertDialogHelper.dismiss();
        }

        @Override
        public void onIntentSelected(Intent intent) {
            // A missing "dlid" reads as -999. The broadcast counts only when taskCache holds a
            // record for the id.
            long taskId = intent.getLongExtra("dlid", -999L);
            int percent = intent.getIntExtra("percent", 0);
            Logger.log(true, TAG,  taskId + ":" + percent, null);

            UploadRecord record = ASUSWebstorage.taskCache.get(String.valueOf(taskId));
            if (record != null) {
                // A matching broadcast always redraws the list once, and again when the percent
                // differs from lastProgress.
                fileAdapter.notifyDataSetChanged();
                if (percent != lastProgress) {
                    fileAdapter.notifyDataSetChanged();
                    lastProgress = percent;
                }
            }
        }

        @Override
        public void onIntentCanceled(Intent intent) {
            long taskId = intent.getLongExtra("dlid", -999L);
            int exitCode = intent.getIntExtra("dlstatus", -1);
            Context context = SearchFragment.this.context;
            // The server-failure text is the default for unknown exit codes, including the -1 read
            // when "dlstatus" is missing.
            String cloudStatus = context.getString(R.string.dialog_na_server_fail);

            if (exitCode == Downloader.DownloadResult.NotEnoughSpace.getCode()) {
                cloudStatus = context.getString(R.string.cloud_status_224);
            } else if (exitCode == Downloader.DownloadResult.Fail.getCode()){
                cloudStatus = context.getString(R.string.dialog_na_server_fail);
            } else if (exitCode == Downloader.DownloadResult.NoNetwork.getCode()){
                cloudStatus = context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg);
            } else if (exitCode == Downloader.DownloadResult.NotInDownloadWhiteList.getCode()){
                cloudStatus = context.getString(R.string.package_not_allow_download_message);
            }
            // Show error dialog
            alertDialogHelper.showMessageWithOk(null, cloudStatus, v -> deleteDownloadItem(taskId, v));
            alertDialogHelper.show();
        }
    };

    // android activity result (listener interface)
    private ActivityResultListener activityResultListener = new ActivityResultListener() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            Context context = SearchFragment.this.context;
            // Result 900 moves longClickedItem, but only while the adapter is in selection mode.
            // isGroupAware defaults to true when the extra is missing.
            if (fileAdapter != null && fileAdapter.isSelectionMode() && requestCode == 900){
                if (resultCode == Activity.RESULT_OK && data != null){
                    Bundle bundle = data.getExtras();
                    if (bundle != null){
                        String currentTargetFolder = bundle.getString("currentTargetFolder",null);
                        boolean isGroupAware = bundle.getBoolean("isgroupaware", true);

                        NavigateHelper.moveItems(context, drawerActivity.apiConfig, fileAdapter, currentTargetFolder, isGroupAware, 900,longClickedItem,currentFolder.getFolderId());
                    }
                }
            }else if (fileAdapter!= null && requestCode == 901){
                if (resultCode == Activity.RESULT_OK && data != null){
                    Bundle bundle = data.getExtras();
                    if (bundle != null){
                        ArrayList<String> fileIds = bundle.getStringArrayList("fileIds");
                        ArrayList<String> folderIds = bundle.getStringArrayList("folderIds");
                        String currentTargetFolder = bundle.getString("currentTargetFolder");
                        boolean isGroupAware = bundle.getBoolean("isgroupaware");
                        String providerUserId = bundle.getString("provide_user_id");
                        String owner = bundle.getString("owner");

                        // The visibility callback runs before copyItems starts the copy into
                        // currentTargetFolder.
                        onVisibilityChanged(true);
                        NavigateHelper.copyItems(context, drawerActivity.apiConfig, fileAdapter, fileIds, folderIds, currentTargetFolder, isGroupAware, providerUserId,owner);
                    }
                }
            }else if (fileAdapter!= null && requestCode == 899){
                // Result 899 moves longClickedItem like 900, but with no selection-mode check.
                // isGroupAware defaults to false here.
                if (resultCode == Activity.RESULT_OK && data != null){
                    Bundle bundle = data.getExtras();
                    if (bundle != null){
                        String currentTargetFolder = bundle.getString("currentTargetFolder");
                        boolean isGroupAware = bundle.getBoolean("isgroupaware");

                        NavigateHelper.moveItems(context, drawerActivity.apiConfig, fileAdapter, currentTargetFolder, isGroupAware, 899,longClickedItem,currentFolder.getFolderId());
                    }
                }
            }else if (requestCode == 48 || requestCode == 49){
                // Results 48 and 49 come from a folder picker. Taking persistable read/write
                // permission keeps the chosen folder URI usable after this result.
                if (resultCode == Activity.RESULT_OK) {
                    Uri folderUri = data.getData();
                    context.getContentResolver().takePersistableUriPermission(folderUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    UploadRecord record = new UploadRecord();
                    switch (requestCode) {
                        case 48:
                            // selectedItem.fileId must be numeric, since it is parsed as a long.
                            record.fileId = Long.parseLong(selectedItem.fileId);
                            record.userId = drawerActivity.apiConfig.userid;
                            record.homeId = drawerActivity.apiConfig.deviceId;
                            record.fileName = selectedItem.displayName;
                            record.fileSize = selectedItem.size;
                            record.fileUploadTime = selectedItem.uploadTime;
                            record.areaId = 0;
                            // Each flag check overwrites status, so the last true one wins. For
                            // example, a file that is both privacyRisk and infected ends with
                            // TYPE_UPLOAD.
                            if (selectedItem.privacyRisk) {
                                record.status = UploadRecord.TYPE_DOWNLOAD;
                            }
                            if (selectedItem.privacySuspect) {
                                record.status = UploadRecord.TYPE_SYNC;
                            }
                            if (selectedItem.infected) {
                                record.status = UploadRecord.TYPE_UPLOAD;
                            }
                            // The chosen folder is stored globally along with download type 1,
                            // before the task starts.
                            ASUSWebstorage.externalStoragePath = folderUri.toString();
                            DownloadService.downloadType = 1;
                            ApiTask task;
                            // A size of -2 means the size is fetched first with EntryInfoTask.
                            // Only when that succeeds does the save task start, with the fetched
                            // size. A failure shows a toast.
                            if (record.fileSize == -2L) {
                                task = new EntryInfoTask(context, drawerActivity.apiConfig, false, record.fileId);
                                task.setCallback(new TaskCallback(){
                                    @Override
                                    public void taskSuccess(Object task, Object result) {
                                        FileEntry item = (FileEntry) result;
                                        record.fileSize = item.size;
                                        FolderRemoveTask downloadFt = new FolderRemoveTask(context,
                                                folderUri.toString(),
                                                record,
                                                drawerActivity.apiConfig.userid,
                                                record.fileName);
                                        downloadFt.executeOn(null,null);
                                    }

                                    @Override
                                    public void taskFail(Object task) {
                                        Toast.makeText(context, R.string.fail_msg, Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void taskOtherProblem(Object task, Object result) {
                                        Toast.makeText(context, R.string.fail_msg, Toast.LENGTH_LONG).show();
                                    }
                                });
                            } else {
                                task = new FolderRemoveTask(context,
                                        folderUri.toString(),
                                        record,
                                        drawerActivity.apiConfig.userid,
                                        record.fileName);
                            }
                            // Starts either the size lookup or the save task, depending on which
                            // one was built above.
                            task.executeOn(null,null);
                            break;
                        case 49:
                            // Result 49 saves selectedItem as a one-item folder download into the
                            // chosen folder, with download type 2.
                            FileEntry[] items = new FileEntry[] {selectedItem};
                            ASUSWebstorage.externalStoragePath = folderUri.toString();
                            DownloadService.downloadType = 2;
                            FolderDownloadTask downloadFt = new FolderDownloadTask(context,0,drawerActivity.apiConfig,items,(folderUri.toString()));
                            downloadFt.executeOn(null,null);
                            break;
                    }
                }
            }
        }
    };

}
