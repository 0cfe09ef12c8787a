/*
 * Lists past search terms from a list of FileRecord, each row showing the record's name next to a
 * remove icon. Taps on the row or on the icon become name-based callbacks on
 * OnHistoryActionListener. removeItem deletes entries from the same list the caller supplied.
 */
package com.zallenor.asuswebstorage.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.model.FileRecord;

import java.util.List;

public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.SearchHistoryViewHolder> {

    public static class SearchHistoryViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView removeIcon;

        public SearchHistoryViewHolder(View v) {
            super(v);
            textView = v.findViewById(R.id.text_history);
            removeIcon = v.findViewById(R.id.icon_history_remove);
        }
    }

    private Context context;
    private List<FileRecord> history;

    private OnHistoryActionListener listener = null;

    public SearchHistoryAdapter(Context context, List<FileRecord> history) {
        super();
        this.context = context;
        this.history = history;
    }

    @Override
    public int getItemCount() {
        return history.size();
    }

    @Override
    public void onBindViewHolder(@NonNull SearchHistoryViewHolder holder, int position) {
        FileRecord history = this.history.get(position);
        holder.textView.setText(history.getName());
        // Tags the row with its name so that code holding only the view can read the term.
        holder.itemView.setTag(history.getName());
        holder.itemView.setOnClickListener(v -> onItemClicked(holder, v));
        holder.removeIcon.setOnClickListener(v -> onRemoveClicked(holder, v));
    }

    private void onItemClicked(SearchHistoryViewHolder h, View v) {
        // Rows being removed or not yet laid out report NO_POSITION and are ignored. A listener
        // must be set before any click, since it is called without a null check. The name is read
        // from the list at click time.
        if (h.getAdapterPosition() != RecyclerView.NO_POSITION)
            listener.onItemClick(history.get(h.getAdapterPosition()).getName());
    }

    private void onRemoveClicked(SearchHistoryViewHolder h, View v) {
        if (h.getAdapterPosition() != RecyclerView.NO_POSITION)
            listener.onRemoveClick(history.get(h.getAdapterPosition()).getName(), h.getAdapterPosition());
    }

    @NonNull
    @Override
    public SearchHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_history, parent, false);
        return new SearchHistoryViewHolder(v);
    }

    public void removeItem(int position) {
        // Removes the entry from the caller's own list. notifyDataSetChanged then redraws every
        // row, so no per-item remove animation runs.
        this.history.remove(position);
        notifyDataSetChanged();
    }
    public void setItems(List<FileRecord> history) {
        // Replaces the list without notifying the adapter, so the caller must trigger a refresh.
        this.history = history;
    }
    public void setOnItemClickListener(OnHistoryActionListener listener) {
        this.listener = listener;
    }
    public interface OnHistoryActionListener {
        void onItemClick(String key);
        void onRemoveClick(String key, int position);
    }
}
