/*
 * Routes each action picked from a file item's bottom-sheet menu to the matching BottomSheetMenu
 * operation, giving it the owning FolderBrowseFragment2's context, API config, adapter and current
 * folder. Move and download also leave the chosen entry on the fragment, where its activity-result
 * handler uses it once the follow-up screen returns.
 */
package com.zallenor.asuswebstorage.view.folder;

import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.view.component.BottomSheetMenu;

class FolderActionCallback extends FolderBrowseFragment.ItemActionHandler {
    /**
     * Supplies the context, drawer activity config, adapter, current folder and dialogs that every
     * override forwards to the menu.
     */
    final FolderBrowseFragment2 fragment;
    private BottomSheetMenu menu;
    private int actionType;

    FolderActionCallback(final FolderBrowseFragment2 fragment,
            final int type,
            final BottomSheetMenu popupMenu) {
        // ItemActionHandler is an inner class of FolderBrowseFragment, so its constructor needs an
        // enclosing instance; the qualified super call makes the given fragment that instance.
        fragment.super(type, popupMenu);
        this.fragment = fragment;
        // Menu and type are read back through the superclass getters after construction, so the
        // overrides use whatever the handler was built with.
        menu = getItem();
        actionType = getActionType();
    }

    @Override
    protected void onActionDone() {
        // Completion downloads the menu's own selected item rather than an entry passed in.
        menu.download(fragment.context, fragment.drawerActivity.apiConfig, menu.getSelectedItem());
    }

    @Override
    public void delete(final FileEntry fileEntry) {
        menu.delete(fragment.context, fragment.drawerActivity.apiConfig, fragment.fileAdapter, actionType, fragment.currentFolder, false);
    }

    @Override
    public void copyLink(final FileEntry fileEntry) {
        menu.copyShareLink(fragment.context, fragment.drawerActivity.apiConfig, fileEntry, fragment.fileAdapter, actionType);
    }

    @Override
    public void openOffice(final FileEntry fileEntry) {
        menu.editWithOxOffice(fragment.context, fragment.drawerActivity.apiConfig, fileEntry);
    }

    @Override
    public void star(final FileEntry fileEntry) {
        menu.star(fragment.context, fragment.drawerActivity.apiConfig, fragment.fileAdapter, fileEntry);
    }

    @Override
    public void offline(final FileEntry fileEntry) {
        super.offline(fileEntry);
    }

    @Override
    public void copy(final FileEntry fileEntry) {
        menu.copy(fragment.context, fragment.drawerActivity.apiConfig, fileEntry, fragment.currentFolder.isReadOnly());
    }

    @Override
    public void move(final FileEntry fileEntry) {
        // Stored before the move starts because the fragment's 899 and 900 result branches pass
        // pendingItem to NavigateHelper.moveItems.
        fragment.pendingItem = fileEntry;
        menu.move(fragment.context, fragment.drawerActivity.apiConfig, fileEntry);
    }

    @Override
    public void version(final FileEntry fileEntry) {
        menu.showHistory(fragment.context, fileEntry);
    }

    @Override
    public void comment(final FileEntry fileEntry) {
        menu.goToLocation(fragment.context, fragment.drawerActivity.apiConfig, fileEntry);
    }

    @Override
    public void link(final FileEntry fileEntry) {
        menu.share(fragment.context, fragment.drawerActivity.apiConfig, fragment.fileAdapter, fileEntry, actionType);
    }

    @Override
    public void download(final FileEntry fileEntry) {
        // Set first so the fragment's 48 and 49 result branches can build the download from
        // selectedItem once a location comes back.
        fragment.selectedItem = fileEntry;
        super.download(fileEntry);
    }

    @Override
    public void rename(final FileEntry fileEntry) {
        menu.rename(fragment.context, fragment.drawerActivity.apiConfig, fragment.fileAdapter, fileEntry, actionType, fragment.fileActionDialogs, fragment.currentFolder);
    }

    @Override
    public void preview(final FileEntry fileEntry) {
        super.preview(fileEntry);
    }
}
