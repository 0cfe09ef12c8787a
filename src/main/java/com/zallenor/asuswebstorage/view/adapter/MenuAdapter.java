/*
 * Shows a list of plain strings as tappable menu rows in a RecyclerView. Each bind sets the row's
 * text and a click lambda; a click looks up the holder's position at that moment and passes the
 * view, that position and the key given to the constructor to the registered
 * OnMenuItemClickListener, so one listener can serve several menus and tell them apart by key.
 */
package com.zallenor.asuswebstorage.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.asus.userprivatestorage.R;

import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {
    private List<String> items;
    public Context context;
    /**
     * Fixed at construction and handed back unchanged with every click.
     */
    private String key;

    public static class MenuViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public MenuViewHolder(@NonNull View itemView, Context context) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_item_menu_dpm_bottom_sheet);
        }
    }

    public MenuAdapter(Context context, List<String> items, String key) {
        this.context = context;
        this.items = items;
        this.key = key;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MenuViewHolder holder, int position) {
        // Each row is forced to wrap its content height, whatever the inflated layout declares.
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // item content
        String title = items.get(position);
        holder.titleView.setText(title);
        // click event
        holder.itemView.setOnClickListener(v -> onItemClicked(holder, v));
    }

    private void onItemClicked(MenuViewHolder holder, View v) {
        // The click is dropped while holder.getAdapterPosition() is negative.
        if (holder.getAdapterPosition() < 0) {
            return;
        }

        if (listener != null) {
            listener.onMenuItemClick(v, holder.getAdapterPosition(), key);
        }
    }

    @NonNull
    @Override
    public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_dpm_select_bottom_sheet, parent, false);
        return new MenuViewHolder(view, context);
    }

    /**
     * Null until setOnMenuItemClickListener is called; clicks made before then are dropped.
     */
    private OnMenuItemClickListener listener = null;

    public interface OnMenuItemClickListener {
        void onMenuItemClick(View v, int position, String key);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }
}
