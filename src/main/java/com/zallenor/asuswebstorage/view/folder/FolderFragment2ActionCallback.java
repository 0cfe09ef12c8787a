/*
 * Subclasses the fragment's inner ItemActionHandler and routes each bottom-sheet action to a
 * helper on BottomSheetMenu. Most calls pass the fragment's context, its drawer activity's
 * apiConfig and, where needed, its fileAdapter, currentFolder and the captured actionType. The
 * item and action type are fixed when the handler is built. offline and preview go straight to the
 * superclass, and download records the chosen file on the fragment first. Every routed call reads
 * fragment.drawerActivity, so the fragment must be attached to its drawer activity.
 */
package com.zallenor.asuswebstorage.view.folder;

import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.view.component.BottomSheetMenu;

/**
 * Routes bottom-sheet item actions to the menu's helpers, using the fragment's context, API
 * config, adapter and current folder.
 */
class FolderFragment2ActionCallback extends FolderBrowseFragment.ItemActionHandler {

    /**
     * Also the enclosing instance of the superclass; this field gives direct access to the
     * fragment's members.
     */
    final FolderFragment2 fragment;
    /**
     * Field initializers run after the superclass constructor returns, so these capture the item
     * and action type that it set up.
     */
    private BottomSheetMenu menu = getItem();
    private int actionType = getActionType();

    FolderFragment2ActionCallback(FolderFragment2 fragment, int pos, BottomSheetMenu ipm) {
        // Qualified superclass constructor call: the fragment becomes the enclosing instance of
        // the inner handler class.
        fragment.super(pos, ipm);
        this.fragment = fragment;
    }

    @Override
    protected void onActionDone() {
        // Downloads the item the menu reports as selected, rather than an entry passed in.
        menu.download(fragment.context, fragment.drawerActivity.apiConfig,
                menu.getSelectedItem());
    }

    @Override
    public void delete(FileEntry fileEntry) {
        // The entry argument is not passed on; the menu works from the fragment's adapter and
        // current folder.
        menu.delete(
            fragment.context,
            fragment.drawerActivity.apiConfig,
            fragment.fileAdapter,
            actionType,
            fragment.currentFolder, true
        );
    }

    @Override
    public void copyLink(FileEntry fileEntry) {
        // Passes the adapter and actionType too, so the menu can work with the list as well as the
        // entry.
        menu.copyShareLink(
            fragment.context,
            fragment.drawerActivity.apiConfig,
            fileEntry,
            fragment.fileAdapter,
            actionType
        );
    }

    @Override
    public void openOffice(FileEntry fileEntry) {
        // Only the context, API config and entry are needed for opening the entry in an office
        // editor.
        menu.editWithOxOffice(
            fragment.context,
            fragment.drawerActivity.apiConfig,
            fileEntry
        );
    }

    @Override
    public void star(FileEntry fileEntry) {
        // The adapter is passed along with the entry so the menu can update the list it shows.
        menu.star(
            fragment.context,
            fragment.drawerActivity.apiConfig,
            fragment.fileAdapter,
            fileEntry
        );
    }

    @Override
    public void offline(FileEntry fileEntry) {
        super.offline(fileEntry);
    }

    @Override
    public void copy(FileEntry fileEntry) {
        // The copy uses the current folder's read-only flag.
        menu.copy(
            fragment.context,
            fragment.drawerActivity.apiConfig,
            fileEntry,
            fragment.currentFolder.isReadOnly()
        );
    }

    @Override
    public void version(FileEntry fileEntry) {
        // Shows the history for the entry; no API config is passed.
        menu.showHistory(fragment.context, fileEntry);
    }

    @Override
    public void comment(FileEntry fileEntry) {
        // The comment action is routed to menu.goToLocation with the entry and API config.
        menu.goToLocation(
            fragment.context,
            fragment.drawerActivity.apiConfig,
            fileEntry);
    }

    @Override
    public void link(FileEntry fileEntry) {
        // The link action calls menu.share, passing the adapter and actionType.
        menu.share(
            fragment.context,
            fragment.drawerActivity.apiConfig,
            fragment.fileAdapter,
            fileEntry,
            actionType
        );
    }

    @Override
    public void download(FileEntry selectedFile) {
        // Stored before the download begins, so the activity-result handler for codes 48 and 49
        // can read it after the location is picked.
        fragment.selectedFile = selectedFile;
        // The superclass then carries out the download flow for the entry.
        super.download(selectedFile);
    }

    @Override
    public void preview(FileEntry selectedFile) {
        super.preview(selectedFile);
    }
}
