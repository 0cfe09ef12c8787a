/*
 * Sends each action picked from one file entry's bottom-sheet menu in the shared-folder fragment
 * to the matching BottomSheetMenu operation, passing the fragment's context, API config, adapter
 * and current folder as each needs. The menu and action type come from the base handler once, at
 * construction. Move and download first store the chosen entry on the fragment, so a later
 * activity result can act on it.
 */
package com.zallenor.asuswebstorage.view.folder;

import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.view.component.BottomSheetMenu;

class FolderItemCallbacks extends FolderBrowseFragment.ItemActionHandler {
    private BottomSheetMenu item;
    private int actionType;
    final SharedFolderFragment fragment;

    FolderItemCallbacks(SharedFolderFragment fragment, int position, BottomSheetMenu menu) {
        // The qualified super call makes the given fragment the enclosing instance of this inner
        // ItemActionHandler, so base-class behaviour runs against that fragment.
        fragment.super(position, menu);
        this.fragment = fragment;
        // Both values are cached once here and shared by every action below.
        this.item = getItem();
        this.actionType = getActionType();
    }

    @Override
    protected void onActionDone() {
        // Downloads whichever entry the menu reports as selected, since this hook gets no entry
        // argument.
        this.item.download(fragment.context, fragment.activity.apiConfig, this.item.getSelectedItem());
    }

    @Override
    public void openOffice(FileEntry fe) {
        this.item.editWithOxOffice(fragment.context, fragment.activity.apiConfig, fe);
    }

    @Override
    public void star(FileEntry fe) {
        this.item.star(fragment.context, fragment.activity.apiConfig, fragment.fileAdapter, fe);
    }

    @Override
    public void delete(FileEntry fe) {
        this.item.delete(fragment.context, fragment.activity.apiConfig, fragment.fileAdapter, actionType, fragment.currentFolder, false);
    }

    @Override
    public void copyLink(FileEntry fe) {
        this.item.copyShareLink(fragment.context, fragment.activity.apiConfig, fe, fragment.fileAdapter, actionType);
    }

    @Override
    public void offline(FileEntry fe) {
        super.offline(fe);
    }

    @Override
    public void copy(FileEntry fe) {
        this.item.copy(fragment.context, fragment.activity.apiConfig, fe, fragment.currentFolder.isReadOnly());
    }

    @Override
    public void move(FileEntry fe) {
        // Set before item.move opens the target picker, because the move runs later when the
        // activity result reaches the fragment.
        fragment.moveTarget = fe;
        this.item.move(fragment.context, fragment.activity.apiConfig, fe);
    }

    @Override
    public void version(FileEntry fe) {
        this.item.showHistory(fragment.context, fe);
    }

    @Override
    public void comment(FileEntry fe) {
        this.item.goToLocation(fragment.context, fragment.activity.apiConfig, fe);
    }

    @Override
    public void link(FileEntry fe) {
        this.item.shareWithOption(fragment.context, fragment.activity.apiConfig, fragment.fileAdapter, fe, actionType, true);
    }

    @Override
    public void download(FileEntry fe) {
        // Stored first so the save-location results (requests 48 and 49) in the fragment download
        // this entry.
        fragment.selectedFile = fe;
        super.download(fe);
    }

    @Override
    public void rename(FileEntry fe) {
        this.item.rename(fragment.context, fragment.activity.apiConfig, fragment.fileAdapter, fe, actionType, fragment.fileActionDialogs, fragment.currentFolder);
    }

    @Override
    public void preview(FileEntry fe) {
        super.preview(fe);
    }
}
