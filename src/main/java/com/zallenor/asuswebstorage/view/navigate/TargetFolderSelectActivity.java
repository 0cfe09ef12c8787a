/*
 * Lets the user pick a destination folder for a move, copy or backup-add operation and returns it
 * to the calling activity as a result. The screen starts on a category selection area, and each
 * category handler sets folderType and calls loadFolder. loadFolder builds a FolderBrowseModel and
 * passes it to UploadTaskManager with the shared loadListener, whose callbacks send results to
 * onFolderLoaded; that method filters root listings, sets the title and fills the adapter or an
 * empty view. Tapping a folder row opens it, a BrowseMore row fetches the next page, and goBack
 * climbs one level using the collabDepth and projectSpaceDepth counters. confirmFunction packs the
 * current folder into the result bundle and finishes.
 */
package com.zallenor.asuswebstorage.view.navigate;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.database.SettingRepository;
import com.zallenor.asuswebstorage.data.records.AccountSettings;
import com.zallenor.asuswebstorage.filebrowser.LoginHelper;
import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.model.FileActionDialogs;
import com.zallenor.asuswebstorage.model.FolderBrowseModel;
import com.zallenor.asuswebstorage.utility.AppNavigator;
import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.view.UploadTaskManager;
import com.zallenor.asuswebstorage.view.adapter.BrowseAdapter;
import com.zallenor.asuswebstorage.view.common.BaseToolbarActivity;

import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import com.zallenor.asuswebstorage.utility.ScreenUtils;

public class TargetFolderSelectActivity extends BaseToolbarActivity {
    /**
     * The folder on screen, shared by the loaders, the options menu, goBack and confirmFunction.
     * loadFolder and item clicks replace it before each fetch, and onFolderLoaded replaces it
     * again with the fetched result.
     */
    public FolderBrowseModel currentFolder;

    private View emptyMsgBlock;
    /**
     * Set only by the go*Folder handlers, to 1, 2, 3 or 6. It stays -1 until the first handler
     * runs, and onCreate immediately calls goMySyncFolder.
     */
    private int folderType = TargetFolderSelectActivity.FOLDER_TYPE_INVALID;
    /**
     * Read from the "operation" intent extra. It decides the action bar title, which category
     * buttons are shown and what confirmFunction puts in the result.
     */
    private int operation = TargetFolderSelectActivity.OPERATION_INVALID;
    /**
     * Read from the "appWidgetId" extra; confirmFunction checks it only for the two speed-up
     * operations.
     */
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * 1 after the share-to-others button and 0 after share-from-others, defaulting to 0 as an int
     * field. A null view keeps the previous value. It chooses the collaboration root title and
     * which contributors' folders onFolderLoaded keeps.
     */
    private int collabShareMode;
    /**
     * Number of levels below the collaboration root; 0 means the root is on screen. Opening or
     * creating a folder adds one, and goBack subtracts one.
     */
    private int collabDepth;
    /**
     * Number of levels below the project space root, kept the same way as collabDepth.
     */
    private int projectSpaceDepth;
    /**
     * Written by onFolderCreated just before loadFolder(FOLDER_TYPE_CREATE_FOLDER) reads it as the
     * id of the folder to open.
     */
    private long selectedFolderId = 0L;
    /**
     * fileIds, folderIds, provideUserId and isGroupAware are read only for the copy operation.
     * Only the copy branch of confirmFunction uses the id lists, so they stay null for the other
     * operations.
     */
    protected ArrayList<String> fileIds;
    protected ArrayList<String> folderIds;
    protected String provideUserId;
    protected boolean isGroupAware;
    private LinearLayout selectFolderArea;
    private LinearLayout selectFolderBtnArea;
    private RecyclerView folderList;
    private BrowseAdapter folderAdapter;
    private ImageView emptyImage;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Starts as ASUSWebstorage.getApiConfig("0") and is replaced when the login started in
     * loadListener.onStart returns a config.
     */
    private ApiConfig apiConfig;
    private FileActionDialogs folderSelector;
    private AccountSettings userAccount;

    /**
     * Works out the parent id for the new folder. A null folder id counts as the My Sync Folder
     * root in the collaboration view and as 0 otherwise. The home-root name also maps to 0, and
     * any other id must parse as a long. For example, at the collaboration root the id is null, so
     * parentId becomes MySyncFolderId and the collaboration dialog is shown. Anywhere else the
     * plain dialog is shown, carrying the folder's read-only flag.
     */
    private void createNewFolder() {
        if (this.currentFolder != null) {
            long parentId = 0;
            if (this.currentFolder.getFolderId() == null) {
                if (this.folderType == TargetFolderSelectActivity.FOLDER_TYPE_COLLABORATION_FOLDER) {
                    parentId = Long.parseLong(this.apiConfig.MySyncFolderId);
                }
            } else {
                String homeFolderName = "system." + this.apiConfig.packageDisplay + ".home.root";
                if (!this.currentFolder.getFolderId().equals(homeFolderName)) {
                    parentId = Long.parseLong(this.currentFolder.getFolderId());
                }

            }
            if (this.folderType == TargetFolderSelectActivity.FOLDER_TYPE_COLLABORATION_FOLDER
                    && parentId == Long.parseLong(this.apiConfig.MySyncFolderId)) {
                this.folderSelector.showCreateCollaborationFolderDialog(this.apiConfig, String.valueOf(parentId), null, false);
            } else {
                this.folderSelector.showCreateFolderDialog(this.apiConfig, String.valueOf(parentId), null, this.currentFolder.isReadOnly());
            }
        }
    }

    /**
     * Clears ASUSWebstorage.startupState to -1 before stepping back, the same as the hardware back
     * key in onKeyDown.
     */
    private void resetAndGoBack() {
        ASUSWebstorage.startupState = -1;
        this.goBack();
    }

    private void showRefreshing() {
        this.swipeRefresh.setRefreshing(true);
    }

