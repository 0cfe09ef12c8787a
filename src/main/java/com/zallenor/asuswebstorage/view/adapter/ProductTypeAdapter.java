/*
 * Shows in-app billing plans as selectable cards built with data binding, each with a size name,
 * an optional discount title, a price and a per-year or per-month suffix. The adapter hands its
 * click callback and the parent's Context to every new holder. Each bind attaches a click that
 * invokes the callback with the bound InAppBillingModel. Highlight, radio state and discount
 * colour all follow model.getFocus(). The adapter never changes focus itself, so the shown
 * selection changes only when the models are updated and the adapter is notified, for example
 * through setItems.
 */
package com.zallenor.asuswebstorage.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.databinding.OptimizedBinding;
import com.zallenor.asuswebstorage.model.InAppBillingModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;

public final class ProductTypeAdapter extends RecyclerView.Adapter<ProductTypeAdapter.ProductTypeViewHolder> {

    /**
     * A Kotlin function type, so Java callers return Unit.INSTANCE from it.
     */
    private final Function1<InAppBillingModel, Unit> onItemClick;
    private ArrayList<InAppBillingModel> items;

    public ProductTypeAdapter(Function1<? super InAppBillingModel, Unit> itemClickListener) {
        this.onItemClick = (Function1<InAppBillingModel, Unit>) itemClickListener;
        // Starts empty, so getItemCount is 0 until setItems supplies data.
        this.items = new ArrayList<InAppBillingModel>();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ProductTypeViewHolder holder, int position) {
        InAppBillingModel item = this.items.get(position);

        holder.bind(item);
    }

    @Override
    public ProductTypeAdapter.ProductTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates item_iab_product2 through DataBindingUtil; the cast relies on OptimizedBinding
        // being the binding generated for that layout.
        OptimizedBinding binding = (OptimizedBinding) DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.item_iab_product2, parent, false);

        Function1<InAppBillingModel, Unit> listener = this.onItemClick;

        Context context = parent.getContext();

        return new ProductTypeAdapter.ProductTypeViewHolder(binding, listener, context);
    }

    @SuppressLint({"NotifyDataSetChanged"})
    public final void setItems(ArrayList<InAppBillingModel> data) {
        // Keeps the caller's list itself rather than a copy, and notifyDataSetChanged redraws
        // every row.
        this.items = data;
        notifyDataSetChanged();
    }

    public static final class ProductTypeViewHolder extends RecyclerView.ViewHolder {

        private final OptimizedBinding binding;
        private final Function1<InAppBillingModel, Unit> onItemClick;
        private final Context context;

        public ProductTypeViewHolder(OptimizedBinding binding, Function1<? super InAppBillingModel, Unit> itemClickListener, Context context) {
            super(binding.getRoot());
            this.binding = binding;
            this.onItemClick = (Function1<InAppBillingModel, Unit>) itemClickListener;
            this.context = context;
        }

        @SuppressLint("SetTextI18n")
        public final void bind(final InAppBillingModel model) {
            // Reattached on each bind, so the click carries this bind's model even when the holder
            // is recycled.
            binding.getRoot().setOnClickListener((view) -> {
                onItemClicked(this, model, view);
            });

            // Only the tab "Y" gives the year label; any other tab, including null, gives the
            // month label.
            String periodName = "Y".equals(model.getTab()) ? context.getString(R.string.year) : context.getString(R.string.month);
            int blueColor = ContextCompat.getColor(context, R.color.Text);

            // Blue circle background for the focused plan, gray for the others.
            binding.root.setBackground(model.getFocus()  ?
                    ContextCompat.getDrawable(context, R.drawable.bg_circle_blue2) :
                    ContextCompat.getDrawable(context, R.drawable.bg_circle_gray2));

            // INVISIBLE rather than GONE keeps the space, so cards with and without the special
            // theme keep the same layout.
            binding.optimizedImage.setVisibility(model.getSpecialTheme() ? View.VISIBLE : View.INVISIBLE);
            binding.optimizedIcon.setVisibility(model.getSpecialTheme() ? View.VISIBLE : View.INVISIBLE);
            binding.sizeText.setText(model.getGroupName());
            binding.discountText.setText(model.getTitleKey());

            CharSequence discountStr = model.getTitleKey();
            boolean isEmpty = false;

            if (discountStr == null) {
                isEmpty = true;
            } else if (discountStr.length() == 0) {
                isEmpty = true;
            }

            // The discount title shows only when it is non-null, non-empty and getShowTitle() is
            // true; a titleKey of "" with showTitle true stays hidden.
            binding.discountText.setVisibility(!isEmpty && model.getShowTitle() ? View.VISIBLE : View.GONE);
            // Focused text uses R.color.Text, held in blueColor; unfocused text uses text30.
            binding.discountText.setTextColor(model.getFocus() ? blueColor : ContextCompat.getColor(context, R.color.text30));
            binding.radioButton.setChecked(model.getFocus());
            // The unchecked state maps to dpm_select_all_border and the checked state to
            // card_background. A negative attribute matches when the state is absent, and the
            // first matching row wins.
            binding.radioButton.setButtonTintList(
                    new ColorStateList(
                            new int[][] {
                                    new int[] {-android.R.attr.state_checked},
                                    new int[] {android.R.attr.state_checked}
                            },
                            new int[] {
                                    ContextCompat.getColor(context, R.color.dpm_select_all_border),
                                    ContextCompat.getColor(context, R.color.card_background)
                            }
                    )
            );

            // getGoogleData() must be non-null for any model being bound.
            binding.moneyText.setText(model.getGoogleData().getPrice());
            // Shown in its own view after the price, as " /" followed by the year or month label.
            binding.perText.setText(" /" + periodName);
        }

        /**
         * Static helper that takes the holder explicitly and invokes the callback stored at
         * construction.
         */
        private static final void onItemClicked(ProductTypeViewHolder this$0, InAppBillingModel model, View it) {
            this$0.onItemClick.invoke(model);
        }
    }
}
