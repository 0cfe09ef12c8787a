/*
 * Lists message entries in a RecyclerView, each row showing the author, time, URL-decoded text and
 * a round avatar loaded with Glide. The time comes from an epoch-millisecond timestamp when one is
 * present, otherwise from a fixed-width datetime string. The delete button appears only on
 * messages whose author matches the user id in the ApiConfig given to the constructor. Delete taps
 * go to deleteListener with the position the row had when it was bound. setMessages only replaces
 * the list, so the caller has to notify the adapter.
 */
package com.zallenor.asuswebstorage.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.asus.userprivatestorage.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.view.message.MessageEntryInfoModel;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.obmevia.aws.api.ApiConfig;

import util.bytes.Base64Util;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {

    private Context context;

    private ApiConfig apiConfig;

    private ArrayList<MessageEntryInfoModel> messages;
    /**
     * Called without a null check, so it has to be set before any delete button can be tapped.
     */
    public OnDeleteMessageListener deleteListener;

    public MessageAdapter(Context context, ApiConfig apiConfig, ArrayList<MessageEntryInfoModel> messages) {
        this.context = context;
        this.apiConfig = apiConfig;
        this.messages = messages;
    }

    public void setMessages(ArrayList<MessageEntryInfoModel> messages) {
        this.messages = messages;
    }

    public interface OnDeleteMessageListener {
        public void onDeleteMessage(int position, View view);
    }

    public void setOnDeleteMessageListener(OnDeleteMessageListener listener) {
        this.deleteListener = listener;
    }

    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView userName;
        TextView date;
        TextView content;
        ImageButton deleteButton;
        ImageView userImage;

        public MessageViewHolder(View itemView) {
            super(itemView);
            userName = itemView.findViewById(R.id.message_user_name);
            date = itemView.findViewById(R.id.message_date);
            content = itemView.findViewById(R.id.message_content);
            deleteButton = itemView.findViewById(R.id.message_delete_button);
            userImage = itemView.findViewById(R.id.message_user_image);
        }
    }

    @Override
    public int getItemCount() {
        // Treats a null list as empty, so the adapter can exist before any messages arrive.
        return messages != null && messages.size() > 0 ? messages.size() : 0;
    }

    /**
     * Returns Object rather than the model type, so callers cast the result.
     */
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        MessageEntryInfoModel message = messages.get(position);

        // Uses authorNickname only when it is neither null nor empty; otherwise it shows the
        // author id.
        holder.userName.setText(
                message.authorNickname != null && !message.authorNickname.equals(
                        "") ? message.authorNickname : message.author
        );

        // A zero timestamp means no epoch time is available, so the datetime string is parsed
        // instead.
        if (message.timestamp != 0) {
            // No Locale or TimeZone is passed, so the device defaults apply.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            Date date = new Date((long) message.timestamp);
            holder.date.setText(simpleDateFormat.format(date));
        } else {
            // datetime must hold at least 12 characters in yyyyMMddHHmm order, or substring throws
            // StringIndexOutOfBoundsException.
            String datetime = message.datetime;
            String year = datetime.substring(0, 4);
            String month = datetime.substring(4, 6);
            String day = datetime.substring(6, 8);
            String hh = datetime.substring(8, 10);
            String mm = datetime.substring(10, 12);
            holder.date.setText(year + "/" + month + "/" + day + "/" + hh + ":" + mm);
        }

        try {
            // Message text arrives URL-encoded, and decoding also turns '+' into a space, so
            // "a+b%21" shows as "a b!". UTF-8 is a required Java charset, so the catch branch only
            // keeps the raw text as a fallback.
            holder.content.setText(URLDecoder.decode(message.msg, "UTF-8"));
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            unsupportedEncodingException.printStackTrace();
            holder.content.setText(message.msg);
        }

        loadAvatar(holder.userImage, message.getAvatarid());

        // Only the current user's messages get a delete button; GONE on the others stops a
        // recycled holder from keeping a visible one.
        if (message.getAuthor().equals(apiConfig.userid)) {
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }

        // Captures the position as bound, unlike the adapter-position lookups in the other
        // adapters, so the listener receives the index the row had at its last bind.
        holder.deleteButton.setOnClickListener((view) -> {
            onDeleteClick(position, view);
        });
    }

    private void onDeleteClick(int position, View view) {
        deleteListener.onDeleteMessage(position, view);
    }

    /**
     * Builds the avatar URL from the relay host and token of getApiConfig("0") rather than the
     * constructor's apiConfig, then loads it into the view with a circle crop.
     */
    private void loadAvatar(ImageView imageView, String avatarId) {
        ApiConfig apiConfig = ASUSWebstorage.getApiConfig("0");
        // Stays null if encoding fails; Glide then shows the fallback drawable for a null model.
        String url = null;

        try {
            // The segment before ".jpg" is the Base64 of a comma-separated "ac=…,st=0,pv=1" string
            // built from the message's avatar id.
            url = "https://" + apiConfig.getWebRelay() + "/webrelay/getuseravatar/" + apiConfig.getToken() + "/" + Base64Util.encode(
                    "ac=" + avatarId + ",st=" + "0" + ",pv=" + "1", "UTF-8"
            ) + ".jpg?dis=" + ASUSWebstorage.getProductSid() + "&ecd=1&fue=0";
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            unsupportedEncodingException.printStackTrace();
        }

        // Both disk and memory caches are skipped, so every bind fetches the avatar again.
        // icon_user covers loading, errors and a null URL.
        RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                        .load(url)
                        .error(R.drawable.icon_user)
                        .fallback(R.drawable.icon_user)
                        .placeholder(R.drawable.icon_user)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()));

        requestBuilder.into(imageView);
    }

    @Override
    public MessageAdapter.MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_message_info_list, parent, false);
        return new MessageViewHolder(view);
    }
}
