/*
 * Shows a file's version history as a RecyclerView list, one row per HistoryFileInfo, with every
 * row showing the single file name given to the constructor. onBindViewHolder labels row 0 as the
 * current version and later rows with a "v" prefix. It then writes the contributor, date and size,
 * and shows a virus or sensitive-data banner when the item is flagged. A tap on the row goes to
 * OnVersionClickListener with the bound HistoryFileInfo, while the menu icon goes to
 * OnItemClickListener with the holder's adapter position. If either listener is unset, its taps
 * are dropped.
 */
package com.zallenor.asuswebstorage.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.utility.FileSizeUtils;

import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.HistoryFileInfo;

public class FileHistoryAdapter extends RecyclerView.Adapter<FileHistoryAdapter.FileHistoryViewHolder> {

    private Context context;
    private ApiConfig apiConfig;
    /**
     * Backing list. getItemCount reads its size directly, so it has to be non-null whenever the
     * RecyclerView asks for a count.
     */
    private List<HistoryFileInfo> items;
    /**
     * The same name appears in every row; the name is not read from each HistoryFileInfo.
     */
    private String fileName;
    private OnVersionClickListener versionClickListener;
    private OnItemClickListener itemClickListener = null;

    /**
     * Only swaps the reference and does not notify the adapter, so the caller must call a notify
     * method afterwards or the old rows stay on screen.
     */
    public void setItems(List<HistoryFileInfo> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public FileHistoryAdapter(Context context, String fileName, List<HistoryFileInfo> items) {
        this.context = context;
        this.apiConfig = ASUSWebstorage.getApiConfig("0");
        this.fileName = fileName;
        this.items = items;
    }

    /**
     * Caches the row's child views once per inflated layout, so binding does not repeat
     * findViewById.
     */
    public static class FileHistoryViewHolder extends RecyclerView.ViewHolder {
        TextView versionText;
        TextView nameText;
        LinearLayout privacyArea;
        TextView privacyMessage;
        TextView contributorText;
        TextView dateSizeText;
        ImageView menuButton;
        ImageView privacyIcon;

        public FileHistoryViewHolder(View itemView) {
            super(itemView);
            versionText = itemView.findViewById(R.id.tv_file_version);
            nameText = itemView.findViewById(R.id.tv_file_name);
            privacyArea = itemView.findViewById(R.id.ll_privacy_area);
            privacyMessage = itemView.findViewById(R.id.tv_file_privacy_message);
            contributorText = itemView.findViewById(R.id.tv_file_contributor);
            dateSizeText = itemView.findViewById(R.id.tv_file_date_and_size);
            menuButton = itemView.findViewById(R.id.iv_file_menu);
            privacyIcon = itemView.findViewById(R.id.iv_file_privacy_icon);
        }
    }

    @Override
    public FileHistoryAdapter.FileHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; parent is passed only
        // so the layout params from item_file_history are applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_history, parent, false);
        return new FileHistoryViewHolder(view);
    }

    public interface OnVersionClickListener {
        void onVersionClick(HistoryFileInfo fi);
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public void setOnVersionClickListener(OnVersionClickListener listener) {
        versionClickListener = listener;
    }

    @Override
    public void onBindViewHolder(FileHistoryAdapter.FileHistoryViewHolder holder, int position) {
        HistoryFileInfo item = items.get(position);
        // item ui setting
        if (position == 0) {
            holder.versionText.setText(context.getString(R.string.curent_version));
            holder.versionText.setTextColor(ContextCompat.getColor(context, R.color.materialdesign_white));
            holder.versionText.setBackgroundColor(ContextCompat.getColor(context, R.color.text28));
        } else {
            holder.versionText.setText(String.format("v%s", item.getVersion()));
            // Both branches set text, colour and background, since a recycled holder may still
            // carry the row-0 styling.
            holder.versionText.setTextColor(ContextCompat.getColor(context, R.color.text12));
            holder.versionText.setBackgroundColor(ContextCompat.getColor(context, R.color.background23));
        }

        holder.nameText.setText(fileName);

        // Uses the nickname unless it is null, then falls back to the raw contributor; an empty
        // nickname is still shown as is.
        holder.contributorText.setText(
                String.format(context.getString(R.string.file_detail_contributor),
                item.getContributorNickname() != null ? item.getContributorNickname() : item.getContributor()
        ));

        // origintime is shown unchanged, and the formatted size is trimmed before being joined
        // after two spaces.
        holder.dateSizeText.setText(
                String.format("%s  %s", item.getOrigintime(), FileSizeUtils.formatFileSize(item.getSize()).trim())
        );

        // privacy
        if (item.isIsinfected()) {
            // virus
            holder.privacyArea.setVisibility(View.VISIBLE);
            // Infection is checked first, so an item that is both infected and privacy-flagged
            // shows only the virus banner.
            holder.privacyIcon.setImageResource(R.drawable.ic_icon_app_virus_fill);
            holder.privacyMessage.setText(context.getText(R.string.msg_file_contain_virus));
            holder.privacyMessage.setTextColor(context.getResources().getColor(R.color.list_item_text_color_virus_2));
        } else if (item.isPrivacyRisk() || item.isPrivacySuspect()) {
            // sensitive
            holder.privacyArea.setVisibility(View.VISIBLE);
            holder.privacyIcon.setImageResource(R.drawable.icon_substatus_sensitive);
            holder.privacyMessage.setTextColor(context.getResources().getColor(R.color.list_item_text_color_sensitive));
            // A confirmed risk outranks a suspicion. If isPrivacyRisk is false, only
            // isPrivacySuspect can be true here, and the doubt message is used.
            holder.privacyMessage.setText(
                    item.isPrivacyRisk() ?
                    context.getString(R.string.msg_file_contain_sensitive) :
                    context.getString(R.string.omniprotect_a_doubtsdata)
            );
        } else {
            // GONE collapses the row space. This runs for every unflagged item because a recycled
            // holder may still show a banner.
            holder.privacyArea.setVisibility(View.GONE);
        }

        if (item.isIsinfected()) {
            // Infected versions get no menu and no row click. Passing null also removes a listener
            // left by an earlier bind of this holder.
            holder.menuButton.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
        } else {
            holder.menuButton.setVisibility(View.VISIBLE);
            // The lambda captures this bind's item, so the tap reports the HistoryFileInfo that
            // was bound to the row.
            holder.itemView.setOnClickListener((view) -> {
                onVersionClick(item, view);
            });
        }

        // The tag holds the position at bind time. The click below passes the holder's getAdapterPosition() value
        // instead.
        holder.menuButton.setTag(position);
        holder.menuButton.setOnClickListener((view) -> {
            onItemClicked(holder, view);
        });
    }

    private void onItemClicked(FileHistoryAdapter.FileHistoryViewHolder holder, View view) {
        if (itemClickListener != null) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while updates are pending,
            // so a listener that indexes items should check for it.
            itemClickListener.onItemClick(view, holder.getAdapterPosition());
        }
    }

    private void onVersionClick(HistoryFileInfo fi, View view) {
        if (versionClickListener != null) {
            versionClickListener.onVersionClick(fi);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the live list, not a copy, so edits to it also need the adapter notified.
     */
    public List<HistoryFileInfo> getItems() {
        return items;
    }
}
