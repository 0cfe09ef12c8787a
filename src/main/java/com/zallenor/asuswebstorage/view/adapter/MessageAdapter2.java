/*
 * Shows the notification center list, one row per MessageInfoModel, with the sender's avatar, a
 * message sentence and a date. onBindViewHolder does all the work. It styles unread rows, starts
 * an avatar load through Glide from a web relay URL, builds an HTML sentence from the message
 * type, the sender name and the URL-decoded file name, and formats the timestamp. Messages of
 * types 3 and 4 take their text from a bundled string resource or from a per-language map chosen
 * with getLanguageCode. Clicks reach OnItemClickListener with the position read at click time.
 */
package com.zallenor.asuswebstorage.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.asus.userprivatestorage.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.view.message.MessageInfoModel;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import net.obmevia.aws.api.ApiConfig;

import util.bytes.Base64Util;

public class MessageAdapter2 extends RecyclerView.Adapter<MessageAdapter2.MessageViewHolder> {

    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView avatarView;
        TextView dateView;

        public MessageViewHolder(View v) {
            super(v);
            textView = v.findViewById(R.id.msg_main_item_txt);
            avatarView = v.findViewById(R.id.iv_notification_user);
            dateView = v.findViewById(R.id.tv_notification_date);
        }
    }

    private Context context;
    private ArrayList<MessageInfoModel> messages;

    private OnItemClickListener listener = null;

    public MessageAdapter2(Context context, ArrayList<MessageInfoModel> messages) {
        super();
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }


    /**
     * Avatars skip both the disk and memory caches, so each bind fetches the image again. The
     * result is cropped to a circle, and any failure shows the generic user icon.
     */
    private void loadAvatar(ImageView imageView, String avatarId) {
        ApiConfig apiConfig = ASUSWebstorage.getApiConfig("0");
        String webRelay = null;
        try {
            // Encodes "ac=<avatarId>,st=0,pv=1" in UTF-8 Base64, so avatar id 42 becomes the Base64
            // of "ac=42,st=0,pv=1". If encoding throws, webRelay stays null and is still passed to
            // load.
            webRelay = "https://" + apiConfig.getWebRelay() + "/webrelay/getuseravatar/" + apiConfig.getToken() + "/" + Base64Util.encodeWithCharset("ac=" + avatarId + ",st=0,pv=1", "UTF-8") + ".jpg?dis=" + ASUSWebstorage.getProductSid() + "&ecd=1&fue=0";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBuilder<?> request = Glide.with(context).load(webRelay).error(R.drawable.icon_user);
        request = request.fallback(R.drawable.icon_user);
        request = request.placeholder(R.drawable.icon_user);
        request = request.diskCacheStrategy(DiskCacheStrategy.NONE);
        request = request.skipMemoryCache(true);
        request = request.apply(RequestOptions.bitmapTransform(new CircleCrop()));
        request.into(imageView);
    }
    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, final int position) {
        MessageInfoModel message = messages.get(position);
        // Unread messages get bold text and a tinted background. Read ones reset both, which
        // recycled rows need.
        if (message.isRead() == false) {
            holder.textView.setTypeface(Typeface.DEFAULT_BOLD);
            holder.itemView.setBackgroundColor(Color.parseColor("#ecf3ff"));
        } else {
            holder.textView.setTypeface(Typeface.DEFAULT);
            holder.itemView.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        // load avatar
        if (message.avatarid != null && !message.avatarid.equals("")) {
            loadAvatar(holder.avatarView, message.avatarid);
        }

        String fileName = "";
        if (message.getFname() != null) {
            try {
                // Example: "a%20b+c.txt" decodes to "a b c.txt", since '+' also becomes a space.
                // If decoding throws, the raw name is kept.
                fileName = URLDecoder.decode(message.getFname(), "UTF-8");
            }
            catch (UnsupportedEncodingException e) {
                fileName = message.getFname();
            }
        }
        String owner = "";
        // A null or empty nickname falls back to the owner name.
        if (message.getNickname() == null || message.getNickname().equals("")) {
            owner = message.getOwner();
        } else {
            owner = message.getNickname();
        }
        // Wrapped in bold tags because the finished text is passed through Html.fromHtml.
        owner = "<b>" + owner + "</b>";
        String text = "";
        // Each template receives the owner, then the file name, and folders and files use
        // different strings. Types other than 1 to 4 leave the text empty.
        if (message.getType() == 1) {
            text = (message.isFolder())
                    ? String.format(context.getString(R.string.message_center_folder_has_conment), owner, fileName)
                    : String.format(context.getString(R.string.message_center_file_has_conment), owner, fileName);
        } else if(message.getType() == 2) {
            text = (message.isFolder())
                    ? String.format(context.getString(R.string.notification_bar_contect_add_to_member), owner, fileName)
                    : String.format(context.getString(R.string.notification_bar_contect_add_to_member_file), owner, fileName);
        } else if(message.getType() == 3 || message.getType() == 4) {
            // Prefer the bundled string for msg_key, otherwise the localized text whose key matches the device language
            if (message.msg_key != null) {
                int resId = context.getResources().getIdentifier(message.msg_key,"string", context.getPackageName());
                // getIdentifier returns 0 when no string with that name exists, and that case
                // selects the fixed fallback text.
                text = (resId > 0)? context.getString(resId) : "Key對不到的預設文案～缺多語";
            }
            else if (message.msg_localization != null) {
                String preferLan = getLanguageCode();
                Map<String,String> msg_localization = message.msg_localization;
                // The first key containing the code wins, in the map's iteration order. Example:
                // "de_DE" matches a key "de_DE" but not "de", while "en" matches "en_US". With no
                // match, the text stays empty.
                for (String key : msg_localization.keySet()) {
                    if (key.contains(preferLan)) {
                        text = msg_localization.get(key);
                        break;
                    }
                }
            }
        }

        holder.textView.setText(Html.fromHtml(text));
        if (message.timestamp != 0) {
            // Uses the default locale and time zone and reads the timestamp as milliseconds since
            // the epoch. The cast to long drops any fractional part.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            long l = (long) message.timestamp;
            Date d = new Date(l);
            String dateStr = sdf.format(d);
            holder.dateView.setText(dateStr);
            holder.dateView.setVisibility(View.VISIBLE);
        }
        else
            holder.dateView.setVisibility(View.GONE);

        holder.itemView.setOnClickListener(view -> onItemClicked(holder, view));
    }

    private void onItemClicked(MessageViewHolder h2, View v) {
        // Passes the view first and the position second, the reverse of BrowseAdapter's listener.
        // A missing listener is skipped.
        if(listener != null)
            listener.onItemClick(v, h2.getAdapterPosition());
    }

    /**
     * Locale.equals compares the whole locale, so only the listed constants map to a code, and for
     * example fr_CA or zh_HK return "en". TRADITIONAL_CHINESE and TAIWAN are both zh_TW, and
     * CHINA, SIMPLIFIED_CHINESE and PRC are all zh_CN, so several branches test the same locale.
     */
    private String getLanguageCode() {
        Locale locale = Locale.getDefault();
        if (locale.equals(Locale.TRADITIONAL_CHINESE)) {
            return "zh_TW";
        }
        else if (locale.equals(Locale.TAIWAN)) {
            return "zh_TW";
        }
        else if (locale.equals(Locale.CHINA)) {
            return "zh_CN";
        }
        else if (locale.equals(Locale.CHINESE)) {
            return "zh_CN";
        }
        else if (locale.equals(Locale.SIMPLIFIED_CHINESE)) {
            return "zh_CN";
        }
        else if (locale.equals(Locale.PRC)) {
            return "zh_CN";
        }
        else if (locale.equals(Locale.GERMAN)) {
            return "de_DE";
        }
        else if (locale.equals(Locale.GERMANY)) {
            return "de_DE";
        }
        else if (locale.equals(Locale.FRANCE)) {
            return "fr_FR";
        }
        else if (locale.equals(Locale.FRENCH)) {
            return "fr_FR";
        }
        else if (locale.equals(Locale.ITALIAN)) {
            return "it_IT";
        }
        else if (locale.equals(Locale.ITALY)) {
            return "it_IT";
        }
        else if (locale.equals(Locale.JAPAN)) {
            return "ja_JP";
        }
        else if (locale.equals(Locale.JAPANESE)) {
            return "ja_JP";
        }
        else if (locale.equals(Locale.KOREA)) {
            return "ko_KR";
        }
        else if (locale.equals(Locale.KOREAN)) {
            return "ko_KR";
        }
        else {
            return "en";
        }
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_notification_center, parent, false);
        return new MessageViewHolder(v);
    }

    public void setItems(ArrayList<MessageInfoModel> messages) {
        // Replaces the list without notifying the adapter, so the caller must trigger a refresh.
        this.messages = messages;
    }

    public MessageInfoModel getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return messages.get(position);
    }
    public ArrayList<MessageInfoModel> getItems() {
        return messages;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
