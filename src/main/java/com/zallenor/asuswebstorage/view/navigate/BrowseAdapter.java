/*
 * Adapts a list of FileEntry rows to a RecyclerView, drawing each entry as a list or grid cell,
 * separator entries as titled headers, and one extra footer row after the last entry. Row clicks
 * are forwarded to an ItemActionListener, and read-only entries are skipped. A SparseArray keyed
 * by adapter position holds the multi-selection. setViewMode picks the item layout. The attached
 * RecyclerView is kept so setItems can replay the layout animation.
 */
package com.zallenor.asuswebstorage.view.navigate;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.fileentry.FileEntry;

import java.util.List;

import net.obmevia.aws.api.ApiConfig;

public class BrowseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<FileEntry> items;
    public SelectableChecker selectableChecker;
    public BrowseAdapter adapter;
    public Context context;
    private boolean selectionMode = false;
    private boolean selectAllToggled = false;
    /**
     * Selected entries keyed by adapter position; null until something is selected and reset to
     * null whenever selection mode is turned off.
     */
    private SparseArray<FileEntry> selectedItems;
    private boolean enabled;
    private ChangeListener changeListener;

    /**
     * 1 selects the list layout and 2 the grid layout; see setViewMode.
     */
    private int viewMode;
    private int itemLayoutRes;
    private LayoutAnimationController layoutAnimation;
    private RecyclerView recyclerView;

    public ApiConfig apiConfig;

    public ItemActionListener listener;

    /**
     * context is assigned before setLayoutAnimation because loading the animation needs it.
     * setHasStableIds must be set before any observer is registered, which the constructor
     * guarantees, so RecyclerView uses getItemId to match rows across updates.
     */
    public BrowseAdapter(Context context, List<FileEntry> items, ApiConfig apiConfig, int defaultMode) {
        viewMode = 1;
        itemLayoutRes = -1;
        selectionMode = false;
        selectAllToggled = false;
        enabled = false;
        this.items = items;
        this.context = context;
        this.apiConfig = apiConfig;
        adapter = this;
        this.selectedItems = null;
        setLayoutAnimation(R.anim.layout_fall_down);
        setViewMode(defaultMode);
        setHasStableIds(true);
    }

    @Override
    public int getItemViewType(int position) {
        // The position one past the last entry is the footer added by getItemCount.
        if (position == items.size()) {
            return -1;
        }

        FileEntry f = items.get(position);
        // Each ordinary row uses its own position as view type, so a holder is only reused for the
        // same position; separators share type -2.
        return f != null && f.isSeparate() ?
                -2   // 特殊類別標題
                : position;
    }

    @Override
    public long getItemId(int position) {
        if (position == items.size()) {
            return -1; // footer
        }
        FileEntry f = items.get(position);
        // The numeric fileId becomes the stable id, e.g. "12345" gives 12345. A non-numeric id
        // throws NumberFormatException. Null entries and empty ids give 0.
        if (f != null && !f.fileId.equals(""))
            return Long.parseLong(f.fileId, 10);
        return 0;
    }


    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        // An empty list shows nothing, not even the footer; otherwise one row is added, so 3
        // entries give 4 rows with the footer at position 3.
        if (items.size() == 0) {
            return 0;
        }
        return items.size() + 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, int position) {
        if (h instanceof FooterViewHolder) {
            // 無需設置任何數據
        } else if (h instanceof SeparatorViewHolder) {
            FileEntry item = items.get(position);
            ((SeparatorViewHolder) h).bind(item);
        } else {
            // Listeners are set again on every bind so they capture the entry now bound to this
            // recycled view.
            FileEntry item = items.get(position);

            // Set click listener on root view
            h.itemView.setOnClickListener(v -> onItemClick(h, item, v));

            // Set long click listener on root view
            h.itemView.setOnLongClickListener(v -> onItemLongClick(h, item, v));

            GridItemViewHolder gridHolder = (GridItemViewHolder) h;
            gridHolder.bindItem(adapter, gridHolder, position, item, apiConfig, viewMode, selectionMode);

        }
    }

    // 項目點擊事件處理方法
    private void onItemClick(RecyclerView.ViewHolder holder, FileEntry item, View v) {
        // The position is read when the click happens, not at bind time, since rows may have moved
        // since binding; a negative value means the holder is no longer in the adapter.
        int position = holder.getAdapterPosition();
        if (position < 0) {
            // 訪問者點選的位置是無效的
            return;
        }

        if (item.readOnly) {
            // 唯讀項目不回應點擊
            return;
        }

        if (listener != null) {
            listener.onItemClick(position, v);
        }
    }

    // 長按事件處理方法
    private boolean onItemLongClick(RecyclerView.ViewHolder holder, FileEntry item, View v) {
        // Ignored long clicks still return true, so the event is consumed and no click follows.
        int position = holder.getAdapterPosition();
        if (position < 0) {
            // 訪問者點選的位置是無效的
            return true;
        }

        if (item.readOnly) {
            // 唯讀項目不回應長按
            return true;
        }

        if (listener != null) {
            // 當 listener 回傳 true 的話，代表呼叫端對 long-click 事件是有註冊處理的，
            // 所以應該要返回 true，表示成功地處理了該 long-click 動作.
            return listener.onItemLongClick(position, v);
        }

        // 表示成功地處理了該 long-click 動作，讓 Callers 不用再往下傳遞
        return true;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == -1) {
            View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_footer, parent, false);
            return new FooterViewHolder(footerView);
        } else if (viewType == -2) {
            View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_browse_separate, parent, false);
            return new SeparatorViewHolder(headerView);
        } else {
            // The layout comes from the last setViewMode call with mode 1 or 2.
            View root = inflater.inflate(itemLayoutRes, parent, false);
            return new GridItemViewHolder(root, context, viewMode, selectionMode);
        }
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        recyclerView.setLayoutAnimation(layoutAnimation);
        // Kept so setItems can reset the layout animation.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        recyclerView.clearAnimation();
        recyclerView.setLayoutAnimation(null);
    }

    public boolean isSelectionMode() {
        return this.selectionMode;
    }

    public int getSelectedCount() {
        return this.selectedItems != null ? this.selectedItems.size() : 0;
    }

    public List<FileEntry> getItems() {
        return this.items;
    }

    public int getViewMode() {
        return this.viewMode;
    }

    public SparseArray<FileEntry> getSelectedItems() {
        return this.selectedItems;
    }

    public void removeItem(int position) {
        items.remove(position);
    }

    public void toggleSelectAll() {
        // The current selection is emptied first, so the toggle always starts from no selection.
        if (this.selectedItems != null) {
            this.selectedItems.clear();
        }

        if (this.selectAllToggled) {
            // 取消全選
            this.selectAllToggled = false;
        } else {
            // 開始全選
            this.selectedItems = new SparseArray<>();
            // Keys are list indexes, matching toggleSelection; e.g. entries [A, B read-only, C]
            // select keys 0 and 2. The footer is not an entry, so it is never selected.
            int index = 0;
            for (FileEntry f : items) {
                if (!f.readOnly)
                    this.selectedItems.put(index, f);
                index++;
            }

            this.selectAllToggled = true;
        }
        notifyDataSetChanged();
    }

    public void setLayoutAnimation(int resID) {
        // -1 means no layout animation.
        layoutAnimation = resID == -1 ? null : AnimationUtils.loadLayoutAnimation(context, resID);
    }

    public void setSelectableChecker(SelectableChecker checker) {
        selectableChecker = checker;
    }

    public void setSelectionMode(boolean enabled) {
        selectionMode = enabled;
        // Turning the mode on keeps any earlier selection; turning it off discards it. No redraw
        // happens here.
        if (!enabled) {
            selectedItems = null;
            selectAllToggled = false;
        }
    }

    public void toggleSelection(int pos) {
        // -1 is RecyclerView's no-position value.
        if (pos == -1) {
            return;
        }

        FileEntry item = items.get(pos);
        // Only files, folders and share collections can be selected; other entry types are left
        // out, but the row is still redrawn.
        if (item.entryType == FileEntry.EntryType.File || item.entryType == FileEntry.EntryType.Folder
                || item.entryType == FileEntry.EntryType.ShareCollection) {
            if (this.selectedItems == null) {
                this.selectedItems = new SparseArray<>();
            }

            if (this.selectedItems.get(pos) == null) {
                this.selectedItems.put(pos, item);
            } else {
                this.selectedItems.remove(pos);
            }
        }
        notifyItemChanged(pos);
    }

    public void setItems(List<FileEntry> items) {
        // No change is notified here. recyclerView must already be set by onAttachedToRecyclerView
        // before this call.
        this.items = items;
        if (!selectionMode) {
            // && binds tighter than ||. The animation is reset when none is set, or when the
            // current one is done and recyclerView.isComputingLayout() is false.
            if (this.recyclerView.getLayoutAnimation() == null || this.recyclerView.getLayoutAnimation() != null
                    && this.recyclerView.getLayoutAnimation().isDone()
                    && !this.recyclerView.isComputingLayout()) {
                // The animation is re-armed so the new list plays it again; this is skipped in
                // selection mode so selecting does not replay it.
                this.recyclerView.setLayoutAnimation(layoutAnimation);
            }
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public void markItemUpdated(int position) {
        // The entry is changed in place, its row is redrawn, and then changeListener is told, when
        // one is set.
        getItems().get(position).publicFlag = "1";
        getItems().get(position).groupAware = 0;

        notifyItemChanged(position);
        if (changeListener != null)
            changeListener.onChanged();
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        switch (viewMode) {
            case 1:
                itemLayoutRes = R.layout.item_main_browse;
                break;
            case 2:
                itemLayoutRes = R.layout.item_browse_grid;
                break;
            // Other modes still update viewMode but leave itemLayoutRes at its earlier value.
            // Existing holders keep their layout until new ones are created.
            default:
                return;
        }
    }

    public void setSelectedItems(SparseArray<FileEntry> items) {
        // The map is kept as given, keyed by adapter position like the rest of the selection code.
        this.selectedItems = items;
    }


    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Header row for separator entries; it shows the entry's displayName as the title.
     */
    public static class SeparatorViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public SeparatorViewHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.item_separate_title);
        }

        public void bind(FileEntry item) {
            // 依照標題顯示
            titleView.setText(item.displayName);
        }
    }

    public interface SelectableChecker {
        boolean isSelectable();
    }

    public interface ChangeListener {
        void onChanged();
    }

    /**
     * Of these callbacks, the adapter itself calls only onItemClick and onItemLongClick.
     */
    public interface ItemActionListener {
        void onItemRemove(int position);

        void onItemClick(int position, View view);

        boolean onItemLongClick(int position, View view);

        void onItemDelete(int position);

        void onItemRefresh(int position);

        void onItemChanged(int position);

        void onPathAction(String path);

        void onNameAction(String name);

        void onItemAction(int position);
    }
}