    /**
     * Toggles the up arrow and invalidates the menu so onPrepareOptionsMenu rebuilds the single
     * action item for the new state.
     */
    private void setActionBarHomeEnabled(boolean isEnabled) {
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(isEnabled);
        this.getSupportActionBar().setDisplayShowHomeEnabled(isEnabled);
        this.supportInvalidateOptionsMenu();
    }

    /**
     * One callback object shared by loadFolder, folder clicks and onLoadMore. Each outcome stops
     * the refresh spinner that those callers start.
     */
    private UploadTaskManager.UploadListener loadListener = new UploadTaskManager.UploadListener() {
        private void updateApiConfig(ApiConfig config) {
            TargetFolderSelectActivity.this.apiConfig = config;
        }

        @Override
        public void onComplete(FolderBrowseModel result) {
            onFolderLoaded(result);
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onProgress(Integer... values) {

        }

        @Override
        public void onStart() {
            // Starts a login and passes a callback that stores the config it receives in
            // apiConfig, so later models and fetches use the new session.
            LoginHelper.loginAndNotify(
                    TargetFolderSelectActivity.this,
                    apiConfig,
                    config -> updateApiConfig(config),
                    null
            );
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onError(FolderBrowseModel model, String errMsg) {
            // resetAdapter clears the list only for a first-page plain browse; errors on later
            // pages leave the rows already loaded.
            resetAdapter(model, errMsg);
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onCancelled() {
            swipeRefresh.setRefreshing(false);
        }
    };

    /**
     * Must run after apiConfig is set and before any load, because loadFolder, goBack and
     * onFolderLoaded use the views and the adapter it creates. The title gets the same two leading
     * spaces that goBack uses when it restores it.
     */
    private void initViews() {
        if (this.operation == TargetFolderSelectActivity.OPERATION_BACKUP_ADD) {
            String actionTitle = this.getString(R.string.window_choose_upload_location);
            this.getSupportActionBar().setTitle("  " + actionTitle);
        } else if (this.operation == TargetFolderSelectActivity.OPERATION_MOVE_FILE) {
            String actionTitle = String.format(this.getString(R.string.move_copy_file_title),
                    this.getString(R.string.btn_move));
            this.getSupportActionBar().setTitle("  " + actionTitle);
        } else if (this.operation == TargetFolderSelectActivity.OPERATION_COPY_FILE) {
            String actionTitle = String.format(this.getString(R.string.move_copy_file_title),
                    this.getString(R.string.menu_copy_to_clipboard));
            this.getSupportActionBar().setTitle("  " + actionTitle);
        }

        this.setNavigationListener(this::resetAndGoBack);

        // After the dialog creates a folder, its id is stored and
        // loadFolder(FOLDER_TYPE_CREATE_FOLDER) opens it. That also raises the depth counter, so
        // goBack later returns to the parent.
        this.folderSelector = new FileActionDialogs(this) {

            @Override
            protected void onFolderCreated(long folderId) {
                super.onFolderCreated(folderId);
                selectedFolderId = folderId;
                loadFolder(FOLDER_TYPE_CREATE_FOLDER);
            }
        };

        this.swipeRefresh = findViewById(R.id.swipe_refresh_layout);
        // Disabling the layout turns off the pull gesture, but setRefreshing still shows the
        // spinner while a fetch runs.
        this.swipeRefresh.setEnabled(false);

        this.emptyMsgBlock = findViewById(R.id.empty_msg_block);
        this.emptyMsgBlock.setVisibility(View.GONE);
        this.selectFolderArea = findViewById(R.id.select_folder_area);
        this.selectFolderArea.setVisibility(View.VISIBLE);

        this.selectFolderBtnArea = findViewById(R.id.select_folder_btn_area);
        // The select button area starts hidden; loadFolder and folder clicks decide whether the
        // current folder can be chosen.
        this.selectFolderBtnArea.setVisibility(View.GONE);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, 1);

        this.folderList = findViewById(R.id.target_folder_list);
        this.folderList.setVisibility(View.GONE);
        this.folderList.setLayoutManager(new LinearLayoutManager(this));
        this.folderList.setHasFixedSize(true);
        this.folderList.addItemDecoration(itemDecoration);
        // The adapter starts empty; onFolderLoaded fills it, and the item click listener is set
        // again each time rows are loaded.
        this.folderAdapter = new BrowseAdapter(this, new ArrayList<>(), this.apiConfig);
        this.folderList.setAdapter(this.folderAdapter);
        this.folderAdapter.notifyDataSetChanged();
        this.folderAdapter.setOnItemClickListener(this.folderItemListener);

    }


    /**
     * An id of -1 skips that part. The image is tested through imgRev, the drawable, not imgId.
     * The image view is kept in emptyImage so onConfigurationChanged can resize it later.
     */
    private void showEmptyView(final int imgId, final int imgRev, final int txt1Id, final String text1, final int txt2Id, final String text2) {
        if (this.emptyMsgBlock != null) {
            this.emptyMsgBlock.setVisibility(View.VISIBLE);
            if (imgRev != -1) {
                this.emptyImage = this.emptyMsgBlock.findViewById(imgId);
                this.emptyImage.setVisibility(View.VISIBLE);
                this.emptyImage.setImageResource(imgRev);
            }
            if (txt1Id != -1) {
                TextView text = this.emptyMsgBlock.findViewById(txt1Id);
                text.setText(text1);
            }
            if (txt2Id != -1) {
                TextView text = this.emptyMsgBlock.findViewById(txt2Id);
                text.setText(text2);
            }
        }
    }

    /**
     * Describes the folder to open as a FileEntry chosen by type, wraps it in a new currentFolder
     * and starts the fetch. The select button area is shown by default, and the collaboration and
     * project space roots hide it again so a root cannot be confirmed.
     */
    private void loadFolder(int type) {
        FileEntry folder = new FileEntry();
        this.selectFolderBtnArea.setVisibility(View.VISIBLE);

        switch (type) {
            case FOLDER_TYPE_MY_SYNC_FOLDER:
                // The My Sync Folder root takes its id from apiConfig, and onFolderLoaded compares
                // results with that same id to filter and title the root.
                folder.fileId = this.apiConfig.MySyncFolderId;
                folder.displayName = this.getString(R.string.navigate_root_my_syncfolder);
                folder.backupFlag = "0";
                folder.readOnly = false;
                break;
            case FOLDER_TYPE_MY_COLLECTION:
                // The My Collection root uses id "0". onFolderLoaded, the empty view and goBack
                // all recognise the root by this value.
                folder.fileId = "0";
                folder.displayName = this.getString(R.string.navigate_root_my_collections);
                folder.backupFlag = "0";
                folder.readOnly = false;
                break;
            case FOLDER_TYPE_COLLABORATION_FOLDER:
                // No fileId is set here, so the collaboration root is addressed through the
                // CollDataBrowse browse type set below. A share mode other than 0 or 1 leaves the
                // display name unset.
                int resId;
                if (this.collabShareMode == 1) {
                    resId = R.string.new_slide_menu3;
                    folder.displayName = this.getString(resId);
                    this.selectFolderBtnArea.setVisibility(View.GONE);
                } else if (this.collabShareMode == 0) {
                    resId = R.string.new_slide_menu2;
                    folder.displayName = this.getString(resId);
                    this.selectFolderBtnArea.setVisibility(View.GONE);
                } else {
                    this.selectFolderBtnArea.setVisibility(View.GONE);
                }
                break;
            case FOLDER_TYPE_PROJECT_SPACE_FOLDER:
                // Takes its id from the keyword of the model already on screen, so currentFolder
                // must not be null here. A missing folder name becomes "", and a non-empty name
                // replaces the default title. Both branches hide the select button.
                folder.displayName = this.getString(R.string.navigate_projectspace);
                folder.fileId = this.currentFolder.getKeyword();
                if (this.currentFolder.getFolderName() == null) {
                    this.currentFolder.setFolderName("");
                }
                if (!this.currentFolder.getFolderName().isEmpty()) {
                    folder.displayName = this.currentFolder.getFolderName();
                    this.selectFolderBtnArea.setVisibility(View.GONE);
                } else {
                    this.selectFolderBtnArea.setVisibility(View.GONE);
                }
                break;
            case FOLDER_TYPE_CREATE_FOLDER:
                // Counts the new folder as one level deeper, so goBack returns to the folder it
                // was created in.
                if (this.folderType == FOLDER_TYPE_COLLABORATION_FOLDER) {
                    ++this.collabDepth;
                } else if (this.folderType == FOLDER_TYPE_PROJECT_SPACE_FOLDER) {
                    ++this.projectSpaceDepth;
                }

                folder.entryType = FileEntry.EntryType.Folder;
                folder.fileId = String.valueOf(selectedFolderId);
                folder.backupFlag = "0";
                folder.encrypted = "1";
                folder.readOnly = false;
                break;
            case FOLDER_TYPE_BROWSE_FOLDER:
                // negative ids other than -3 leave the entry empty
                long keywordId = Long.parseLong(this.currentFolder.getKeyword());
                if (keywordId < 0L && keywordId != -3L) {
                    break;
                }

                folder.fileId = this.currentFolder.getKeyword();
                folder.displayName = this.currentFolder.getFolderName();
                folder.backupFlag = this.currentFolder.isRecursive() ? "1" : "0";
                folder.readOnly = this.currentFolder.isFavorite();

                // Clears the old rows before the parent loads so they don't stay visible during
                // the fetch.
                if (this.folderAdapter != null) {
                    this.folderAdapter.setItems(new ArrayList<FileEntry>());
                    this.folderAdapter.notifyDataSetChanged();
                }

                break;
            default:
                break;
        }

        this.currentFolder = new FolderBrowseModel(this.apiConfig, folder);

        // Collaboration and project space roots rely only on their browse type. Every other load
        // starts at page 1 with ASUSWebstorage.batchSize items and takes its sort field and order
        // from the account settings.
        if (type == FOLDER_TYPE_COLLABORATION_FOLDER) {
            this.currentFolder.setBrowseType(FolderBrowseModel.BrowseType.CollDataBrowse);
        } else if (type == FOLDER_TYPE_PROJECT_SPACE_FOLDER) {
            this.currentFolder.setBrowseType(FolderBrowseModel.BrowseType.ProjectSpaceBrowse);
        } else {
            this.currentFolder.setPaging(ASUSWebstorage.isFirstRun, 1, ASUSWebstorage.batchSize);

            this.currentFolder.setSort(FolderBrowseModel.SortField.fromValue(this.userAccount.browseSort),
                    FolderBrowseModel.SortOrder.fromValue(this.userAccount.browseSortByDesc));

            this.currentFolder.setSortOrder(FolderBrowseModel.SortOrder.fromValue(this.userAccount.browseSortByDesc));
        }

        // Shows the spinner only if it isn't already running. The Handler posts to the current
        // thread's looper, here the main thread, so showRefreshing runs after the current call
        // finishes.
        if (!this.swipeRefresh.isRefreshing()) {
            new Handler().postDelayed(() -> showRefreshing(), 0);
        }

        // Passes null as the existing items, unlike onLoadMore, which passes the adapter's current
        // rows with its request.
        UploadTaskManager.getInstance().startUploadWithOption(
                this,
                this.currentFolder,
                null,
                false,
                this.loadListener
        );
    }

    /**
     * At a category root, only folder rows (and the row that fetches the next page) are kept. For
     * example, a root with 3 folders and 2 files shows 3 rows. At the collaboration root, rows are
     * also split by contributor: mode 1 keeps folders contributed by the current user, and mode 0
     * keeps folders from others. Deeper listings are passed through unfiltered.
     */
    private void onFolderLoaded(FolderBrowseModel result) {
        // A listing counts as a category root when it is the collaboration or project space view
        // at depth 0, or when its id is MySyncFolderId or "0". At the collaboration root only
        // Folder entries pass, so BrowseMore rows are dropped there. Each row's contributor is
        // compared with apiConfig.userid.
        if ((this.folderType == FOLDER_TYPE_COLLABORATION_FOLDER && this.collabDepth == 0) ||
                (this.folderType == FOLDER_TYPE_PROJECT_SPACE_FOLDER && this.projectSpaceDepth == 0) ||
                result.getFolderId().equals(this.apiConfig.MySyncFolderId) ||
                result.getFolderId().equals("0")) {
            List<FileEntry> retList = new ArrayList<>();
            boolean isFolderMatched;
            if (result.getItems() != null && result.getItems().size() > 0) {
                for (int i = 0; i < result.getItems().size(); i++) {
                    if (this.folderType == FOLDER_TYPE_COLLABORATION_FOLDER && this.collabDepth == 0) {
                        isFolderMatched = (this.collabShareMode == 1 && result.getItems().get(i).contributor.equals(this.apiConfig.userid)) ||
                                (this.collabShareMode == 0 && !result.getItems().get(i).contributor.equals(this.apiConfig.userid));
                        if (isFolderMatched && result.getItems().get(i).entryType == FileEntry.EntryType.Folder) {
                            retList.add(result.getItems().get(i));
                        }
                    } else {
                        if (result.getItems().get(i).entryType == FileEntry.EntryType.Folder
                                || result.getItems().get(i).entryType == FileEntry.EntryType.BrowseMore) {
                            retList.add(result.getItems().get(i));
                        }
                    }
                }
            }
            // The filtered list replaces the items even when it is empty, so a root holding only
            // files ends up on the empty view.
            result.setItems(retList);
        }

        // The result becomes currentFolder so that onLoadMore, confirmFunction, goBack and the
        // menu all work from the fetched model.
        this.currentFolder = result;
        this.supportInvalidateOptionsMenu();

        // A null parent path becomes "" so the equals test below and the title never see null.
        if (result.getParentPath() == null) {
            result.setParentPath("");
        }

        int resId;
        // The title comes from the share mode at the collaboration root; a mode other than 0 or 1
        // leaves the title unchanged. At the My Collection root the title is its localized name.
        // Elsewhere the parent path is shown, except that "MySyncFolder" is replaced by the
        // localized name.
        if (this.folderType == FOLDER_TYPE_COLLABORATION_FOLDER && this.collabDepth == 0) {
            if (this.collabShareMode == 1) {
                this.getSupportActionBar().setTitle(this.getString(R.string.new_slide_menu3));
            } else if (this.collabShareMode == 0) {
                this.getSupportActionBar().setTitle(this.getString(R.string.new_slide_menu2));
            }
        } else if (this.folderType == FOLDER_TYPE_MY_COLLECTION && result.getFolderId().equals("0")) {
            resId = R.string.navigate_root_my_collections;
            this.getSupportActionBar().setTitle(this.getString(resId));
        } else {
            if (!result.getParentPath().equals("MySyncFolder")) {
                this.getSupportActionBar().setTitle(result.getParentPath());
            } else {
                resId = R.string.navigate_root_my_syncfolder;
                this.getSupportActionBar().setTitle(this.getString(resId));
            }
        }

        // A non-empty list shows the rows, attaches the load-more listener and hides the empty
        // block.
        if (result.getItems().size() > 0) {
            this.folderList.setVisibility(View.VISIBLE);
            this.emptyMsgBlock.setVisibility(View.GONE);
            this.folderAdapter.setItems(result.getItems());
            this.folderAdapter.setLoadMoreListener(this.loadMoreListener);
            this.folderList.setVisibility(View.VISIBLE);
            this.folderAdapter.setOnItemClickListener(this.folderItemListener);
            this.folderAdapter.notifyDataSetChanged();

        } else {
            // The empty view is chosen by folder: the My Sync Folder root, then id "0", then any
            // non-collaboration browse, then collaboration. The plain-folder case keeps newText2
            // as "", which also clears text left by an earlier empty view.
            this.folderList.setVisibility(View.GONE);
            this.emptyMsgBlock.setVisibility(View.VISIBLE);
            int newImgId;
            String newText1;
            String newText2 = "";
            if (result.getFolderId() != null && result.getFolderId().equals(this.apiConfig.MySyncFolderId)) {
                newImgId = R.drawable.empty_mysyncfolder;
                newText1 = this.getString(R.string.common_folder_no_item_found1) + "\n" +
                        this.getString(R.string.common_folder_no_item_found2);
                resId = R.string.mysyncfolder_common_no_item_found1;
                newText2 = this.getString(resId);
            } else if (result.getFolderId() != null && result.getFolderId().equals("0")) {
                newImgId = R.drawable.empty_mycollection;
                newText1 = this.getString(R.string.common_folder_no_item_found1) + "\n" +
                        this.getString(R.string.common_folder_no_item_found2);
                resId = R.string.mycollection_common_no_item_found;
                newText2 = this.getString(resId);
            } else if (result.getBrowseType() != FolderBrowseModel.BrowseType.CollDataBrowse) {
                newImgId = R.drawable.empty_folder;
                newText1 = this.getString(R.string.common_folder_no_item_found1) + "\n" +
                        this.getString(R.string.common_folder_no_item_found2);
            } else {
                newImgId = R.drawable.empty_collaboration;
                newText1 = this.getString(R.string.collaboration_common_no_item_found);
                resId = R.string.collaboration_common_no_item_found_redirect_btn;
                newText2 = this.getString(resId);
            }
            this.showEmptyView(R.id.s_browse_empty_img, newImgId, R.id.s_browse_empty_txt1, newText1,
                    R.id.s_browse_empty_txt2, newText2);
        }
    }

    /**
     * File rows do nothing and BrowseMore rows fetch the next page. A folder row becomes the new
     * currentFolder at page 1 with the account's sort settings. In the collaboration view the
     * depth rises and a shareLink of "44" hides the select button, so that folder cannot be
     * confirmed. In the project space view only the depth rises, and every other folder shows the
     * button.
     */
    private BrowseAdapter.OnItemClickListener folderItemListener = new BrowseAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position, View v) {
            FileEntry fe = folderAdapter.getItems().get(position);
            if (fe.entryType == FileEntry.EntryType.File) {
                return;
            } else if (fe.entryType == FileEntry.EntryType.BrowseMore) {
                loadMoreListener.onLoadMore();
                return;
            }
            currentFolder = new FolderBrowseModel(apiConfig, fe);
            currentFolder.setPaging(
                    ASUSWebstorage.isFirstRun, 1,
                    ASUSWebstorage.batchSize
            );
            currentFolder.setSort(FolderBrowseModel.SortField.fromValue(userAccount.browseSort),
                    FolderBrowseModel.SortOrder.fromValue(userAccount.browseSortByDesc));

            if (folderType == FOLDER_TYPE_COLLABORATION_FOLDER) {
                ++collabDepth;
                if (fe.shareLink != null && fe.shareLink.equals("44")) {
                    selectFolderBtnArea.setVisibility(View.GONE);
                } else {
                    selectFolderBtnArea.setVisibility(View.VISIBLE);
                }
            } else {
                if (folderType == FOLDER_TYPE_PROJECT_SPACE_FOLDER) {
                    ++projectSpaceDepth;
                }
                selectFolderBtnArea.setVisibility(View.VISIBLE);
            }
            // show progress bar
            if (!swipeRefresh.isRefreshing()) {
                new Handler().postDelayed(() -> showRefreshing(), 0);
            }

            // The listing is fetched without existing items, so the clicked folder's rows replace
            // the current ones once onFolderLoaded runs.
            UploadTaskManager.getInstance().startUploadWithOption(
                    TargetFolderSelectActivity.this,
                    currentFolder,
                    null,
                    false,
                    loadListener
            );
        }
    };

