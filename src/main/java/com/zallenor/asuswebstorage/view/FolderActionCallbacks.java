package com.zallenor.asuswebstorage.view;

import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.view.component.BottomSheetMenu;
import com.zallenor.asuswebstorage.view.folder.FolderBrowseFragment;

class FolderActionCallbacks extends FolderBrowseFragment.ItemActionHandler {

    final FileBrowseFragment fragment;

    /**
     * Field initializers run after the super constructor returns, so these read the menu and
     * action type passed to super.
     */
    private BottomSheetMenu menu = getItem();

    private int actionType = getActionType();

    FolderActionCallbacks(FileBrowseFragment frag, int type, BottomSheetMenu popupMenu) {
        // ItemActionHandler is an inner class of FolderBrowseFragment, so its constructor needs
        // the fragment as enclosing instance.
        frag.super(type, popupMenu);
        this.fragment = frag;
    }

    @Override
    protected void onActionDone() {
        // Downloads the item the menu holds as selected, not one passed in.
        menu.downloadItem(fragment.context, fragment.activity.apiConfig, menu.getSelectedItem());
    }

    @Override
    public void delete(FileEntry item) {
        // The item argument is not used; the adapter, action type and current folder are passed
        // instead.
        menu.openItem(fragment.context, fragment.activity.apiConfig, fragment.fileAdapter, actionType, fragment.currentFolder, false);
    }

    @Override
    public void editInOffice(FileEntry item) {
        menu.editInOffice(fragment.context, fragment.activity.apiConfig, item);
    }

    @Override
    public void star(FileEntry item) {
        menu.starItem(fragment.context, fragment.activity.apiConfig, fragment.fileAdapter, item);
    }

    @Override
    public void offline(FileEntry item) {
        super.offline(item);
    }

    @Override
    public void copy(FileEntry item) {
        // Copy behaviour follows the group-aware flag of the folder being shown.
        menu.copyItem(fragment.context, fragment.activity.apiConfig, item, fragment.currentFolder.isGroupAware());
    }

    @Override
    public void move(FileEntry item) {
        // Kept on the fragment so the move result (request 899 or 900) can pass it to
        // NavigateHelper.moveItems.
        fragment.pendingMoveItem = item;
        menu.moveItem(fragment.context, fragment.activity.apiConfig, item);
    }

    @Override
    public void version(FileEntry item) {
        menu.openFileHistory(fragment.context, item);
    }

    @Override
    public void openFileLocation(FileEntry item) {
        menu.openFileLocation(fragment.context, fragment.activity.apiConfig, item);
    }

    @Override
    public void sendToHome(FileEntry item) {
        menu.sendToHome(fragment.context, fragment.activity.apiConfig, fragment.fileAdapter, item, actionType);
    }

    @Override
    public void download(FileEntry item) {
        // Must be set before super.download, because results 48 and 49 read selectedItem once the
        // folder picker returns.
        fragment.selectedItem = item;
        super.download(item);
    }

    @Override
    public void renameItem(FileEntry item) {
        menu.renameItem(fragment.context, fragment.activity.apiConfig, fragment.fileAdapter, item, actionType, fragment.folderBrowser, fragment.currentFolder);
    }

    @Override
    public void preview(FileEntry item) {
        super.preview(item);
    }
}
