/*
 * Binds MenuEntry rows, in a layout the caller chooses, into a RecyclerView for a bottom sheet.
 * The starred and offline rows are recognised by their icon resource. They show a switch and,
 * following the two flags given at construction, a plain or highlighted icon and title. Every
 * other row hides the switch and keeps the default text colour. One OnItemClickListener receives
 * each click with the row's bound position.
 */
package com.zallenor.asuswebstorage.view.adapter;

import android.app.ActionBar;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.model.MenuEntry;

import java.util.List;

/**
 * Menu rows for a bottom sheet. The adapter itself is every row's click listener and reads the row
 * position back from the view tag.
 */
public class MenuListAdapter extends RecyclerView.Adapter<MenuListAdapter.BottomSheetViewHolder> implements View.OnClickListener {

    /**
     * Looks up the title, icon and switch once per holder, so binding needs no findViewById.
     */
    public static class BottomSheetViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView iconView;
        /**
         * Serves both the starred and the offline rows.
         */
        public SwitchCompat starSwitch;

        public BottomSheetViewHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.listMenuBottomSheetItemTitle);
            iconView = v.findViewById(R.id.listMenuBottomSheetImg);
            starSwitch = v.findViewById(R.id.listMenuBottomSheetItemIsStarSwitch);
        }
    }

    private Context context;
    /**
     * Kept by reference; the adapter never changes it.
     */
    private List<MenuEntry> items;
    private int layoutResId;
    /**
     * Overwritten on every bind, so it holds the last bound entry, not the clicked one.
     */
    private MenuEntry currentItem;
    /**
     * These two flags are fixed at construction and drive both the switch state and the
     * highlighted icon for their rows.
     */
    private boolean starChecked;
    private boolean offlineChecked;

    /**
     * Until one is set, clicks are ignored.
     */
    private OnItemClickListener listener = null;

    public MenuListAdapter(Context context, int layoutResId, List<MenuEntry> items, boolean starChecked, boolean offlineChecked) {
        super();
        this.items = items;
        this.context = context;
        this.layoutResId = layoutResId;
        this.starChecked = starChecked;
        this.offlineChecked = offlineChecked;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View view) {
        // With no listener the click is dropped; otherwise the Integer tag set in onBindViewHolder
        // is passed on as the position.
        if(listener != null)
            listener.onItemClick(view, (Integer)view.getTag());
    }

    @Override
    public void onBindViewHolder(@NonNull BottomSheetViewHolder holder, int position) {
        // Forces wrap-content height whatever the inflated layout declares.
        holder.itemView.getLayoutParams().height = ActionBar.LayoutParams.WRAP_CONTENT;
        currentItem = items.get(position);
        // Only the starred and offline rows show the switch. Every other row hides it, because
        // recycled holders would otherwise keep a previous row's switch.
        switch (currentItem.iconRes) {
            case R.drawable.icon_menu_starred:
                holder.starSwitch.setVisibility(View.VISIBLE);
                // The checked state is written in both branches, so a recycled switch never keeps
                // the previous row's state.
                if (!starChecked)
                    holder.starSwitch.setChecked(false);
                else
                    holder.starSwitch.setChecked(true);
                break;
            case R.drawable.icon_menu_filesoffline:
                holder.starSwitch.setVisibility(View.VISIBLE);
                if (!offlineChecked)
                    holder.starSwitch.setChecked(false);
                else
                    holder.starSwitch.setChecked(true);
                break;
            default:
                holder.starSwitch.setVisibility(View.GONE);
                break;
        }
        // An iconRes of -1 means the row has no icon.
        if (currentItem.iconRes == -1) {
            holder.iconView.setVisibility(View.GONE);
        }
        else {

            holder.iconView.setVisibility(View.VISIBLE);
            // Set first for every row with an icon; the starred and offline cases below replace it
            // with the plain or selected drawable.
            holder.iconView.setImageResource(currentItem.iconRes);
            // The default colour is set first so a recycled holder loses any highlight. The cases
            // below switch to the Main colour and the selected icon when their flag is checked.
            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.text27));
            // Rows other than starred and offline keep the icon and default colour set just above.
            switch (currentItem.iconRes) {
                case R.drawable.icon_menu_starred:
                    if (!starChecked) {
                        holder.iconView.setImageResource(R.drawable.icon_menu_starred);
                        holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.text27));
                    } else {
                        holder.iconView.setImageResource(R.drawable.select_icon_menu_starred);
                        holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.Main));
                    }
                    break;
                case R.drawable.icon_menu_filesoffline:
                    if (!offlineChecked) {
                        holder.iconView.setImageResource(R.drawable.icon_menu_filesoffline);
                        holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.text27));
                    } else {
                        holder.iconView.setImageResource(R.drawable.select_icon_menu_filesoffline);
                        holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.Main));
                    }
                    break;
            }
        }
        holder.titleView.setText(currentItem.title);

        // The Integer cast in onClick depends on this tag being the bound position.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
    }

    @NonNull
    @Override
    public BottomSheetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so the RecyclerView adds the row itself, while the
        // layout params are still built against parent.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(layoutResId, parent, false);
        BottomSheetViewHolder holder = new BottomSheetViewHolder(v);
        // The same listener is attached again on every bind.
        v.setOnClickListener(this);
        return holder;
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
    /**
     * A single method, so callers can pass a lambda.
     */
    public interface OnItemClickListener {
        /**
         * Position is the one stored in the row's tag at bind time.
         */
        void onItemClick(View view, int position);
    }
}
