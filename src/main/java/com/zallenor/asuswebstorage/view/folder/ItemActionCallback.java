/*
 * Routes each action picked from an item's bottom-sheet menu in the recent-changes list to the
 * matching BottomSheetMenu operation. It passes along the owning fragment's context, API config,
 * adapter, dialogs and current folder. The fragment creates one for each item menu and registers
 * it as that menu's listener. Offline and preview use the inherited handling, and download first
 * records the entry on the fragment.
 */
package com.zallenor.asuswebstorage.view.folder;

import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.view.component.BottomSheetMenu;

class ItemActionCallback extends FolderBrowseFragment.ItemActionHandler {
    private BottomSheetMenu menu;
    private int actionType;

    final RecentChangesFragment fragment;

    ItemActionCallback(RecentChangesFragment fragment, int actionType, BottomSheetMenu menu) {
        // ItemActionHandler is an inner class of FolderBrowseFragment, so the fragment is supplied
        // as the enclosing instance for the superclass constructor.
        fragment.super(actionType, menu);
        this.fragment = fragment;
        // The menu and action type are read back through the inherited getters rather than taken
        // directly from the constructor parameters.
        this.menu = getItem();
        this.actionType = getActionType();
    }

    @Override
    protected void onActionDone() {
        // Runs when the inherited handler finishes an action, and downloads whichever item the
        // menu currently has selected.
        menu.download(fragment.context, fragment.activity.apiConfig, menu.getSelectedItem());
    }

    @Override
    public void delete(FileEntry entry) {
        menu.delete(fragment.context, fragment.activity.apiConfig, fragment.fileAdapter, actionType, fragment.currentFolder, false);
    }

    @Override
    public void copyLink(FileEntry entry) {
        menu.copyShareLink(fragment.context, fragment.activity.apiConfig, entry, fragment.fileAdapter, actionType);
    }

    @Override
    public void openOffice(FileEntry entry) {
        menu.editWithOxOffice(fragment.context, fragment.activity.apiConfig, entry);
    }

    @Override
    public void star(FileEntry entry) {
        menu.star(fragment.context, fragment.activity.apiConfig, fragment.fileAdapter, entry);
    }

    @Override
    public void offline(FileEntry entry) {
        super.offline(entry);
    }

    @Override
    public void copy(FileEntry entry) {
        menu.copy(fragment.context, fragment.activity.apiConfig, entry, fragment.currentFolder.isReadOnly());
    }

    @Override
    public void comment(FileEntry entry) {
        // The entry's contributor is overwritten with the signed-in user id from the API config
        // before the menu navigates to the entry's location.
        entry.contributor = fragment.activity.apiConfig.userid;
        menu.goToLocation(fragment.context, fragment.activity.apiConfig, entry);
    }

    @Override
    public void link(FileEntry entry) {
        menu.share(fragment.context, fragment.activity.apiConfig, fragment.fileAdapter, entry, actionType);
    }

    @Override
    public void download(FileEntry entry) {
        // The fragment's storage-location results for request codes 48 and 49 build their download
        // from this field.
        fragment.selectedEntry = entry;
        super.download(entry);
    }

    @Override
    public void rename(FileEntry entry) {
        menu.rename(fragment.context, fragment.activity.apiConfig, fragment.fileAdapter, entry, actionType, fragment.fileActionDialogs, fragment.currentFolder);
    }

    @Override
    public void preview(FileEntry entry) {
        super.preview(entry);
    }

}
