/*
 * Handles the row bottom sheet for saved share links, sending delete, rename and download for the
 * tapped row back to ShareCollectionFragment.
 */
package com.zallenor.asuswebstorage.view.folder;

import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.view.component.BottomSheetMenu;

class ShareCollectionMenuListener extends FolderBrowseFragment.ItemActionHandler {
    final ShareCollectionFragment fragment;

    /**
     * Field initializers run after the superclass constructor, so these hold what getItem and
     * getActionType return once super has run.
     */
    private BottomSheetMenu menuController = getItem();
    private int position = getActionType();

    ShareCollectionMenuListener(ShareCollectionFragment fragment, int position, BottomSheetMenu menuController) {
        fragment.super(position, menuController);
        this.fragment = fragment;
    }

    @Override
    protected void onActionDone() {
        this.menuController.download(this.fragment.context, this.fragment.activity.apiConfig, this.menuController.getSelectedItem());
    }

    @Override
    public void delete(FileEntry item) {
        fragment.confirmDeleteItem(fragment.activity.apiConfig, fragment.fileAdapter, this.position);
    }

    @Override
    public void download(FileEntry item) {
        // Saved so activityResultCallback knows which entry to fetch once a folder is picked.
        fragment.selectedItem = item;
        super.download(item);
    }

    @Override
    public void rename(FileEntry item) {
        fragment.fileActionDialogs.showRenameFolderBaseDialog(fragment.activity.apiConfig, fragment.fileAdapter, this.position);
    }
}
