/*
 * Per-item bottom-sheet listener that FolderFragment.prepareItemMenu creates for a tapped row.
 * Each menu action is routed to a BottomSheetMenu method, passing the fragment's context, API
 * config, adapter, current folder and the stored action type. move and download first record the
 * chosen entry on the fragment, where the activity-result handling reads it when the picker
 * returns.
 */
package com.zallenor.asuswebstorage.view.folder;

import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.view.component.BottomSheetMenu;

class ItemActionHandler extends FolderBrowseFragment.ItemActionHandler {
    private BottomSheetMenu menu;
    private int actionType;
    final FolderFragment fragment;


    ItemActionHandler(FolderFragment fragment, int position, BottomSheetMenu menu) {
        fragment.super(position, menu);
        this.fragment = fragment;
        // menu holds whatever getItem() returns once the inherited constructor has run, rather
        // than the menu argument directly.
        this.menu = getItem();
        actionType = getActionType();
    }

    @Override
    protected void onActionDone() {
        // Downloads the menu's own selected item, so it needs no entry argument.
        menu.download(fragment.context, fragment.drawerActivity.apiConfig, menu.getSelectedItem());
    }

    @Override
    public void delete(FileEntry item) {
        menu.delete(fragment.context, fragment.drawerActivity.apiConfig, fragment.fileAdapter, actionType,
                fragment.currentFolder, false);
    }

    @Override
    public void copyLink(FileEntry item) {
        menu.copyShareLink(fragment.context, fragment.drawerActivity.apiConfig, item, fragment.fileAdapter, actionType);
    }

    @Override
    public void openOffice(FileEntry item) {
        menu.editWithOxOffice(fragment.context, fragment.drawerActivity.apiConfig,
                item);
    }

    @Override
    public void star(FileEntry item) {
        menu.star(fragment.context, fragment.drawerActivity.apiConfig, fragment.fileAdapter, item);
    }

    @Override
    public void offline(FileEntry item) {
        super.offline(item);
    }

    @Override
    public void copy(FileEntry item) {
        // The current folder's read-only flag goes into the copy, so currentFolder must be set.
        menu.copy(fragment.context, fragment.drawerActivity.apiConfig, item,
                fragment.currentFolder.isReadOnly());
    }

    @Override
    public void move(FileEntry item) {
        // Recorded before the move dialog opens, because the 899 and 900 results move
        // fragment.selectedEntry.
        fragment.selectedEntry = item;
        menu.move(fragment.context, fragment.drawerActivity.apiConfig, item);
    }

    @Override
    public void version(FileEntry item) {
        menu.showHistory(fragment.context, item);
    }

    @Override
    public void comment(FileEntry item) {
        menu.goToLocation(fragment.context, fragment.drawerActivity.apiConfig, item);
    }

    @Override
    public void link(FileEntry item) {
        menu.share(fragment.context, fragment.drawerActivity.apiConfig, fragment.fileAdapter, item, actionType);
    }

    @Override
    public void download(FileEntry item) {
        // Stored before the inherited download runs, because requests 48 and 49 build their
        // transfer from downloadEntry.
        fragment.downloadEntry = item;
        super.download(item);
    }

    @Override
    public void rename(FileEntry item) {
        menu.rename(fragment.context, fragment.drawerActivity.apiConfig, fragment.fileAdapter,
                item, actionType, fragment.fileActionDialogs, fragment.currentFolder);
    }

    @Override
    public void preview(FileEntry fileEntry) {
        super.preview(fileEntry);
    }
}
