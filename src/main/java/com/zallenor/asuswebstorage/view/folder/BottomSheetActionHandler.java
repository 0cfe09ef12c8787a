/*
 * Bottom-sheet listener for the folder header menu. FolderFragment.setupBottomSheet creates one
 * for each new sheet at position 0, and every add action it overrides passes straight through to
 * the inherited handler.
 */
package com.zallenor.asuswebstorage.view.folder;

import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.view.component.BottomSheetMenu;

class BottomSheetActionHandler extends FolderBrowseFragment.ItemActionHandler {
    private int actionType;

    BottomSheetActionHandler(FolderFragment fragment, int position, BottomSheetMenu menu) {
        // The qualified super call is needed because the base class is an inner class of
        // FolderBrowseFragment; it makes this fragment the outer instance that the inherited add
        // handlers act on.
        fragment.super(position, menu);

        actionType = getActionType();
    }

    @Override
    public void addFolder(FileEntry item) {
        super.addFolder(item);
    }

    @Override
    public void addVideo(FileEntry item) {
        super.addVideo(item);
    }


    @Override
    public void addFromCamera(FileEntry item) {
        super.addFromCamera(item);
    }

    @Override
    public void addTxt(FileEntry item) {
        super.addTxt(item);
    }

    @Override
    public void addRecord(FileEntry item) {
        super.addRecord(item);
    }

    @Override
    public void addFile(FileEntry item) {
        super.addFile(item);
    }
}