    /**
     * Clears the list only for a plain Browse model on page 1 whose error text is non-empty or
     * whose start index is 0; err must not be null. For example, page 1 at start 0 with an empty
     * error is cleared, while page 2 keeps its rows. The adapter is rebuilt only if it was never
     * created.
     */
    protected void resetAdapter(FolderBrowseModel json, String err) {

        if (json.getBrowseType() == FolderBrowseModel.BrowseType.Browse &&
                (err.length() > 0 || json.getStartIndex() == 0)
                && json.getPage() == 1) {

            this.folderList.setVisibility(View.GONE);

            if (this.folderAdapter == null) {
                this.folderAdapter = new BrowseAdapter(this, new ArrayList<>(), this.apiConfig);
                this.folderList.setAdapter(this.folderAdapter);
            } else {
                this.folderAdapter.setItems(new ArrayList<>());
                this.folderAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Moves currentFolder to the next page with the same sort settings and sends the adapter's
     * current rows along with the request. For example, after page 1 it requests page 2 with
     * batchSize items.
     */
    public BrowseAdapter.LoadMoreListener loadMoreListener = new BrowseAdapter.LoadMoreListener() {
        @Override
        public boolean onLoadMore() {
            currentFolder.setPaging(ASUSWebstorage.isFirstRun, currentFolder.getPage() + 1, ASUSWebstorage.batchSize);
            currentFolder.setSort(FolderBrowseModel.SortField.fromValue(userAccount.browseSort),
                    FolderBrowseModel.SortOrder.fromValue(userAccount.browseSortByDesc));
            UploadTaskManager.getInstance().startUploadWithOption(
                    TargetFolderSelectActivity.this,
                    currentFolder,
                    folderAdapter.getItems(),
                    false,
                    loadListener
            );
            return false;
        }
    };

    /**
     * Finishes without calling setResult, so the caller receives Activity.RESULT_CANCELED.
     */
    public void cancelFunction(View v) {
        this.finish();
    }

    /**
     * Builds one of three result shapes from currentFolder. Copy returns the id lists, the target
     * id, the owner and provide_user_id, and needs at least one id; with both lists empty it
     * matches no branch and no result is set. When the owner is missing it defaults to the current
     * user, and isgroupaware is true when the owner differs from apiConfig.userid, so owner "u2"
     * with user "u1" gives true.
     */
    public void confirmFunction(View v) {
        if (this.currentFolder != null) {
            Intent intent;
            Bundle bundle;
            if (this.operation == TargetFolderSelectActivity.OPERATION_COPY_FILE && (!this.fileIds.isEmpty() || !this.folderIds.isEmpty())) {
                if (this.currentFolder.getOwner() == null) {
                    this.currentFolder.setOwner(this.apiConfig.userid);
                }
                bundle = new Bundle();
                bundle.putStringArrayList("fileIds", this.fileIds);
                bundle.putStringArrayList("folderIds", this.folderIds);
                bundle.putString("currentTargetFolder", this.currentFolder.getFolderId());
                bundle.putBoolean("isgroupaware", !this.apiConfig.userid.equals(this.currentFolder.getOwner()));
                bundle.putString("provide_user_id", this.provideUserId);
                bundle.putString("owner", this.currentFolder.getOwner());
                intent = new Intent();
                intent.putExtras(bundle);
                this.setResult(Activity.RESULT_OK, intent);
            } else {
                // Backup-add and move return the target id, its parent path for display, and the
                // same isgroupaware flag.
                if (this.operation == TargetFolderSelectActivity.OPERATION_BACKUP_ADD || this.operation == TargetFolderSelectActivity.OPERATION_MOVE_FILE) {
                    if (this.currentFolder.getOwner() == null) {
                        this.currentFolder.setOwner(this.apiConfig.userid);
                    }

                    bundle = new Bundle();
                    bundle.putString("currentTargetFolder", this.currentFolder.getFolderId());
                    bundle.putString("currentTargetFolderDisplay", this.currentFolder.getParentPath());
                    bundle.putBoolean("isgroupaware", !this.apiConfig.userid.equals(this.currentFolder.getOwner()));

                    // For backup-add, the chosen folder becomes both the photo and the music upload
                    // folder; its id must parse as a long. A move leaves both as they are.
                    if (this.operation == TargetFolderSelectActivity.OPERATION_BACKUP_ADD) {
                        this.userAccount.photoUploadFolder = Long.parseLong(this.currentFolder.getFolderId());
                        this.userAccount.musicUploadFolder = Long.parseLong(this.currentFolder.getFolderId());
                        if (this.userAccount != null) {
                            SettingRepository.saveMediaAutoUpload(this, this.userAccount);
                        }
                    }

                    intent = new Intent();
                    intent.putExtras(bundle);
                    this.setResult(Activity.RESULT_OK, intent);
                } else {
                    // The speed-up operations return only the id and display path, and only when
                    // they were started with a valid widget id; otherwise no result is set.
                    if ((this.operation == TargetFolderSelectActivity.OPERATION_BACKUP_ADD_SPEED_UP
                            || this.operation == TargetFolderSelectActivity.OPERATION_SPEED_UP_MOVE_FILE)
                            && this.appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                        bundle = new Bundle();
                        bundle.putString("currentTargetFolder", this.currentFolder.getFolderId());
                        bundle.putString("currentTargetFolderDisplay", this.currentFolder.getParentPath());
                        intent = new Intent();
                        intent.putExtras(bundle);
                        this.setResult(Activity.RESULT_OK, intent);
                    }
                }
            }
        }

        // Finishes in every case, including a null currentFolder or an operation that set no
        // result, which leaves the caller with RESULT_CANCELED.
        this.finish();
    }

    /**
     * Called from the share buttons with their view, and from goBack with null, which keeps the
     * current share mode. The category selection area is hidden, the type is stored and also sent
     * to the adapter as its view mode, then the root loads and the up arrow is enabled.
     */
    public void goCollaborationFolder(View v) {
        if (v != null) {
            if (v.getId() == R.id.btn_share_to_others) {
                this.collabShareMode = 1;
            } else if (v.getId() == R.id.btn_share_from_others) {
                this.collabShareMode = 0;
            }
        }
        this.selectFolderArea.setVisibility(View.GONE);
        this.folderType = FOLDER_TYPE_COLLABORATION_FOLDER;
        this.folderAdapter.setViewMode(FOLDER_TYPE_COLLABORATION_FOLDER);
        this.loadFolder(this.folderType);
        this.setActionBarHomeEnabled(true);
    }

    /**
     * Opens the My Collection root, root id "0", in the same sequence as the other category
     * handlers.
     */
    public void goMyCollectionFolder(View v) {
        this.selectFolderArea.setVisibility(View.GONE);
        this.folderType = FOLDER_TYPE_MY_COLLECTION;
        this.folderAdapter.setViewMode(FOLDER_TYPE_MY_COLLECTION);
        this.loadFolder(this.folderType);
        this.setActionBarHomeEnabled(true);
    }

    /**
     * onCreate calls this with null, so the screen first shows the My Sync Folder root rather than
     * the category selection area.
     */
    public void goMySyncFolder(View v) {
        this.selectFolderArea.setVisibility(View.GONE);
        this.folderType = FOLDER_TYPE_MY_SYNC_FOLDER;
        this.folderAdapter.setViewMode(FOLDER_TYPE_MY_SYNC_FOLDER);
        this.loadFolder(this.folderType);
        this.setActionBarHomeEnabled(true);
    }

    /**
     * Reads the same two share button ids as goCollaborationFolder, and goBack calls it with null
     * to reload the project space root.
     */
    public void goProjectSpaceFolder(View v) {
        if (v != null) {
            if (v.getId() == R.id.btn_share_to_others) {
                this.collabShareMode = 1;
            } else if (v.getId() == R.id.btn_share_from_others) {
                this.collabShareMode = 0;
            }
        }
        this.selectFolderArea.setVisibility(View.GONE);
        this.folderType = FOLDER_TYPE_PROJECT_SPACE_FOLDER;
        this.folderAdapter.setViewMode(FOLDER_TYPE_PROJECT_SPACE_FOLDER);
        this.loadFolder(this.folderType);
        this.setActionBarHomeEnabled(true);
    }

    /**
     * Acts only after showEmptyView has stored an image. Portrait wraps the image to its content,
     * and landscape sets it to a third of the screen in each direction; for example, a 1920×1080
     * screen gives 640×360.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.emptyMsgBlock == null || this.emptyImage == null) {
            return;
        }

        ViewGroup.LayoutParams imgLayout = this.emptyImage.getLayoutParams();
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            imgLayout.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            imgLayout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            imgLayout.width = ScreenUtils.getScreenWidth(this) / 3;
            imgLayout.height = ScreenUtils.getScreenHeight(this) / 3;
        }

        this.emptyImage.setLayoutParams(imgLayout);
    }

    /**
     * Order matters here. The extras are read first, then an invalid session opens login and
     * returns before any view is set up. userAccount must be loaded before loading, because every
     * fetch reads its sort settings. initViews must run before updateAreaVisibility and
     * goMySyncFolder, which use its views and adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_select_target_folder);
        this.setActionBarHomeEnabled(false);
        this.apiConfig = ASUSWebstorage.getApiConfig("0");

        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            this.operation = b.getInt("operation", TargetFolderSelectActivity.OPERATION_INVALID);
            this.appWidgetId = b.getInt("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
            if (this.operation == TargetFolderSelectActivity.OPERATION_COPY_FILE) {
                this.fileIds = b.getStringArrayList("fileIds");
                this.folderIds = b.getStringArrayList("folderIds");
                this.provideUserId = b.getString("provide_user_id");
                this.isGroupAware = b.getBoolean("is_group_aware", false);
            }
        }
        if (ASUSWebstorage.isSessionInvalid(this.apiConfig)) {
            AppNavigator.openLogin(this);
            return;
        }
        this.userAccount = ASUSWebstorage.getOrCreateAccount(this.apiConfig.userid);
        this.collabDepth = 0;
        this.projectSpaceDepth = 0;
        this.initViews();
        this.updateAreaVisibility();
        this.goMySyncFolder(null);
    }

    /**
     * The menu is inflated here and again on every prepare, where its single item gets its icon
     * and title.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        this.getMenuInflater().inflate(R.menu.select_target_folder_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The back key resets startupState and steps up through goBack instead of passing to super, so
     * it climbs one level rather than closing the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ASUSWebstorage.startupState = -1;
            this.goBack();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The single menu item's action is chosen by matching its title against the string resources
     * that onPrepareOptionsMenu set. The close title finishes the screen and the create title
     * opens the new-folder dialog.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_operation) {
            if (item.getTitle().equals(this.getString(R.string.dialog_cameraupload_options_turnoff))) {
                this.finish();
            } else if (item.getTitle().equals(this.getString(R.string.menu_create_new_folder))) {
                this.createNewFolder();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the menu each time. While the category selection area is visible, the item closes
     * the screen. Inside a folder it creates a new one, unless the current folder's id is an empty
     * string, in which case the menu is left empty.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        menu.clear();
        this.getMenuInflater().inflate(R.menu.select_target_folder_menu, menu);
        MenuItem item = menu.findItem(R.id.menu_operation);
        if (this.selectFolderArea.getVisibility() == View.GONE) {
            if (this.currentFolder == null || !this.currentFolder.getFolderId().isEmpty()) {
                item.setIcon(R.drawable.icon_add_folder_white);
                item.setTitle(this.getString(R.string.menu_create_new_folder));
            } else {
                menu.clear();
            }
        } else {
            item.setIcon(R.drawable.icon_history_close_white);
            item.setTitle(this.getString(R.string.dialog_cameraupload_options_turnoff));
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The backup area is shown only when My Collection is checked and the session is missing or
     * shows the backup section.
     */
    private void updateAreaVisibility() {
        // Reads the session twice and treats a null session the same as one whose showMyBackup is
        // non-zero.
        if (ConfigResources.isMyCollectionChecked(this)
                && (ASUSWebstorage.getOrCreateSession() == null
                || ASUSWebstorage.getOrCreateSession().showMyBackup != 0)) {
            if (this.findViewById(R.id.btn_backup_area) != null) {
                this.findViewById(R.id.btn_backup_area).setVisibility(View.VISIBLE);
            }
        } else {
            if (this.findViewById(R.id.btn_backup_area) != null) {
                this.findViewById(R.id.btn_backup_area).setVisibility(View.GONE);
            }
        }
        // Move and backup-add hide the share area; the speed-up operations hide both the backup
        // and share areas; copy and a missing operation leave both as set above.
        if (this.operation != TargetFolderSelectActivity.OPERATION_BACKUP_ADD && this.operation != TargetFolderSelectActivity.OPERATION_MOVE_FILE) {
            if (this.operation == TargetFolderSelectActivity.OPERATION_BACKUP_ADD_SPEED_UP || this.operation == TargetFolderSelectActivity.OPERATION_SPEED_UP_MOVE_FILE) {
                this.findViewById(R.id.btn_backup_area).setVisibility(View.GONE);
                this.findViewById(R.id.btn_share_area).setVisibility(View.GONE);
            }
        } else {
            this.findViewById(R.id.btn_share_area).setVisibility(View.GONE);
        }

        try {
            // Shows the project space button only when the third character of packageAttrs is "F"
            // or "P". A string shorter than three characters throws, and the catch hides the
            // button, as does a null value.
            if (this.apiConfig.packageAttrs != null) {
                String proPairName = this.apiConfig.packageAttrs.substring(2, 3);
                if (proPairName.equals("F") || proPairName.equals("P")) {
                    this.findViewById(R.id.btn_project_space).setVisibility(View.VISIBLE);
                } else {
                    this.findViewById(R.id.btn_project_space).setVisibility(View.GONE);
                }
            } else {
                this.findViewById(R.id.btn_project_space).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            this.findViewById(R.id.btn_project_space).setVisibility(View.GONE);
        }
    }

    /**
     * Works as an accordion with the share area: opening the backup area closes the share area and
     * swaps both buttons' right-hand arrows, and closing it restores only its own arrow.
     */
    public void showBackupAreaFunction(View v) {
        LinearLayout ll_backup_area = findViewById(R.id.ll_backup_area);
        if (ll_backup_area.getVisibility() == View.GONE) {
            ll_backup_area.setVisibility(View.VISIBLE);
            findViewById(R.id.ll_share_area).setVisibility(View.GONE);

            ((Button) findViewById(R.id.btn_backup_area)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_menu_backup, 0, R.drawable.icon_down_arrow, 0);
            ((Button) findViewById(R.id.btn_share_area)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_menu_collaboration, 0, R.drawable.icon_arrow_right, 0);
        } else {
            ll_backup_area.setVisibility(View.GONE);
            ((Button) findViewById(R.id.btn_backup_area)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_menu_backup, 0, R.drawable.icon_arrow_right, 0);
        }
    }

    /**
     * Mirrors showBackupAreaFunction: opening the share area closes the backup area and updates
     * both buttons' arrows.
     */
    public void showShareAreaFunction(View v) {
        LinearLayout ll_share_area = findViewById(R.id.ll_share_area);
        if (ll_share_area.getVisibility() == View.GONE) {
            ll_share_area.setVisibility(View.VISIBLE);
            findViewById(R.id.ll_backup_area).setVisibility(View.GONE);

            ((Button) findViewById(R.id.btn_share_area)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_menu_collaboration, 0, R.drawable.icon_down_arrow, 0);
            ((Button) findViewById(R.id.btn_backup_area)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_menu_backup, 0, R.drawable.icon_arrow_right, 0);
        } else {
            ll_share_area.setVisibility(View.GONE);
            ((Button) findViewById(R.id.btn_share_area)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_menu_collaboration, 0, R.drawable.icon_arrow_right, 0);
        }
    }

    // Steps one level up; at the root selection area the activity closes
    private void goBack() {
        // Does nothing while UploadTaskManager reports isUploading, so a fetch in progress cannot
        // be interrupted by moving up a level.
        if (!UploadTaskManager.getInstance().isUploading) {
            // This branch runs inside a folder that has a keyword and is not the My Sync Folder
            // root or the My Collection root (keyword "-5", the parent of a top-level root).
            if (this.currentFolder != null && this.currentFolder.getKeyword() != null && this.currentFolder.getKeyword().length() > 0 && !this.currentFolder.getFolderId().equals(this.apiConfig.MySyncFolderId)
                    && !(this.folderType == FOLDER_TYPE_MY_COLLECTION && this.currentFolder.getKeyword().equals("-5"))) {
                this.selectFolderArea.setVisibility(View.GONE);
                this.folderList.setVisibility(View.VISIBLE);
                this.emptyMsgBlock.setVisibility(View.GONE);
                // In the collaboration view the depth goes down by one. At 0 the root is reloaded
                // through goCollaborationFolder(null), which keeps the share mode, and the select
                // button is hidden. For example, depth 2 becomes 1 and the parent loads, while
                // depth 1 becomes 0 and the root reloads.
                if (this.folderType == FOLDER_TYPE_COLLABORATION_FOLDER) {
                    --this.collabDepth;
                    if (this.collabDepth == 0) {
                        this.goCollaborationFolder((View) null);
                        if (this.selectFolderBtnArea.getVisibility() == View.VISIBLE) {
                            this.selectFolderBtnArea.setVisibility(View.GONE);
                        }
                        return;
                    }
                } else if (this.folderType == FOLDER_TYPE_PROJECT_SPACE_FOLDER) {
                    // The project space view does the same, returning to its root through
                    // goProjectSpaceFolder(null) when the depth reaches 0.
                    --this.projectSpaceDepth;
                    if (this.projectSpaceDepth == 0) {
                        this.goProjectSpaceFolder((View) null);
                        if (this.selectFolderBtnArea.getVisibility() == View.VISIBLE) {
                            this.selectFolderBtnArea.setVisibility(View.GONE);
                        }
                        return;
                    }
                }

                // Any other folder loads its parent, using its keyword as the id.
                this.loadFolder(FOLDER_TYPE_BROWSE_FOLDER);
            } else if (this.selectFolderArea.getVisibility() != View.VISIBLE) {
                if (this.operation == TargetFolderSelectActivity.OPERATION_BACKUP_ADD) {
                    String actionTitle = this.getString(R.string.window_choose_upload_location);
                    this.getSupportActionBar().setTitle("  " + actionTitle);
                } else if (this.operation == TargetFolderSelectActivity.OPERATION_MOVE_FILE) {
                    String actionTitle = String.format(this.getString(R.string.move_copy_file_title),
                            this.getString(R.string.btn_move));
                    this.getSupportActionBar().setTitle("  " + actionTitle);
                } else if (this.operation == TargetFolderSelectActivity.OPERATION_COPY_FILE) {
                    String actionTitle = String.format(this.getString(R.string.move_copy_file_title),
                            this.getString(R.string.menu_copy_to_clipboard));
                    this.getSupportActionBar().setTitle("  " + actionTitle);
                }

                this.selectFolderArea.setVisibility(View.VISIBLE);
                this.selectFolderBtnArea.setVisibility(View.GONE);
                this.folderList.setVisibility(View.GONE);
                this.emptyMsgBlock.setVisibility(View.GONE);
                this.setActionBarHomeEnabled(false);
            } else {
                // The category selection area is already visible, so going back closes the
                // activity.
                this.finish();
            }
        }
    }

    /**
     * These values are also passed to folderAdapter.setViewMode, so the adapter must use the same
     * numbers.
     */
    private static final int FOLDER_TYPE_MY_SYNC_FOLDER = 1;
    private static final int FOLDER_TYPE_MY_COLLECTION = 2;
    private static final int FOLDER_TYPE_COLLABORATION_FOLDER = 3;
    private static final int FOLDER_TYPE_PROJECT_SPACE_FOLDER = 6;
    /**
     * BROWSE_FOLDER and CREATE_FOLDER are only ever passed to loadFolder as a load type and are
     * never stored in folderType.
     */
    private static final int FOLDER_TYPE_BROWSE_FOLDER = 5;
    private static final int FOLDER_TYPE_CREATE_FOLDER = 4;
    private static final int FOLDER_TYPE_INVALID = -1;

    /**
     * Operation codes come from the "operation" extra. A missing extra gives -1, which matches no
     * branch, so confirmFunction sets no result.
     */
    private static final int OPERATION_INVALID = -1;
    private static final int OPERATION_MOVE_FILE = 900;
    private static final int OPERATION_COPY_FILE = 901;
    private static final int OPERATION_BACKUP_ADD = 902;
    private static final int OPERATION_BACKUP_ADD_SPEED_UP = 903;
    private static final int OPERATION_SPEED_UP_MOVE_FILE = 904;
}
