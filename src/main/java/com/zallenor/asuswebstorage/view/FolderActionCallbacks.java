/*
 * Connects the item popup to FileBrowseFragment. Each action hands the entry, with the fragment's
 * context, apiConfig, adapter or current folder, to the BottomSheetMenu. move and download first
 * store the entry on the fragment, because the later activity results read it from there.
 */
package com.zallenor.asuswebstorage.view;

import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.view.component.BottomSheetMenu;
import com.zallenor.asuswebstorage.view.folder.FolderBrowseFragment;

class FolderActionCallbacks extends FolderBrowseFragment.ItemActionHandler {

    final FileBrowseFragment fragment;

    /**
     * Field initializers run after the frag.super call, so getItem() and getActionType() see the
     * values that constructor stored.
     */
    private BottomSheetMenu menu = getItem();

    private int actionType = getActionType();

    FolderActionCallbacks(FileBrowseFragment frag, int type, BottomSheetMenu popupMenu) {
        // The qualified superclass call makes frag the enclosing instance of the inner
        // ItemActionHandler.
        frag.super(type, popupMenu);
        this.fragment = frag;
    }

    @Override
    protected void onActionDone() {
        // Downloads the entry that the menu reports as selected, not a passed item.
        menu.download(fragment.context, fragment.activity.apiConfig, menu.getSelectedItem());
    }

    @Override
    public void delete(FileEntry item) {
        // Ignores item; it deletes using the menu's state with the adapter, actionType and current
        // folder.
        menu.delete(fragment.context, fragment.activity.apiConfig, fragment.fileAdapter, actionType, fragment.currentFolder, false);
    }

    @Override
    public void openOffice(FileEntry item) {
        menu.editWithOxOffice(fragment.context, fragment.activity.apiConfig, item);
    }

    @Override
    public void star(FileEntry item) {
        menu.star(fragment.context, fragment.activity.apiConfig, fragment.fileAdapter, item);
    }

    @Override
    public void offline(FileEntry item) {
        super.offline(item);
    }

    @Override
    public void copy(FileEntry item) {
        // Passes the read-only flag of the current folder.
        menu.copy(fragment.context, fragment.activity.apiConfig, item, fragment.currentFolder.isReadOnly());
    }

    @Override
    public void move(FileEntry item) {
        // Must be set before menu.move, because the 899 and 900 results move pendingMoveItem.
        fragment.pendingMoveItem = item;
        menu.move(fragment.context, fragment.activity.apiConfig, item);
    }

    @Override
    public void version(FileEntry item) {
        menu.showHistory(fragment.context, item);
    }

    @Override
    public void comment(FileEntry item) {
        menu.goToLocation(fragment.context, fragment.activity.apiConfig, item);
    }

    @Override
    public void link(FileEntry item) {
        menu.share(fragment.context, fragment.activity.apiConfig, fragment.fileAdapter, item, actionType);
    }

    @Override
    public void download(FileEntry item) {
        // Stored first, because the results for request codes 48 and 49 build their work from
        // selectedItem.
        fragment.selectedItem = item;
        super.download(item);
    }

    @Override
    public void rename(FileEntry item) {
        menu.rename(fragment.context, fragment.activity.apiConfig, fragment.fileAdapter, item, actionType, fragment.fileActionDialogs, fragment.currentFolder);
    }

    @Override
    public void preview(FileEntry item) {
        super.preview(item);
    }
}
