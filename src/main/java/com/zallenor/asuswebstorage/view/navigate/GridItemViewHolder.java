/*
 * Builds and binds one cell of the browse RecyclerView in either of two display modes: mode 1 uses
 * a BrowseItemView and mode 2 uses a GridItemViews. The constructor stores the chosen helper in
 * the item view's tag so a view that already carries one reuses it instead of looking up its
 * children again. bindItem then forwards the adapter, position, entry and account config to
 * whichever helper matches the mode.
 */
package com.zallenor.asuswebstorage.view.navigate;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zallenor.asuswebstorage.fileentry.FileEntry;

import net.obmevia.aws.api.ApiConfig;

public class GridItemViewHolder extends RecyclerView.ViewHolder {
    private Context context;

    GridItemViews gridHolder;
    BrowseItemView listHolder;

    /**
     * A view with no tag gets a new helper for mode 1 or 2 and stores it as the tag; a tagged view
     * has its tag cast back to the helper for that mode. Any other mode leaves both helpers null.
     */
    public GridItemViewHolder(View itemView, Context context, int displayMode, boolean isSelectMode) {
        super(itemView);
        this.context = context;
        if (itemView.getTag() == null) {
            if (displayMode == 1) {
                listHolder = new BrowseItemView(this);
                listHolder.bindViews(itemView, isSelectMode);
                itemView.setTag(listHolder);
            } else if (displayMode == 2) {
                gridHolder = new GridItemViews(this);
                gridHolder.initViews(itemView, isSelectMode);
                itemView.setTag(gridHolder);
            }
        } else {
            if (displayMode == 1) {
                listHolder = (BrowseItemView) itemView.getTag();
            } else if (displayMode == 2) {
                gridHolder = (GridItemViews) itemView.getTag();
            }
        }
    }

    /**
     * Each case creates its helper on demand when the constructor left it null, so a holder built
     * under a different mode still gets one. In mode 2 a freshly created grid helper is only set
     * up and is not bound on that call.
     */
    public void bindItem(BrowseAdapter adapter, GridItemViewHolder holder, int p, FileEntry file, ApiConfig apiConfig, int displayMode, boolean isSelectMode) {

        if (file.isSearchMore() || file.isBrowseMore()) {
            if (adapter.selectableChecker != null) {
                adapter.selectableChecker.isSelectable();
            }
        }
        if (file.fromLocal) {

            // Local entries get a string tag made of file id, display name and position, which
            // replaces the helper stored in the tag by the constructor.
            itemView.setTag(file.fileId + file.displayName + p);
        }
        switch (displayMode) {
            case 1:
                if (listHolder == null) {
                    listHolder = new BrowseItemView(this);
                    listHolder.bindViews(itemView, isSelectMode);
                }
                listHolder.bind(adapter, p, file, apiConfig);
                break;
            case 2:
                if (gridHolder == null) {
                    gridHolder = new GridItemViews(this);
                    gridHolder.initViews(itemView, isSelectMode);
                } else {
                    gridHolder.bind(adapter, p, file, apiConfig);
                }
                break;
        }

    }
}
