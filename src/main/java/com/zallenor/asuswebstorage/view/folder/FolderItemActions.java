/*
 * Sends the item menu's choices for one entry of the shared list to FileItemActions calls, passing
 * the fragment's context, API config, adapter, current folder or dialogs as each call needs. It is
 * an inner subclass of FolderBrowseFragment.ItemActionHandler, tied to one SharedBrowseFragment,
 * and prepareItemMenu creates a new one for every menu it shows. Leaving a share reports back
 * through ActionResultListener, and download records the entry on the fragment for its
 * activity-result handling.
 */
package com.zallenor.asuswebstorage.view.folder;

import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.view.component.BottomSheetMenu;
import com.zallenor.asuswebstorage.view.component.FileItemActions;

class FolderItemActions extends FolderBrowseFragment.ItemActionHandler {
    final SharedBrowseFragment fragment;
    private BottomSheetMenu presenter;
    int position;

    FolderItemActions(SharedBrowseFragment fragment, int position, BottomSheetMenu itemMenu) {
        // ItemActionHandler is an inner class of FolderBrowseFragment, so its constructor must be
        // called with the fragment as the enclosing instance.
        fragment.super(position, itemMenu);
        this.fragment = fragment;
        // Most actions below cast presenter to FileItemActions, so the object getItem returns must
        // be one, or those calls throw ClassCastException.
        presenter = getItem();
        this.position = getActionType();
    }

    @Override
    protected void onActionDone() {
        // Downloads whatever item the presenter reports as selected.
        presenter.download(fragment.context, fragment.drawerActivity.apiConfig,presenter.getSelectedItem());
    }

    @Override
    public void delete(FileEntry item) {

        ((FileItemActions) presenter).delete(fragment.context, fragment.drawerActivity.apiConfig, fragment.fileAdapter, position, fragment.currentFolder, false);
    }

    @Override
    public void openOffice(FileEntry entry) {
        ((FileItemActions) presenter).editWithOxOffice(fragment.context, fragment.drawerActivity.apiConfig, entry);
    }

    @Override
    public void quit(FileEntry item) {
        ((FileItemActions) presenter).rejectSharing(fragment.context, fragment.drawerActivity.apiConfig, item, new ActionResultListener(this));
    }

    @Override
    public void star(FileEntry entry) {
        ((FileItemActions) presenter).star(fragment.context, fragment.drawerActivity.apiConfig, fragment.fileAdapter, entry);
    }

    @Override
    public void offline(FileEntry entry) {

        super.offline(entry);
    }

    @Override
    public void copy(FileEntry item) {
        ((FileItemActions) presenter).copy(fragment.context, fragment.drawerActivity.apiConfig, item, fragment.currentFolder.isReadOnly());
    }

    @Override
    public void move(FileEntry item) {
        ((FileItemActions) presenter).move(fragment.context, fragment.drawerActivity.apiConfig, item);
    }

    @Override
    public void version(FileEntry item) {
        presenter.showHistory(fragment.context, item);
    }

    @Override
    public void comment(FileEntry item) {
        ((FileItemActions) presenter).goToLocation(fragment.context, fragment.drawerActivity.apiConfig, item);
    }

    @Override
    public void link(FileEntry item) {

        ((FileItemActions) presenter).share(fragment.context, fragment.drawerActivity.apiConfig, fragment.fileAdapter, item, position);
    }

    @Override
    public void download(FileEntry item) {
        // Stored before the download starts, because the fragment's activity-result listener
        // builds its record or its folder download from selectedEntry.
        fragment.selectedEntry = item;

        super.download(item);
    }

    @Override
    public void rename(FileEntry item) {
        ((FileItemActions) presenter).rename(fragment.context, fragment.drawerActivity.apiConfig, fragment.fileAdapter, item, position, fragment.fileActionDialogs, fragment.currentFolder);
    }

    @Override
    public void preview(FileEntry item) {
        super.preview(item);

    }
}
