/*
 * One no-argument callback, so the implementer keeps all selection state itself.
 */
package com.zallenor.asuswebstorage.view;

/**
 * Called when the multi-select menu item is chosen, to put the shown list into selection mode.
 */
public interface FolderSelectAction {
    void onMultiSelect();
}
