/*
 * Lists Google Play Billing SkuDetails as single-choice rows. The row at selectedIndex gets a
 * tinted background, a title colour and a visible choose button, and every other row is white with
 * a black title. A tap stores that holder's adapter position in selectedIndex and rebinds all
 * rows. bind builds the title and cost text from the subscription period through the Companion
 * helper. selectedIndex starts at -1, so no row is selected until the first tap, and
 * getSelectedIndex exposes the choice to the caller.
 */
package com.zallenor.asuswebstorage.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.asus.userprivatestorage.R;

import kotlin.text.StringsKt;

import java.util.ArrayList;

public final class SkuAdapter extends RecyclerView.Adapter<SkuAdapter.SkuViewHolder> {

    private Context context;
    private ArrayList<SkuDetails> skus;
    /**
     * Adapter position of the chosen row, or -1 for none, which matches no row because positions
     * start at 0.
     */
    private int selectedIndex;

    public SkuAdapter(Context context, ArrayList<SkuDetails> productLost) {
        this.context = context;
        this.skus = productLost;
        this.selectedIndex = -1;
    }

    @Override
    public SkuAdapter.SkuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_iab_product_dialog, parent, false);
        return new SkuViewHolder(view);
    }

    @Override
    public int getItemCount() {
        if (skus.size() <= 0) {
            return 0;
        }
        return skus.size();
    }

    @Override
    public void onBindViewHolder(SkuAdapter.SkuViewHolder holder, int position) {
        SkuDetails sku = skus.get(position);

        holder.bind(sku);

        // Both branches set all three properties, because a recycled holder may still carry the
        // selected look.
        if (position == selectedIndex) {
            holder.getProductLayout().setBackgroundColor(ContextCompat.getColor(context, R.color.bottom_sheet_clicked));
            holder.getTitleText().setTextColor(ContextCompat.getColor(context, R.color.oobe_text_title));
            holder.getChooseButton().setVisibility(View.VISIBLE);
        } else {
            holder.getProductLayout().setBackgroundColor(Color.WHITE);
            holder.getTitleText().setTextColor(Color.BLACK);
            holder.getChooseButton().setVisibility(View.INVISIBLE);
        }

        holder.itemView.setOnClickListener((view) -> {
            selectItem(this, holder, view);
        });
    }

    /**
     * Full rebind is needed so the previously selected row reverts to white. Reads the holder's
     * getAdapterPosition() value at click time.
     */
    private static final void selectItem(SkuAdapter this$0, SkuViewHolder this_apply, View it) {
        this$0.selectedIndex = this_apply.getAdapterPosition();
        this$0.notifyDataSetChanged();
    }

    /**
     * An inner class, so bind can reach the adapter's getContext and Companion.
     */
    public final class SkuViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout productLayout;
        private final TextView titleText;
        private final TextView detailText;
        private final TextView chooseButton;

        public SkuViewHolder(View itemView) {
            super(itemView);
            productLayout = itemView.findViewById(R.id.ll_product_view);
            titleText = itemView.findViewById(R.id.tv_item_iab_product_title);
            detailText = itemView.findViewById(R.id.tv_item_iab_product_detail);
            chooseButton = itemView.findViewById(R.id.btn_item_iab_choose);
        }

        public final void bind(SkuDetails product) {
            // An empty period leaves both title and detail text untouched.
            if (!"".equals(product.getSubscriptionPeriod())) {
                // Drops the first and last characters of the ISO 8601 period, so "P3M" gives "3"
                // and "P1Y" gives "1".
                String months = product.getSubscriptionPeriod().substring(1, product.getSubscriptionPeriod().length() - 1);

                // Returns "year" for "P1Y" and "month" for "P3M".
                String periodStr = Companion.extractPeriodUnit(product.getSubscriptionPeriod());
                String price = product.getPrice();

                // Stays empty if periodStr matches none of the cases, since the switch has no
                // default.
                String titleString = "";

                switch (periodStr) {
                    case "day":
                        titleString = getContext().getString(R.string.iab_daily);
                        break;
                    case "month":
                        titleString = getContext().getString(R.string.iab_monthly);
                        break;
                    case "week":
                        titleString = getContext().getString(R.string.iab_weekly);
                        break;
                    case "year":
                        titleString = getContext().getString(R.string.iab_yearly);
                        break;
                }

                titleText.setText(titleString);

                String productString = "";

                // Each cost resource takes the formatted price and the stripped number as format
                // arguments; for "P3M" the monthly cost string receives the price and "3".
                switch (periodStr) {
                    case "day":
                        productString = getContext().getString(R.string.iab_daily_cost, price, months);
                        break;
                    case "month":
                        productString = getContext().getString(R.string.iab_monthly_cost, price, months);
                        break;
                    case "week":
                        productString = getContext().getString(R.string.iab_weekly_cost, price, months);
                        break;
                    case "year":
                        productString = getContext().getString(R.string.iab_yearly_cost, price, months);
                        break;
                }

                detailText.setText(productString);
            }
        }

        public final TextView getChooseButton() {
            return chooseButton;
        }

        public final LinearLayout getProductLayout() {
            return productLayout;
        }

        public final TextView getTitleText() {
            return titleText;
        }
    }

    /**
     * Used by SkuViewHolder.bind to load string resources with the adapter's context.
     */
    public final Context getContext() {
        return context;
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * The one shared helper instance; the private constructor stops code outside SkuAdapter from
     * creating others.
     */
    public static final SkuAdapter.SubscriptionPeriodHelper Companion = new SkuAdapter.SubscriptionPeriodHelper();

    public static final class SubscriptionPeriodHelper {

        private SubscriptionPeriodHelper() {
        }

        /**
         * Returns "year" only when the string form of StringsKt.last(input) is "Y". Every other value,
         * including "M", "D" or "W", gives "month".
         */
        public String extractPeriodUnit(String input) {
            // StringsKt.last throws NoSuchElementException on an empty string, and bind calls this
            // only after ruling out an empty period.
            String subString = String.valueOf(StringsKt.last(input));

            if ("M".equals(subString) || !"Y".equals(subString)) {
                return "month";
            } else {
                return "year";
            }
        }
    }
}
