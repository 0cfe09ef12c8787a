/*
 * Handles the bottom-sheet actions for one item in the offline list, as a handler bound to the
 * enclosing OfflineBrowseFragment instance. Most actions hand off to the menu component as
 * FileItemActions, passing the fragment's context, API config, adapter and currentFolder. Move and
 * download first store the entry on the fragment (moveTarget, selectedItem) so later activity
 * results can find it. The offline toggle is refused with a dialog when there is no network.
 */
package com.zallenor.asuswebstorage.view.folder;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.view.component.BottomSheetMenu;
import com.zallenor.asuswebstorage.view.component.FileItemActions;

class OfflineItemCallback extends FolderBrowseFragment.ItemActionHandler {
    final OfflineBrowseFragment fragment;
    private BottomSheetMenu component;
    private int mode;

    OfflineItemCallback(OfflineBrowseFragment fragment, int position, BottomSheetMenu component) {
        // ItemActionHandler is an inner class of FolderBrowseFragment, so the superclass
        // constructor must be called through the fragment instance.
        fragment.super(position, component);
        this.fragment = fragment;
        // The component is taken from the superclass's getItem() rather than the constructor
        // argument, and the action mode is read once here.
        this.component = getItem();
        this.mode = getActionType();
    }

    @Override
    protected void onActionDone() {
        // update menu
        component.download(fragment.context, fragment.activity.apiConfig, component.getSelectedItem());
    }

    // delete
    @Override
    public void delete(FileEntry entry) {
        FileItemActions actions = component;
        // The entry argument is not used; deletion works from the component's state, the mode and
        // currentFolder.
        actions.delete(fragment.context, fragment.activity.apiConfig, fragment.fileAdapter, mode, fragment.currentFolder, false);
    }

    // open in office
    @Override
    public void openOffice(FileEntry entry) {
        FileItemActions actions = component;
        actions.editWithOxOffice(fragment.context, fragment.activity.apiConfig, entry);
    }

    // star / unstar
    @Override
    public void star(FileEntry entry) {
        FileItemActions actions = component;
        actions.star(fragment.context, fragment.activity.apiConfig, fragment.fileAdapter, entry);
    }

    // off-line / on-line
    @Override
    public void offline(FileEntry entry) {
        // Without a network connection a dialog is shown and the superclass offline action is
        // never called.
        if (!ASUSWebstorage.isNetworkAvailable()) {
            fragment.dialogHelper.showMessage(null, fragment.context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg));
            fragment.dialogHelper.show();
            return;
        } else {
            super.offline(entry);
        }
    }

    // copy to folder
    @Override
    public void copy(FileEntry entry) {
        FileItemActions actions = component;
        // Copy reads the read-only flag of the current folder model, which reloadData replaces on
        // each reload.
        actions.copy(fragment.context, fragment.activity.apiConfig, entry, fragment.currentFolder.isReadOnly());
    }

    @Override
    public void move(FileEntry entry) {
        // Stored before the move starts so the folder-pick result knows which entry to move.
        fragment.moveTarget = entry;
        FileItemActions actions = component;
        actions.move(fragment.context, fragment.activity.apiConfig, entry);
    }

    //manage file version
    @Override
    public void version(FileEntry entry) {
        FileItemActions actions = component;
        actions.showHistory(fragment.context, entry);
    }

    // get file location
    @Override
    public void comment(FileEntry entry) {
        FileItemActions actions = component;
        actions.goToLocation(fragment.context, fragment.activity.apiConfig, entry);
    }

    // send to home
    @Override
    public void link(FileEntry entry) {
        FileItemActions actions = component;
        actions.share(fragment.context, fragment.activity.apiConfig, fragment.fileAdapter, entry, mode);
    }

    @Override
    public void download(FileEntry entry) {
        // Must be set before super.download, because the request 48 and 49 result handler in the
        // fragment reads selectedItem.
        fragment.selectedItem = entry;
        super.download(entry);
    }

    // rename
    @Override
    public void rename(FileEntry entry) {
        FileItemActions actions = component;
        actions.rename(fragment.context, fragment.activity.apiConfig, fragment.fileAdapter, entry, mode, fragment.fileActionDialogs, fragment.currentFolder);
    }

    @Override
    public void preview(FileEntry entry) {
        super.preview(entry);
    }
}
