/*
 * Lists DPMApplication records in a RecyclerView and leaves all row filling to
 * DpmHistoryViewHolder. onBindViewHolder passes the adapter itself, through self, to the holder so
 * a "LoadMore" sentinel row can call back loadMoreListener, and it wires each row's click to
 * report the holder's current position to the OnItemClickListener.
 */
package com.zallenor.asuswebstorage.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.asus.userprivatestorage.R;

import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.DPMApplication;

public class DpmHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<DPMApplication> items;
    public Context context;
    public ApiConfig apiConfig;
    /**
     * Same object as this; it is what the holder's bind call receives.
     */
    public DpmHistoryAdapter self;

    public DpmHistoryAdapter(Context context, List<DPMApplication> items, ApiConfig apiConfig) {
        this.items = items;
        this.context = context;
        this.apiConfig = apiConfig;
        this.self = this;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    public interface LoadMoreListener {
        /**
         * Invoked by the holder when the "LoadMore" row is bound; the returned boolean is not used
         * there.
         */
        boolean onLoadMore();
    }

    public OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // click event
    private void onItemClicked(DpmHistoryViewHolder holder, View v) {
        // Clicks are dropped while holder.getAdapterPosition() is negative.
        if (holder.getAdapterPosition() < 0) {
            return;
        }

        if (listener != null) {
            listener.onItemClick(holder.getAdapterPosition(), v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((DpmHistoryViewHolder) holder).bind(self, items.get(position), apiConfig);
        // A new click lambda is set on every bind; it reads the position at click time, so a row
        // moved since binding reports where it is now.
        holder.itemView.setOnClickListener(v -> onItemClicked((DpmHistoryViewHolder) holder, v));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dpm_history, parent, false);
        return new DpmHistoryViewHolder(view, context, apiConfig);
    }

    public List<DPMApplication> getItems() {
        return this.items;
    }

    public LoadMoreListener loadMoreListener;

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Replaces the list reference only; no change notification is sent here.
     */
    public void setItems(List<DPMApplication> items) {
        this.items = items;
    }
}
