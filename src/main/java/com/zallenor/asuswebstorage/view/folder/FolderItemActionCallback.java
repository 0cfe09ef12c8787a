/*
 * Handles the item bottom-sheet actions for FolderBrowseFragment3, working on that fragment's
 * context, config, adapter and current folder. Download and move first record the item on the
 * fragment as selectedItem or actionItem, so the activity-result handler can act on it later. Most
 * actions pass the work to FileItemActions methods on the sheet, and a few only forward to the
 * base handler.
 */
package com.zallenor.asuswebstorage.view.folder;

import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.view.component.BottomSheetMenu;
import com.zallenor.asuswebstorage.view.component.FileItemActions;

class FolderItemActionCallback extends FolderBrowseFragment.ItemActionHandler {
    final FolderBrowseFragment3 owner;
    private BottomSheetMenu menu;
    private int actionType;

    FolderItemActionCallback(FolderBrowseFragment3 browseFragment, int curItem, BottomSheetMenu curPopup) {
        // ItemActionHandler is an inner class of FolderBrowseFragment, so its constructor must be
        // called through an enclosing instance, given here as browseFragment.
        browseFragment.super(curItem, curPopup);
        owner = browseFragment;
        // The sheet is cast to FileItemActions by most actions below, so the menu passed in must
        // implement that type.
        menu = getItem();
        actionType = getActionType();
    }

    @Override
    public void download(FileEntry item) {
        // Recorded before the base download runs, so that when the folder picker result for
        // request code 48 or 49 arrives, selectedItem holds this entry.
        owner.selectedItem = item;
        super.download(item);
    }

    @Override
    protected void onActionDone() {
        // When an action completes, the item currently selected on the sheet is downloaded, not
        // the item passed to an action method.
        menu.download(owner.context, owner.activity.apiConfig, menu.getSelectedItem());
    }

    @Override
    public void delete(FileEntry item) {
        ((FileItemActions) menu).delete(owner.context, owner.activity.apiConfig, owner.fileAdapter, actionType, owner.currentFolder, false);
    }

    @Override
    public void copy(FileEntry item) {
        ((FileItemActions) menu).copy(owner.context, owner.activity.apiConfig, item, owner.currentFolder.isReadOnly());
    }

    @Override
    public void offline(FileEntry item) {
        super.offline(item);
    }

    @Override
    public void preview(FileEntry item) {
        super.preview(item);
    }

    @Override
    public void rename(FileEntry item) {
        ((FileItemActions) menu).rename(owner.context, owner.activity.apiConfig, owner.fileAdapter, item, actionType, owner.fileActionDialogs, owner.currentFolder);
    }

    @Override
    public void move(FileEntry item) {
        owner.actionItem = item;
        ((FileItemActions) menu).move(owner.context, owner.activity.apiConfig, item);
    }

    @Override
    public void link(FileEntry item) {
        ((FileItemActions) menu).share(owner.context, owner.activity.apiConfig, owner.fileAdapter, item, actionType);
    }

    @Override
    public void openOffice(FileEntry item) {
        ((FileItemActions) menu).editWithOxOffice(owner.context, owner.activity.apiConfig, item);
    }

    @Override
    public void star(FileEntry item) {
        ((FileItemActions) menu).star(owner.context, owner.activity.apiConfig, owner.fileAdapter, item);
    }

    @Override
    public void comment(FileEntry item) {
        ((FileItemActions) menu).goToLocation(owner.context, owner.activity.apiConfig, item);
    }

    @Override
    public void version(FileEntry item) {
        ((FileItemActions) menu).showHistory(owner.context, item);
    }
}
