package com.zallenor.asuswebstorage.view.folder;

import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.view.component.BottomSheetMenu;

/**
 * Item menu actions for one row of the shared-folder list. Most delegate to the menu with the
 * fragment's context, API config and adapter.
 */
class FolderItemCallbacks extends FolderBrowseFragment.ItemActionHandler {
    private BottomSheetMenu item;
    private int actionType;
    final SharedFolderFragment fragment;

    FolderItemCallbacks(SharedFolderFragment fragment, int position, BottomSheetMenu menu) {
        // The superclass is an inner class of FolderBrowseFragment, so it is built on the fragment
        // instance.
        fragment.super(position, menu);
        this.fragment = fragment;
        this.item = getMenu();
        this.actionType = getActionType();
    }

    @Override
    protected void onMenuHeaderClick() {
        this.item.openHeaderItem(fragment.context, fragment.activity.apiConfig, this.item.getFileEntry());
    }

    @Override
    public void onShareLink(FileEntry fe) {
        this.item.shareLink(fragment.context, fragment.activity.apiConfig, fe);
    }

    @Override
    public void onDeleteItem(FileEntry fe) {
        this.item.deleteItem(fragment.context, fragment.activity.apiConfig, fragment.fileAdapter, fe);
    }

    @Override
    public void onFolderAction(FileEntry fe) {
        this.item.runFolderAction(fragment.context, fragment.activity.apiConfig, fragment.fileAdapter, actionType, fragment.currentFolder, false);
    }

    @Override
    public void onRenameItem(FileEntry fe) {
        this.item.renameItem(fragment.context, fragment.activity.apiConfig, fe, fragment.fileAdapter, actionType);
    }

    @Override
    public void onOpenItem(FileEntry fe) {
        super.onOpenItem(fe);
    }

    @Override
    public void onShowProperties(FileEntry fe) {
        this.item.showProperties(fragment.context, fragment.activity.apiConfig, fe, fragment.currentFolder.getShareInfo());
    }

    @Override
    public void onMoveItem(FileEntry fe) {
        // Stored before the picker opens; the 899/900 result handler reads moveTarget after it
        // returns.
        fragment.moveTarget = fe;
        this.item.moveItem(fragment.context, fragment.activity.apiConfig, fe);
    }

    @Override
    public void onOpenWith(FileEntry fe) {
        this.item.openWith(fragment.context, fe);
    }

    @Override
    public void onCopyLink(FileEntry fe) {
        this.item.copyLink(fragment.context, fragment.activity.apiConfig, fe);
    }

    @Override
    public void onPinOffline(FileEntry fe) {
        this.item.setOffline(fragment.context, fragment.activity.apiConfig, fragment.fileAdapter, fe, actionType, true);
    }

    @Override
    public void onDownloadItem(FileEntry fe) {
        // Must be set before the superclass call; the 48/49 result branches read selectedFile
        // after the location picker returns.
        fragment.selectedFile = fe;
        super.onDownloadItem(fe);
    }

    @Override
    public void onRemoveShare(FileEntry fe) {
        this.item.removeShare(fragment.context, fragment.activity.apiConfig, fragment.fileAdapter, fe, actionType, fragment.folderTreeLoader, fragment.currentFolder);
    }

    @Override
    public void onUnpinOffline(FileEntry fe) {
        super.onUnpinOffline(fe);
    }
}
