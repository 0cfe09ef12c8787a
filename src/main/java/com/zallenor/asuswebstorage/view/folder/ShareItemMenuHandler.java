/*
 * Handles bottom-sheet actions for one item of a share list. A download stores the entry in the
 * fragment's selectedEntry so the later storage-tree result can build it, and a copy passes the
 * current folder's read-only flag.
 */
package com.zallenor.asuswebstorage.view.folder;

import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.view.component.BottomSheetMenu;

class ShareItemMenuHandler extends FolderBrowseFragment.ItemActionHandler{

    final ShareBrowseFragment shareFragment;
    private BottomSheetMenu menu = getItem();

    ShareItemMenuHandler(ShareBrowseFragment context, int pos, BottomSheetMenu item){
        // The base handler is an inner class of FolderBrowseFragment, so the qualified super call
        // binds it to this fragment.
        context.super(pos, item);
        shareFragment = context;
    }

    @Override
    protected void onActionDone(){
        menu.download(shareFragment.context, shareFragment.activity.apiConfig, menu.getSelectedItem());
    }

    @Override
    public void copy(FileEntry entry){
        menu.copy(shareFragment.context, shareFragment.activity.apiConfig, entry, shareFragment.currentFolder.isReadOnly());
    }

    @Override
    public void download(FileEntry entry){
        shareFragment.selectedEntry = entry;
        super.download(entry);
    }
}
