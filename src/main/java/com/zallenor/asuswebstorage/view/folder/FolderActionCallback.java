package com.zallenor.asuswebstorage.view.folder;

import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.view.component.BottomSheetMenu;

/**
 * Item actions for FolderBrowseFragment2, which hand the fragment's context, api config and
 * adapter to the BottomSheetMenu.
 */
class FolderActionCallback extends FolderBrowseFragment.ItemActionHandler {
    final FolderBrowseFragment2 fragment;
    private BottomSheetMenu menu;
    private int actionType;

    FolderActionCallback(final FolderBrowseFragment2 fragment,
            final int type,
            final BottomSheetMenu popupMenu) {
        // ItemActionHandler is an inner class of FolderBrowseFragment, so the fragment becomes its
        // enclosing instance.
        fragment.super(type, popupMenu);
        this.fragment = fragment;
        // menu and actionType are read once here and reused by every action.
        menu = getItem();
        actionType = getActionType();
    }

    @Override
    protected void onActionDone() {
        menu.finishAction(fragment.context, fragment.drawerActivity.apiConfig, menu.getSelectedItem());
    }

    @Override
    public void onDelete(final FileEntry fileEntry) {
        // Deletes through the adapter using actionType. The passed entry itself is not used.
        menu.deleteItems(fragment.context, fragment.drawerActivity.apiConfig, fragment.fileAdapter, actionType, fragment.currentFolder, false);
    }

    @Override
    public void onRename(final FileEntry fileEntry) {
        menu.renameItem(fragment.context, fragment.drawerActivity.apiConfig, fileEntry, fragment.fileAdapter, actionType);
    }

    @Override
    public void onShowInfo(final FileEntry fileEntry) {
        menu.showInfo(fragment.context, fragment.drawerActivity.apiConfig, fileEntry);
    }

    @Override
    public void onToggleFavorite(final FileEntry fileEntry) {
        menu.toggleFavorite(fragment.context, fragment.drawerActivity.apiConfig, fragment.fileAdapter, fileEntry);
    }

    @Override
    public void onShare(final FileEntry fileEntry) {
        super.onShare(fileEntry);
    }

    @Override
    public void onCopy(final FileEntry fileEntry) {
        menu.copyItem(fragment.context, fragment.drawerActivity.apiConfig, fileEntry, fragment.currentFolder.getOwnerId());
    }

    @Override
    public void onMove(final FileEntry fileEntry) {
        // pendingItem is read later when the move result (codes 899/900) arrives.
        fragment.pendingItem = fileEntry;
        menu.moveItem(fragment.context, fragment.drawerActivity.apiConfig, fileEntry);
    }

    @Override
    public void onOpenWith(final FileEntry fileEntry) {
        menu.openWith(fragment.context, fileEntry);
    }

    @Override
    public void onShareLink(final FileEntry fileEntry) {
        menu.shareLink(fragment.context, fragment.drawerActivity.apiConfig, fileEntry);
    }

    @Override
    public void onSetCover(final FileEntry fileEntry) {
        menu.setCover(fragment.context, fragment.drawerActivity.apiConfig, fragment.fileAdapter, fileEntry, actionType);
    }

    @Override
    public void onSaveToDevice(final FileEntry fileEntry) {
        // selectedItem must be stored before super runs, because the save results 48/49 read it.
        fragment.selectedItem = fileEntry;
        super.onSaveToDevice(fileEntry);
    }

    @Override
    public void onRemove(final FileEntry fileEntry) {
        menu.removeItem(fragment.context, fragment.drawerActivity.apiConfig, fragment.fileAdapter, fileEntry, actionType, fragment.folderRefresher, fragment.currentFolder);
    }

    @Override
    public void onViewVersions(final FileEntry fileEntry) {
        super.onViewVersions(fileEntry);
    }
}
