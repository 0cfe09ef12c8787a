/*
 * Fills a RecyclerView with MenuEntry rows, each showing an icon and a title, using a layout
 * chosen by the caller that must contain the two view ids the holder looks up. The adapter itself
 * is the click handler of every row: binding stores the row's position as the view tag, and a
 * click reads that tag back and passes the view and position to the registered
 * OnItemClickListener.
 */
package com.zallenor.asuswebstorage.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.model.MenuEntry;

import java.util.List;

public class BottomSheetAdapter extends RecyclerView.Adapter<BottomSheetAdapter.BottomSheetViewHolder> implements View.OnClickListener {

    public interface OnItemClickListener {

        void onItemClick(View view, int position);
    }

    /**
     * Null until setOnItemClickListener is called; clicks made before then are ignored.
     */
    private OnItemClickListener listener = null;
    private int layoutResId;
    private List<MenuEntry> items;
    /**
     * Overwritten on every bind, so it holds the entry bound last, not the one clicked.
     */
    private MenuEntry currentItem;

    public BottomSheetAdapter(int layoutResId, List<MenuEntry> items) {
        this.items = items;
        this.layoutResId = layoutResId;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class BottomSheetViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;

        public BottomSheetViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_bottom_sheet_title);
            iconView = itemView.findViewById(R.id.iv_bottom_sheet_item_icon);
        }
    }

    /**
     * The position comes from the tag written at bind time, so it is the row's position as of its
     * last bind.
     */
    @Override
    public void onClick(View v) {
        if(listener != null){
            listener.onItemClick(v, (int) v.getTag());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BottomSheetViewHolder holder, int position) {
        // Forcing WRAP_CONTENT on each bind lets every row size to its content, whatever height
        // the inflated layout declared.
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        currentItem = items.get(position);
        holder.iconView.setImageResource(currentItem.iconRes);
        holder.titleView.setText(currentItem.title);
        holder.itemView.setTag(position);
    }

    @NonNull
    @Override
    public BottomSheetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        BottomSheetViewHolder holder = new BottomSheetViewHolder(view);
        // One shared listener, this adapter, serves all rows; which row was clicked comes from the
        // tag, not from the holder.
        view.setOnClickListener(this);

        return holder;
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }
}
