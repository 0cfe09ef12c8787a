/*
 * Binds each IABProductListResponse.Group to a row showing its name and content, and forwards
 * buy-button taps to the one listener stored by setOnItemClickListener.
 */
package com.zallenor.asuswebstorage.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.asus.userprivatestorage.R;

import java.util.List;

import net.obmevia.aws.api.entity.IABProductListResponse;

/**
 * List adapter for IAB product groups, each row with a buy button that reports its holder's getAdapterPosition()
 * value.
 */
public final class IabProductAdapter extends RecyclerView.Adapter<IabProductAdapter.IabProductViewHolder> {

    private List<IABProductListResponse.Group> groups;
    private OnItemClickListener listener;

    public IabProductAdapter(List<IABProductListResponse.Group> groupList) {
        groups = groupList;
    }

    @Override
    public IabProductAdapter.IabProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_iab_product, parent, false);
        return new IabProductAdapter.IabProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(IabProductAdapter.IabProductViewHolder holder, int position) {
        holder.bind(groups.get(position));
        // The lambda captures the holder rather than the position, so the index is resolved when
        // the button is tapped.
        holder.getBuyButton().setOnClickListener((view) -> {
            onBuyClicked(this, holder, view);
        });
    }

    /**
     * Static helper that takes the adapter explicitly. It reads listener at tap time, so a
     * listener set after binding still receives taps.
     */
    private static final void onBuyClicked(IabProductAdapter this$0, IabProductViewHolder holder, View it) {
        OnItemClickListener onItemClickListener = this$0.listener;
        onItemClickListener.onItemClick(it, holder.getAdapterPosition());
    }

    @Override
    public int getItemCount() {
        if (groups.size() <= 0) {
            return 0;
        }
        return groups.size();
    }

    public final void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    /**
     * An inner (non-static) class, so each holder keeps a reference to its adapter.
     */
    public final class IabProductViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameText;
        private final TextView contentText;
        private final Button buyButton;

        public IabProductViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_item_iab_product);
            contentText = itemView.findViewById(R.id.tv_item_iab_content);
            Button buyButton = itemView.findViewById(R.id.btn_item_iab_buy);

            this.buyButton = buyButton;
        }

        /**
         * Sets only the two texts; the buy button's listener is attached by the adapter in
         * onBindViewHolder.
         */
        public final void bind(IABProductListResponse.Group group) {
            nameText.setText(group.getGroupName());
            contentText.setText(group.getGroupContent());
        }

        public final Button getBuyButton() {
            return buyButton;
        }
    }
}
